/*
 * Persists per-chapter reading progress in the read_history_bean table. Each ReadHistoryBean maps
 * to seven columns: chapter and comic ids and names, read time, read page and a read flag. Writes
 * go through an insertion adapter, a delete-by-chapter_id adapter and a shared delete-all
 * statement, each run in its own transaction that commits only when the statement finishes. The
 * three readers decode rows the same way, resolving column indexes by name and turning has_read
 * back into a boolean. They differ only in the filter they apply and in whether they return a list
 * or a single bean.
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

import com.daltavex.allfree.model.ReadHistoryBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReadHistoryDao_Impl implements ReadHistoryDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<ReadHistoryBean> __insertionAdapterOfReadHistoryBean;
  // This adapter only deletes, and its SQL matches rows by chapter_id alone, so no other field of
  // the bean has any effect.
  private final EntityDeletionOrUpdateAdapter<ReadHistoryBean> __deletionAdapterOfReadHistoryBean;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  public ReadHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadHistoryBean = new EntityInsertionAdapter<ReadHistoryBean>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE: a bean whose row conflicts with a stored one on a unique constraint
        // replaces that row, so callers can write progress again without deleting first.
        return "INSERT OR REPLACE INTO `read_history_bean` (`chapter_id`,`comic_id`,`chapter_name`,`read_time`,`read_page`,`has_read`,`comic_name`) VALUES (?,?,?,?,?,?,?)";
      }
      @Override
      public void bind(SupportSQLiteStatement stmt, ReadHistoryBean value) {
        if (value.getChapter_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChapter_id());
        }
        if (value.getComic_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getComic_id());
        }
        if (value.getChapter_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChapter_name());
        }
        // read_time and read_page are primitives, so they are bound directly with no null branch.
        stmt.bindLong(4, value.getRead_time());
        stmt.bindLong(5, value.getRead_page());
        final int _tmp;
        // SQLite has no boolean type, so has_read is stored as 1 for true and 0 for false. The
        // loaders below read any nonzero value back as true.
        _tmp = value.getHas_read() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getComic_name() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getComic_name());
        }
      }
    };
    this.__deletionAdapterOfReadHistoryBean = new EntityDeletionOrUpdateAdapter<ReadHistoryBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `read_history_bean` WHERE `chapter_id` = ?";
      }
      @Override
      public void bind(SupportSQLiteStatement stmt, ReadHistoryBean value) {
        // A null chapter_id binds NULL, and chapter_id = NULL matches no row, so deleting such a
        // bean removes nothing.
        if (value.getChapter_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChapter_id());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM read_history_bean";
        return _query;
      }
    };
  }
  @Override
  public void insert(final ReadHistoryBean readHistoryBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReadHistoryBean.insert(readHistoryBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  @Override
  public void insert(final List<ReadHistoryBean> readHistoryBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside this one transaction. If a later bean fails, the beans
      // already inserted are rolled back with it.
      __insertionAdapterOfReadHistoryBean.insert(readHistoryBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  @Override
  public void delete(final ReadHistoryBean readHistoryBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so deleting a bean with no stored row is
      // not an error.
      __deletionAdapterOfReadHistoryBean.handle(readHistoryBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  @Override
  public void delete(final List<ReadHistoryBean> readHistoryBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per bean inside this single transaction, so all
      // removals commit together or none do.
      __deletionAdapterOfReadHistoryBean.handleMultiple(readHistoryBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, even if the delete throws.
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
  public List<ReadHistoryBean> loadAll() {
    final String _sql = "SELECT * FROM read_history_bean";
    // The query takes no arguments, so it is acquired with zero bind slots. It is released in the
    // finally block once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name rather than fixed position. getColumnIndexOrThrow
      // throws if the table lacks any expected column.
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfReadPage = CursorUtil.getColumnIndexOrThrow(_cursor, "read_page");
      final int _cursorIndexOfHasRead = CursorUtil.getColumnIndexOrThrow(_cursor, "has_read");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      // The list is presized from the row count. An empty table yields an empty list, never null.
      final List<ReadHistoryBean> _result = new ArrayList<ReadHistoryBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadHistoryBean _item;
        final String _tmpChapter_id;
        // getString returns null for a NULL column, which matches the nullable strings the insert
        // adapter can store.
        _tmpChapter_id = _cursor.getString(_cursorIndexOfChapterId);
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        final String _tmpChapter_name;
        _tmpChapter_name = _cursor.getString(_cursorIndexOfChapterName);
        final long _tmpRead_time;
        _tmpRead_time = _cursor.getLong(_cursorIndexOfReadTime);
        final int _tmpRead_page;
        _tmpRead_page = _cursor.getInt(_cursorIndexOfReadPage);
        final boolean _tmpHas_read;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasRead);
        // For example, a stored 1 becomes true and a stored 0 becomes false.
        _tmpHas_read = _tmp != 0;
        final String _tmpComic_name;
        _tmpComic_name = _cursor.getString(_cursorIndexOfComicName);
        // Arguments are passed in column order: chapter_id, comic_id, chapter_name, read_time,
        // read_page, has_read, comic_name.
        _item = new ReadHistoryBean(_tmpChapter_id,_tmpComic_id,_tmpChapter_name,_tmpRead_time,_tmpRead_page,_tmpHas_read,_tmpComic_name);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
  @Override
  public List<ReadHistoryBean> loadAllByComicId(final String comic_id) {
    final String _sql = "SELECT * FROM read_history_bean where comic_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null comic_id matches nothing under SQL equality, so the method then returns an empty list
    // rather than null.
    if (comic_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, comic_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfReadPage = CursorUtil.getColumnIndexOrThrow(_cursor, "read_page");
      final int _cursorIndexOfHasRead = CursorUtil.getColumnIndexOrThrow(_cursor, "has_read");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      // The same row decoding as loadAll follows. Only the WHERE filter on comic_id differs, so a
      // change to the column mapping must be made in all three readers.
      final List<ReadHistoryBean> _result = new ArrayList<ReadHistoryBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadHistoryBean _item;
        final String _tmpChapter_id;
        _tmpChapter_id = _cursor.getString(_cursorIndexOfChapterId);
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        final String _tmpChapter_name;
        _tmpChapter_name = _cursor.getString(_cursorIndexOfChapterName);
        final long _tmpRead_time;
        _tmpRead_time = _cursor.getLong(_cursorIndexOfReadTime);
        final int _tmpRead_page;
        _tmpRead_page = _cursor.getInt(_cursorIndexOfReadPage);
        final boolean _tmpHas_read;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasRead);
        _tmpHas_read = _tmp != 0;
        final String _tmpComic_name;
        _tmpComic_name = _cursor.getString(_cursorIndexOfComicName);
        _item = new ReadHistoryBean(_tmpChapter_id,_tmpComic_id,_tmpChapter_name,_tmpRead_time,_tmpRead_page,_tmpHas_read,_tmpComic_name);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
  @Override
  public ReadHistoryBean loadByChapterId(final String chapter_id) {
    // limit 1 stops after the first match. Because there is no ORDER BY, if several rows shared a
    // chapter_id, which one comes back is not fixed.
    final String _sql = "SELECT * FROM read_history_bean where chapter_id =? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (chapter_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapter_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfReadPage = CursorUtil.getColumnIndexOrThrow(_cursor, "read_page");
      final int _cursorIndexOfHasRead = CursorUtil.getColumnIndexOrThrow(_cursor, "has_read");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      final ReadHistoryBean _result;
      // With no matching row, or a null chapter_id, the result is null, so callers must check it
      // before use.
      if(_cursor.moveToFirst()) {
        final String _tmpChapter_id;
        _tmpChapter_id = _cursor.getString(_cursorIndexOfChapterId);
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        final String _tmpChapter_name;
        _tmpChapter_name = _cursor.getString(_cursorIndexOfChapterName);
        final long _tmpRead_time;
        _tmpRead_time = _cursor.getLong(_cursorIndexOfReadTime);
        final int _tmpRead_page;
        _tmpRead_page = _cursor.getInt(_cursorIndexOfReadPage);
        final boolean _tmpHas_read;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasRead);
        _tmpHas_read = _tmp != 0;
        final String _tmpComic_name;
        _tmpComic_name = _cursor.getString(_cursorIndexOfComicName);
        _result = new ReadHistoryBean(_tmpChapter_id,_tmpComic_id,_tmpChapter_name,_tmpRead_time,_tmpRead_page,_tmpHas_read,_tmpComic_name);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query returns to the pool, on both the normal return and
      // the exception path.
      _cursor.close();
      _statement.release();
    }
  }
}
