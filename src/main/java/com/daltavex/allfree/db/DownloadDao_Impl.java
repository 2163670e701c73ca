/*
 * Persists DownloadBean records in the download_bean table and reads them back. The constructor
 * prepares three write statements once: upsert, delete by comic_id, and delete all. Every write
 * method reuses one of these inside its own transaction. The read methods run a fresh query, look
 * up each column by name, and copy every column into a new DownloadBean.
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

import com.daltavex.allfree.model.DownloadBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDao_Impl implements DownloadDao {
  private final RoomDatabase __db;

  // Because the statement uses INSERT OR REPLACE, inserting a bean that collides with an existing
  // row on a unique or primary key replaces that row instead of failing.
  private final EntityInsertionAdapter<DownloadBean> __insertionAdapterOfDownloadBean;

  private final EntityDeletionOrUpdateAdapter<DownloadBean> __deletionAdapterOfDownloadBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadBean = new EntityInsertionAdapter<DownloadBean>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 8 used in bind below, so adding or
        // reordering a column means changing both together.
        return "INSERT OR REPLACE INTO `download_bean` (`comic_id`,`comic_name`,`comic_cover`,`comic_down_count`,`comic_size`,`download_time`,`json`,`status`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadBean value) {
        // Nullable String fields are bound as SQL NULL when absent. The numeric fields are
        // primitives and are always bound with bindLong.
        if (value.getComic_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getComic_id());
        }
        if (value.getComic_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getComic_name());
        }
        if (value.getComic_cover() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getComic_cover());
        }
        stmt.bindLong(4, value.getComic_down_count());
        stmt.bindLong(5, value.getComic_size());
        stmt.bindLong(6, value.getDownload_time());
        if (value.getJson() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getJson());
        }
        stmt.bindLong(8, value.getStatus());
      }
    };
    // Deletion matches on comic_id alone, so every other field of the passed bean is ignored.
    this.__deletionAdapterOfDownloadBean = new EntityDeletionOrUpdateAdapter<DownloadBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `download_bean` WHERE `comic_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadBean value) {
        // A null comic_id binds NULL, and "comic_id = NULL" is never true in SQL, so deleting such
        // a bean removes no rows.
        if (value.getComic_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getComic_id());
        }
      }
    };
    // This clears the whole table. The statement is prepared once and shared, which is why
    // deleteAll must acquire and release it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_bean";
        return _query;
      }
    };
  }

  @Override
  public void insert(DownloadBean t) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadBean.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<DownloadBean> t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written inside one transaction, so either every row is stored or, on an
      // exception, none are.
      __insertionAdapterOfDownloadBean.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DownloadBean t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDownloadBean.handle(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<DownloadBean> t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Like the list insert, all deletions share one transaction and are undone together if any
      // of them fails.
      __deletionAdapterOfDownloadBean.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the finally block only after the transaction ends, so it goes
    // back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<DownloadBean> loadAll() {
    // Rows come back newest download_time first. The relative order of rows with equal times is
    // not defined by this query.
    final String _sql = "SELECT * FROM download_bean order by download_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is resolved once by name before the loop, so the column order of SELECT
      // * does not matter. A missing column throws here.
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      final int _cursorIndexOfComicCover = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_cover");
      final int _cursorIndexOfComicDownCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_down_count");
      final int _cursorIndexOfComicSize = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_size");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "download_time");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // The list is presized to the row count, so an empty table yields an empty list, never null.
      final List<DownloadBean> _result = new ArrayList<DownloadBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadBean _item;
        _item = new DownloadBean();
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        _item.setComic_id(_tmpComic_id);
        final String _tmpComic_name;
        _tmpComic_name = _cursor.getString(_cursorIndexOfComicName);
        _item.setComic_name(_tmpComic_name);
        final String _tmpComic_cover;
        _tmpComic_cover = _cursor.getString(_cursorIndexOfComicCover);
        _item.setComic_cover(_tmpComic_cover);
        final int _tmpComic_down_count;
        _tmpComic_down_count = _cursor.getInt(_cursorIndexOfComicDownCount);
        _item.setComic_down_count(_tmpComic_down_count);
        final long _tmpComic_size;
        _tmpComic_size = _cursor.getLong(_cursorIndexOfComicSize);
        _item.setComic_size(_tmpComic_size);
        final long _tmpDownload_time;
        _tmpDownload_time = _cursor.getLong(_cursorIndexOfDownloadTime);
        _item.setDownload_time(_tmpDownload_time);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        _item.setJson(_tmpJson);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadBean load(String key) {
    // With LIMIT 1, at most one row is read even if several rows share the key.
    final String _sql = "SELECT * FROM download_bean where comic_id =? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, which no row can equal, so load(null) always returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      final int _cursorIndexOfComicCover = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_cover");
      final int _cursorIndexOfComicDownCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_down_count");
      final int _cursorIndexOfComicSize = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_size");
      final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "download_time");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final DownloadBean _result;
      if(_cursor.moveToFirst()) {
        _result = new DownloadBean();
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        _result.setComic_id(_tmpComic_id);
        final String _tmpComic_name;
        _tmpComic_name = _cursor.getString(_cursorIndexOfComicName);
        _result.setComic_name(_tmpComic_name);
        final String _tmpComic_cover;
        _tmpComic_cover = _cursor.getString(_cursorIndexOfComicCover);
        _result.setComic_cover(_tmpComic_cover);
        final int _tmpComic_down_count;
        _tmpComic_down_count = _cursor.getInt(_cursorIndexOfComicDownCount);
        _result.setComic_down_count(_tmpComic_down_count);
        final long _tmpComic_size;
        _tmpComic_size = _cursor.getLong(_cursorIndexOfComicSize);
        _result.setComic_size(_tmpComic_size);
        final long _tmpDownload_time;
        _tmpDownload_time = _cursor.getLong(_cursorIndexOfDownloadTime);
        _result.setDownload_time(_tmpDownload_time);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        _result.setJson(_tmpJson);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
      } else {
        // Callers get null rather than an exception when no row has that comic_id.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen on every exit, including when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
