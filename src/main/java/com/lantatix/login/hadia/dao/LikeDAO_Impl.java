/*
 * Maps LikeDAO calls onto the likes table. Upserts go through one INSERT OR REPLACE statement
 * inside a transaction, clear reuses a shared compiled delete, and the two single-number reads
 * share __queryInt while getLikedMemberIds walks its own cursor. The like flag is stored as 1 or
 * 0, and every read either filters on it or returns it.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lantatix.login.hadia.entities.Like;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of LikeDAO in the form Room generates; its SQL must stay in step with the
 * interface annotations.
 */
@SuppressWarnings("unchecked")
public class LikeDAO_Impl implements LikeDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLike;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public LikeDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLike = new EntityInsertionAdapter<Like>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `likes`(`id`,`postId`,`memberId`,`like`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Like value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.postId);
        stmt.bindLong(3, value.memberId);
        final int _tmp;
        // An unlike is written as 0, so the row stays but getLikeCount and getLikedMemberIds skip
        // it.
        _tmp = value.like ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from likes";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Like like) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLike.insert(like);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Like> likes) {
    __db.beginTransaction();
    try {
      // All likes in the list share one transaction: if any insert throws, none of them is kept.
      __insertionAdapterOfLike.insert(likes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The compiled delete is reused across calls; acquire hands it out and release in finally
    // returns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Deletes every like for every post.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public int getLikeCount(final int postId) {
    final String _sql = "select count(*) from likes where postId = ? and `like` = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    // count(*) always yields one row, so a post with no likes reads 0 from that row, not from the
    // no-row fallback.
    return __queryInt(_statement);
  }

  @Override
  public int getIsLike(final int postId, final int memberId) {
    final String _sql = "select `like` from likes where postId = ? and memberId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, memberId);
    // If several rows matched this post and member, only the first one read by the cursor counts.
    return __queryInt(_statement);
  }

  @Override
  public List<Integer> getLikedMemberIds(final int postId) {
    final String _sql = "select memberId from likes where postId = ? and `like` = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // Reads by position 0 since the query has a single column; a NULL memberId becomes a null
        // entry rather than 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // _statement goes back to the shared query pool here and must not be used again.
      _statement.release();
    }
  }

  /**
   * Reads column 0 of the first row only; any later rows are ignored.
   */
  private int __queryInt(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // No row reads as 0.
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
}
