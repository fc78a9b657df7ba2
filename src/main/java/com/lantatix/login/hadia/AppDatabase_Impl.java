/*
 * Sets up the SQLite store behind the app's entities: seven tables for comments, likes, members,
 * posts, post images, groups and views, plus the checks and DAO access around them.
 * createOpenHelper wraps an anonymous RoomOpenHelper delegate around the configured SQLite helper
 * factory, so table creation, post-migration schema checks and open-time setup all run through
 * that delegate's callbacks. The invalidation tracker watches the same seven tables, and
 * clearAllTables empties them inside one transaction. Each DAO getter builds its implementation
 * around this database object on first use and caches it, so every caller shares one instance per
 * DAO type.
 */
package com.lantatix.login.hadia;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.lantatix.login.hadia.dao.CommentDAO;
import com.lantatix.login.hadia.dao.CommentDAO_Impl;
import com.lantatix.login.hadia.dao.GroupDAO;
import com.lantatix.login.hadia.dao.GroupDAO_Impl;
import com.lantatix.login.hadia.dao.LikeDAO;
import com.lantatix.login.hadia.dao.LikeDAO_Impl;
import com.lantatix.login.hadia.dao.MemberDAO;
import com.lantatix.login.hadia.dao.MemberDAO_Impl;
import com.lantatix.login.hadia.dao.PostDAO;
import com.lantatix.login.hadia.dao.PostDAO_Impl;
import com.lantatix.login.hadia.dao.PostImageDAO;
import com.lantatix.login.hadia.dao.PostImageDAO_Impl;
import com.lantatix.login.hadia.dao.UpsertDao;
import com.lantatix.login.hadia.dao.UpsertDao_Impl;
import com.lantatix.login.hadia.dao.ViewDao;
import com.lantatix.login.hadia.dao.ViewDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each of these volatile fields caches one DAO and stays null until its getter first runs;
   * volatile lets a getter's unlocked null check see an instance fully built by another thread.
   */
  private volatile CommentDAO _commentDAO;

  private volatile GroupDAO _groupDAO;

  private volatile LikeDAO _likeDAO;

  private volatile MemberDAO _memberDAO;

  private volatile PostDAO _postDAO;

  private volatile PostImageDAO _postImageDAO;

  private volatile UpsertDao _upsertDao;

  private volatile ViewDao _viewDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(16) gives the schema version. The two hash strings after the delegate are identity
    // hashes that RoomOpenHelper compares with the value stored in room_master_table when the file
    // is opened, and an open fails if the stored hash matches neither.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(16) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is a nullable INTEGER primary key, so SQLite treats it as the rowid alias and a null
        // id on insert gets a new row number; read and voicePlayed are the only NOT NULL columns
        // in this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `comments` (`id` INTEGER, `memberId` INTEGER, `postId` INTEGER, `text` TEXT, `voiceOffline` TEXT, `voiceOnline` TEXT, `imageOffline` TEXT, `imageOnline` TEXT, `parentId` INTEGER, `date` TEXT, `read` INTEGER NOT NULL, `voicePlayed` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Every likes column, id included, is NOT NULL; validateMigration expects exactly these
        // notNull flags, so the two places must change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `likes` (`id` INTEGER NOT NULL, `postId` INTEGER NOT NULL, `memberId` INTEGER NOT NULL, `like` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `members` (`id` INTEGER, `name` TEXT, `photoOffline` TEXT, `photo` TEXT, `batchId` INTEGER, `chapterId` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `posts` (`id` INTEGER, `memberId` INTEGER, `topic` TEXT, `voiceOffline` TEXT, `voiceOnline` TEXT, `date` TEXT, `postDate` TEXT, `following` INTEGER NOT NULL, `type` INTEGER, `groupId` INTEGER, `views` INTEGER, `voicePlayed` INTEGER NOT NULL, `read` INTEGER NOT NULL, `eventRegistered` INTEGER NOT NULL, `totalRegistration` INTEGER NOT NULL, `donationOffer` REAL, `totalDonation` REAL, PRIMARY KEY(`id`))");
        // This is the schema's only index, non-unique on posts.id, and validateMigration expects
        // it under exactly this name.
        _db.execSQL("CREATE  INDEX `index_posts_id` ON `posts` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `post_images` (`id` INTEGER, `postId` INTEGER, `imageOffline` TEXT, `imageOnline` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`id` INTEGER NOT NULL, `name` TEXT, `discription` TEXT, `image` TEXT, `imageOffline` TEXT, `isAdmin` INTEGER NOT NULL, `isGroupMember` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `views` (`id` INTEGER NOT NULL, `postId` INTEGER NOT NULL, `memberId` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds a single row under a fixed id; INSERT OR REPLACE overwrites that
        // row on each recreate rather than adding another, and the stored hash must equal the
        // identity hash passed to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d18d3a25187ddba8422db976490e9f19\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `comments`");
        _db.execSQL("DROP TABLE IF EXISTS `likes`");
        _db.execSQL("DROP TABLE IF EXISTS `members`");
        _db.execSQL("DROP TABLE IF EXISTS `posts`");
        _db.execSQL("DROP TABLE IF EXISTS `post_images`");
        _db.execSQL("DROP TABLE IF EXISTS `groups`");
        _db.execSQL("DROP TABLE IF EXISTS `views`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle for the base class and prepares invalidation tracking on it
        // before any registered onOpen callback runs, so the callbacks already see a usable
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsComments = new HashMap<String, TableInfo.Column>(12);
        // Column arguments are name, type affinity, notNull and primary-key position, where 0
        // means not part of the key and 1 means first key column. For example, comments.id is
        // (INTEGER, false, 1) because its CREATE statement gives it no NOT NULL, while read is
        // (INTEGER, true, 0).
        _columnsComments.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsComments.put("memberId", new TableInfo.Column("memberId", "INTEGER", false, 0));
        _columnsComments.put("postId", new TableInfo.Column("postId", "INTEGER", false, 0));
        _columnsComments.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsComments.put("voiceOffline", new TableInfo.Column("voiceOffline", "TEXT", false, 0));
        _columnsComments.put("voiceOnline", new TableInfo.Column("voiceOnline", "TEXT", false, 0));
        _columnsComments.put("imageOffline", new TableInfo.Column("imageOffline", "TEXT", false, 0));
        _columnsComments.put("imageOnline", new TableInfo.Column("imageOnline", "TEXT", false, 0));
        _columnsComments.put("parentId", new TableInfo.Column("parentId", "INTEGER", false, 0));
        _columnsComments.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsComments.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsComments.put("voicePlayed", new TableInfo.Column("voicePlayed", "INTEGER", true, 0));
        // No foreign keys are expected here or in any other table, so these empty sets must stay
        // in step with CREATE statements that declare none.
        final HashSet<TableInfo.ForeignKey> _foreignKeysComments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesComments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoComments = new TableInfo("comments", _columnsComments, _foreignKeysComments, _indicesComments);
        final TableInfo _existingComments = TableInfo.read(_db, "comments");
        if (! _infoComments.equals(_existingComments)) {
          throw new IllegalStateException("Migration didn't properly handle comments(com.lantatix.login.hadia.entities.Comment).\n"
                  + " Expected:\n" + _infoComments + "\n"
                  + " Found:\n" + _existingComments);
        }
        // Unlike comments, every likes column, including the key id, is expected with notNull
        // true, which mirrors its CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsLikes = new HashMap<String, TableInfo.Column>(4);
        _columnsLikes.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLikes.put("postId", new TableInfo.Column("postId", "INTEGER", true, 0));
        _columnsLikes.put("memberId", new TableInfo.Column("memberId", "INTEGER", true, 0));
        _columnsLikes.put("like", new TableInfo.Column("like", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLikes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLikes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLikes = new TableInfo("likes", _columnsLikes, _foreignKeysLikes, _indicesLikes);
        final TableInfo _existingLikes = TableInfo.read(_db, "likes");
        if (! _infoLikes.equals(_existingLikes)) {
          throw new IllegalStateException("Migration didn't properly handle likes(com.lantatix.login.hadia.entities.Like).\n"
                  + " Expected:\n" + _infoLikes + "\n"
                  + " Found:\n" + _existingLikes);
        }
        final HashMap<String, TableInfo.Column> _columnsMembers = new HashMap<String, TableInfo.Column>(6);
        _columnsMembers.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsMembers.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMembers.put("photoOffline", new TableInfo.Column("photoOffline", "TEXT", false, 0));
        _columnsMembers.put("photo", new TableInfo.Column("photo", "TEXT", false, 0));
        _columnsMembers.put("batchId", new TableInfo.Column("batchId", "INTEGER", false, 0));
        _columnsMembers.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMembers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMembers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMembers = new TableInfo("members", _columnsMembers, _foreignKeysMembers, _indicesMembers);
        final TableInfo _existingMembers = TableInfo.read(_db, "members");
        if (! _infoMembers.equals(_existingMembers)) {
          throw new IllegalStateException("Migration didn't properly handle members(com.lantatix.login.hadia.entities.Member).\n"
                  + " Expected:\n" + _infoMembers + "\n"
                  + " Found:\n" + _existingMembers);
        }
        // posts has 17 columns; donationOffer and totalDonation have REAL affinity, and following,
        // voicePlayed, read, eventRegistered and totalRegistration are the only ones expected to
        // be NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPosts = new HashMap<String, TableInfo.Column>(17);
        _columnsPosts.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsPosts.put("memberId", new TableInfo.Column("memberId", "INTEGER", false, 0));
        _columnsPosts.put("topic", new TableInfo.Column("topic", "TEXT", false, 0));
        _columnsPosts.put("voiceOffline", new TableInfo.Column("voiceOffline", "TEXT", false, 0));
        _columnsPosts.put("voiceOnline", new TableInfo.Column("voiceOnline", "TEXT", false, 0));
        _columnsPosts.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsPosts.put("postDate", new TableInfo.Column("postDate", "TEXT", false, 0));
        _columnsPosts.put("following", new TableInfo.Column("following", "INTEGER", true, 0));
        _columnsPosts.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsPosts.put("groupId", new TableInfo.Column("groupId", "INTEGER", false, 0));
        _columnsPosts.put("views", new TableInfo.Column("views", "INTEGER", false, 0));
        _columnsPosts.put("voicePlayed", new TableInfo.Column("voicePlayed", "INTEGER", true, 0));
        _columnsPosts.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsPosts.put("eventRegistered", new TableInfo.Column("eventRegistered", "INTEGER", true, 0));
        _columnsPosts.put("totalRegistration", new TableInfo.Column("totalRegistration", "INTEGER", true, 0));
        _columnsPosts.put("donationOffer", new TableInfo.Column("donationOffer", "REAL", false, 0));
        _columnsPosts.put("totalDonation", new TableInfo.Column("totalDonation", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPosts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPosts = new HashSet<TableInfo.Index>(1);
        // posts is the only table that expects an index: index_posts_id, non-unique, over id
        // alone. Its name, uniqueness and column list must match the CREATE INDEX in
        // createAllTables.
        _indicesPosts.add(new TableInfo.Index("index_posts_id", false, Arrays.asList("id")));
        final TableInfo _infoPosts = new TableInfo("posts", _columnsPosts, _foreignKeysPosts, _indicesPosts);
        final TableInfo _existingPosts = TableInfo.read(_db, "posts");
        if (! _infoPosts.equals(_existingPosts)) {
          throw new IllegalStateException("Migration didn't properly handle posts(com.lantatix.login.hadia.entities.Post).\n"
                  + " Expected:\n" + _infoPosts + "\n"
                  + " Found:\n" + _existingPosts);
        }
        final HashMap<String, TableInfo.Column> _columnsPostImages = new HashMap<String, TableInfo.Column>(4);
        _columnsPostImages.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsPostImages.put("postId", new TableInfo.Column("postId", "INTEGER", false, 0));
        _columnsPostImages.put("imageOffline", new TableInfo.Column("imageOffline", "TEXT", false, 0));
        _columnsPostImages.put("imageOnline", new TableInfo.Column("imageOnline", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostImages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostImages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPostImages = new TableInfo("post_images", _columnsPostImages, _foreignKeysPostImages, _indicesPostImages);
        final TableInfo _existingPostImages = TableInfo.read(_db, "post_images");
        if (! _infoPostImages.equals(_existingPostImages)) {
          throw new IllegalStateException("Migration didn't properly handle post_images(com.lantatix.login.hadia.entities.PostImage).\n"
                  + " Expected:\n" + _infoPostImages + "\n"
                  + " Found:\n" + _existingPostImages);
        }
        // groups.id is NOT NULL, unlike the id in members and posts, so its Column has notNull
        // true. Columns are matched by name, so discription must stay exactly as written in the
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsGroups = new HashMap<String, TableInfo.Column>(7);
        _columnsGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGroups.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsGroups.put("discription", new TableInfo.Column("discription", "TEXT", false, 0));
        _columnsGroups.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsGroups.put("imageOffline", new TableInfo.Column("imageOffline", "TEXT", false, 0));
        _columnsGroups.put("isAdmin", new TableInfo.Column("isAdmin", "INTEGER", true, 0));
        _columnsGroups.put("isGroupMember", new TableInfo.Column("isGroupMember", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroups = new TableInfo("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups);
        final TableInfo _existingGroups = TableInfo.read(_db, "groups");
        if (! _infoGroups.equals(_existingGroups)) {
          throw new IllegalStateException("Migration didn't properly handle groups(com.lantatix.login.hadia.entities.Group).\n"
                  + " Expected:\n" + _infoGroups + "\n"
                  + " Found:\n" + _existingGroups);
        }
        final HashMap<String, TableInfo.Column> _columnsViews = new HashMap<String, TableInfo.Column>(4);
        _columnsViews.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsViews.put("postId", new TableInfo.Column("postId", "INTEGER", true, 0));
        _columnsViews.put("memberId", new TableInfo.Column("memberId", "INTEGER", true, 0));
        _columnsViews.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysViews = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesViews = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoViews = new TableInfo("views", _columnsViews, _foreignKeysViews, _indicesViews);
        final TableInfo _existingViews = TableInfo.read(_db, "views");
        // views is the last table checked; its four columns are all expected with notNull true,
        // with id as the only key column.
        if (! _infoViews.equals(_existingViews)) {
          throw new IllegalStateException("Migration didn't properly handle views(com.lantatix.login.hadia.entities.View).\n"
                  + " Expected:\n" + _infoViews + "\n"
                  + " Found:\n" + _existingViews);
        }
      }
    }, "d18d3a25187ddba8422db976490e9f19", "e816ceac5bc381fe1d564bccaf4a5594");
    // The helper is built from the builder's context and file name, with the RoomOpenHelper above
    // as its callback; a null name gives an in-memory database. The factory taken from the
    // configuration decides which SQLite helper implementation is created.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These are the tables whose writes are reported to observers. The names must match the CREATE
    // TABLE names exactly, and a table created but missing here would never trigger an
    // invalidation.
    return new InvalidationTracker(this, "comments","likes","members","posts","post_images","groups","views");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The seven DELETEs run in one transaction. If any of them throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back, so either every table is emptied or none is.
      _db.execSQL("DELETE FROM `comments`");
      _db.execSQL("DELETE FROM `likes`");
      _db.execSQL("DELETE FROM `members`");
      _db.execSQL("DELETE FROM `posts`");
      _db.execSQL("DELETE FROM `post_images`");
      _db.execSQL("DELETE FROM `groups`");
      _db.execSQL("DELETE FROM `views`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint copies write-ahead-log content into the main file so the VACUUM that
      // follows can shrink it; the cursor is closed at once because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call was nested in an
      // outer transaction that the endTransaction above did not close.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PostDAO getPostDAO() {
    if (_postDAO != null) {
      return _postDAO;
    } else {
      synchronized(this) {
        if(_postDAO == null) {
          _postDAO = new PostDAO_Impl(this);
        }
        return _postDAO;
      }
    }
  }

  @Override
  public PostImageDAO getPostImageDAO() {
    if (_postImageDAO != null) {
      return _postImageDAO;
    } else {
      synchronized(this) {
        if(_postImageDAO == null) {
          _postImageDAO = new PostImageDAO_Impl(this);
        }
        return _postImageDAO;
      }
    }
  }

  @Override
  public MemberDAO getMemberDAO() {
    if (_memberDAO != null) {
      return _memberDAO;
    } else {
      synchronized(this) {
        if(_memberDAO == null) {
          _memberDAO = new MemberDAO_Impl(this);
        }
        return _memberDAO;
      }
    }
  }

  @Override
  public CommentDAO getCommentDAO() {
    if (_commentDAO != null) {
      return _commentDAO;
    } else {
      synchronized(this) {
        if(_commentDAO == null) {
          _commentDAO = new CommentDAO_Impl(this);
        }
        return _commentDAO;
      }
    }
  }

  @Override
  public LikeDAO getLikeDAO() {
    if (_likeDAO != null) {
      return _likeDAO;
    } else {
      synchronized(this) {
        if(_likeDAO == null) {
          _likeDAO = new LikeDAO_Impl(this);
        }
        return _likeDAO;
      }
    }
  }

  @Override
  public GroupDAO getGroupDAO() {
    if (_groupDAO != null) {
      return _groupDAO;
    } else {
      synchronized(this) {
        if(_groupDAO == null) {
          _groupDAO = new GroupDAO_Impl(this);
        }
        return _groupDAO;
      }
    }
  }

  @Override
  public UpsertDao getUpsertDAO() {
    if (_upsertDao != null) {
      return _upsertDao;
    } else {
      synchronized(this) {
        if(_upsertDao == null) {
          _upsertDao = new UpsertDao_Impl(this);
        }
        return _upsertDao;
      }
    }
  }

  @Override
  public ViewDao getViewDAO() {
    if (_viewDao != null) {
      return _viewDao;
    } else {
      synchronized(this) {
        if(_viewDao == null) {
          _viewDao = new ViewDao_Impl(this);
        }
        return _viewDao;
      }
    }
  }
}
