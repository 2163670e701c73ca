/*
 * Stores and reads FocusBean rows in the focus_bean table through Room's RoomDatabase. The
 * constructor builds the insert adapter, the delete-by-key adapter and two shared delete
 * statements once, and each write method runs one of them inside a transaction that commits only
 * if the statement finishes without throwing. The two read methods build a pooled query, look up
 * column positions by name, and map cursor rows into FocusBean objects. They always close the
 * cursor and release the query in a finally block. Every method starts with Room's
 * assertNotSuspendingTransaction guard before it touches the database.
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

import com.daltavex.allfree.model.FocusBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one database handle and four statement helpers made in the constructor, so each SQL text
 * is compiled from one place and reused across calls.
 */
public final class FocusDao_Impl implements FocusDao {
  /**
   * Shared by every adapter and statement below; a transaction opened on it covers whichever
   * statement runs inside it.
   */
  private final RoomDatabase __db;

  /**
   * Binds a FocusBean's eleven fields to the positional placeholders of the INSERT OR REPLACE
   * statement; both insert overloads use it.
   */
  private final EntityInsertionAdapter<FocusBean> __insertionAdapterOfFocusBean;

  /**
   * Matches rows by comic_id alone, so every other field of the bean passed to delete is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<FocusBean> __deletionAdapterOfFocusBean;

  /**
   * Has the same SQL effect as the deletion adapter but takes a bare comic_id string, for callers
   * that hold no FocusBean.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByComicId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FocusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFocusBean = new EntityInsertionAdapter<FocusBean>(__db) {
      @Override
      public String createQuery() {
        // The order of the column list fixes the placeholder numbers, from comic_id at 1 to status
        // at 11, and bind below must use the same numbers. With OR REPLACE, an insert that
        // conflicts with an existing key replaces the old row instead of raising a constraint
        // error.
        return "INSERT OR REPLACE INTO `focus_bean` (`comic_id`,`collect_time`,`comic_name`,`cover_img`,`update_time`,`chapter_id`,`last_chapter_name`,`read_time`,`chapter_name`,`chapter_page`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FocusBean value) {
        // A nullable String field goes through bindNull rather than bindString, which expects a
        // non-null value. The same check repeats for each String column.
        if (value.getComic_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getComic_id());
        }
        // Primitive fields need no null check; chapter_page and status are ints that bindLong
        // widens to long.
        stmt.bindLong(2, value.getCollect_time());
        if (value.getComic_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getComic_name());
        }
        if (value.getCover_img() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCover_img());
        }
        stmt.bindLong(5, value.getUpdate_time());
        if (value.getChapter_id() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getChapter_id());
        }
        if (value.getLast_chapter_name() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLast_chapter_name());
        }
        stmt.bindLong(8, value.getRead_time());
        if (value.getChapter_name() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getChapter_name());
        }
        stmt.bindLong(10, value.getChapter_page());
        stmt.bindLong(11, value.getStatus());
      }
    };
    this.__deletionAdapterOfFocusBean = new EntityDeletionOrUpdateAdapter<FocusBean>(__db) {
      @Override
      public String createQuery() {
        // A bean with a null comic_id binds NULL here. Because comic_id = NULL is never true in
        // SQL, nothing is deleted.
        return "DELETE FROM `focus_bean` WHERE `comic_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FocusBean value) {
        if (value.getComic_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getComic_id());
        }
      }
    };
    this.__preparedStmtOfDeleteByComicId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has the same effect as the adapter's DELETE; acquire and release in deleteByComicId
        // manage reuse of the compiled statement.
        final String _query = "DELETE FROM focus_bean where comic_id =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM focus_bean";
        return _query;
      }
    };
  }

  @Override
  public void insert(FocusBean bean) {
    // Room guard against running this blocking call while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped, and endTransaction in finally
    // then rolls the write back instead of committing it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFocusBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<FocusBean> beanList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All beans are written in one transaction, so a failure on any row rolls back the whole
      // list; an empty list commits with no change.
      __insertionAdapterOfFocusBean.insert(beanList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(FocusBean bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is dropped here; a bean whose comic_id has
      // no row leaves the table unchanged.
      __deletionAdapterOfFocusBean.handle(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<FocusBean> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each bean inside the single transaction, so a failure partway undoes the deletions
      // already made from the same list.
      __deletionAdapterOfFocusBean.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByComicId(String comic_id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByComicId.acquire();
    // Bound before the transaction begins. A null id binds NULL, which matches no row, so
    // deleteByComicId(null) deletes nothing.
    if (comic_id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, comic_id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, even on failure, so the next caller can reuse the compiled
      // statement.
      __preparedStmtOfDeleteByComicId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // With no WHERE clause this empties the table; the returned row count is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<FocusBean> loadAll() {
    // Descending collect_time puts the largest value first: rows holding 100, 300 and 200 come
    // back as 300, 200, 100. Rows with equal values have no guaranteed order.
    final String _sql = "SELECT * FROM focus_bean order by collect_time desc";
    // Takes no bound arguments; the pooled query must be released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false leaves the cursor uncopied, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once by name before the loop, which survives a change in
      // column order but throws if a column is missing from the result.
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfCollectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "collect_time");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_img");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfLastChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_name");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
      final int _cursorIndexOfChapterPage = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_page");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<FocusBean> _result = new ArrayList<FocusBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FocusBean _item;
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        final long _tmpCollect_time;
        _tmpCollect_time = _cursor.getLong(_cursorIndexOfCollectTime);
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
        // Arguments reach the FocusBean constructor by position, so their order must match its
        // parameter list, which here follows the INSERT column order.
        _item = new FocusBean(_tmpComic_id,_tmpCollect_time,_tmpComic_name,_tmpCover_img,_tmpUpdate_time,_tmpChapter_id,_tmpLast_chapter_name,_tmpRead_time,_tmpChapter_name,_tmpChapter_page,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed before the pooled query is released, even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FocusBean loadByComicId(String comic_id) {
    // limit 1 caps the result at one bean even if several rows share the comic_id.
    final String _sql = "SELECT * FROM focus_bean where comic_id =? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null comic_id binds NULL; comic_id = NULL matches no row, so the method then returns null.
    if (comic_id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, comic_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfComicId = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_id");
      final int _cursorIndexOfCollectTime = CursorUtil.getColumnIndexOrThrow(_cursor, "collect_time");
      final int _cursorIndexOfComicName = CursorUtil.getColumnIndexOrThrow(_cursor, "comic_name");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_img");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfLastChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_name");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
      final int _cursorIndexOfChapterPage = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_page");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final FocusBean _result;
      // moveToFirst returns false when no row matched, which selects the null result below.
      if(_cursor.moveToFirst()) {
        final String _tmpComic_id;
        _tmpComic_id = _cursor.getString(_cursorIndexOfComicId);
        final long _tmpCollect_time;
        _tmpCollect_time = _cursor.getLong(_cursorIndexOfCollectTime);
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
        _result = new FocusBean(_tmpComic_id,_tmpCollect_time,_tmpComic_name,_tmpCover_img,_tmpUpdate_time,_tmpChapter_id,_tmpLast_chapter_name,_tmpRead_time,_tmpChapter_name,_tmpChapter_page,_tmpStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
