/*
 * Implements UpsertDao against a RoomDatabase, with three statement adapters built in the
 * constructor: an INSERT OR IGNORE, a DELETE by id and an UPDATE OR ABORT by id. Every public
 * method opens a transaction, runs its adapter or the inherited upsert logic, marks success and
 * ends the transaction in finally, so a thrown exception rolls the work back. The upsert overrides
 * wrap the abstract class's logic. Its inner insert and update calls open nested transactions that
 * commit only together with the outer one.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.lantatix.login.hadia.entities.Post;

import java.util.List;

@SuppressWarnings("unchecked")
public class UpsertDao_Impl extends UpsertDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPost;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPost;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPost;

  public UpsertDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The bind order must match the column list of the INSERT: seventeen positions, id first and
    // totalDonation last.
    this.__insertionAdapterOfPost = new EntityInsertionAdapter<Post>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `posts`(`id`,`memberId`,`topic`,`voiceOffline`,`voiceOnline`,`date`,`postDate`,`following`,`type`,`groupId`,`views`,`voicePlayed`,`read`,`eventRegistered`,`totalRegistration`,`donationOffer`,`totalDonation`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Post value) {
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
        if (value.topic == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.topic);
        }
        if (value.voiceOffline == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.voiceOffline);
        }
        if (value.voiceOnline == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.voiceOnline);
        }
        if (value.date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.date);
        }
        if (value.postDate == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.postDate);
        }
        // Booleans are stored as 1 or 0 and primitive fields bind directly, while boxed fields
        // bind NULL when they are null.
        final int _tmp;
        _tmp = value.following ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.type == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.type);
        }
        if (value.groupId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.groupId);
        }
        if (value.views == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.views);
        }
        final int _tmp_1;
        _tmp_1 = value.voicePlayed ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.read ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.eventRegistered ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        stmt.bindLong(15, value.totalRegistration);
        if (value.donationOffer == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.donationOffer);
        }
        if (value.totalDonation == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.totalDonation);
        }
      }
    };
    // Deletes match on id only; the other fields of the passed Post play no part.
    this.__deletionAdapterOfPost = new EntityDeletionOrUpdateAdapter<Post>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `posts` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Post value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    // The UPDATE sets every column, id included, from the passed Post, so any field left null or
    // at its default overwrites the stored value; OR ABORT makes a constraint conflict throw.
    this.__updateAdapterOfPost = new EntityDeletionOrUpdateAdapter<Post>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `posts` SET `id` = ?,`memberId` = ?,`topic` = ?,`voiceOffline` = ?,`voiceOnline` = ?,`date` = ?,`postDate` = ?,`following` = ?,`type` = ?,`groupId` = ?,`views` = ?,`voicePlayed` = ?,`read` = ?,`eventRegistered` = ?,`totalRegistration` = ?,`donationOffer` = ?,`totalDonation` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Post value) {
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
        if (value.topic == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.topic);
        }
        if (value.voiceOffline == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.voiceOffline);
        }
        if (value.voiceOnline == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.voiceOnline);
        }
        if (value.date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.date);
        }
        if (value.postDate == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.postDate);
        }
        final int _tmp;
        _tmp = value.following ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.type == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.type);
        }
        if (value.groupId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.groupId);
        }
        if (value.views == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.views);
        }
        final int _tmp_1;
        _tmp_1 = value.voicePlayed ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.read ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.eventRegistered ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        stmt.bindLong(15, value.totalRegistration);
        if (value.donationOffer == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.donationOffer);
        }
        if (value.totalDonation == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.totalDonation);
        }
        // Position 18 is the WHERE id, and position 1 sets id to the same value, so the row keeps
        // its key. A Post with a null id matches no row, because id = NULL is never true in SQL.
        if (value.id == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.id);
        }
      }
    };
  }

  @Override
  public long insert(Post post) {
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the new row id, or -1 when INSERT OR IGNORE skipped the row;
      // upsert relies on that -1.
      long _result = __insertionAdapterOfPost.insertAndReturnId(post);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(List<Post> posts) {
    __db.beginTransaction();
    try {
      // Returns one id per input post in the same order, with -1 for each skipped post.
      List<Long> _result = __insertionAdapterOfPost.insertAndReturnIdsList(posts);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Post post) {
    __db.beginTransaction();
    try {
      // handle binds the post and runs the DELETE; a post with no stored row changes nothing and
      // does not throw.
      __deletionAdapterOfPost.handle(post);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Post post) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPost.handle(post);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<Post> posts) {
    __db.beginTransaction();
    try {
      // handleMultiple reuses the one compiled statement, binding and running it once per post
      // inside this transaction.
      __updateAdapterOfPost.handleMultiple(posts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(Post post) {
    // If update throws, setTransactionSuccessful is never reached, and endTransaction rolls back
    // everything done inside, including the nested calls.
    __db.beginTransaction();
    try {
      super.upsert(post);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(List<Post> posts) {
    __db.beginTransaction();
    // The batch insert and the batch update of conflicting posts commit together; a failure in
    // either leaves the table as it was before the call.
    try {
      super.upsert(posts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
