/*
 * Stores and reads rows of the views table through Room. Each insert writes with INSERT OR REPLACE
 * inside its own transaction, clear empties the table, and getPostViewedMemberIds lists the member
 * ids recorded against one post. The insertion adapter and the shared delete statement are built
 * once in the constructor and then reused against the one RoomDatabase passed in.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lantatix.login.hadia.entities.View;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ViewDao_Impl implements ViewDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfView;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ViewDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the four columns in the order the INSERT names them. Because of OR REPLACE, a View
    // whose id already exists overwrites that row instead of failing.
    this.__insertionAdapterOfView = new EntityInsertionAdapter<View>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `views`(`id`,`postId`,`memberId`,`isRead`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, View value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.postId);
        stmt.bindLong(3, value.memberId);
        final int _tmp;
        // SQLite has no boolean type, so isRead is stored as 1 for true and 0 for false.
        _tmp = value.isRead ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from views";
        return _query;
      }
    };
  }

  @Override
  public void insert(final View view) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfView.insert(view);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<View> views) {
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every row is written or, on a failure
      // partway through, none is.
      __insertionAdapterOfView.insert(views);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The shared statement is acquired before the transaction and released only after
    // endTransaction in the finally block, so it is handed back even if the delete throws.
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
  public List<Integer> getPostViewedMemberIds(final int postId) {
    // The query has no DISTINCT, so a member with several rows for the post appears that many
    // times; a post with no rows yields an empty list.
    final String _sql = "SELECT memberId FROM views where postId= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A NULL memberId becomes a null entry rather than 0.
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
      _statement.release();
    }
  }
}
