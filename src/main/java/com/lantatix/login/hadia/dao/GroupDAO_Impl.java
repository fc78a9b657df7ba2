/*
 * Turns GroupDAO calls into SQLite statements on the shared RoomDatabase. Writes run inside a
 * transaction that commits only after setTransactionSuccessful, so a statement that throws is
 * rolled back. Fixed statements are compiled once in the constructor, borrowed with acquire and
 * handed back with release. The insert and the update fill their columns through __bind, both
 * group reads map rows through __queryGroups, and the download query maps rows to DownloadLinks.
 * Group images move from getDownloadableImages to updateOfflineImagePath, and a row with a stored
 * path no longer appears in that list.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lantatix.login.hadia.entities.Group;
import com.lantatix.login.hadia.model.DownloadLinks;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of GroupDAO in the form Room generates; its SQL must stay in step with the
 * interface annotations.
 */
@SuppressWarnings("unchecked")
public class GroupDAO_Impl implements GroupDAO {
  private final RoomDatabase __db;

  /**
   * Binds each Group into INSERT OR REPLACE, so a row that clashes with a unique constraint is
   * deleted and written again wholly from the object; a field left null in the object, such as
   * imageOffline, overwrites the stored value.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGroup;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGroup;

  private final SharedSQLiteStatement __preparedStmtOfExitGroup;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOfflineImagePath;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public GroupDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroup = new EntityInsertionAdapter<Group>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `groups`(`id`,`name`,`discription`,`image`,`imageOffline`,`isAdmin`,`isGroupMember`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Group value) {
        __bind(stmt, value);
      }
    };
    this.__updateAdapterOfGroup = new EntityDeletionOrUpdateAdapter<Group>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `groups` SET `id` = ?,`name` = ?,`discription` = ?,`image` = ?,`imageOffline` = ?,`isAdmin` = ?,`isGroupMember` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Group value) {
        __bind(stmt, value);
        // Position 8 feeds the WHERE clause while __bind fills positions 1 to 7, so a Group with
        // id 12 sets id = 12 and matches WHERE id = 12; adding a column shifts this index by one.
        stmt.bindLong(8, value.id);
      }
    };
    // Only clears isGroupMember, so the row drops out of getGroups but getGroup still returns it.
    this.__preparedStmtOfExitGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update `groups` set isGroupMember = 0 where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOfflineImagePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update `groups` set imageOffline=? where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from `groups`";
        return _query;
      }
    };
  }

  // The same seven columns, in CREATE order, for the insert and the update.
  private static void __bind(SupportSQLiteStatement stmt, Group value) {
    stmt.bindLong(1, value.id);
    // Nullable strings go through bindNull, since bindString does not accept null.
    if (value.name == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.name);
    }
    if (value.discription == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.discription);
    }
    if (value.image == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.image);
    }
    if (value.imageOffline == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.imageOffline);
    }
    final int _tmp;
    // SQLite has no boolean type, so flags are stored as 1 or 0; getGroups depends on
    // isGroupMember being exactly 1.
    _tmp = value.isAdmin ? 1 : 0;
    stmt.bindLong(6, _tmp);
    final int _tmp_1;
    _tmp_1 = value.isGroupMember ? 1 : 0;
    stmt.bindLong(7, _tmp_1);
  }

  @Override
  public void insert(final Group group) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroup.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Group> groups) {
    __db.beginTransaction();
    try {
      // The adapter reuses one compiled statement for each element, and the single transaction
      // makes the list land all or nothing; an empty list writes nothing.
      __insertionAdapterOfGroup.insert(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Group group) {
    __db.beginTransaction();
    try {
      // A group whose id matches no row changes nothing and raises no error.
      __updateAdapterOfGroup.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void exitGroup(final int id) {
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is handed back even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfExitGroup.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfExitGroup.release(_stmt);
    }
  }

  @Override
  public void updateOfflineImagePath(final String path, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOfflineImagePath.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null path stores NULL, which, when image is set, puts the group back into
      // getDownloadableImages.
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
      __preparedStmtOfUpdateOfflineImagePath.release(_stmt);
    }
  }

  /**
   * Deletes every group row, including those exitGroup only marked as left.
   */
  @Override
  public void clear() {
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
  public Group getGroup(final int id) {
    final String _sql = "select * from `groups` where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // __queryGroups closes its cursor and releases _statement, so the statement must not be
    // touched after this call.
    final List<Group> _result = __queryGroups(_statement);
    // When no group has this id, the result is null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<Group> getGroups() {
    final String _sql = "select * from `groups` where isGroupMember = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryGroups(_statement);
  }

  @Override
  public List<DownloadLinks> getDownloadableImages() {
    // 6 is a constant, not a column: every row comes back with Type 6, and a group is listed only
    // while image is set and imageOffline is still NULL.
    final String _sql = "SELECT id as Id,image as Path,6 as Type from `groups` where imageOffline is null and image is not null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The aliases Id, Path and Type must match these lookups exactly; a renamed alias makes
      // getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("Path");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("Type");
      // getCount only sizes the list; rows are read with moveToNext starting from before the first
      // row.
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
      // The cursor is closed before the pooled query is released, so the query is returned only
      // after its last use.
      _cursor.close();
      _statement.release();
    }
  }

  private List<Group> __queryGroups(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, so the column order of select * does not matter.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDiscription = _cursor.getColumnIndexOrThrow("discription");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfImageOffline = _cursor.getColumnIndexOrThrow("imageOffline");
      final int _cursorIndexOfIsAdmin = _cursor.getColumnIndexOrThrow("isAdmin");
      final int _cursorIndexOfIsGroupMember = _cursor.getColumnIndexOrThrow("isGroupMember");
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Group _item;
        _item = new Group();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.discription = _cursor.getString(_cursorIndexOfDiscription);
        _item.image = _cursor.getString(_cursorIndexOfImage);
        _item.imageOffline = _cursor.getString(_cursorIndexOfImageOffline);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAdmin);
        // Any non-zero stored value reads as true.
        _item.isAdmin = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroupMember);
        _item.isGroupMember = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
