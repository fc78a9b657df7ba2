/*
 * Stores and reads posts in a local SQLite database through Room. One insertion adapter and a set
 * of reusable update statements write the posts table, and raw SQL queries read it back. The four
 * feed queries (get, getGroup, getGroupPosts, getPostsByType) share one SQL shape. It puts unread
 * type 4 posts first and then sorts by the newest comment date or the post's own date. Each feed
 * method maps every row to a Post and collects post ids and member ids into maps whose lists are
 * already attached to the result items. After the row loop, the four private fetch helpers fill
 * those lists in place, so an item's relations are complete only once the helpers return. Every
 * write runs in its own transaction and returns its shared statement in a finally block.
 */
package com.lantatix.login.hadia.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import com.lantatix.login.hadia.entities.Comment;
import com.lantatix.login.hadia.entities.Like;
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.entities.Post;
import com.lantatix.login.hadia.entities.PostImage;
import com.lantatix.login.hadia.model.DownloadLinks;
import com.lantatix.login.hadia.model.PostWithPostImages;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is bound to the RoomDatabase passed to its constructor. Apart from that database
 * and the statement holders built there, it keeps nothing between calls; the lookup maps used to
 * attach relations live only inside the method that creates them.
 */
public class PostDAO_Impl implements PostDAO {
  /**
   * Every query and transaction goes through this database. In the write methods, begin, mark
   * success and end must stay paired in that order for a change to commit.
   */
  private final RoomDatabase __db;

  /**
   * Writes Post objects into posts with INSERT OR IGNORE. Fields are bound by placeholder
   * positions 1 to 17, in the column order listed in the SQL string, so a column added to the SQL
   * needs a matching bind at the same position.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPost;

  /**
   * Each SharedSQLiteStatement below wraps one fixed update or delete. A method acquires it, binds
   * arguments, runs it and releases it, so the same compiled statement can be handed out again on
   * a later call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOfflinePath;

  private final SharedSQLiteStatement __preparedStmtOfUnfollow;

  private final SharedSQLiteStatement __preparedStmtOfUpdateViewCount;

  private final SharedSQLiteStatement __preparedStmtOfUpdateVoicePlayed;

  private final SharedSQLiteStatement __preparedStmtOfMarkRead;

  private final SharedSQLiteStatement __preparedStmtOfMarkEventRegistered;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEventRegistrationCount;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOffering;

  /**
   * Only the SQL text and the binding steps for each statement are defined here; the database is
   * not touched until one of the methods runs.
   */
  public PostDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPost = new EntityInsertionAdapter<Post>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row that breaks a table constraint is skipped without an error instead
        // of replacing the stored row. If the clash is on a key already stored, re-inserting a
        // post leaves local values such as read, voicePlayed or voiceOffline as they were.
        return "INSERT OR IGNORE INTO `posts`(`id`,`memberId`,`topic`,`voiceOffline`,`voiceOnline`,`date`,`postDate`,`following`,`type`,`groupId`,`views`,`voicePlayed`,`read`,`eventRegistered`,`totalRegistration`,`donationOffer`,`totalDonation`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Post value) {
        // Boxed fields bind SQL NULL when null instead of being unboxed, which would throw. The
        // index in each bind call must match the column's position in the INSERT list above.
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
        // Primitive booleans are stored as 1 or 0, and following, voicePlayed, read and
        // eventRegistered all use this rule. The feed readers turn any non-zero stored value back
        // into true.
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
        // totalRegistration is bound straight as a long with no null branch, unlike the boxed
        // columns around it, so this column always receives a number from insert.
        stmt.bindLong(15, value.totalRegistration);
        // donationOffer and totalDonation are bound as doubles, or as NULL when absent.
        // updateOffering later rewrites these same two columns together.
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
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of posts with no filter. Rows in post_images, likes, comments and
        // members are not touched by this statement.
        final String _query = "delete from posts";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOfflinePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Used by updateOfflinePath. The first placeholder takes the path and the second takes the
        // post id.
        final String _query = "update posts set voiceOffline=? where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUnfollow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Bound as (flag, id). The flag is written as given, so this statement can set following
        // to either 1 or 0.
        final String _query = "update posts set following= ? where id= ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateViewCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Replaces the stored view count with the value given rather than adding to it, so the
        // caller passes the final count.
        final String _query = "update posts set views = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVoicePlayed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The 1 is fixed in the SQL, so this statement can only set voicePlayed and never clear
        // it; only the id is bound.
        final String _query = "update posts set voicePlayed = 1 where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // As with voicePlayed, read can only be set to 1 here. The feed ordering and all three
        // unread counters look for read = 0, so this one statement changes all of them.
        final String _query = "update posts set read = 1 where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkEventRegistered = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 takes the registered value and placeholder 2 the id, which is the reverse
        // of markEventRegistered's parameter order.
        final String _query = "update posts set eventRegistered = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEventRegistrationCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Overwrites totalRegistration with an absolute count. getEventRegistrationCount reads the
        // same column back.
        final String _query = "update posts set totalRegistration = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOffering = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three placeholders: offer, then total, then id. Both donation columns change together in
        // one statement, so one cannot be updated without the other.
        final String _query = "update posts set donationOffer = ? ,totalDonation = ? where id = ?";
        return _query;
      }
    };
  }

  /**
   * Wraps the whole list in one transaction. Every row is attempted and the rows are committed
   * together; if an exception escapes the adapter, none of the list is kept. An empty list commits
   * an empty transaction.
   */
  @Override
  public void insert(final List<Post> posts) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPost.insert(posts);
      // Without this mark, the endTransaction in finally rolls the work back. An exception thrown
      // before this line skips it, which is how a failure undoes the whole batch.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as the list version, for a single post. A row that hits a constraint
   * is ignored by the SQL rather than raising an error.
   */
  @Override
  public void insert(final Post post) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPost.insert(post);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction starts and released only after it ends, in
    // finally, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows affected, and this method discards it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * Sets or clears the local voice path for one post. Passing null stores NULL, which puts the
   * post back into getDownloadableVoices as long as voiceOnline is set; a non-null path removes it
   * from that list. An id with no row changes nothing and raises no error.
   */
  @Override
  public void updateOfflinePath(final String path, final int postId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOfflinePath.acquire();
    __db.beginTransaction();
    try {
      // Placeholders are numbered from 1, as SQLite binding expects, and each bind moves to the
      // next position in the SQL.
      int _argIndex = 1;
      if (path == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, path);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, postId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOfflinePath.release(_stmt);
    }
  }

  /**
   * Writes whatever flag it is given into following, so true stores 1 and false stores 0. The same
   * call can therefore mark a post as followed or not followed.
   */
  @Override
  public void unfollow(final boolean following, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUnfollow.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      // The boolean is stored as 1 or 0, matching how insert writes following and how the feed
      // readers read it back.
      _tmp = following ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUnfollow.release(_stmt);
    }
  }

  /**
   * Example: count 12 for id 7 sets views to 12, whether the column held 3 or 40 before.
   */
  @Override
  public void updateViewCount(final int count, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateViewCount.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, count);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateViewCount.release(_stmt);
    }
  }

  /**
   * Marks one post's voice as played. No statement in this class resets voicePlayed to 0.
   */
  @Override
  public void updateVoicePlayed(final int postId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVoicePlayed.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, postId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVoicePlayed.release(_stmt);
    }
  }

  /**
   * Sets read on one post. After this call, a type 4 post leaves the pinned top block in the feed
   * queries, because official is computed from read = 0. The post also stops counting in
   * getGroupNewPostsCount, getNewCount and getNewGroupCount.
   */
  @Override
  public void markRead(final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkRead.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkRead.release(_stmt);
    }
  }

  /**
   * registered is an int, not a boolean, so any value is stored exactly as given, and the feed
   * readers treat any non-zero value as registered. Parameters arrive as (id, registered) but are
   * bound as (registered, id) to match the SQL order.
   */
  @Override
  public void markEventRegistered(final int id, final int registered) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkEventRegistered.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, registered);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkEventRegistered.release(_stmt);
    }
  }

  /**
   * Stores count as the post's new totalRegistration. An id with no row updates nothing.
   */
  @Override
  public void updateEventRegistrationCount(final int count, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEventRegistrationCount.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, count);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEventRegistrationCount.release(_stmt);
    }
  }

  /**
   * Either value may be null and is then stored as NULL. The feed readers map NULL back to a null
   * Double rather than to 0, so callers can tell an absent value from a zero.
   */
  @Override
  public void updateOffering(final Double offer, final Double totalOffering, final int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOffering.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (offer == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindDouble(_argIndex, offer);
      }
      _argIndex = 2;
      if (totalOffering == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindDouble(_argIndex, totalOffering);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOffering.release(_stmt);
    }
  }

  /**
   * Returns the posts that belong to no group. The SQL finds the newest comment date for each
   * post. date becomes that comment date when one exists, otherwise the post's own date, while
   * postDate keeps the post's own date. official is 1 only for type 4 posts that are still unread,
   * so those rows come first, followed by all other rows by date, newest first. Example: an unread
   * type 4 post sorts above every other post. Among the rest, an older post whose latest comment
   * is newer than a fresh post's date sorts above that fresh post. Dates compare as stored values,
   * so their stored format decides the order.
   */
  @Override
  public List<PostWithPostImages> get() {
    // The left outer join keeps posts that have no comments; for them c.date is null and the case
    // falls back to p.date. Because comments are grouped by postId, each post matches at most one
    // row of c, so no post appears twice. official is selected only for sorting and is not copied
    // into Post.
    final String _sql = "select * from (\nselect p.id, p.voiceOffline, p.voiceOnline, p.topic, p.memberId, p.groupId, p.following,p.type,p.date as postDate,\n p.views, p.voicePlayed, p.totalRegistration, p.eventRegistered, p.donationOffer, p.totalDonation, \n case when c.date is null then p.date else c.date end as date, \n case when p.type == 4 and p.read = 0 then 1 else 0 end as official,p.read from posts p left outer join \n (select postId,max(date) as date from comments group by PostId) c on p.Id = c.PostId) filtered \n where groupId is null order by filtered.official desc,filtered.date desc";
    // Zero bind arguments, because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cursor is closed and the query object released in finally, including when mapping or a
    // relation fetch throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each map goes from a key to the list that will hold that key's related rows. The lists are
      // attached to result items during the row loop while still empty, and the fetch helpers fill
      // them in place after the loop, so items and maps share the same list objects.
      final ArrayMap<Long, ArrayList<PostImage>> _collectionpostImages = new ArrayMap<Long, ArrayList<PostImage>>();
      final ArrayMap<Long, ArrayList<Like>> _collectionlikes = new ArrayMap<Long, ArrayList<Like>>();
      final ArrayMap<Long, ArrayList<Comment>> _collectioncomments = new ArrayMap<Long, ArrayList<Comment>>();
      // member is keyed by the post's memberId, not by the post id, so all posts by the same
      // member share one member list.
      final ArrayMap<Long, ArrayList<Member>> _collectionmember = new ArrayMap<Long, ArrayList<Member>>();
      // Column positions are looked up by name once, before the loop. If an alias in the SQL is
      // renamed, getColumnIndexOrThrow fails here rather than partway through the rows.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVoiceOffline = _cursor.getColumnIndexOrThrow("voiceOffline");
      final int _cursorIndexOfVoiceOnline = _cursor.getColumnIndexOrThrow("voiceOnline");
      final int _cursorIndexOfTopic = _cursor.getColumnIndexOrThrow("topic");
      final int _cursorIndexOfMemberId = _cursor.getColumnIndexOrThrow("memberId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfFollowing = _cursor.getColumnIndexOrThrow("following");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPostDate = _cursor.getColumnIndexOrThrow("postDate");
      final int _cursorIndexOfViews = _cursor.getColumnIndexOrThrow("views");
      final int _cursorIndexOfVoicePlayed = _cursor.getColumnIndexOrThrow("voicePlayed");
      final int _cursorIndexOfTotalRegistration = _cursor.getColumnIndexOrThrow("totalRegistration");
      final int _cursorIndexOfEventRegistered = _cursor.getColumnIndexOrThrow("eventRegistered");
      final int _cursorIndexOfDonationOffer = _cursor.getColumnIndexOrThrow("donationOffer");
      final int _cursorIndexOfTotalDonation = _cursor.getColumnIndexOrThrow("totalDonation");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      // getCount sizes the list up front; the loop adds exactly one item per cursor row.
      final List<PostWithPostImages> _result = new ArrayList<PostWithPostImages>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Post _tmpPost;
        // The post stays null only when every mapped column in the row is null. A row with any
        // value builds a Post, and each null column gives null in that Post's boxed or string
        // field; official is not part of this check.
        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfVoiceOffline) && _cursor.isNull(_cursorIndexOfVoiceOnline) && _cursor.isNull(_cursorIndexOfTopic) && _cursor.isNull(_cursorIndexOfMemberId) && _cursor.isNull(_cursorIndexOfGroupId) && _cursor.isNull(_cursorIndexOfFollowing) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfPostDate) && _cursor.isNull(_cursorIndexOfViews) && _cursor.isNull(_cursorIndexOfVoicePlayed) && _cursor.isNull(_cursorIndexOfTotalRegistration) && _cursor.isNull(_cursorIndexOfEventRegistered) && _cursor.isNull(_cursorIndexOfDonationOffer) && _cursor.isNull(_cursorIndexOfTotalDonation) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfRead))) {
          _tmpPost = new Post();
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpPost.id = null;
          } else {
            // id is boxed, so a NULL column keeps it null instead of turning it into 0.
            _tmpPost.id = _cursor.getInt(_cursorIndexOfId);
          }
          _tmpPost.voiceOffline = _cursor.getString(_cursorIndexOfVoiceOffline);
          _tmpPost.voiceOnline = _cursor.getString(_cursorIndexOfVoiceOnline);
          _tmpPost.topic = _cursor.getString(_cursorIndexOfTopic);
          if (_cursor.isNull(_cursorIndexOfMemberId)) {
            _tmpPost.memberId = null;
          } else {
            _tmpPost.memberId = _cursor.getInt(_cursorIndexOfMemberId);
          }
          if (_cursor.isNull(_cursorIndexOfGroupId)) {
            _tmpPost.groupId = null;
          } else {
            _tmpPost.groupId = _cursor.getInt(_cursorIndexOfGroupId);
          }
          final int _tmp;
          // following is read with getInt and compared to 0, so any non-zero stored value reads as
          // true.
          _tmp = _cursor.getInt(_cursorIndexOfFollowing);
          _tmpPost.following = _tmp != 0;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpPost.type = null;
          } else {
            _tmpPost.type = _cursor.getInt(_cursorIndexOfType);
          }
          // postDate comes from the postDate alias, which the SQL fills from p.date, the post's
          // own stored date column.
          _tmpPost.postDate = _cursor.getString(_cursorIndexOfPostDate);
          if (_cursor.isNull(_cursorIndexOfViews)) {
            _tmpPost.views = null;
          } else {
            _tmpPost.views = _cursor.getInt(_cursorIndexOfViews);
          }
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfVoicePlayed);
          _tmpPost.voicePlayed = _tmp_1 != 0;
          // totalRegistration is read with getInt and no null branch, unlike the boxed columns
          // read around it.
          _tmpPost.totalRegistration = _cursor.getInt(_cursorIndexOfTotalRegistration);
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfEventRegistered);
          _tmpPost.eventRegistered = _tmp_2 != 0;
          if (_cursor.isNull(_cursorIndexOfDonationOffer)) {
            _tmpPost.donationOffer = null;
          } else {
            _tmpPost.donationOffer = _cursor.getDouble(_cursorIndexOfDonationOffer);
          }
          if (_cursor.isNull(_cursorIndexOfTotalDonation)) {
            _tmpPost.totalDonation = null;
          } else {
            _tmpPost.totalDonation = _cursor.getDouble(_cursorIndexOfTotalDonation);
          }
          // date here is the computed activity date from the SQL: the newest comment's date, or
          // the post's own date when the post has no comments.
          _tmpPost.date = _cursor.getString(_cursorIndexOfDate);
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfRead);
          // read is selected both for the official case and as its own column; only this plain
          // column reaches Post.read.
          _tmpPost.read = _tmp_3 != 0;
        }  else  {
          _tmpPost = null;
        }
        // The item is created even when _tmpPost is null, so the result always has one entry per
        // cursor row.
        final PostWithPostImages _item = new PostWithPostImages();
        // A row with a null id adds no key and is not given images, likes or comments lists by
        // this method.
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          // If the same id appears in more than one row, those items receive the same list
          // instance, so each related row is added once and seen by all of them.
          ArrayList<PostImage> _tmpPostImagesCollection = _collectionpostImages.get(_tmpKey);
          if (_tmpPostImagesCollection == null) {
            _tmpPostImagesCollection = new ArrayList<PostImage>();
            _collectionpostImages.put(_tmpKey, _tmpPostImagesCollection);
          }
          _item.postImages = _tmpPostImagesCollection;
        }
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          ArrayList<Like> _tmpLikesCollection = _collectionlikes.get(_tmpKey_1);
          if (_tmpLikesCollection == null) {
            _tmpLikesCollection = new ArrayList<Like>();
            _collectionlikes.put(_tmpKey_1, _tmpLikesCollection);
          }
          _item.likes = _tmpLikesCollection;
        }
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
          ArrayList<Comment> _tmpCommentsCollection = _collectioncomments.get(_tmpKey_2);
          if (_tmpCommentsCollection == null) {
            _tmpCommentsCollection = new ArrayList<Comment>();
            _collectioncomments.put(_tmpKey_2, _tmpCommentsCollection);
          }
          _item.comments = _tmpCommentsCollection;
        }
        // A null memberId leaves item.member unassigned and adds no key to the member lookup.
        if (!_cursor.isNull(_cursorIndexOfMemberId)) {
          final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfMemberId);
          ArrayList<Member> _tmpMemberCollection = _collectionmember.get(_tmpKey_3);
          if (_tmpMemberCollection == null) {
            _tmpMemberCollection = new ArrayList<Member>();
            _collectionmember.put(_tmpKey_3, _tmpMemberCollection);
          }
          _item.member = _tmpMemberCollection;
        }
        // The post is attached last. Its null or non-null state does not affect which relation
        // lists the item received, since those depend only on the id and memberId columns.
        _item.post = _tmpPost;
        _result.add(_item);
      }
      // The four fetches must run after the loop, once every key is in the maps. Each fetch issues
      // its own query against post_images, likes, comments or members, or several queries when
      // there are more than 999 keys. An empty map returns at once without querying.
      __fetchRelationshippostImagesAscomLantatixLoginHadiaEntitiesPostImage(_collectionpostImages);
      __fetchRelationshiplikesAscomLantatixLoginHadiaEntitiesLike(_collectionlikes);
      __fetchRelationshipcommentsAscomLantatixLoginHadiaEntitiesComment(_collectioncomments);
      __fetchRelationshipmembersAscomLantatixLoginHadiaEntitiesMember(_collectionmember);
      // An empty cursor gives an empty list and runs no relation queries at all.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same query and mapping as get, but limited to posts whose groupId equals id, with the same
   * order: unread type 4 posts first, then newest activity first. Since groupId = ? never matches
   * NULL, ungrouped posts never appear here.
   */
  @Override
  public List<PostWithPostImages> getGroup(final int id) {
    final String _sql = "select * from (\nselect p.id, p.voiceOffline, p.voiceOnline, p.topic, p.memberId, p.groupId, p.following,p.type,p.date as postDate,\n p.views, p.voicePlayed, p.totalRegistration, p.eventRegistered, p.donationOffer, p.totalDonation, \n case when c.date is null then p.date else c.date end as date, \n case when p.type == 4 and p.read = 0 then 1 else 0 end as official,p.read from posts p left outer join \n (select postId,max(date) as date from comments group by PostId) c on p.Id = c.PostId) filtered \n where groupId = ? order by filtered.official desc,filtered.date desc";
    // One argument: the group id bound to the single placeholder in the where clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final ArrayMap<Long, ArrayList<PostImage>> _collectionpostImages = new ArrayMap<Long, ArrayList<PostImage>>();
      final ArrayMap<Long, ArrayList<Like>> _collectionlikes = new ArrayMap<Long, ArrayList<Like>>();
      final ArrayMap<Long, ArrayList<Comment>> _collectioncomments = new ArrayMap<Long, ArrayList<Comment>>();
      final ArrayMap<Long, ArrayList<Member>> _collectionmember = new ArrayMap<Long, ArrayList<Member>>();
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVoiceOffline = _cursor.getColumnIndexOrThrow("voiceOffline");
      final int _cursorIndexOfVoiceOnline = _cursor.getColumnIndexOrThrow("voiceOnline");
      final int _cursorIndexOfTopic = _cursor.getColumnIndexOrThrow("topic");
      final int _cursorIndexOfMemberId = _cursor.getColumnIndexOrThrow("memberId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfFollowing = _cursor.getColumnIndexOrThrow("following");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPostDate = _cursor.getColumnIndexOrThrow("postDate");
      final int _cursorIndexOfViews = _cursor.getColumnIndexOrThrow("views");
      final int _cursorIndexOfVoicePlayed = _cursor.getColumnIndexOrThrow("voicePlayed");
      final int _cursorIndexOfTotalRegistration = _cursor.getColumnIndexOrThrow("totalRegistration");
      final int _cursorIndexOfEventRegistered = _cursor.getColumnIndexOrThrow("eventRegistered");
      final int _cursorIndexOfDonationOffer = _cursor.getColumnIndexOrThrow("donationOffer");
      final int _cursorIndexOfTotalDonation = _cursor.getColumnIndexOrThrow("totalDonation");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final List<PostWithPostImages> _result = new ArrayList<PostWithPostImages>(_cursor.getCount());
      // The row mapping and relation collection below repeat get's loop step for step. A change to
      // the selected columns has to be made in all four feed methods, or getColumnIndexOrThrow
      // will fail in the ones left behind.
      while (_cursor.moveToNext()) {
        final Post _tmpPost;
        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfVoiceOffline) && _cursor.isNull(_cursorIndexOfVoiceOnline) && _cursor.isNull(_cursorIndexOfTopic) && _cursor.isNull(_cursorIndexOfMemberId) && _cursor.isNull(_cursorIndexOfGroupId) && _cursor.isNull(_cursorIndexOfFollowing) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfPostDate) && _cursor.isNull(_cursorIndexOfViews) && _cursor.isNull(_cursorIndexOfVoicePlayed) && _cursor.isNull(_cursorIndexOfTotalRegistration) && _cursor.isNull(_cursorIndexOfEventRegistered) && _cursor.isNull(_cursorIndexOfDonationOffer) && _cursor.isNull(_cursorIndexOfTotalDonation) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfRead))) {
          _tmpPost = new Post();
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpPost.id = null;
          } else {
            _tmpPost.id = _cursor.getInt(_cursorIndexOfId);
          }
          _tmpPost.voiceOffline = _cursor.getString(_cursorIndexOfVoiceOffline);
          _tmpPost.voiceOnline = _cursor.getString(_cursorIndexOfVoiceOnline);
          _tmpPost.topic = _cursor.getString(_cursorIndexOfTopic);
          if (_cursor.isNull(_cursorIndexOfMemberId)) {
            _tmpPost.memberId = null;
          } else {
            _tmpPost.memberId = _cursor.getInt(_cursorIndexOfMemberId);
          }
          if (_cursor.isNull(_cursorIndexOfGroupId)) {
            _tmpPost.groupId = null;
          } else {
            _tmpPost.groupId = _cursor.getInt(_cursorIndexOfGroupId);
          }
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfFollowing);
          _tmpPost.following = _tmp != 0;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpPost.type = null;
          } else {
            _tmpPost.type = _cursor.getInt(_cursorIndexOfType);
          }
          _tmpPost.postDate = _cursor.getString(_cursorIndexOfPostDate);
          if (_cursor.isNull(_cursorIndexOfViews)) {
            _tmpPost.views = null;
          } else {
            _tmpPost.views = _cursor.getInt(_cursorIndexOfViews);
          }
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfVoicePlayed);
          _tmpPost.voicePlayed = _tmp_1 != 0;
          _tmpPost.totalRegistration = _cursor.getInt(_cursorIndexOfTotalRegistration);
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfEventRegistered);
          _tmpPost.eventRegistered = _tmp_2 != 0;
          if (_cursor.isNull(_cursorIndexOfDonationOffer)) {
            _tmpPost.donationOffer = null;
          } else {
            _tmpPost.donationOffer = _cursor.getDouble(_cursorIndexOfDonationOffer);
          }
          if (_cursor.isNull(_cursorIndexOfTotalDonation)) {
            _tmpPost.totalDonation = null;
          } else {
            _tmpPost.totalDonation = _cursor.getDouble(_cursorIndexOfTotalDonation);
          }
          _tmpPost.date = _cursor.getString(_cursorIndexOfDate);
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfRead);
          _tmpPost.read = _tmp_3 != 0;
        }  else  {
          _tmpPost = null;
        }
        final PostWithPostImages _item = new PostWithPostImages();
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<PostImage> _tmpPostImagesCollection = _collectionpostImages.get(_tmpKey);
          if (_tmpPostImagesCollection == null) {
            _tmpPostImagesCollection = new ArrayList<PostImage>();
            _collectionpostImages.put(_tmpKey, _tmpPostImagesCollection);
          }
          _item.postImages = _tmpPostImagesCollection;
        }
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          ArrayList<Like> _tmpLikesCollection = _collectionlikes.get(_tmpKey_1);
          if (_tmpLikesCollection == null) {
            _tmpLikesCollection = new ArrayList<Like>();
            _collectionlikes.put(_tmpKey_1, _tmpLikesCollection);
          }
          _item.likes = _tmpLikesCollection;
        }
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
          ArrayList<Comment> _tmpCommentsCollection = _collectioncomments.get(_tmpKey_2);
          if (_tmpCommentsCollection == null) {
            _tmpCommentsCollection = new ArrayList<Comment>();
            _collectioncomments.put(_tmpKey_2, _tmpCommentsCollection);
          }
          _item.comments = _tmpCommentsCollection;
        }
        if (!_cursor.isNull(_cursorIndexOfMemberId)) {
          final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfMemberId);
          ArrayList<Member> _tmpMemberCollection = _collectionmember.get(_tmpKey_3);
          if (_tmpMemberCollection == null) {
            _tmpMemberCollection = new ArrayList<Member>();
            _collectionmember.put(_tmpKey_3, _tmpMemberCollection);
          }
          _item.member = _tmpMemberCollection;
        }
        _item.post = _tmpPost;
        _result.add(_item);
      }
      // Relations are filled only after the whole cursor is read, as in get, so the lists attached
      // in the loop are still empty until these calls finish.
      __fetchRelationshippostImagesAscomLantatixLoginHadiaEntitiesPostImage(_collectionpostImages);
      __fetchRelationshiplikesAscomLantatixLoginHadiaEntitiesLike(_collectionlikes);
      __fetchRelationshipcommentsAscomLantatixLoginHadiaEntitiesComment(_collectioncomments);
      __fetchRelationshipmembersAscomLantatixLoginHadiaEntitiesMember(_collectionmember);
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Differs from getGroup only in sorting by date ascending after the official flag. Unread type 4
   * posts still come first, and the rest run from oldest activity to newest. Example: if post A's
   * activity date is earlier than post B's, A comes before B here but after B in getGroup.
   */
  @Override
  public List<PostWithPostImages> getGroupPosts(final int id) {
    final String _sql = "select * from (\nselect p.id, p.voiceOffline, p.voiceOnline, p.topic, p.memberId, p.groupId, p.following,p.type,p.date as postDate,\n p.views, p.voicePlayed, p.totalRegistration, p.eventRegistered, p.donationOffer, p.totalDonation, \n case when c.date is null then p.date else c.date end as date, \n case when p.type == 4 and p.read = 0 then 1 else 0 end as official,p.read from posts p left outer join \n (select postId,max(date) as date from comments group by PostId) c on p.Id = c.PostId) filtered \n where groupId = ? order by filtered.official desc,filtered.date asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The group id fills the only placeholder; ids with no posts produce an empty list.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final ArrayMap<Long, ArrayList<PostImage>> _collectionpostImages = new ArrayMap<Long, ArrayList<PostImage>>();
      final ArrayMap<Long, ArrayList<Like>> _collectionlikes = new ArrayMap<Long, ArrayList<Like>>();
      final ArrayMap<Long, ArrayList<Comment>> _collectioncomments = new ArrayMap<Long, ArrayList<Comment>>();
      final ArrayMap<Long, ArrayList<Member>> _collectionmember = new ArrayMap<Long, ArrayList<Member>>();
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVoiceOffline = _cursor.getColumnIndexOrThrow("voiceOffline");
      final int _cursorIndexOfVoiceOnline = _cursor.getColumnIndexOrThrow("voiceOnline");
      final int _cursorIndexOfTopic = _cursor.getColumnIndexOrThrow("topic");
      final int _cursorIndexOfMemberId = _cursor.getColumnIndexOrThrow("memberId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfFollowing = _cursor.getColumnIndexOrThrow("following");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPostDate = _cursor.getColumnIndexOrThrow("postDate");
      final int _cursorIndexOfViews = _cursor.getColumnIndexOrThrow("views");
      final int _cursorIndexOfVoicePlayed = _cursor.getColumnIndexOrThrow("voicePlayed");
      final int _cursorIndexOfTotalRegistration = _cursor.getColumnIndexOrThrow("totalRegistration");
      final int _cursorIndexOfEventRegistered = _cursor.getColumnIndexOrThrow("eventRegistered");
      final int _cursorIndexOfDonationOffer = _cursor.getColumnIndexOrThrow("donationOffer");
      final int _cursorIndexOfTotalDonation = _cursor.getColumnIndexOrThrow("totalDonation");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final List<PostWithPostImages> _result = new ArrayList<PostWithPostImages>(_cursor.getCount());
      // Each row is mapped exactly as in get, including the computed date field and the shared
      // relation lists.
      while (_cursor.moveToNext()) {
        final Post _tmpPost;
        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfVoiceOffline) && _cursor.isNull(_cursorIndexOfVoiceOnline) && _cursor.isNull(_cursorIndexOfTopic) && _cursor.isNull(_cursorIndexOfMemberId) && _cursor.isNull(_cursorIndexOfGroupId) && _cursor.isNull(_cursorIndexOfFollowing) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfPostDate) && _cursor.isNull(_cursorIndexOfViews) && _cursor.isNull(_cursorIndexOfVoicePlayed) && _cursor.isNull(_cursorIndexOfTotalRegistration) && _cursor.isNull(_cursorIndexOfEventRegistered) && _cursor.isNull(_cursorIndexOfDonationOffer) && _cursor.isNull(_cursorIndexOfTotalDonation) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfRead))) {
          _tmpPost = new Post();
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpPost.id = null;
          } else {
            _tmpPost.id = _cursor.getInt(_cursorIndexOfId);
          }
          _tmpPost.voiceOffline = _cursor.getString(_cursorIndexOfVoiceOffline);
          _tmpPost.voiceOnline = _cursor.getString(_cursorIndexOfVoiceOnline);
          _tmpPost.topic = _cursor.getString(_cursorIndexOfTopic);
          if (_cursor.isNull(_cursorIndexOfMemberId)) {
            _tmpPost.memberId = null;
          } else {
            _tmpPost.memberId = _cursor.getInt(_cursorIndexOfMemberId);
          }
          if (_cursor.isNull(_cursorIndexOfGroupId)) {
            _tmpPost.groupId = null;
          } else {
            _tmpPost.groupId = _cursor.getInt(_cursorIndexOfGroupId);
          }
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfFollowing);
          _tmpPost.following = _tmp != 0;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpPost.type = null;
          } else {
            _tmpPost.type = _cursor.getInt(_cursorIndexOfType);
          }
          _tmpPost.postDate = _cursor.getString(_cursorIndexOfPostDate);
          if (_cursor.isNull(_cursorIndexOfViews)) {
            _tmpPost.views = null;
          } else {
            _tmpPost.views = _cursor.getInt(_cursorIndexOfViews);
          }
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfVoicePlayed);
          _tmpPost.voicePlayed = _tmp_1 != 0;
          _tmpPost.totalRegistration = _cursor.getInt(_cursorIndexOfTotalRegistration);
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfEventRegistered);
          _tmpPost.eventRegistered = _tmp_2 != 0;
          if (_cursor.isNull(_cursorIndexOfDonationOffer)) {
            _tmpPost.donationOffer = null;
          } else {
            _tmpPost.donationOffer = _cursor.getDouble(_cursorIndexOfDonationOffer);
          }
          if (_cursor.isNull(_cursorIndexOfTotalDonation)) {
            _tmpPost.totalDonation = null;
          } else {
            _tmpPost.totalDonation = _cursor.getDouble(_cursorIndexOfTotalDonation);
          }
          _tmpPost.date = _cursor.getString(_cursorIndexOfDate);
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfRead);
          _tmpPost.read = _tmp_3 != 0;
        }  else  {
          _tmpPost = null;
        }
        final PostWithPostImages _item = new PostWithPostImages();
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<PostImage> _tmpPostImagesCollection = _collectionpostImages.get(_tmpKey);
          if (_tmpPostImagesCollection == null) {
            _tmpPostImagesCollection = new ArrayList<PostImage>();
            _collectionpostImages.put(_tmpKey, _tmpPostImagesCollection);
          }
          _item.postImages = _tmpPostImagesCollection;
        }
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          ArrayList<Like> _tmpLikesCollection = _collectionlikes.get(_tmpKey_1);
          if (_tmpLikesCollection == null) {
            _tmpLikesCollection = new ArrayList<Like>();
            _collectionlikes.put(_tmpKey_1, _tmpLikesCollection);
          }
          _item.likes = _tmpLikesCollection;
        }
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
          ArrayList<Comment> _tmpCommentsCollection = _collectioncomments.get(_tmpKey_2);
          if (_tmpCommentsCollection == null) {
            _tmpCommentsCollection = new ArrayList<Comment>();
            _collectioncomments.put(_tmpKey_2, _tmpCommentsCollection);
          }
          _item.comments = _tmpCommentsCollection;
        }
        if (!_cursor.isNull(_cursorIndexOfMemberId)) {
          final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfMemberId);
          ArrayList<Member> _tmpMemberCollection = _collectionmember.get(_tmpKey_3);
          if (_tmpMemberCollection == null) {
            _tmpMemberCollection = new ArrayList<Member>();
            _collectionmember.put(_tmpKey_3, _tmpMemberCollection);
          }
          _item.member = _tmpMemberCollection;
        }
        _item.post = _tmpPost;
        _result.add(_item);
      }
      // Relation lists are filled after the loop here too; the ascending order of the result does
      // not affect which rows each list receives.
      __fetchRelationshippostImagesAscomLantatixLoginHadiaEntitiesPostImage(_collectionpostImages);
      __fetchRelationshiplikesAscomLantatixLoginHadiaEntitiesLike(_collectionlikes);
      __fetchRelationshipcommentsAscomLantatixLoginHadiaEntitiesComment(_collectioncomments);
      __fetchRelationshipmembersAscomLantatixLoginHadiaEntitiesMember(_collectionmember);
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Filters on type instead of group, so grouped and ungrouped posts both appear, in get's order.
   * For type 4, the official flag separates unread rows from read rows, so unread ones come first.
   * For any other type, official is 0 on every row and only the date order applies.
   */
  @Override
  public List<PostWithPostImages> getPostsByType(final int type) {
    final String _sql = "select * from (\nselect p.id, p.voiceOffline, p.voiceOnline, p.topic, p.memberId, p.groupId, p.following,p.type,p.date as postDate,\n p.views, p.voicePlayed, p.totalRegistration, p.eventRegistered, p.donationOffer, p.totalDonation, \n case when c.date is null then p.date else c.date end as date, \n case when p.type == 4 and p.read = 0 then 1 else 0 end as official,p.read from posts p left outer join \n (select postId,max(date) as date from comments group by PostId) c on p.Id = c.PostId) filtered \n where type = ? order by filtered.official desc,filtered.date desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The requested type fills the only placeholder.
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final ArrayMap<Long, ArrayList<PostImage>> _collectionpostImages = new ArrayMap<Long, ArrayList<PostImage>>();
      final ArrayMap<Long, ArrayList<Like>> _collectionlikes = new ArrayMap<Long, ArrayList<Like>>();
      final ArrayMap<Long, ArrayList<Comment>> _collectioncomments = new ArrayMap<Long, ArrayList<Comment>>();
      final ArrayMap<Long, ArrayList<Member>> _collectionmember = new ArrayMap<Long, ArrayList<Member>>();
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVoiceOffline = _cursor.getColumnIndexOrThrow("voiceOffline");
      final int _cursorIndexOfVoiceOnline = _cursor.getColumnIndexOrThrow("voiceOnline");
      final int _cursorIndexOfTopic = _cursor.getColumnIndexOrThrow("topic");
      final int _cursorIndexOfMemberId = _cursor.getColumnIndexOrThrow("memberId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
      final int _cursorIndexOfFollowing = _cursor.getColumnIndexOrThrow("following");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPostDate = _cursor.getColumnIndexOrThrow("postDate");
      final int _cursorIndexOfViews = _cursor.getColumnIndexOrThrow("views");
      final int _cursorIndexOfVoicePlayed = _cursor.getColumnIndexOrThrow("voicePlayed");
      final int _cursorIndexOfTotalRegistration = _cursor.getColumnIndexOrThrow("totalRegistration");
      final int _cursorIndexOfEventRegistered = _cursor.getColumnIndexOrThrow("eventRegistered");
      final int _cursorIndexOfDonationOffer = _cursor.getColumnIndexOrThrow("donationOffer");
      final int _cursorIndexOfTotalDonation = _cursor.getColumnIndexOrThrow("totalDonation");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final List<PostWithPostImages> _result = new ArrayList<PostWithPostImages>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Post _tmpPost;
        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfVoiceOffline) && _cursor.isNull(_cursorIndexOfVoiceOnline) && _cursor.isNull(_cursorIndexOfTopic) && _cursor.isNull(_cursorIndexOfMemberId) && _cursor.isNull(_cursorIndexOfGroupId) && _cursor.isNull(_cursorIndexOfFollowing) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfPostDate) && _cursor.isNull(_cursorIndexOfViews) && _cursor.isNull(_cursorIndexOfVoicePlayed) && _cursor.isNull(_cursorIndexOfTotalRegistration) && _cursor.isNull(_cursorIndexOfEventRegistered) && _cursor.isNull(_cursorIndexOfDonationOffer) && _cursor.isNull(_cursorIndexOfTotalDonation) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfRead))) {
          _tmpPost = new Post();
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpPost.id = null;
          } else {
            _tmpPost.id = _cursor.getInt(_cursorIndexOfId);
          }
          _tmpPost.voiceOffline = _cursor.getString(_cursorIndexOfVoiceOffline);
          _tmpPost.voiceOnline = _cursor.getString(_cursorIndexOfVoiceOnline);
          _tmpPost.topic = _cursor.getString(_cursorIndexOfTopic);
          if (_cursor.isNull(_cursorIndexOfMemberId)) {
            _tmpPost.memberId = null;
          } else {
            _tmpPost.memberId = _cursor.getInt(_cursorIndexOfMemberId);
          }
          if (_cursor.isNull(_cursorIndexOfGroupId)) {
            _tmpPost.groupId = null;
          } else {
            _tmpPost.groupId = _cursor.getInt(_cursorIndexOfGroupId);
          }
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfFollowing);
          _tmpPost.following = _tmp != 0;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpPost.type = null;
          } else {
            _tmpPost.type = _cursor.getInt(_cursorIndexOfType);
          }
          _tmpPost.postDate = _cursor.getString(_cursorIndexOfPostDate);
          if (_cursor.isNull(_cursorIndexOfViews)) {
            _tmpPost.views = null;
          } else {
            _tmpPost.views = _cursor.getInt(_cursorIndexOfViews);
          }
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfVoicePlayed);
          _tmpPost.voicePlayed = _tmp_1 != 0;
          _tmpPost.totalRegistration = _cursor.getInt(_cursorIndexOfTotalRegistration);
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfEventRegistered);
          _tmpPost.eventRegistered = _tmp_2 != 0;
          if (_cursor.isNull(_cursorIndexOfDonationOffer)) {
            _tmpPost.donationOffer = null;
          } else {
            _tmpPost.donationOffer = _cursor.getDouble(_cursorIndexOfDonationOffer);
          }
          if (_cursor.isNull(_cursorIndexOfTotalDonation)) {
            _tmpPost.totalDonation = null;
          } else {
            _tmpPost.totalDonation = _cursor.getDouble(_cursorIndexOfTotalDonation);
          }
          _tmpPost.date = _cursor.getString(_cursorIndexOfDate);
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfRead);
          _tmpPost.read = _tmp_3 != 0;
        }  else  {
          _tmpPost = null;
        }
        final PostWithPostImages _item = new PostWithPostImages();
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<PostImage> _tmpPostImagesCollection = _collectionpostImages.get(_tmpKey);
          if (_tmpPostImagesCollection == null) {
            _tmpPostImagesCollection = new ArrayList<PostImage>();
            _collectionpostImages.put(_tmpKey, _tmpPostImagesCollection);
          }
          _item.postImages = _tmpPostImagesCollection;
        }
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          ArrayList<Like> _tmpLikesCollection = _collectionlikes.get(_tmpKey_1);
          if (_tmpLikesCollection == null) {
            _tmpLikesCollection = new ArrayList<Like>();
            _collectionlikes.put(_tmpKey_1, _tmpLikesCollection);
          }
          _item.likes = _tmpLikesCollection;
        }
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
          ArrayList<Comment> _tmpCommentsCollection = _collectioncomments.get(_tmpKey_2);
          if (_tmpCommentsCollection == null) {
            _tmpCommentsCollection = new ArrayList<Comment>();
            _collectioncomments.put(_tmpKey_2, _tmpCommentsCollection);
          }
          _item.comments = _tmpCommentsCollection;
        }
        if (!_cursor.isNull(_cursorIndexOfMemberId)) {
          final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfMemberId);
          ArrayList<Member> _tmpMemberCollection = _collectionmember.get(_tmpKey_3);
          if (_tmpMemberCollection == null) {
            _tmpMemberCollection = new ArrayList<Member>();
            _collectionmember.put(_tmpKey_3, _tmpMemberCollection);
          }
          _item.member = _tmpMemberCollection;
        }
        _item.post = _tmpPost;
        _result.add(_item);
      }
      // Relation lists are filled after the loop, the same way as in the other feed methods.
      __fetchRelationshippostImagesAscomLantatixLoginHadiaEntitiesPostImage(_collectionpostImages);
      __fetchRelationshiplikesAscomLantatixLoginHadiaEntitiesLike(_collectionlikes);
      __fetchRelationshipcommentsAscomLantatixLoginHadiaEntitiesComment(_collectioncomments);
      __fetchRelationshipmembersAscomLantatixLoginHadiaEntitiesMember(_collectionmember);
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one member by id and maps only the first row; when no row matches, it returns null.
   * Unlike the member relation helper, this runs a single query for a single id.
   */
  @Override
  public Member getMember(final int memberId) {
    final String _sql = "SELECT * FROM members WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, memberId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPhotoOffline = _cursor.getColumnIndexOrThrow("photoOffline");
      final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
      final int _cursorIndexOfBatchId = _cursor.getColumnIndexOrThrow("batchId");
      final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
      final Member _result;
      // moveToFirst returns false on an empty cursor, which selects the null result below.
      if(_cursor.moveToFirst()) {
        _result = new Member();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.photoOffline = _cursor.getString(_cursorIndexOfPhotoOffline);
        _result.photo = _cursor.getString(_cursorIndexOfPhoto);
        if (_cursor.isNull(_cursorIndexOfBatchId)) {
          _result.batchId = null;
        } else {
          _result.batchId = _cursor.getInt(_cursorIndexOfBatchId);
        }
        if (_cursor.isNull(_cursorIndexOfChapterId)) {
          _result.chapterId = null;
        } else {
          _result.chapterId = _cursor.getInt(_cursorIndexOfChapterId);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists posts that have a remote voice but no local copy, as DownloadLinks items. Once
   * updateOfflinePath stores a non-null path for a post, that post drops out of this list. Type is
   * the constant 2 from the SQL on every row, and Id and Path are the aliases that the cursor
   * lookups below use.
   */
  @Override
  public List<DownloadLinks> getDownloadableVoices() {
    final String _sql = "SELECT id as Id,voiceOnline as Path,2 as Type from posts where voiceOffline is null and voiceOnline is not null";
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
        // Id is read with plain getInt and no null branch, unlike the boxed ids in the feed
        // mapping.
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
   * Returns 0 when no post has that id, which is the same value as a post whose stored count is 0,
   * so a caller cannot tell the two cases apart from the result alone.
   */
  @Override
  public int getEventRegistrationCount(final int postId) {
    final String _sql = "select totalRegistration from posts where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // The count is taken from column 0, the only column the SQL selects.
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

  /**
   * Counts unread posts in one group. count(*) returns one row even when nothing matches, giving 0
   * through getInt; the else branch below covers a cursor with no rows.
   */
  @Override
  public int getGroupNewPostsCount(final int groupId) {
    final String _sql = "select count(*) from posts where groupId=? and read = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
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

  /**
   * Runs the same SQL as getGroupNewPostsCount apart from spacing, so both methods return the same
   * number for the same group id.
   */
  @Override
  public int getNewCount(final int groupId) {
    final String _sql = "select count(*) from posts where groupId = ? and read = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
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

  /**
   * Counts groups, not posts. The inner select makes one row per groupId that has at least one
   * unread post whose groupId also exists in groups, and the outer count(*) counts those rows.
   * Example: 2 unread posts in group 3, 1 in group 5, and one unread post whose groupId has no
   * groups row together give 2. Ungrouped posts never match the join.
   */
  @Override
  public int getNewGroupCount() {
    final String _sql = "select count(*) from (select groupId, count(*) from posts p inner join groups g on p.groupId = g.id and p.read = 0 group by groupId)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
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

  /**
   * Fills the image lists in _map, whose keys are post ids, with every post_images row whose
   * postId is one of those keys. Above 999 keys, it splits the map into chunks of at most 999 and
   * calls itself on each chunk. Every chunk holds the original list objects, so rows land in the
   * lists the feed items already hold. Example: 2500 keys run as chunks of 999, 999 and 502.
   */
  private void __fetchRelationshippostImagesAscomLantatixLoginHadiaEntitiesPostImage(
      final ArrayMap<Long, ArrayList<PostImage>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Query in batches of 999 keys to stay within the bind parameter limit.
    if (_map.size() > 999) {
      // The capacity matches the chunk size, and a fresh map is started after each full chunk is
      // sent, so no key is sent twice.
      ArrayMap<Long, ArrayList<PostImage>> _tmpInnerMap = new ArrayMap<Long, ArrayList<PostImage>>(999);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          // A chunk of exactly 999 keys is not above the limit, so this recursive call goes
          // straight to the single-query path below.
          __fetchRelationshippostImagesAscomLantatixLoginHadiaEntitiesPostImage(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<Long, ArrayList<PostImage>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the final partial chunk. When the key count is an exact multiple of 999, this is
      // skipped because the last full chunk was already sent.
      if (_tmpIndex > 0) {
        __fetchRelationshippostImagesAscomLantatixLoginHadiaEntitiesPostImage(_tmpInnerMap);
      }
      return;
    }
    // Builds a SELECT with IN (?,?,...) and one placeholder per key, so the statement text grows
    // with the size of the map.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`postId`,`imageOffline`,`imageOnline` FROM `post_images` WHERE `postId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each key fills the next placeholder. The binding order does not change which rows match.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      // getColumnIndex returns -1 instead of throwing when the column is missing; the method then
      // returns with the lists left empty, and finally still closes the cursor.
      final int _itemKeyIndex = _cursor.getColumnIndex("postId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
      final int _cursorIndexOfImageOffline = _cursor.getColumnIndexOrThrow("imageOffline");
      final int _cursorIndexOfImageOnline = _cursor.getColumnIndexOrThrow("imageOnline");
      while (_cursor.moveToNext()) {
        // Rows whose postId is NULL, or not a key in this map, are skipped without creating an
        // image.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<PostImage> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final PostImage _item_1;
            _item_1 = new PostImage();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item_1.id = null;
            } else {
              _item_1.id = _cursor.getInt(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfPostId)) {
              _item_1.postId = null;
            } else {
              _item_1.postId = _cursor.getInt(_cursorIndexOfPostId);
            }
            _item_1.imageOffline = _cursor.getString(_cursorIndexOfImageOffline);
            _item_1.imageOnline = _cursor.getString(_cursorIndexOfImageOnline);
            // Images are appended in cursor order. The query has no ORDER BY, so the order within
            // each list is whatever SQLite returns.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same chunking and fill pattern as the image helper, for likes keyed by postId. Each like row
   * goes into the list of the post it points at.
   */
  private void __fetchRelationshiplikesAscomLantatixLoginHadiaEntitiesLike(
      final ArrayMap<Long, ArrayList<Like>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Query in batches of 999 keys to stay within the bind parameter limit.
    if (_map.size() > 999) {
      ArrayMap<Long, ArrayList<Like>> _tmpInnerMap = new ArrayMap<Long, ArrayList<Like>>(999);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshiplikesAscomLantatixLoginHadiaEntitiesLike(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<Long, ArrayList<Like>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshiplikesAscomLantatixLoginHadiaEntitiesLike(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Only these four columns are read; the key used to match rows to lists is postId.
    _stringBuilder.append("SELECT `id`,`postId`,`memberId`,`like` FROM `likes` WHERE `postId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _itemKeyIndex = _cursor.getColumnIndex("postId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
      final int _cursorIndexOfMemberId = _cursor.getColumnIndexOrThrow("memberId");
      final int _cursorIndexOfLike = _cursor.getColumnIndexOrThrow("like");
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<Like> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final Like _item_1;
            _item_1 = new Like();
            // Like fields are read with plain getInt and no null branches, unlike the boxed fields
            // of the other entities.
            _item_1.id = _cursor.getInt(_cursorIndexOfId);
            _item_1.postId = _cursor.getInt(_cursorIndexOfPostId);
            _item_1.memberId = _cursor.getInt(_cursorIndexOfMemberId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfLike);
            // A stored like value is true for any non-zero number and false for 0.
            _item_1.like = _tmp != 0;
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Loads every comment of each listed post into that post's list, including rows with a parentId.
   * The same comments table also drives the activity date in the feed SQL through max(date), so a
   * new comment both appears here and moves the post in the feed order.
   */
  private void __fetchRelationshipcommentsAscomLantatixLoginHadiaEntitiesComment(
      final ArrayMap<Long, ArrayList<Comment>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Query in batches of 999 keys to stay within the bind parameter limit.
    if (_map.size() > 999) {
      ArrayMap<Long, ArrayList<Comment>> _tmpInnerMap = new ArrayMap<Long, ArrayList<Comment>>(999);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipcommentsAscomLantatixLoginHadiaEntitiesComment(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<Long, ArrayList<Comment>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipcommentsAscomLantatixLoginHadiaEntitiesComment(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Twelve columns are read in full. Replies and top-level comments come from one query, with no
    // filtering on parentId.
    _stringBuilder.append("SELECT `id`,`memberId`,`postId`,`text`,`voiceOffline`,`voiceOnline`,`imageOffline`,`imageOnline`,`parentId`,`date`,`read`,`voicePlayed` FROM `comments` WHERE `postId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _itemKeyIndex = _cursor.getColumnIndex("postId");
      if (_itemKeyIndex == -1) {
        return;
      }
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
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<Comment> _tmpRelation = _map.get(_tmpKey);
          // The comment is built only when its postId belongs to this chunk's map; other rows are
          // ignored.
          if (_tmpRelation != null) {
            final Comment _item_1;
            _item_1 = new Comment();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item_1.id = null;
            } else {
              _item_1.id = _cursor.getInt(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfMemberId)) {
              _item_1.memberId = null;
            } else {
              _item_1.memberId = _cursor.getInt(_cursorIndexOfMemberId);
            }
            if (_cursor.isNull(_cursorIndexOfPostId)) {
              _item_1.postId = null;
            } else {
              _item_1.postId = _cursor.getInt(_cursorIndexOfPostId);
            }
            _item_1.text = _cursor.getString(_cursorIndexOfText);
            _item_1.voiceOffline = _cursor.getString(_cursorIndexOfVoiceOffline);
            _item_1.voiceOnline = _cursor.getString(_cursorIndexOfVoiceOnline);
            _item_1.imageOffline = _cursor.getString(_cursorIndexOfImageOffline);
            _item_1.imageOnline = _cursor.getString(_cursorIndexOfImageOnline);
            // parentId stays null when the column is NULL. Lists mix rows with and without a
            // parent, and no nesting is done here.
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _item_1.parentId = null;
            } else {
              _item_1.parentId = _cursor.getInt(_cursorIndexOfParentId);
            }
            _item_1.date = _cursor.getString(_cursorIndexOfDate);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRead);
            // read and voicePlayed on comments use the same non-zero-means-true rule as posts.
            _item_1.read = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVoicePlayed);
            _item_1.voicePlayed = _tmp_1 != 0;
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Keys here are member ids taken from the posts' memberId, and rows match on members.id instead
   * of a postId column. Each list receives every members row with that id and is shared by every
   * post from that member, following the same chunking as the other helpers.
   */
  private void __fetchRelationshipmembersAscomLantatixLoginHadiaEntitiesMember(
      final ArrayMap<Long, ArrayList<Member>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Query in batches of 999 keys to stay within the bind parameter limit.
    if (_map.size() > 999) {
      ArrayMap<Long, ArrayList<Member>> _tmpInnerMap = new ArrayMap<Long, ArrayList<Member>>(999);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipmembersAscomLantatixLoginHadiaEntitiesMember(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<Long, ArrayList<Member>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipmembersAscomLantatixLoginHadiaEntitiesMember(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list is over members.id, so one query covers all distinct authors in the chunk.
    _stringBuilder.append("SELECT `id`,`name`,`photoOffline`,`photo`,`batchId`,`chapterId` FROM `members` WHERE `id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      // The key column is id here, since members are linked to posts through the post's memberId
      // rather than through a column of their own.
      final int _itemKeyIndex = _cursor.getColumnIndex("id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPhotoOffline = _cursor.getColumnIndexOrThrow("photoOffline");
      final int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow("photo");
      final int _cursorIndexOfBatchId = _cursor.getColumnIndexOrThrow("batchId");
      final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<Member> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final Member _item_1;
            _item_1 = new Member();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item_1.id = null;
            } else {
              _item_1.id = _cursor.getInt(_cursorIndexOfId);
            }
            _item_1.name = _cursor.getString(_cursorIndexOfName);
            _item_1.photoOffline = _cursor.getString(_cursorIndexOfPhotoOffline);
            _item_1.photo = _cursor.getString(_cursorIndexOfPhoto);
            if (_cursor.isNull(_cursorIndexOfBatchId)) {
              _item_1.batchId = null;
            } else {
              _item_1.batchId = _cursor.getInt(_cursorIndexOfBatchId);
            }
            if (_cursor.isNull(_cursorIndexOfChapterId)) {
              _item_1.chapterId = null;
            } else {
              _item_1.chapterId = _cursor.getInt(_cursorIndexOfChapterId);
            }
            // The member goes into the list that the feed items reference as their member field,
            // so each item sees its author once this helper returns.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
