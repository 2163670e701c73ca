/*
 * Stores DownLoadItemBean rows in the download_item_bean table of a Room database and reads them
 * back as beans. Three reusable statement helpers built in the constructor handle writes. Each
 * write method opens a transaction, runs its helper and marks success before ending the
 * transaction. Each read method takes a pooled query, binds its arguments and walks the cursor,
 * copying all eighteen columns into a new bean through its setters. Every method uses the one
 * RoomDatabase handle given to the constructor.
 */
package com.daltavex.allfree.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.daltavex.allfree.model.DownLoadItemBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class DownloadItemDao_Impl implements DownloadItemDao {
  /**
   * The one database handle that every adapter and query in this class runs against; the
   * transactions the write methods open on it are the ones the adapters' statements execute
   * inside.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert call; its bind callback matches parameters by position
   * 1 to 18, so the order must stay in step with the column list in its query text.
   */
  private final EntityInsertionAdapter<DownLoadItemBean> __insertionAdapterOfDownLoadItemBean;

  /**
   * Used only for deletes here; the delete-or-update adapter is given a DELETE keyed on chapter_id
   * alone.
   */
  private final EntityDeletionOrUpdateAdapter<DownLoadItemBean> __deletionAdapterOfDownLoadItemBean;

  /**
   * A single statement shared across deleteAll calls; it has to be acquired before use and
   * released afterwards so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the three helpers; no SQL runs here, since each helper compiles its query text
   * when its statement is first acquired.
   */
  public DownloadItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownLoadItemBean = new EntityInsertionAdapter<DownLoadItemBean>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a bean that collides with an existing row on a key or unique
        // constraint overwrites that row instead of failing, so inserting the same chapter twice
        // leaves one row holding the later values.
        return "INSERT OR REPLACE INTO `download_item_bean` (`chapter_id`,`comic_name`,`comic_id`,`comic_cover`,`download_time`,`download_size`,`chapter_size`,`chapter_name`,`urls`,`paths`,`json`,`status`,`position`,`sum`,`isSelected`,`appVersion`,`downFolder`,`chapter_other_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownLoadItemBean value) {
        // Each nullable String getter is checked first so that a null field goes through bindNull
        // and is stored as SQL NULL, which the loaders read back as null.
        if (value.getChapter_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChapter_id());
        }
        if (value.getComic_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getComic_name());
        }
        if (value.getComic_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getComic_id());
        }
        if (value.getComic_cover() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getComic_cover());
        }
        // The two long fields come from primitive getters, so they are bound directly with no null
        // branch.
        stmt.bindLong(5, value.getDownload_time());
        stmt.bindLong(6, value.getDownload_size());
        if (value.getChapter_size() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getChapter_size());
        }
        if (value.getChapter_name() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getChapter_name());
        }
        if (value.getUrls() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrls());
        }
        if (value.getPaths() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPaths());
        }
        if (value.getJson() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getJson());
        }
        // status, position and sum are stored as integers; loadByComicIdAndStatus later matches
        // status by exact integer equality.
        stmt.bindLong(12, value.getStatus());
        stmt.bindLong(13, value.getPosition());
        stmt.bindLong(14, value.getSum());
        final int _tmp;
        // The boolean is stored as 1 or 0; the loaders convert it back with != 0, so true
        // round-trips as 1 and false as 0.
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        if (value.getAppVersion() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAppVersion());
        }
        if (value.getDownFolder() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getDownFolder());
        }
        // Index 18 is the last placeholder. Adding a column means extending the column list, the
        // VALUES placeholders and this numbering together, plus the read block in each of the four
        // load methods.
        if (value.getChapter_other_id() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getChapter_other_id());
        }
      }
    };
    this.__deletionAdapterOfDownLoadItemBean = new EntityDeletionOrUpdateAdapter<DownLoadItemBean>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on chapter_id only, so deleting a bean removes rows with that chapter
        // id whatever their comic_id. With a null chapter id the comparison = NULL is never true,
        // so nothing is deleted.
        return "DELETE FROM `download_item_bean` WHERE `chapter_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownLoadItemBean value) {
        if (value.getChapter_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChapter_id());
        }
      }
    };
    // No parameters are bound, so the same compiled statement runs unchanged on every deleteAll
    // call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_item_bean";
        return _query;
      }
    };
  }

  @Override
  public void insert(DownLoadItemBean bean) {
    __db.assertNotSuspendingTransaction();
    // Even a single insert runs in its own transaction. setTransactionSuccessful is reached only
    // if the insert returns normally, and endTransaction in finally then commits, or rolls back
    // after an exception.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownLoadItemBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<DownLoadItemBean> beans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All beans in the list are written inside one transaction, so if any row throws, the whole
      // batch is rolled back. For example, with three beans where the third fails, none of the
      // three remain. An empty list commits with no rows written.
      __insertionAdapterOfDownLoadItemBean.insert(beans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DownLoadItemBean bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the bean's chapter_id and runs the DELETE once; the affected-row count it
      // returns is discarded, so deleting a bean with no matching row does nothing and raises
      // nothing.
      __deletionAdapterOfDownLoadItemBean.handle(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<DownLoadItemBean> beans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per bean inside this one transaction, so either every
      // matching row goes or, on an exception, none do.
      __deletionAdapterOfDownLoadItemBean.handleMultiple(beans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction begins and handed back in finally after it
    // ends, so even a failed delete returns it for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in one statement; on an empty table it affects zero rows and still
      // commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<DownLoadItemBean> loadAll() {
    // Rows come back sorted by chapter_id. Because the ids are bound as strings, a text column
    // orders them character by character, so "10" sorts before "9".
    final String _sql = "SELECT * FROM download_item_bean order by chapter_id asc";
    // The second argument is the count of placeholders to bind, zero here. The pooled query object
    // is released in finally once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is read in place rather than copied (false), so it must stay open until mapping
    // ends, and the finally block closes it on both return and exception.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and an exception is thrown
      // at once if the table lacks any of them.
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfComicCover = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_cover");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "download_time");
      final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
      final int _cursorIndexOfChapterSize = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_size");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
      final int _cursorIndexOfUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "urls");
      final int _cursorIndexOfPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "paths");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfDownFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "downFolder");
      final int _cursorIndexOfChapterOtherId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_other_id");
      // The list is pre-sized to the row count; with no rows the method returns an empty list,
      // never null.
      final List<DownLoadItemBean> _result = new ArrayList<DownLoadItemBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownLoadItemBean _item;
        // A fresh bean for each row, so entries in the returned list share no state with each
        // other.
        _item = new DownLoadItemBean();
        final String _tmpChapter_id;
        // Text columns are passed through as they are, so a SQL NULL becomes a null field on the
        // bean.
        _tmpChapter_id = _cursor.getString(_cursorIndexOfChapterId);
        _item.setChapter_id(_tmpChapter_id);
        final String _tmpComic_name;
        _tmpComic_name = _cursor.getString(_cursorIndexOfComicName);
        _item.setComic_name(_tmpComic_name);
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        _item.setComic_id(_tmpComic_id);
        final String _tmpComic_cover;
        _tmpComic_cover = _cursor.getString(_cursorIndexOfComicCover);
        _item.setComic_cover(_tmpComic_cover);
        final long _tmpDownload_time;
        _tmpDownload_time = _cursor.getLong(_cursorIndexOfDownloadTime);
        _item.setDownload_time(_tmpDownload_time);
        final long _tmpDownload_size;
        _tmpDownload_size = _cursor.getLong(_cursorIndexOfDownloadSize);
        _item.setDownload_size(_tmpDownload_size);
        final String _tmpChapter_size;
        _tmpChapter_size = _cursor.getString(_cursorIndexOfChapterSize);
        _item.setChapter_size(_tmpChapter_size);
        final String _tmpChapter_name;
        _tmpChapter_name = _cursor.getString(_cursorIndexOfChapterName);
        _item.setChapter_name(_tmpChapter_name);
        final String _tmpUrls;
        _tmpUrls = _cursor.getString(_cursorIndexOfUrls);
        _item.setUrls(_tmpUrls);
        final String _tmpPaths;
        _tmpPaths = _cursor.getString(_cursorIndexOfPaths);
        _item.setPaths(_tmpPaths);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        _item.setJson(_tmpJson);
        final int _tmpStatus;
        // status, position and sum are read into primitive ints, so the bean never receives null
        // for them.
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item.setPosition(_tmpPosition);
        final int _tmpSum;
        _tmpSum = _cursor.getInt(_cursorIndexOfSum);
        _item.setSum(_tmpSum);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        // Any non-zero stored value reads as selected: 1 and 2 both give true, and only 0 gives
        // false.
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _item.setAppVersion(_tmpAppVersion);
        final String _tmpDownFolder;
        _tmpDownFolder = _cursor.getString(_cursorIndexOfDownFolder);
        _item.setDownFolder(_tmpDownFolder);
        final String _tmpChapter_other_id;
        _tmpChapter_other_id = _cursor.getString(_cursorIndexOfChapterOtherId);
        _item.setChapter_other_id(_tmpChapter_other_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, since after release the
      // query object may be handed to another caller.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DownLoadItemBean> loadByComicId(String comicId) {
    // Same row mapping as loadAll, limited to the rows of one comic and kept in chapter_id order.
    final String _sql = "SELECT * FROM download_item_bean where comic_id =? order by chapter_id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null comicId is bound as NULL, and comic_id = NULL is never true in SQL, so the call
    // returns an empty list rather than the rows whose comic_id is null.
    if (comicId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, comicId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These lookups and the per-row copy below repeat loadAll's; any change to a column must be
      // made in each of the four loaders.
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfComicCover = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_cover");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "download_time");
      final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
      final int _cursorIndexOfChapterSize = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_size");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
      final int _cursorIndexOfUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "urls");
      final int _cursorIndexOfPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "paths");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfDownFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "downFolder");
      final int _cursorIndexOfChapterOtherId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_other_id");
      // No match yields an empty list; the caller never gets null here.
      final List<DownLoadItemBean> _result = new ArrayList<DownLoadItemBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownLoadItemBean _item;
        _item = new DownLoadItemBean();
        final String _tmpChapter_id;
        _tmpChapter_id = _cursor.getString(_cursorIndexOfChapterId);
        _item.setChapter_id(_tmpChapter_id);
        final String _tmpComic_name;
        _tmpComic_name = _cursor.getString(_cursorIndexOfComicName);
        _item.setComic_name(_tmpComic_name);
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        _item.setComic_id(_tmpComic_id);
        final String _tmpComic_cover;
        _tmpComic_cover = _cursor.getString(_cursorIndexOfComicCover);
        _item.setComic_cover(_tmpComic_cover);
        final long _tmpDownload_time;
        _tmpDownload_time = _cursor.getLong(_cursorIndexOfDownloadTime);
        _item.setDownload_time(_tmpDownload_time);
        final long _tmpDownload_size;
        _tmpDownload_size = _cursor.getLong(_cursorIndexOfDownloadSize);
        _item.setDownload_size(_tmpDownload_size);
        final String _tmpChapter_size;
        _tmpChapter_size = _cursor.getString(_cursorIndexOfChapterSize);
        _item.setChapter_size(_tmpChapter_size);
        final String _tmpChapter_name;
        _tmpChapter_name = _cursor.getString(_cursorIndexOfChapterName);
        _item.setChapter_name(_tmpChapter_name);
        final String _tmpUrls;
        _tmpUrls = _cursor.getString(_cursorIndexOfUrls);
        _item.setUrls(_tmpUrls);
        final String _tmpPaths;
        _tmpPaths = _cursor.getString(_cursorIndexOfPaths);
        _item.setPaths(_tmpPaths);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        _item.setJson(_tmpJson);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item.setPosition(_tmpPosition);
        final int _tmpSum;
        _tmpSum = _cursor.getInt(_cursorIndexOfSum);
        _item.setSum(_tmpSum);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _item.setAppVersion(_tmpAppVersion);
        final String _tmpDownFolder;
        _tmpDownFolder = _cursor.getString(_cursorIndexOfDownFolder);
        _item.setDownFolder(_tmpDownFolder);
        final String _tmpChapter_other_id;
        _tmpChapter_other_id = _cursor.getString(_cursorIndexOfChapterOtherId);
        _item.setChapter_other_id(_tmpChapter_other_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DownLoadItemBean> loadByComicIdAndStatus(String comicId, int status) {
    // Both filters must hold. Status is compared exactly, so passing 2 returns only that comic's
    // rows stored with status 2.
    final String _sql = "SELECT * FROM download_item_bean where comic_id =? and status=? order by chapter_id asc";
    // Two placeholders are declared, and both are bound below before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (comicId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, comicId);
    }
    // Placeholders are numbered from 1 in the order they appear in the SQL, so comic_id takes 1
    // and status takes 2.
    _argIndex = 2;
    // The int status widens to a long for binding, so every int value is bound unchanged.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same column lookups as the other loaders; a missing column throws before any row is read.
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfComicCover = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_cover");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "download_time");
      final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
      final int _cursorIndexOfChapterSize = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_size");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
      final int _cursorIndexOfUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "urls");
      final int _cursorIndexOfPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "paths");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfDownFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "downFolder");
      final int _cursorIndexOfChapterOtherId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_other_id");
      // An empty list is returned when the comic has no rows in that status.
      final List<DownLoadItemBean> _result = new ArrayList<DownLoadItemBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownLoadItemBean _item;
        _item = new DownLoadItemBean();
        final String _tmpChapter_id;
        _tmpChapter_id = _cursor.getString(_cursorIndexOfChapterId);
        _item.setChapter_id(_tmpChapter_id);
        final String _tmpComic_name;
        _tmpComic_name = _cursor.getString(_cursorIndexOfComicName);
        _item.setComic_name(_tmpComic_name);
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        _item.setComic_id(_tmpComic_id);
        final String _tmpComic_cover;
        _tmpComic_cover = _cursor.getString(_cursorIndexOfComicCover);
        _item.setComic_cover(_tmpComic_cover);
        final long _tmpDownload_time;
        _tmpDownload_time = _cursor.getLong(_cursorIndexOfDownloadTime);
        _item.setDownload_time(_tmpDownload_time);
        final long _tmpDownload_size;
        _tmpDownload_size = _cursor.getLong(_cursorIndexOfDownloadSize);
        _item.setDownload_size(_tmpDownload_size);
        final String _tmpChapter_size;
        _tmpChapter_size = _cursor.getString(_cursorIndexOfChapterSize);
        _item.setChapter_size(_tmpChapter_size);
        final String _tmpChapter_name;
        _tmpChapter_name = _cursor.getString(_cursorIndexOfChapterName);
        _item.setChapter_name(_tmpChapter_name);
        final String _tmpUrls;
        _tmpUrls = _cursor.getString(_cursorIndexOfUrls);
        _item.setUrls(_tmpUrls);
        final String _tmpPaths;
        _tmpPaths = _cursor.getString(_cursorIndexOfPaths);
        _item.setPaths(_tmpPaths);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        _item.setJson(_tmpJson);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item.setPosition(_tmpPosition);
        final int _tmpSum;
        _tmpSum = _cursor.getInt(_cursorIndexOfSum);
        _item.setSum(_tmpSum);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _item.setAppVersion(_tmpAppVersion);
        final String _tmpDownFolder;
        _tmpDownFolder = _cursor.getString(_cursorIndexOfDownFolder);
        _item.setDownFolder(_tmpDownFolder);
        final String _tmpChapter_other_id;
        _tmpChapter_other_id = _cursor.getString(_cursorIndexOfChapterOtherId);
        _item.setChapter_other_id(_tmpChapter_other_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownLoadItemBean loadByComicIdAndChapterId(String comicId, String chapterId) {
    // limit 1 caps the result at one row. Because chapter_id is fixed by the filter, the order by
    // cannot change which values are returned.
    final String _sql = "SELECT * FROM download_item_bean where comic_id =? and chapter_id=? order by chapter_id asc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // comicId takes placeholder 1 and chapterId takes 2, following their order in the SQL.
    int _argIndex = 1;
    if (comicId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, comicId);
    }
    _argIndex = 2;
    // As with comicId, a null chapterId makes its equality never true, so the method returns null.
    if (chapterId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapterId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The lookups run even when no row matches, so a missing column throws rather than yielding
      // null.
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfComicCover = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_cover");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "download_time");
      final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
      final int _cursorIndexOfChapterSize = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_size");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
      final int _cursorIndexOfUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "urls");
      final int _cursorIndexOfPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "paths");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfSum = CursorUtil.getColumnIndexOrThrow(_cursor, "sum");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfDownFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "downFolder");
      final int _cursorIndexOfChapterOtherId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_other_id");
      final DownLoadItemBean _result;
      // moveToFirst is false when no row matched, and the method then returns null instead of
      // throwing, so callers must check for null.
      if(_cursor.moveToFirst()) {
        _result = new DownLoadItemBean();
        final String _tmpChapter_id;
        _tmpChapter_id = _cursor.getString(_cursorIndexOfChapterId);
        _result.setChapter_id(_tmpChapter_id);
        final String _tmpComic_name;
        _tmpComic_name = _cursor.getString(_cursorIndexOfComicName);
        _result.setComic_name(_tmpComic_name);
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        _result.setComic_id(_tmpComic_id);
        final String _tmpComic_cover;
        _tmpComic_cover = _cursor.getString(_cursorIndexOfComicCover);
        _result.setComic_cover(_tmpComic_cover);
        final long _tmpDownload_time;
        _tmpDownload_time = _cursor.getLong(_cursorIndexOfDownloadTime);
        _result.setDownload_time(_tmpDownload_time);
        final long _tmpDownload_size;
        _tmpDownload_size = _cursor.getLong(_cursorIndexOfDownloadSize);
        _result.setDownload_size(_tmpDownload_size);
        final String _tmpChapter_size;
        _tmpChapter_size = _cursor.getString(_cursorIndexOfChapterSize);
        _result.setChapter_size(_tmpChapter_size);
        final String _tmpChapter_name;
        _tmpChapter_name = _cursor.getString(_cursorIndexOfChapterName);
        _result.setChapter_name(_tmpChapter_name);
        final String _tmpUrls;
        _tmpUrls = _cursor.getString(_cursorIndexOfUrls);
        _result.setUrls(_tmpUrls);
        final String _tmpPaths;
        _tmpPaths = _cursor.getString(_cursorIndexOfPaths);
        _result.setPaths(_tmpPaths);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        _result.setJson(_tmpJson);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _result.setPosition(_tmpPosition);
        final int _tmpSum;
        _tmpSum = _cursor.getInt(_cursorIndexOfSum);
        _result.setSum(_tmpSum);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        // Same conversion as the list loaders: any non-zero value reads as selected.
        _tmpIsSelected = _tmp != 0;
        _result.setSelected(_tmpIsSelected);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        _result.setAppVersion(_tmpAppVersion);
        final String _tmpDownFolder;
        _tmpDownFolder = _cursor.getString(_cursorIndexOfDownFolder);
        _result.setDownFolder(_tmpDownFolder);
        final String _tmpChapter_other_id;
        _tmpChapter_other_id = _cursor.getString(_cursorIndexOfChapterOtherId);
        _result.setChapter_other_id(_tmpChapter_other_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including the null result and exceptions thrown while mapping the row.
      _cursor.close();
      _statement.release();
    }
  }
}
