/*
 * Implements every CommentDAO method over the RoomDatabase passed to the constructor. Writes go
 * through the insertion adapter or one of five shared update statements, and each runs inside a
 * transaction. Reads acquire a pooled RoomSQLiteQuery, bind their arguments by position and map
 * cursor columns by name into Comment or DownloadLinks objects. Cursors are closed and queries
 * released in finally blocks. Count and media-link reads share __count and __queryLinks, and the
 * id and path updates share __executeWithId and __updatePath.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lantatix.login.hadia.entities.Comment;
import com.lantatix.login.hadia.model.DownloadLinks;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of CommentDAO in the form Room generates; its SQL must stay in step with the
 * interface annotations.
 */
@SuppressWarnings("unchecked")
public class CommentDAO_Impl implements CommentDAO {
  /**
   * Every read and write runs against this database, and its beginTransaction and endTransaction
   * calls bracket each write.
   */
  private final RoomDatabase __db;

  /**
   * Binds a Comment's twelve fields into one INSERT OR IGNORE statement; both insert methods use
   * it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfComment;

  /**
   * Each SharedSQLiteStatement compiles its SQL once and hands it out through acquire. Every
   * acquire must be followed by release so that later calls can reuse the statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfReadAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateVoicePlayed;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOfflineVoicePath;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOfflineImagePath;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CommentDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfComment = new EntityInsertionAdapter<Comment>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the order of the twelve placeholders, so bind must fill positions
        // 1 to 12 in this same order.
        return "INSERT OR IGNORE INTO `comments`(`id`,`memberId`,`postId`,`text`,`voiceOffline`,`voiceOnline`,`imageOffline`,`imageOnline`,`parentId`,`date`,`read`,`voicePlayed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Comment value) {
        // Each nullable field binds SQL NULL instead of a value; integer fields bind through
        // bindLong and strings through bindString.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.memberId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.memberId);
        }
        if (value.postId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.postId);
        }
        if (value.text == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.text);
        }
        if (value.voiceOffline == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.voiceOffline);
        }
        if (value.voiceOnline == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.voiceOnline);
        }
        if (value.imageOffline == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.imageOffline);
        }
        if (value.imageOnline == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.imageOnline);
        }
        if (value.parentId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.parentId);
        }
        if (value.date == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.date);
        }
        // SQLite has no boolean type, so read and voicePlayed are stored as 1 or 0, which are the
        // exact values the count queries test.
        final int _tmp;
        _tmp = value.read ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.voicePlayed ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
      }
    };
    this.__preparedStmtOfReadAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update comments set read = 1 where postId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVoicePlayed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update comments set voicePlayed = 1 where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOfflineVoicePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update comments set voiceOffline=? where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOfflineImagePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update comments set imageOffline=? where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from comments";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Comment comment) {
    // setTransactionSuccessful runs only if the insert returns normally; otherwise endTransaction
    // rolls the insert back.
    __db.beginTransaction();
    try {
      // With INSERT OR IGNORE a comment already stored yields -1.
      long _result = __insertionAdapterOfComment.insertAndReturnId(comment);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Comment> comments) {
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so an exception part-way leaves none of it
      // stored, while conflicting rows are simply skipped.
      __insertionAdapterOfComment.insert(comments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void readAll(final int postId) {
    // Marks every comment of the post as read in one update; a post with no comments changes
    // nothing.
    __executeWithId(__preparedStmtOfReadAll, postId);
  }

  @Override
  public void updateVoicePlayed(final int id) {
    __executeWithId(__preparedStmtOfUpdateVoicePlayed, id);
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction and released in the finally block after it
    // ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void updateOfflineVoicePath(final String path, final int id) {
    __updatePath(__preparedStmtOfUpdateOfflineVoicePath, path, id);
  }

  @Override
  public void updateOfflineImagePath(final String path, final int id) {
    __updatePath(__preparedStmtOfUpdateOfflineImagePath, path, id);
  }

  @Override
  public List<Comment> getComments(final int postId) {
    final String _sql = "SELECT * FROM comments WHERE postId = ? ORDER BY date";
    // The 1 is the number of bound arguments, and the pooled query is released in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter, but a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMemberId = _cursor.getColumnIndexOrThrow("memberId");
      final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfVoiceOffline = _cursor.getColumnIndexOrThrow("voiceOffline");
      final int _cursorIndexOfVoiceOnline = _cursor.getColumnIndexOrThrow("voiceOnline");
      final int _cursorIndexOfImageOffline = _cursor.getColumnIndexOrThrow("imageOffline");
      final int _cursorIndexOfImageOnline = _cursor.getColumnIndexOrThrow("imageOnline");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfVoicePlayed = _cursor.getColumnIndexOrThrow("voicePlayed");
      // getCount sizes the list up front; no matching rows gives an empty list, not null.
      final List<Comment> _result = new ArrayList<Comment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Comment _item;
        _item = new Comment();
        // Integer columns need the isNull check because getInt would turn NULL into 0; getString
        // already returns null for NULL, so the text columns need no check.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfMemberId)) {
          _item.memberId = null;
        } else {
          _item.memberId = _cursor.getInt(_cursorIndexOfMemberId);
        }
        if (_cursor.isNull(_cursorIndexOfPostId)) {
          _item.postId = null;
        } else {
          _item.postId = _cursor.getInt(_cursorIndexOfPostId);
        }
        _item.text = _cursor.getString(_cursorIndexOfText);
        _item.voiceOffline = _cursor.getString(_cursorIndexOfVoiceOffline);
        _item.voiceOnline = _cursor.getString(_cursorIndexOfVoiceOnline);
        _item.imageOffline = _cursor.getString(_cursorIndexOfImageOffline);
        _item.imageOnline = _cursor.getString(_cursorIndexOfImageOnline);
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _item.parentId = null;
        } else {
          _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        }
        _item.date = _cursor.getString(_cursorIndexOfDate);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        // Any nonzero stored value reads back as true.
        _item.read = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVoicePlayed);
        _item.voicePlayed = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getreadComment(final int postId) {
    return __count("select count(*) from comments where postId = ? and read = 1", postId);
  }

  @Override
  public int getUnreadComment(final int postId) {
    return __count("select count(*) from comments where postId = ? and read = 0", postId);
  }

  @Override
  public int getGroupNewCommentCount(final int groupId) {
    return __count("select count(*) from comments c inner join posts p on c.postId = p.id where p.groupId = ? and c.read = 0", groupId);
  }

  @Override
  public List<DownloadLinks> getDownloadableVoices() {
    return __queryLinks("SELECT id as Id,voiceOnline as Path,4 as Type from comments where voiceOffline is null and voiceOnline is not null");
  }

  @Override
  public List<DownloadLinks> getDownloadableImages() {
    return __queryLinks("SELECT id as Id,imageOnline as Path,5 as Type from comments where imageOffline is null and imageOnline is not null");
  }

  /**
   * Binds id to the statement's single placeholder; the read-all update passes a postId here and
   * the voice-played update passes a comment id.
   */
  private void __executeWithId(final SharedSQLiteStatement __preparedStmt, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmt.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmt.release(_stmt);
    }
  }

  private void __updatePath(final SharedSQLiteStatement __preparedStmt, final String path, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmt.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding a null path makes the row appear again in getDownloadableVoices or
      // getDownloadableImages, as long as its online path is set.
      if (path == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, path);
      }
      // The path fills placeholder 1 and the id fills placeholder 2, matching "set ...=? where
      // id=?".
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmt.release(_stmt);
    }
  }

  private int __count(final String _sql, final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // A count(*) query returns one row, so the 0 branch covers only a cursor that has no row at
      // all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<DownloadLinks> __queryLinks(final String _sql) {
    // Zero arguments, because the media queries take no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // These names come from the aliases Id, Path and Type in the SQL, so renaming an alias makes
      // this lookup throw.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("Path");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("Type");
      final List<DownloadLinks> _result = new ArrayList<DownloadLinks>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadLinks _item;
        _item = new DownloadLinks();
        _item.Id = _cursor.getInt(_cursorIndexOfId);
        _item.Path = _cursor.getString(_cursorIndexOfPath);
        _item.Type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
