/*
 * Stores and reads HistoryBean rows in the history_bean table through Room. The constructor
 * prepares an INSERT OR REPLACE adapter, a delete-by-comic_id adapter and a delete-all statement,
 * and the write methods run them inside transactions that commit only when the statement
 * completes. Reads build a pooled query, resolve column indices by name once, then pass each row's
 * values positionally into a HistoryBean. The list read puts the largest read_time first, and a
 * lookup by comic_id returns null when nothing matches. Every method begins with
 * assertNotSuspendingTransaction, and both reads close their cursor and release their query in
 * finally.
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

import com.daltavex.allfree.model.HistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the database handle and three reusable statement helpers; unlike the focus table, it
 * offers no delete by a bare comic_id, only by bean or all rows.
 */
public final class HistoryDao_Impl implements HistoryDao {
  private final RoomDatabase __db;

  /**
   * Writes all twelve HistoryBean fields in the placeholder order fixed by its INSERT text; both
   * insert overloads use it.
   */
  private final EntityInsertionAdapter<HistoryBean> __insertionAdapterOfHistoryBean;

  /**
   * Deletes by comic_id only; the other fields of the bean passed to delete do not affect which
   * row goes.
   */
  private final EntityDeletionOrUpdateAdapter<HistoryBean> __deletionAdapterOfHistoryBean;

  /**
   * Compiled once and shared; deleteAll acquires it and gives it back after each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryBean = new EntityInsertionAdapter<HistoryBean>(__db) {
      @Override
      public String createQuery() {
        // There is no collect_time column here, and read_page and last_chapter_id come last at
        // positions 11 and 12. Bind below must keep the same numbering. OR REPLACE makes a
        // conflicting insert overwrite the earlier row instead of failing.
        return "INSERT OR REPLACE INTO `history_bean` (`comic_id`,`comic_name`,`cover_img`,`update_time`,`chapter_id`,`last_chapter_name`,`read_time`,`chapter_name`,`chapter_page`,`status`,`read_page`,`last_chapter_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryBean value) {
        // Each String column binds NULL when the getter returns null, because bindString expects a
        // non-null value.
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
        if (value.getCover_img() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCover_img());
        }
        // Long and int getters are bound without null checks; int fields such as chapter_page,
        // status and read_page are widened by bindLong.
        stmt.bindLong(4, value.getUpdate_time());
        if (value.getChapter_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChapter_id());
        }
        if (value.getLast_chapter_name() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLast_chapter_name());
        }
        stmt.bindLong(7, value.getRead_time());
        if (value.getChapter_name() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getChapter_name());
        }
        stmt.bindLong(9, value.getChapter_page());
        stmt.bindLong(10, value.getStatus());
        stmt.bindLong(11, value.getRead_page());
        // last_chapter_id is a String, unlike read_page just above it, so it takes the same null
        // check as the other text columns.
        if (value.getLast_chapter_id() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLast_chapter_id());
        }
      }
    };
    this.__deletionAdapterOfHistoryBean = new EntityDeletionOrUpdateAdapter<HistoryBean>(__db) {
      @Override
      public String createQuery() {
        // A bean whose comic_id is null binds NULL, and comic_id = NULL matches no row in SQL, so
        // the delete removes nothing.
        return "DELETE FROM `history_bean` WHERE `comic_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryBean value) {
        if (value.getComic_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getComic_id());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Carries no WHERE clause and no placeholders, so nothing is bound before it runs.
        final String _query = "DELETE FROM history_bean";
        return _query;
      }
    };
  }

  @Override
  public void insert(HistoryBean bean) {
    // Room guard against a blocking call while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    // endTransaction in finally commits only if setTransactionSuccessful was reached. If the
    // insert throws, the write is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoryBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<HistoryBean> beanList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so one failing row rolls back all of them;
      // an empty list changes nothing.
      __insertionAdapterOfHistoryBean.insert(beanList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(HistoryBean bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The deleted-row count from handle is not returned; a missing comic_id leaves the table as
      // it was.
      __deletionAdapterOfHistoryBean.handle(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<HistoryBean> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs one delete per bean under the shared transaction, so an exception partway undoes the
      // earlier deletions too.
      __deletionAdapterOfHistoryBean.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and returned in finally, so the compiled statement is
    // released even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement lets later deleteAll calls reuse it rather than compile it again.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<HistoryBean> loadAll() {
    // Largest read_time first: rows with read_time 50, 90 and 70 are returned as 90, 70, 50. Ties
    // keep no guaranteed order.
    final String _sql = "SELECT * FROM history_bean order by read_time desc";
    // Zero arguments are bound; the query comes from a pool and must go back through release in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor, and null means the query cannot be cancelled through a
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are found by column name once, before iterating; a column absent from the result
      // makes this throw before any row is read.
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_img");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfLastChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_name");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
      final int _cursorIndexOfChapterPage = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_page");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfReadPage = CursorUtil.getColumnIndexOrThrow(_cursor, "read_page");
      final int _cursorIndexOfLastChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_id");
      // Presized to the row count; with no rows the caller gets an empty list rather than null.
      final List<HistoryBean> _result = new ArrayList<HistoryBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryBean _item;
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        final String _tmpComic_name;
        _tmpComic_name = _cursor.getString(_cursorIndexOfComicName);
        final String _tmpCover_img;
        _tmpCover_img = _cursor.getString(_cursorIndexOfCoverImg);
        final long _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        final String _tmpChapter_id;
        _tmpChapter_id = _cursor.getString(_cursorIndexOfChapterId);
        final String _tmpLast_chapter_name;
        _tmpLast_chapter_name = _cursor.getString(_cursorIndexOfLastChapterName);
        final long _tmpRead_time;
        _tmpRead_time = _cursor.getLong(_cursorIndexOfReadTime);
        final String _tmpChapter_name;
        _tmpChapter_name = _cursor.getString(_cursorIndexOfChapterName);
        final int _tmpChapter_page;
        _tmpChapter_page = _cursor.getInt(_cursorIndexOfChapterPage);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpRead_page;
        _tmpRead_page = _cursor.getInt(_cursorIndexOfReadPage);
        final String _tmpLast_chapter_id;
        _tmpLast_chapter_id = _cursor.getString(_cursorIndexOfLastChapterId);
        // The HistoryBean constructor receives values by position, so this order must match its
        // parameters; it follows the INSERT column order.
        _item = new HistoryBean(_tmpComic_id,_tmpComic_name,_tmpCover_img,_tmpUpdate_time,_tmpChapter_id,_tmpLast_chapter_name,_tmpRead_time,_tmpChapter_name,_tmpChapter_page,_tmpStatus,_tmpRead_page,_tmpLast_chapter_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and the query released second, on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public HistoryBean loadByComicId(String comic_id) {
    // limit 1 returns at most one row even when several rows carry the same comic_id.
    final String _sql = "SELECT * FROM history_bean where comic_id =? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Binding NULL for a null comic_id matches nothing, so loadByComicId(null) returns null.
    if (comic_id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, comic_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_img");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfLastChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_name");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
      final int _cursorIndexOfChapterPage = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_page");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfReadPage = CursorUtil.getColumnIndexOrThrow(_cursor, "read_page");
      final int _cursorIndexOfLastChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_id");
      final HistoryBean _result;
      // false from moveToFirst means no matching row, leading to the null branch.
      if(_cursor.moveToFirst()) {
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        final String _tmpComic_name;
        _tmpComic_name = _cursor.getString(_cursorIndexOfComicName);
        final String _tmpCover_img;
        _tmpCover_img = _cursor.getString(_cursorIndexOfCoverImg);
        final long _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        final String _tmpChapter_id;
        _tmpChapter_id = _cursor.getString(_cursorIndexOfChapterId);
        final String _tmpLast_chapter_name;
        _tmpLast_chapter_name = _cursor.getString(_cursorIndexOfLastChapterName);
        final long _tmpRead_time;
        _tmpRead_time = _cursor.getLong(_cursorIndexOfReadTime);
        final String _tmpChapter_name;
        _tmpChapter_name = _cursor.getString(_cursorIndexOfChapterName);
        final int _tmpChapter_page;
        _tmpChapter_page = _cursor.getInt(_cursorIndexOfChapterPage);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpRead_page;
        _tmpRead_page = _cursor.getInt(_cursorIndexOfReadPage);
        final String _tmpLast_chapter_id;
        _tmpLast_chapter_id = _cursor.getString(_cursorIndexOfLastChapterId);
        _result = new HistoryBean(_tmpComic_id,_tmpComic_name,_tmpCover_img,_tmpUpdate_time,_tmpChapter_id,_tmpLast_chapter_name,_tmpRead_time,_tmpChapter_name,_tmpChapter_page,_tmpStatus,_tmpRead_page,_tmpLast_chapter_id);
      } else {
        // The caller must check for null, since a comic_id with no stored row gives no bean.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
