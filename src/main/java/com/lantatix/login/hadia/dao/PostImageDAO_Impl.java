/*
 * Implements PostImageDAO against a RoomDatabase. The constructor builds one insertion adapter and
 * two reusable statements. Each write method runs inside its own transaction and commits only if
 * no exception escapes. The two read methods bind arguments to a pooled query, walk the cursor and
 * copy each row into a new object. Statements and cursors are released or closed in finally
 * blocks, so they are handed back even when a call throws.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lantatix.login.hadia.entities.PostImage;
import com.lantatix.login.hadia.model.DownloadLinks;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PostImageDAO_Impl implements PostImageDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPostImage;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOfflinePath;

  public PostImageDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the four columns in the order named in the INSERT; each nullable field becomes SQL
    // NULL instead of being unboxed, which would throw on null.
    this.__insertionAdapterOfPostImage = new EntityInsertionAdapter<PostImage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `post_images`(`id`,`postId`,`imageOffline`,`imageOnline`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostImage value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.postId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.postId);
        }
        if (value.imageOffline == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.imageOffline);
        }
        if (value.imageOnline == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.imageOnline);
        }
      }
    };
    // SharedSQLiteStatement compiles the SQL once and hands the same statement out through
    // acquire, so every caller must release it afterwards.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from post_images";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOfflinePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update post_images set imageOffline=? where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<PostImage> postImageList) {
    // A list insert writes every row in one transaction, so if any insert throws, none of the rows
    // from this call are kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPostImage.insert(postImageList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(PostImage postImage) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPostImage.insert(postImage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction and released after endTransaction, so it
    // stays held for the whole delete even when executeUpdateDelete throws.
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
  public void updateOfflinePath(String path, int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOfflinePath.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null path stores NULL, which puts the image back into getDownloadablePostImages as long
      // as imageOnline is set.
      if (path == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, path);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOfflinePath.release(_stmt);
    }
  }

  @Override
  public List<PostImage> getPostImages(int postId) {
    final String _sql = "SELECT * FROM post_images where postId = ?";
    // The second argument is the number of bound parameters; the query object comes from a pool
    // and must be released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of silently reading the wrong field.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
      final int _cursorIndexOfImageOffline = _cursor.getColumnIndexOrThrow("imageOffline");
      final int _cursorIndexOfImageOnline = _cursor.getColumnIndexOrThrow("imageOnline");
      final List<PostImage> _result = new ArrayList<PostImage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PostImage _item;
        _item = new PostImage();
        // id and postId are Integer fields, so a NULL column is kept as null; getInt alone would
        // turn it into 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfPostId)) {
          _item.postId = null;
        } else {
          _item.postId = _cursor.getInt(_cursorIndexOfPostId);
        }
        _item.imageOffline = _cursor.getString(_cursorIndexOfImageOffline);
        _item.imageOnline = _cursor.getString(_cursorIndexOfImageOnline);
        _result.add(_item);
      }
      // No matching rows gives an empty list, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DownloadLinks> getDownloadablePostImages() {
    final String _sql = "SELECT id as Id, imageOnline as Path, 3 as Type from post_images where imageOffline is null and imageOnline is not null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // These names are the aliases from the SELECT, so renaming an alias means changing these
      // lookups too.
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
