/*
 * Carries out MemberDAO calls against the members table of the shared RoomDatabase. Writes are
 * wrapped in a commit-or-rollback transaction, and reads build a RoomSQLiteQuery. Every read that
 * returns Member objects goes through __queryMembers, which closes the cursor and returns the
 * query to its pool. The list queries build their SQL at call time with one placeholder per id and
 * fill those placeholders through __bindIds. getDownloadableProfile and updateOfflinePath together
 * drive the local copy of profile photos.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.model.DownloadLinks;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of MemberDAO in the form Room generates; its SQL must stay in step with the
 * interface annotations.
 */
@SuppressWarnings("unchecked")
public class MemberDAO_Impl implements MemberDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMember;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOfflinePath;

  public MemberDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMember = new EntityInsertionAdapter<Member>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE writes every column from the object, so a Member whose photoOffline is
        // null clears a stored local path and puts the member back into getDownloadableProfile.
        return "INSERT OR REPLACE INTO `members`(`id`,`name`,`photoOffline`,`photo`,`batchId`,`chapterId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Member value) {
        // id, batchId and chapterId are boxed Integers, so null is bound as SQL NULL instead of
        // being unboxed.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.photoOffline == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.photoOffline);
        }
        if (value.photo == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.photo);
        }
        if (value.batchId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.batchId);
        }
        if (value.chapterId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.chapterId);
        }
      }
    };
    this.__preparedStmtOfUpdateOfflinePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update members set photoOffline=? where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Member member) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMember.insert(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Member> members) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMember.insert(members);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOfflinePath(final String path, final int id) {
    // The shared update is borrowed for this call and returned in finally after the transaction
    // ends, even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOfflinePath.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null path stores NULL and, when photo is set, makes the member downloadable again.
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
  public Member getMember(final int id) {
    final String _sql = "SELECT * FROM members WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final List<Member> _result = __queryMembers(_statement);
    // Only the first row counts; when no member has this id, the result is null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<Member> getMembers(final List<Integer> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The placeholder count depends on ids, so the SQL is built per call: ids [4, 7, 9] gives IN
    // (?,?,?) with 4, 7 and 9 bound at positions 1 to 3.
    _stringBuilder.append("SELECT * FROM members WHERE id IN (");
    final int _inputSize = ids.size();
    // An empty list gives IN (), which SQLite accepts and which matches no row, so the result is
    // empty.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __bindIds(_statement, 1, ids);
    return __queryMembers(_statement);
  }

  @Override
  public List<Member> getOtherMembers(final int id) {
    // Rows whose id is NULL fail the != test too, so they are left out along with the given id.
    final String _sql = "SELECT * FROM members WHERE id != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __queryMembers(_statement);
  }

  @Override
  public List<Member> getMemberExcept(final List<Integer> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // With ids [2] this becomes NOT IN (?); an empty list gives NOT IN (), which returns every
    // member, and a null entry in ids makes NOT IN never true, so nothing is returned.
    _stringBuilder.append("SELECT * FROM members WHERE id NOT IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __bindIds(_statement, 1, ids);
    return __queryMembers(_statement);
  }

  @Override
  public List<Member> getMembersLikeAndExcept(final String name, final List<Integer> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM members WHERE name LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND id NOT IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The name placeholder takes position 1 and the ids start at 2: name "%a%" with ids [3, 5]
    // gives 3 arguments, "%a%" at 1, 3 at 2 and 5 at 3.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null name is bound as NULL; LIKE NULL is never true, so no member is returned.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __bindIds(_statement, 2, ids);
    return __queryMembers(_statement);
  }

  @Override
  public List<DownloadLinks> getDownloadableProfile() {
    // Type is the constant 1 for each row; Id and Path are aliases that the getColumnIndexOrThrow
    // calls below must match.
    final String _sql = "SELECT id as Id,photo as Path,1 as Type from members where photoOffline is null and photo is not null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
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

  /**
   * _argIndex is the position of the first id and advances once per element, whether that element
   * is bound as a value or as NULL.
   */
  private static void __bindIds(final RoomSQLiteQuery _statement, int _argIndex, final List<Integer> ids) {
    for (Integer _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
  }

  /**
   * Shared by every query that selects whole members; it closes the cursor and releases
   * _statement, so callers must not use the statement after it returns.
   */
  private List<Member> __queryMembers(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPhotoOffline = _cursor.getColumnIndexOrThrow("photoOffline");
      final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
      final int _cursorIndexOfBatchId = _cursor.getColumnIndexOrThrow("batchId");
      final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
      final List<Member> _result = new ArrayList<Member>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Member _item;
        _item = new Member();
        // The isNull checks keep NULL columns as null Integers; without them the NULL would be
        // read through getInt instead of staying null.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        // Strings need no check, as getString returns null for a NULL column.
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.photoOffline = _cursor.getString(_cursorIndexOfPhotoOffline);
        _item.photo = _cursor.getString(_cursorIndexOfPhoto);
        if (_cursor.isNull(_cursorIndexOfBatchId)) {
          _item.batchId = null;
        } else {
          _item.batchId = _cursor.getInt(_cursorIndexOfBatchId);
        }
        if (_cursor.isNull(_cursorIndexOfChapterId)) {
          _item.chapterId = null;
        } else {
          _item.chapterId = _cursor.getInt(_cursorIndexOfChapterId);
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
