/*
 * Defines the concrete database over seven tables, and the framework calls its hooks to open,
 * check and track them. createOpenHelper wraps a delegate in RoomOpenHelper; depending on what it
 * finds on disk, that helper creates the tables, drops them for a destructive migration, or
 * validates the live schema against the expected column lists. createInvalidationTracker names the
 * same seven tables so that writes can be reported to observers. clearAllTables empties every
 * table in one transaction, and seven getters each lazily build one DAO bound to this database.
 * The table names must match exactly across the create, drop, validation, tracker and clear code.
 */
package com.daltavex.allfree.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Each DAO getter caches its instance in one of the volatile fields below, so repeated calls
 * return the same object. The inherited mDatabase and mCallbacks fields are shared with the
 * open-helper callbacks.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // These fields are volatile because the getters read them outside the lock. A thread that sees a
  // non-null value then also sees the fully constructed DAO, not a half-initialised one.
  private volatile MapDao _mapDao;

  private volatile HistoryDao _historyDao;

  private volatile FocusDao _focusDao;

  private volatile DownloadDao _downloadDao;

  private volatile DownloadItemDao _downloadItemDao;

  private volatile ReadHistoryDao _readHistoryDao;

  private volatile TaskNewDao _taskNewDao;

  // Builds the helper the framework uses to reach SQLite. Schema handling goes into the
  // RoomOpenHelper callback, and the helper itself comes from the configuration's factory, so the
  // SQLite implementation is chosen by the caller's configuration rather than here.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate receives schema version 26. The two strings passed after it are the identity
    // hashes that RoomOpenHelper checks against the value stored in room_master_table, so the
    // first of them must stay identical to the one inserted in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(26) {
      // Runs on a brand-new database file. IF NOT EXISTS makes each statement a no-op when the
      // table already exists. Six tables use a caller-supplied TEXT primary key, so writing a
      // second row with an existing key collides on that key; only TaskNewBean gets its key from
      // SQLite.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This is a plain key/value table: k is the non-null primary key and v may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `map_bean` (`k` TEXT NOT NULL, `v` TEXT, PRIMARY KEY(`k`))");
        // history_bean keeps one row per comic_id, and every column is NOT NULL. An entity field
        // left null would therefore fail the insert instead of being stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history_bean` (`comic_id` TEXT NOT NULL, `comic_name` TEXT NOT NULL, `cover_img` TEXT NOT NULL, `update_time` INTEGER NOT NULL, `chapter_id` TEXT NOT NULL, `last_chapter_name` TEXT NOT NULL, `read_time` INTEGER NOT NULL, `chapter_name` TEXT NOT NULL, `chapter_page` INTEGER NOT NULL, `status` INTEGER NOT NULL, `read_page` INTEGER NOT NULL, `last_chapter_id` TEXT NOT NULL, PRIMARY KEY(`comic_id`))");
        // focus_bean has the same shape as history_bean plus collect_time, and it lacks read_page
        // and last_chapter_id. The two tables are validated separately, so changing one does not
        // change the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `focus_bean` (`comic_id` TEXT NOT NULL, `collect_time` INTEGER NOT NULL, `comic_name` TEXT NOT NULL, `cover_img` TEXT NOT NULL, `update_time` INTEGER NOT NULL, `chapter_id` TEXT NOT NULL, `last_chapter_name` TEXT NOT NULL, `read_time` INTEGER NOT NULL, `chapter_name` TEXT NOT NULL, `chapter_page` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`comic_id`))");
        // Only json is nullable in download_bean, unlike the json column of download_item_bean,
        // which is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_bean` (`comic_id` TEXT NOT NULL, `comic_name` TEXT NOT NULL, `comic_cover` TEXT NOT NULL, `comic_down_count` INTEGER NOT NULL, `comic_size` INTEGER NOT NULL, `download_time` INTEGER NOT NULL, `json` TEXT, `status` INTEGER NOT NULL, PRIMARY KEY(`comic_id`))");
        // download_item_bean is keyed by chapter_id rather than comic_id, so one comic can own
        // many rows here. comic_id is an ordinary column with no foreign key to download_bean.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_item_bean` (`chapter_id` TEXT NOT NULL, `comic_name` TEXT NOT NULL, `comic_id` TEXT NOT NULL, `comic_cover` TEXT NOT NULL, `download_time` INTEGER NOT NULL, `download_size` INTEGER NOT NULL, `chapter_size` TEXT NOT NULL, `chapter_name` TEXT NOT NULL, `urls` TEXT NOT NULL, `paths` TEXT NOT NULL, `json` TEXT NOT NULL, `status` INTEGER NOT NULL, `position` INTEGER NOT NULL, `sum` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `appVersion` TEXT NOT NULL, `downFolder` TEXT NOT NULL, `chapter_other_id` TEXT NOT NULL, PRIMARY KEY(`chapter_id`))");
        // read_history_bean is also keyed by chapter_id, giving at most one row per chapter
        // regardless of comic.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `read_history_bean` (`chapter_id` TEXT NOT NULL, `comic_id` TEXT NOT NULL, `chapter_name` TEXT NOT NULL, `read_time` INTEGER NOT NULL, `read_page` INTEGER NOT NULL, `has_read` INTEGER NOT NULL, `comic_name` TEXT NOT NULL, PRIMARY KEY(`chapter_id`))");
        // pid is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it and does not reuse
        // deleted values. This table name is mixed case, and every other statement in this class
        // must spell it the same way.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskNewBean` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `task_sort_id` INTEGER NOT NULL, `task_sort_name` TEXT, `task_sort_order_num` INTEGER NOT NULL, `task_id` INTEGER NOT NULL, `task_name` TEXT, `task_order_num` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `time_type` INTEGER NOT NULL, `time_span_value` INTEGER NOT NULL, `time_span_unit` TEXT, `is_hidden` INTEGER NOT NULL, `is_auto_popup` INTEGER NOT NULL, `is_show_step` INTEGER NOT NULL, `desc` TEXT, `task_type` INTEGER NOT NULL, `task_award_id` INTEGER NOT NULL, `task_award_type` INTEGER NOT NULL, `task_award_order_num` INTEGER NOT NULL, `trigger_type` INTEGER NOT NULL, `target_limit` TEXT, `min_value` INTEGER NOT NULL, `max_value` INTEGER NOT NULL, `progress_add` INTEGER NOT NULL, `display` TEXT, `award_list` TEXT, `finish_time` INTEGER NOT NULL, `icon` TEXT, `url` TEXT, `action_type` INTEGER NOT NULL, `can_award` INTEGER NOT NULL, `isFirstEmpty` INTEGER NOT NULL, `isSecondEmpty` INTEGER NOT NULL, `isThreeEmpty` INTEGER NOT NULL, `nativeTaskID` TEXT, `nativeFinishTime` INTEGER NOT NULL, `nativeExcTimes` INTEGER NOT NULL, `nativeExcId` TEXT, `nativeLastExcTime` INTEGER NOT NULL)");
        // The master table records which schema version the file was built with, and
        // RoomOpenHelper reads it back on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row. Rerunning the statement
        // overwrites the hash rather than adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '66c58b0712fe63d9d9577ea0da482b30')");
      }

      // RoomOpenHelper calls this during a destructive migration, before createAllTables rebuilds
      // the schema. All rows in these seven tables are lost. The list of drops must stay in step
      // with the list of creates, or a removed table would be left behind or a new one never
      // dropped.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `map_bean`");
        _db.execSQL("DROP TABLE IF EXISTS `history_bean`");
        _db.execSQL("DROP TABLE IF EXISTS `focus_bean`");
        _db.execSQL("DROP TABLE IF EXISTS `download_bean`");
        _db.execSQL("DROP TABLE IF EXISTS `download_item_bean`");
        _db.execSQL("DROP TABLE IF EXISTS `read_history_bean`");
        _db.execSQL("DROP TABLE IF EXISTS `TaskNewBean`");
        // mCallbacks is null when no callbacks were registered, so the loop is guarded instead of
        // assuming an empty list.
        if (mCallbacks != null) {
          // The size is read once before the loop, so callbacks added during notification are not
          // visited in this pass.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // This runs after the tables exist, so registered callbacks can seed data into a complete
      // schema.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open after any create or migrate step.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised and before callbacks run, since
        // both may issue queries through this database.
        mDatabase = _db;
        // This prepares the invalidation tracker on the opened connection, so writes to the
        // tracked tables can be reported to observers from here on.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes any FTS content-sync triggers before migrations run, so a migration that alters or
      // drops tables does not trip over stale triggers.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is rebuilt after migrating, because no FTS tables or views are declared here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs on an existing file to confirm it matches what the entities expect. For each table it
      // builds the expected TableInfo, reads the actual one with TableInfo.read and compares the
      // two. The first mismatch returns a failed result whose message names the table, the entity
      // class, and both descriptions, so the order of checks decides which table a failure
      // reports.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity equals the column count. Each Column takes a name, SQL type, notNull
        // flag, primary-key position, default value and origin. For example, k is ("TEXT", true,
        // 1): a NOT NULL TEXT column that is the first primary-key column. v is ("TEXT", false,
        // 0): nullable and not part of the key.
        final HashMap<String, TableInfo.Column> _columnsMapBean = new HashMap<String, TableInfo.Column>(2);
        _columnsMapBean.put("k", new TableInfo.Column("k", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapBean.put("v", new TableInfo.Column("v", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The foreign-key and index sets are empty for every table. An index or foreign key
        // present in the file but not declared here makes the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMapBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMapBean = new HashSet<TableInfo.Index>(0);
        // The expected table name must match the SQL name exactly, because TableInfo.read looks
        // the table up by this same string.
        final TableInfo _infoMapBean = new TableInfo("map_bean", _columnsMapBean, _foreignKeysMapBean, _indicesMapBean);
        final TableInfo _existingMapBean = TableInfo.read(_db, "map_bean");
        // Equality compares the table name, columns, foreign keys and indices. A column whose
        // type, nullability or key position differs makes the two unequal.
        if (! _infoMapBean.equals(_existingMapBean)) {
          // The message holds the table name, the entity class in parentheses, and the expected
          // and found descriptions, each on its own line.
          return new RoomOpenHelper.ValidationResult(false, "map_bean(com.daltavex.allfree.model.MapBean).\n"
                  + " Expected:\n" + _infoMapBean + "\n"
                  + " Found:\n" + _existingMapBean);
        }
        // There are twelve columns, all NOT NULL, with comic_id as primary-key position 1; these
        // values must agree with the CREATE statement for history_bean.
        final HashMap<String, TableInfo.Column> _columnsHistoryBean = new HashMap<String, TableInfo.Column>(12);
        _columnsHistoryBean.put("comic_id", new TableInfo.Column("comic_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryBean.put("comic_name", new TableInfo.Column("comic_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryBean.put("cover_img", new TableInfo.Column("cover_img", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryBean.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryBean.put("chapter_id", new TableInfo.Column("chapter_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryBean.put("last_chapter_name", new TableInfo.Column("last_chapter_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryBean.put("read_time", new TableInfo.Column("read_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryBean.put("chapter_name", new TableInfo.Column("chapter_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryBean.put("chapter_page", new TableInfo.Column("chapter_page", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryBean.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryBean.put("read_page", new TableInfo.Column("read_page", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryBean.put("last_chapter_id", new TableInfo.Column("last_chapter_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryBean = new TableInfo("history_bean", _columnsHistoryBean, _foreignKeysHistoryBean, _indicesHistoryBean);
        final TableInfo _existingHistoryBean = TableInfo.read(_db, "history_bean");
        if (! _infoHistoryBean.equals(_existingHistoryBean)) {
          return new RoomOpenHelper.ValidationResult(false, "history_bean(com.daltavex.allfree.model.HistoryBean).\n"
                  + " Expected:\n" + _infoHistoryBean + "\n"
                  + " Found:\n" + _existingHistoryBean);
        }
        // There are eleven columns, all NOT NULL. Only comic_id has a non-zero key position.
        final HashMap<String, TableInfo.Column> _columnsFocusBean = new HashMap<String, TableInfo.Column>(11);
        _columnsFocusBean.put("comic_id", new TableInfo.Column("comic_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusBean.put("collect_time", new TableInfo.Column("collect_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusBean.put("comic_name", new TableInfo.Column("comic_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusBean.put("cover_img", new TableInfo.Column("cover_img", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusBean.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusBean.put("chapter_id", new TableInfo.Column("chapter_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusBean.put("last_chapter_name", new TableInfo.Column("last_chapter_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusBean.put("read_time", new TableInfo.Column("read_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusBean.put("chapter_name", new TableInfo.Column("chapter_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusBean.put("chapter_page", new TableInfo.Column("chapter_page", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusBean.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFocusBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFocusBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFocusBean = new TableInfo("focus_bean", _columnsFocusBean, _foreignKeysFocusBean, _indicesFocusBean);
        final TableInfo _existingFocusBean = TableInfo.read(_db, "focus_bean");
        if (! _infoFocusBean.equals(_existingFocusBean)) {
          return new RoomOpenHelper.ValidationResult(false, "focus_bean(com.daltavex.allfree.model.FocusBean).\n"
                  + " Expected:\n" + _infoFocusBean + "\n"
                  + " Found:\n" + _existingFocusBean);
        }
        // download_bean has eight columns. json is the one entry with notNull false, matching its
        // nullable column in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsDownloadBean = new HashMap<String, TableInfo.Column>(8);
        _columnsDownloadBean.put("comic_id", new TableInfo.Column("comic_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadBean.put("comic_name", new TableInfo.Column("comic_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadBean.put("comic_cover", new TableInfo.Column("comic_cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadBean.put("comic_down_count", new TableInfo.Column("comic_down_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadBean.put("comic_size", new TableInfo.Column("comic_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadBean.put("download_time", new TableInfo.Column("download_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Changing this flag without changing the CREATE statement (or the reverse) makes
        // validation fail on existing files.
        _columnsDownloadBean.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadBean.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadBean = new TableInfo("download_bean", _columnsDownloadBean, _foreignKeysDownloadBean, _indicesDownloadBean);
        final TableInfo _existingDownloadBean = TableInfo.read(_db, "download_bean");
        if (! _infoDownloadBean.equals(_existingDownloadBean)) {
          return new RoomOpenHelper.ValidationResult(false, "download_bean(com.daltavex.allfree.model.DownloadBean).\n"
                  + " Expected:\n" + _infoDownloadBean + "\n"
                  + " Found:\n" + _existingDownloadBean);
        }
        // download_item_bean has eighteen columns, all NOT NULL, and chapter_id is the only key
        // column. Here json is notNull true, unlike download_bean.
        final HashMap<String, TableInfo.Column> _columnsDownloadItemBean = new HashMap<String, TableInfo.Column>(18);
        _columnsDownloadItemBean.put("chapter_id", new TableInfo.Column("chapter_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("comic_name", new TableInfo.Column("comic_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("comic_id", new TableInfo.Column("comic_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("comic_cover", new TableInfo.Column("comic_cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("download_time", new TableInfo.Column("download_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("download_size", new TableInfo.Column("download_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("chapter_size", new TableInfo.Column("chapter_size", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("chapter_name", new TableInfo.Column("chapter_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("urls", new TableInfo.Column("urls", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("paths", new TableInfo.Column("paths", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("sum", new TableInfo.Column("sum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("appVersion", new TableInfo.Column("appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("downFolder", new TableInfo.Column("downFolder", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadItemBean.put("chapter_other_id", new TableInfo.Column("chapter_other_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadItemBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadItemBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadItemBean = new TableInfo("download_item_bean", _columnsDownloadItemBean, _foreignKeysDownloadItemBean, _indicesDownloadItemBean);
        final TableInfo _existingDownloadItemBean = TableInfo.read(_db, "download_item_bean");
        if (! _infoDownloadItemBean.equals(_existingDownloadItemBean)) {
          // The entity class in this message is spelled as it appears in the model package. It is
          // text only and plays no part in the comparison.
          return new RoomOpenHelper.ValidationResult(false, "download_item_bean(com.daltavex.allfree.model.DownLoadItemBean).\n"
                  + " Expected:\n" + _infoDownloadItemBean + "\n"
                  + " Found:\n" + _existingDownloadItemBean);
        }
        // read_history_bean has seven columns, all NOT NULL, with chapter_id as the single
        // primary-key column.
        final HashMap<String, TableInfo.Column> _columnsReadHistoryBean = new HashMap<String, TableInfo.Column>(7);
        _columnsReadHistoryBean.put("chapter_id", new TableInfo.Column("chapter_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadHistoryBean.put("comic_id", new TableInfo.Column("comic_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadHistoryBean.put("chapter_name", new TableInfo.Column("chapter_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadHistoryBean.put("read_time", new TableInfo.Column("read_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadHistoryBean.put("read_page", new TableInfo.Column("read_page", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadHistoryBean.put("has_read", new TableInfo.Column("has_read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadHistoryBean.put("comic_name", new TableInfo.Column("comic_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadHistoryBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadHistoryBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadHistoryBean = new TableInfo("read_history_bean", _columnsReadHistoryBean, _foreignKeysReadHistoryBean, _indicesReadHistoryBean);
        final TableInfo _existingReadHistoryBean = TableInfo.read(_db, "read_history_bean");
        if (! _infoReadHistoryBean.equals(_existingReadHistoryBean)) {
          return new RoomOpenHelper.ValidationResult(false, "read_history_bean(com.daltavex.allfree.model.ReadHistoryBean).\n"
                  + " Expected:\n" + _infoReadHistoryBean + "\n"
                  + " Found:\n" + _existingReadHistoryBean);
        }
        // TaskNewBean has forty-one columns, with pid at key position 1. Its nullable columns are
        // exactly the TEXT columns, and every INTEGER column is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTaskNewBean = new HashMap<String, TableInfo.Column>(41);
        // pid is declared NOT NULL and primary key, matching the INTEGER PRIMARY KEY in the CREATE
        // statement.
        _columnsTaskNewBean.put("pid", new TableInfo.Column("pid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("task_sort_id", new TableInfo.Column("task_sort_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("task_sort_name", new TableInfo.Column("task_sort_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("task_sort_order_num", new TableInfo.Column("task_sort_order_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("task_id", new TableInfo.Column("task_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("task_name", new TableInfo.Column("task_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("task_order_num", new TableInfo.Column("task_order_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("time_type", new TableInfo.Column("time_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("time_span_value", new TableInfo.Column("time_span_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("time_span_unit", new TableInfo.Column("time_span_unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("is_hidden", new TableInfo.Column("is_hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("is_auto_popup", new TableInfo.Column("is_auto_popup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("is_show_step", new TableInfo.Column("is_show_step", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // desc is a column named with an SQL keyword, so any raw SQL that uses it needs the
        // backticks shown in the CREATE statement.
        _columnsTaskNewBean.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("task_type", new TableInfo.Column("task_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("task_award_id", new TableInfo.Column("task_award_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("task_award_type", new TableInfo.Column("task_award_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("task_award_order_num", new TableInfo.Column("task_award_order_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("trigger_type", new TableInfo.Column("trigger_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("target_limit", new TableInfo.Column("target_limit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("min_value", new TableInfo.Column("min_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("max_value", new TableInfo.Column("max_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("progress_add", new TableInfo.Column("progress_add", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("display", new TableInfo.Column("display", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("award_list", new TableInfo.Column("award_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("finish_time", new TableInfo.Column("finish_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("action_type", new TableInfo.Column("action_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("can_award", new TableInfo.Column("can_award", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("isFirstEmpty", new TableInfo.Column("isFirstEmpty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("isSecondEmpty", new TableInfo.Column("isSecondEmpty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("isThreeEmpty", new TableInfo.Column("isThreeEmpty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("nativeTaskID", new TableInfo.Column("nativeTaskID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("nativeFinishTime", new TableInfo.Column("nativeFinishTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("nativeExcTimes", new TableInfo.Column("nativeExcTimes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("nativeExcId", new TableInfo.Column("nativeExcId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNewBean.put("nativeLastExcTime", new TableInfo.Column("nativeLastExcTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskNewBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskNewBean = new HashSet<TableInfo.Index>(0);
        // The mixed-case name here must match the CREATE, DROP, DELETE and tracker strings
        // exactly, or TableInfo.read looks up a different table.
        final TableInfo _infoTaskNewBean = new TableInfo("TaskNewBean", _columnsTaskNewBean, _foreignKeysTaskNewBean, _indicesTaskNewBean);
        final TableInfo _existingTaskNewBean = TableInfo.read(_db, "TaskNewBean");
        if (! _infoTaskNewBean.equals(_existingTaskNewBean)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskNewBean(com.daltavex.allfree.model.TaskNewBean).\n"
                  + " Expected:\n" + _infoTaskNewBean + "\n"
                  + " Found:\n" + _existingTaskNewBean);
        }
        // This is reached only when all seven comparisons matched. The null message signals
        // success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "66c58b0712fe63d9d9577ea0da482b30", "1e1366dfaa3cb331394984f31e1d8344");
    // The builder takes the context and file name from the configuration, and the callback is the
    // RoomOpenHelper built above. That callback is what runs the create, migrate and validate
    // steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory turns this configuration into the helper the framework keeps for all later reads
    // and writes.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches exactly the seven tables created above. Observers registered on any other
  // name would not be notified.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The shadow-table and view maps are empty, since the schema declares no FTS tables or views
    // whose changes need mapping onto base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "map_bean","history_bean","focus_bean","download_bean","download_item_bean","read_history_bean","TaskNewBean");
  }

  // Removes every row from every table, but keeps the schema and the identity row in
  // room_master_table.
  @Override
  public void clearAllTables() {
    // This call throws when invoked on the main thread, so callers must run it on a background
    // thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes share one transaction, so either every table is emptied or, if a
      // statement throws, none of them is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `map_bean`");
      _db.execSQL("DELETE FROM `history_bean`");
      _db.execSQL("DELETE FROM `focus_bean`");
      _db.execSQL("DELETE FROM `download_bean`");
      _db.execSQL("DELETE FROM `download_item_bean`");
      _db.execSQL("DELETE FROM `read_history_bean`");
      _db.execSQL("DELETE FROM `TaskNewBean`");
      // The transaction is marked successful only after the last delete. An exception before this
      // point lets endTransaction roll everything back.
      super.setTransactionSuccessful();
    } finally {
      // This runs in finally, so the transaction is closed whether the deletes succeeded or threw.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main database file. The
      // returned cursor is not needed and is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open,
      // endTransaction only closed the inner level, inTransaction stays true, and the file is not
      // compacted.
      if (!_db.inTransaction()) {
        // VACUUM rebuilds the file to reclaim the space freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Uses double-checked locking. The unsynchronized read returns the cached DAO cheaply, and the
  // lock is taken only while the field is null. For example, if two threads both see null, one
  // enters the lock and builds the DAO. The other then enters, finds the field set, and returns
  // that same instance, so only one MapDao_Impl is ever created.
  @Override
  public MapDao userMapDao() {
    if (_mapDao != null) {
      return _mapDao;
    } else {
      synchronized(this) {
        if(_mapDao == null) {
          // The DAO receives this database, so its queries go through this instance's open helper
          // and invalidation tracker.
          _mapDao = new MapDao_Impl(this);
        }
        return _mapDao;
      }
    }
  }

  // This follows the same locking pattern as userMapDao, yielding one HistoryDao_Impl per database
  // instance.
  @Override
  public HistoryDao historyDao() {
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDao_Impl(this);
        }
        return _historyDao;
      }
    }
  }

  // This follows the same locking pattern, so concurrent first calls share one FocusDao_Impl.
  @Override
  public FocusDao focusDao() {
    if (_focusDao != null) {
      return _focusDao;
    } else {
      synchronized(this) {
        if(_focusDao == null) {
          _focusDao = new FocusDao_Impl(this);
        }
        return _focusDao;
      }
    }
  }

  // This follows the same locking pattern, so concurrent first calls share one DownloadDao_Impl.
  @Override
  public DownloadDao downloadDao() {
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new DownloadDao_Impl(this);
        }
        return _downloadDao;
      }
    }
  }

  // This follows the same locking pattern. The lock is shared with the other getters because they
  // all synchronize on this object.
  @Override
  public DownloadItemDao downloadItemDao() {
    if (_downloadItemDao != null) {
      return _downloadItemDao;
    } else {
      synchronized(this) {
        if(_downloadItemDao == null) {
          _downloadItemDao = new DownloadItemDao_Impl(this);
        }
        return _downloadItemDao;
      }
    }
  }

  // This follows the same locking pattern, yielding one ReadHistoryDao_Impl per database instance.
  @Override
  public ReadHistoryDao readHistoryDao() {
    if (_readHistoryDao != null) {
      return _readHistoryDao;
    } else {
      synchronized(this) {
        if(_readHistoryDao == null) {
          _readHistoryDao = new ReadHistoryDao_Impl(this);
        }
        return _readHistoryDao;
      }
    }
  }

  // This follows the same locking pattern, so concurrent first calls share one TaskNewDao_Impl.
  @Override
  public TaskNewDao taskNewDao() {
    if (_taskNewDao != null) {
      return _taskNewDao;
    } else {
      synchronized(this) {
        if(_taskNewDao == null) {
          _taskNewDao = new TaskNewDao_Impl(this);
        }
        return _taskNewDao;
      }
    }
  }
}
