/*
 * Stores and reads TaskNewBean rows in one SQLite table through Room, mapping all 41 columns to
 * bean fields by hand in both directions. Writes go through three statement holders built once in
 * the constructor: an insert-or-replace adapter, a delete-by-pid adapter and a shared delete-all
 * statement. Each public write wraps its statement in its own transaction on the shared
 * RoomDatabase, so it commits only if the statement ran without throwing. Reads take a pooled
 * query, bind the filter values and open a cursor. They then turn every row into a new bean,
 * closing the cursor and returning the query to its pool in a finally block. The only state shared
 * between calls is the database handle and the three reusable statement holders.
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

import com.daltavex.allfree.model.TaskNewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TaskNewDao against a single RoomDatabase. Every method calls
 * assertNotSuspendingTransaction before doing any database work, so Room can reject the call when
 * it comes from inside a suspending transaction. Every method runs synchronously on the calling
 * thread and returns only after SQLite has finished.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskNewDao_Impl implements TaskNewDao {
  // Database handle shared by every adapter and query in this class. The write methods drive its
  // transaction calls directly, and the adapters and the shared statement compile their SQL
  // against it.
  private final RoomDatabase __db;

  // Built once and reused for every insert. It owns the compiled INSERT OR REPLACE statement and
  // fills it from a bean through bind, so no SQL is assembled per call.
  private final EntityInsertionAdapter<TaskNewBean> __insertionAdapterOfTaskNewBean;

  // Deletes one row per bean, matching on pid alone. Every other field of the bean passed in plays
  // no part in the match.
  private final EntityDeletionOrUpdateAdapter<TaskNewBean> __deletionAdapterOfTaskNewBean;

  // Holds the table-wide DELETE. SharedSQLiteStatement keeps one compiled statement for reuse,
  // provided each acquire is paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only creates the three write helpers and does not touch the database itself. Each helper
  // compiles its SQL when its statement is first acquired.
  public TaskNewDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskNewBean = new EntityInsertionAdapter<TaskNewBean>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind: the first ? is pid and
        // the forty-first is nativeLastExcTime. Adding, removing or moving a column therefore
        // means renumbering every later bind call to match. nullif(?, 0) turns a pid of 0 into
        // NULL, so a bean that was never stored does not write the value 0 into the key column. OR
        // REPLACE makes a bean that clashes with an existing row on a unique or primary key
        // replace that row instead of failing.
        return "INSERT OR REPLACE INTO `TaskNewBean` (`pid`,`user_id`,`task_sort_id`,`task_sort_name`,`task_sort_order_num`,`task_id`,`task_name`,`task_order_num`,`start_time`,`end_time`,`time_type`,`time_span_value`,`time_span_unit`,`is_hidden`,`is_auto_popup`,`is_show_step`,`desc`,`task_type`,`task_award_id`,`task_award_type`,`task_award_order_num`,`trigger_type`,`target_limit`,`min_value`,`max_value`,`progress_add`,`display`,`award_list`,`finish_time`,`icon`,`url`,`action_type`,`can_award`,`isFirstEmpty`,`isSecondEmpty`,`isThreeEmpty`,`nativeTaskID`,`nativeFinishTime`,`nativeExcTimes`,`nativeExcId`,`nativeLastExcTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one bean into the 41 placeholders. The adapter calls this after acquiring its
      // statement and before executing it, once per bean.
      @Override
      public void bind(SupportSQLiteStatement stmt, TaskNewBean value) {
        // A pid of 0 is still bound as 0 here; the nullif in the SQL is what reduces it to NULL.
        // Example: a new bean with pid 0 is bound as 0, stored with NULL handed to SQLite, and the
        // stored pid is left for the database to fill. Nothing in this class copies that value
        // back, so the bean still holds pid 0 after insert.
        stmt.bindLong(1, value.pid);
        // Android's bindString does not accept null, so each String field is bound as SQL NULL
        // when the Java value is null. The same two-way split repeats for every String column
        // below.
        if (value.user_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.user_id);
        }
        // int fields go through bindLong, which widens them without loss. The load methods read
        // them back with getInt into the same fields.
        stmt.bindLong(3, value.task_sort_id);
        if (value.task_sort_name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.task_sort_name);
        }
        stmt.bindLong(5, value.task_sort_order_num);
        stmt.bindLong(6, value.task_id);
        if (value.task_name == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.task_name);
        }
        stmt.bindLong(8, value.task_order_num);
        // start_time and end_time are written and read as longs, so their full 64-bit range
        // survives the round trip.
        stmt.bindLong(9, value.start_time);
        stmt.bindLong(10, value.end_time);
        stmt.bindLong(11, value.time_type);
        stmt.bindLong(12, value.time_span_value);
        if (value.time_span_unit == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.time_span_unit);
        }
        // These three columns store whatever int the bean holds. The three boolean flags further
        // down are different: they are forced to 0 or 1.
        stmt.bindLong(14, value.is_hidden);
        stmt.bindLong(15, value.is_auto_popup);
        stmt.bindLong(16, value.is_show_step);
        if (value.desc == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.desc);
        }
        stmt.bindLong(18, value.task_type);
        stmt.bindLong(19, value.task_award_id);
        stmt.bindLong(20, value.task_award_type);
        stmt.bindLong(21, value.task_award_order_num);
        stmt.bindLong(22, value.trigger_type);
        // target_limit may be stored as NULL. The two target-limit queries at the end of the class
        // depend on this: a row written with a null target_limit can only appear in the IsNull
        // query's results, never in the NotNull one.
        if (value.target_limit == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.target_limit);
        }
        stmt.bindLong(24, value.min_value);
        stmt.bindLong(25, value.max_value);
        stmt.bindLong(26, value.progress_add);
        if (value.display == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.display);
        }
        if (value.award_list == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.award_list);
        }
        stmt.bindLong(29, value.finish_time);
        if (value.icon == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.icon);
        }
        if (value.url == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.url);
        }
        stmt.bindLong(32, value.action_type);
        stmt.bindLong(33, value.can_award);
        // SQLite has no boolean storage class, so each flag is stored as 1 for true and 0 for
        // false.
        final int _tmp;
        _tmp = value.isFirstEmpty ? 1 : 0;
        stmt.bindLong(34, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSecondEmpty ? 1 : 0;
        stmt.bindLong(35, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isThreeEmpty ? 1 : 0;
        stmt.bindLong(36, _tmp_2);
        if (value.nativeTaskID == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.nativeTaskID);
        }
        stmt.bindLong(38, value.nativeFinishTime);
        stmt.bindLong(39, value.nativeExcTimes);
        if (value.nativeExcId == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.nativeExcId);
        }
        // Placeholder 41 is the last one. Every placeholder is set on every call, in one branch or
        // the other, so no value left on the reused statement from the previous bean can carry
        // into this row.
        stmt.bindLong(41, value.nativeLastExcTime);
      }
    };
    this.__deletionAdapterOfTaskNewBean = new EntityDeletionOrUpdateAdapter<TaskNewBean>(__db) {
      @Override
      public String createQuery() {
        // Matches on pid only, and a bean whose pid matches no row deletes nothing without raising
        // an error. A bean read back by a load method carries the stored pid, so it is the
        // dependable input here. A freshly built bean that still holds pid 0 may not match the row
        // it was inserted as.
        return "DELETE FROM `TaskNewBean` WHERE `pid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskNewBean value) {
        // In handleMultiple the same statement is reused for each bean, with placeholder 1 rebound
        // every time.
        stmt.bindLong(1, value.pid);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // An unconditional delete of every row for every user; unlike the reads, it applies no
        // user_id filter.
        final String _query = "DELETE FROM TaskNewBean";
        return _query;
      }
    };
  }

  // Runs the adapter inside an explicit transaction. If the insert throws,
  // setTransactionSuccessful is skipped, and endTransaction in the finally block rolls back while
  // the exception propagates to the caller.
  @Override
  public void insert(TaskNewBean taskNewBean) {
    // Checked before the transaction opens, so a rejected call leaves no transaction behind.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its shared statement, binds this bean, executes the insert and
      // releases the statement, all inside the transaction opened above.
      __insertionAdapterOfTaskNewBean.insert(taskNewBean);
      // This must stay the last call in the try block. Once the transaction is marked successful,
      // endTransaction commits, even if something later in the block were to throw.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All beans are written in one transaction, so if any one of them throws, the rows already
  // written in this call are rolled back too. Example: for three beans where writing the second
  // throws, none of the three remain afterwards. An empty list opens and commits a transaction
  // that changes nothing.
  @Override
  public void insert(List<? extends TaskNewBean> taskNewBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One acquired statement is rebound for each bean in the list's iteration order. If two
      // beans share a non-zero pid and pid is a unique key, OR REPLACE lets the later bean replace
      // the earlier one's row.
      __insertionAdapterOfTaskNewBean.insert(taskNewBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row whose pid matches the bean's pid, inside its own transaction.
  @Override
  public void delete(TaskNewBean taskNewBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, but this method drops that count, so the caller
      // cannot tell whether the pid existed.
      __deletionAdapterOfTaskNewBean.handle(taskNewBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every listed pid inside one transaction. If one execution throws, none of the deletes
  // in this call are kept. A duplicate bean simply finds its row already gone the second time.
  @Override
  public void delete(List<? extends TaskNewBean> taskNewBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete once per bean, in list order, on one acquired
      // statement.
      __deletionAdapterOfTaskNewBean.handleMultiple(taskNewBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clears the whole table in one transaction, then hands the statement back to its holder.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released only after endTransaction, so the cached
    // statement is not handed to another caller while this one may still be using it. Skipping the
    // release would leave the holder unable to reuse its cached statement, and every later call
    // would compile a fresh one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded here. Running this on an already empty table is not
      // an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Reads every row of the table, for all users, into a new list. An empty table gives an empty
  // list rather than null. There is no ORDER BY, so the row order is whatever SQLite returns and
  // should not be relied on.
  @Override
  public List<TaskNewBean> loadAll() {
    final String _sql = "SELECT * FROM TaskNewBean";
    // Takes a pooled query object declared with zero bind arguments. It is released in the finally
    // block so the pool can hand it out again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the result into memory first, so rows are read from the live
    // cursor, which must stay open until the loop ends. null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name rather than assumed from SELECT *, so the mapping
      // holds in whatever order the table's columns come. A column missing from the table throws
      // IllegalArgumentException here, before any row is read, and the finally block still closes
      // the cursor.
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTaskSortId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_id");
      final int _cursorIndexOfTaskSortName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_name");
      final int _cursorIndexOfTaskSortOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_order_num");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_name");
      final int _cursorIndexOfTaskOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_order_num");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
      final int _cursorIndexOfTimeSpanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_value");
      final int _cursorIndexOfTimeSpanUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_unit");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
      final int _cursorIndexOfIsAutoPopup = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto_popup");
      final int _cursorIndexOfIsShowStep = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_step");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskAwardId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_id");
      final int _cursorIndexOfTaskAwardType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_type");
      final int _cursorIndexOfTaskAwardOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_order_num");
      final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_type");
      final int _cursorIndexOfTargetLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "target_limit");
      final int _cursorIndexOfMinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "min_value");
      final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "max_value");
      final int _cursorIndexOfProgressAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "progress_add");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfAwardList = CursorUtil.getColumnIndexOrThrow(_cursor, "award_list");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_time");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
      final int _cursorIndexOfCanAward = CursorUtil.getColumnIndexOrThrow(_cursor, "can_award");
      final int _cursorIndexOfIsFirstEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isFirstEmpty");
      final int _cursorIndexOfIsSecondEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecondEmpty");
      final int _cursorIndexOfIsThreeEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isThreeEmpty");
      final int _cursorIndexOfNativeTaskID = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeTaskID");
      final int _cursorIndexOfNativeFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeFinishTime");
      final int _cursorIndexOfNativeExcTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcTimes");
      final int _cursorIndexOfNativeExcId = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcId");
      final int _cursorIndexOfNativeLastExcTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeLastExcTime");
      // The list capacity is preset from the cursor's row count, so the list does not grow while
      // it is filled.
      final List<TaskNewBean> _result = new ArrayList<TaskNewBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskNewBean _item;
        // Each row gets a fresh bean, so the beans in the returned list share no object state with
        // each other or with earlier results.
        _item = new TaskNewBean();
        // pid is read with getLong, matching the bindLong used when it was written. After an
        // insert with pid 0, this is where the value the database stored first reaches a bean.
        _item.pid = _cursor.getLong(_cursorIndexOfPid);
        _item.user_id = _cursor.getString(_cursorIndexOfUserId);
        _item.task_sort_id = _cursor.getInt(_cursorIndexOfTaskSortId);
        _item.task_sort_name = _cursor.getString(_cursorIndexOfTaskSortName);
        _item.task_sort_order_num = _cursor.getInt(_cursorIndexOfTaskSortOrderNum);
        _item.task_id = _cursor.getInt(_cursorIndexOfTaskId);
        _item.task_name = _cursor.getString(_cursorIndexOfTaskName);
        _item.task_order_num = _cursor.getInt(_cursorIndexOfTaskOrderNum);
        // The times and the min, max and progress values are read as longs. The other numeric
        // columns are read as ints, matching the fields they are assigned to.
        _item.start_time = _cursor.getLong(_cursorIndexOfStartTime);
        _item.end_time = _cursor.getLong(_cursorIndexOfEndTime);
        _item.time_type = _cursor.getInt(_cursorIndexOfTimeType);
        _item.time_span_value = _cursor.getInt(_cursorIndexOfTimeSpanValue);
        _item.time_span_unit = _cursor.getString(_cursorIndexOfTimeSpanUnit);
        _item.is_hidden = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.is_auto_popup = _cursor.getInt(_cursorIndexOfIsAutoPopup);
        _item.is_show_step = _cursor.getInt(_cursorIndexOfIsShowStep);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.task_type = _cursor.getInt(_cursorIndexOfTaskType);
        _item.task_award_id = _cursor.getInt(_cursorIndexOfTaskAwardId);
        _item.task_award_type = _cursor.getInt(_cursorIndexOfTaskAwardType);
        _item.task_award_order_num = _cursor.getInt(_cursorIndexOfTaskAwardOrderNum);
        _item.trigger_type = _cursor.getInt(_cursorIndexOfTriggerType);
        _item.target_limit = _cursor.getString(_cursorIndexOfTargetLimit);
        _item.min_value = _cursor.getLong(_cursorIndexOfMinValue);
        _item.max_value = _cursor.getLong(_cursorIndexOfMaxValue);
        _item.progress_add = _cursor.getLong(_cursorIndexOfProgressAdd);
        _item.display = _cursor.getString(_cursorIndexOfDisplay);
        _item.award_list = _cursor.getString(_cursorIndexOfAwardList);
        _item.finish_time = _cursor.getLong(_cursorIndexOfFinishTime);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.action_type = _cursor.getInt(_cursorIndexOfActionType);
        _item.can_award = _cursor.getInt(_cursorIndexOfCanAward);
        final int _tmp;
        // Any non-zero stored value becomes true and only 0 becomes false. A flag written as 1 by
        // the insert adapter therefore reads back as true, and so would any other non-zero number
        // in that column.
        _tmp = _cursor.getInt(_cursorIndexOfIsFirstEmpty);
        _item.isFirstEmpty = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecondEmpty);
        _item.isSecondEmpty = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsThreeEmpty);
        _item.isThreeEmpty = _tmp_2 != 0;
        _item.nativeTaskID = _cursor.getString(_cursorIndexOfNativeTaskID);
        _item.nativeFinishTime = _cursor.getLong(_cursorIndexOfNativeFinishTime);
        _item.nativeExcTimes = _cursor.getLong(_cursorIndexOfNativeExcTimes);
        _item.nativeExcId = _cursor.getString(_cursorIndexOfNativeExcId);
        _item.nativeLastExcTime = _cursor.getLong(_cursorIndexOfNativeLastExcTime);
        _result.add(_item);
      }
      // The finally block below still runs after this return, so the caller receives a list that
      // is fully built and detached from the now-closed cursor.
      return _result;
    } finally {
      // The cursor is closed first, and the query object goes back to the pool only after nothing
      // reads through it. Both steps run even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose user_id equals userId. The filter uses =, so passing null binds NULL
  // and the comparison is never true: a null userId always returns an empty list, even when rows
  // hold a null user_id. The same applies to every user-filtered read below.
  @Override
  public List<TaskNewBean> loadByUserId(String userId) {
    final String _sql = "SELECT * FROM TaskNewBean where user_id =?";
    // The argument count given to the pool must equal the number of ? placeholders in the SQL,
    // which is one here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null goes through bindNull and anything else through bindString, the same split the insert
    // binding uses.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Here the suspending-transaction check runs after the argument is bound but before the cursor
    // opens, so a rejected call never reaches SQLite.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based column lookup and row mapping as loadAll. Any change to the columns has to
      // be mirrored in all seven read methods and in the insert binding.
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTaskSortId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_id");
      final int _cursorIndexOfTaskSortName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_name");
      final int _cursorIndexOfTaskSortOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_order_num");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_name");
      final int _cursorIndexOfTaskOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_order_num");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
      final int _cursorIndexOfTimeSpanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_value");
      final int _cursorIndexOfTimeSpanUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_unit");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
      final int _cursorIndexOfIsAutoPopup = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto_popup");
      final int _cursorIndexOfIsShowStep = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_step");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskAwardId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_id");
      final int _cursorIndexOfTaskAwardType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_type");
      final int _cursorIndexOfTaskAwardOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_order_num");
      final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_type");
      final int _cursorIndexOfTargetLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "target_limit");
      final int _cursorIndexOfMinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "min_value");
      final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "max_value");
      final int _cursorIndexOfProgressAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "progress_add");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfAwardList = CursorUtil.getColumnIndexOrThrow(_cursor, "award_list");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_time");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
      final int _cursorIndexOfCanAward = CursorUtil.getColumnIndexOrThrow(_cursor, "can_award");
      final int _cursorIndexOfIsFirstEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isFirstEmpty");
      final int _cursorIndexOfIsSecondEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecondEmpty");
      final int _cursorIndexOfIsThreeEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isThreeEmpty");
      final int _cursorIndexOfNativeTaskID = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeTaskID");
      final int _cursorIndexOfNativeFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeFinishTime");
      final int _cursorIndexOfNativeExcTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcTimes");
      final int _cursorIndexOfNativeExcId = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcId");
      final int _cursorIndexOfNativeLastExcTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeLastExcTime");
      // Filled in cursor order, so the list keeps SQLite's unspecified row order.
      final List<TaskNewBean> _result = new ArrayList<TaskNewBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskNewBean _item;
        _item = new TaskNewBean();
        _item.pid = _cursor.getLong(_cursorIndexOfPid);
        _item.user_id = _cursor.getString(_cursorIndexOfUserId);
        _item.task_sort_id = _cursor.getInt(_cursorIndexOfTaskSortId);
        _item.task_sort_name = _cursor.getString(_cursorIndexOfTaskSortName);
        _item.task_sort_order_num = _cursor.getInt(_cursorIndexOfTaskSortOrderNum);
        _item.task_id = _cursor.getInt(_cursorIndexOfTaskId);
        _item.task_name = _cursor.getString(_cursorIndexOfTaskName);
        _item.task_order_num = _cursor.getInt(_cursorIndexOfTaskOrderNum);
        _item.start_time = _cursor.getLong(_cursorIndexOfStartTime);
        _item.end_time = _cursor.getLong(_cursorIndexOfEndTime);
        _item.time_type = _cursor.getInt(_cursorIndexOfTimeType);
        _item.time_span_value = _cursor.getInt(_cursorIndexOfTimeSpanValue);
        _item.time_span_unit = _cursor.getString(_cursorIndexOfTimeSpanUnit);
        _item.is_hidden = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.is_auto_popup = _cursor.getInt(_cursorIndexOfIsAutoPopup);
        _item.is_show_step = _cursor.getInt(_cursorIndexOfIsShowStep);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.task_type = _cursor.getInt(_cursorIndexOfTaskType);
        _item.task_award_id = _cursor.getInt(_cursorIndexOfTaskAwardId);
        _item.task_award_type = _cursor.getInt(_cursorIndexOfTaskAwardType);
        _item.task_award_order_num = _cursor.getInt(_cursorIndexOfTaskAwardOrderNum);
        _item.trigger_type = _cursor.getInt(_cursorIndexOfTriggerType);
        _item.target_limit = _cursor.getString(_cursorIndexOfTargetLimit);
        _item.min_value = _cursor.getLong(_cursorIndexOfMinValue);
        _item.max_value = _cursor.getLong(_cursorIndexOfMaxValue);
        _item.progress_add = _cursor.getLong(_cursorIndexOfProgressAdd);
        _item.display = _cursor.getString(_cursorIndexOfDisplay);
        _item.award_list = _cursor.getString(_cursorIndexOfAwardList);
        _item.finish_time = _cursor.getLong(_cursorIndexOfFinishTime);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.action_type = _cursor.getInt(_cursorIndexOfActionType);
        _item.can_award = _cursor.getInt(_cursorIndexOfCanAward);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFirstEmpty);
        // The flag conversion matches loadAll: non-zero reads as true, 0 reads as false.
        _item.isFirstEmpty = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecondEmpty);
        _item.isSecondEmpty = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsThreeEmpty);
        _item.isThreeEmpty = _tmp_2 != 0;
        _item.nativeTaskID = _cursor.getString(_cursorIndexOfNativeTaskID);
        _item.nativeFinishTime = _cursor.getLong(_cursorIndexOfNativeFinishTime);
        _item.nativeExcTimes = _cursor.getLong(_cursorIndexOfNativeExcTimes);
        _item.nativeExcId = _cursor.getString(_cursorIndexOfNativeExcId);
        _item.nativeLastExcTime = _cursor.getLong(_cursorIndexOfNativeLastExcTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor, then returns the query object to the pool, even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Narrows loadByUserId to one task_id. The result is still a list, and every matching row is
  // returned. Example: userId "u1" with taskId 7 returns each row holding user_id "u1" and task_id
  // 7, in no set order, and skips a row with "u1" and task 8.
  @Override
  public List<TaskNewBean> loadByUserIdAndTaskId(String userId, int taskId) {
    final String _sql = "SELECT * FROM TaskNewBean where user_id =? and task_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Placeholder 1 is user_id and placeholder 2 is task_id, following their order in the SQL, and
    // _argIndex is set explicitly before each bind.
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // taskId is a primitive int, so there is no null case and it is bound directly through
    // bindLong.
    _statement.bindLong(_argIndex, taskId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTaskSortId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_id");
      final int _cursorIndexOfTaskSortName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_name");
      final int _cursorIndexOfTaskSortOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_order_num");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_name");
      final int _cursorIndexOfTaskOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_order_num");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
      final int _cursorIndexOfTimeSpanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_value");
      final int _cursorIndexOfTimeSpanUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_unit");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
      final int _cursorIndexOfIsAutoPopup = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto_popup");
      final int _cursorIndexOfIsShowStep = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_step");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskAwardId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_id");
      final int _cursorIndexOfTaskAwardType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_type");
      final int _cursorIndexOfTaskAwardOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_order_num");
      final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_type");
      final int _cursorIndexOfTargetLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "target_limit");
      final int _cursorIndexOfMinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "min_value");
      final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "max_value");
      final int _cursorIndexOfProgressAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "progress_add");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfAwardList = CursorUtil.getColumnIndexOrThrow(_cursor, "award_list");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_time");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
      final int _cursorIndexOfCanAward = CursorUtil.getColumnIndexOrThrow(_cursor, "can_award");
      final int _cursorIndexOfIsFirstEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isFirstEmpty");
      final int _cursorIndexOfIsSecondEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecondEmpty");
      final int _cursorIndexOfIsThreeEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isThreeEmpty");
      final int _cursorIndexOfNativeTaskID = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeTaskID");
      final int _cursorIndexOfNativeFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeFinishTime");
      final int _cursorIndexOfNativeExcTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcTimes");
      final int _cursorIndexOfNativeExcId = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcId");
      final int _cursorIndexOfNativeLastExcTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeLastExcTime");
      // Sized from the match count. An empty cursor yields an empty list, which is also what a
      // null userId always produces.
      final List<TaskNewBean> _result = new ArrayList<TaskNewBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskNewBean _item;
        _item = new TaskNewBean();
        _item.pid = _cursor.getLong(_cursorIndexOfPid);
        _item.user_id = _cursor.getString(_cursorIndexOfUserId);
        _item.task_sort_id = _cursor.getInt(_cursorIndexOfTaskSortId);
        _item.task_sort_name = _cursor.getString(_cursorIndexOfTaskSortName);
        _item.task_sort_order_num = _cursor.getInt(_cursorIndexOfTaskSortOrderNum);
        // task_id is read from the stored row rather than copied from the argument, so every bean
        // reflects what the database holds.
        _item.task_id = _cursor.getInt(_cursorIndexOfTaskId);
        _item.task_name = _cursor.getString(_cursorIndexOfTaskName);
        _item.task_order_num = _cursor.getInt(_cursorIndexOfTaskOrderNum);
        _item.start_time = _cursor.getLong(_cursorIndexOfStartTime);
        _item.end_time = _cursor.getLong(_cursorIndexOfEndTime);
        _item.time_type = _cursor.getInt(_cursorIndexOfTimeType);
        _item.time_span_value = _cursor.getInt(_cursorIndexOfTimeSpanValue);
        _item.time_span_unit = _cursor.getString(_cursorIndexOfTimeSpanUnit);
        _item.is_hidden = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.is_auto_popup = _cursor.getInt(_cursorIndexOfIsAutoPopup);
        _item.is_show_step = _cursor.getInt(_cursorIndexOfIsShowStep);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.task_type = _cursor.getInt(_cursorIndexOfTaskType);
        _item.task_award_id = _cursor.getInt(_cursorIndexOfTaskAwardId);
        _item.task_award_type = _cursor.getInt(_cursorIndexOfTaskAwardType);
        _item.task_award_order_num = _cursor.getInt(_cursorIndexOfTaskAwardOrderNum);
        _item.trigger_type = _cursor.getInt(_cursorIndexOfTriggerType);
        _item.target_limit = _cursor.getString(_cursorIndexOfTargetLimit);
        _item.min_value = _cursor.getLong(_cursorIndexOfMinValue);
        _item.max_value = _cursor.getLong(_cursorIndexOfMaxValue);
        _item.progress_add = _cursor.getLong(_cursorIndexOfProgressAdd);
        _item.display = _cursor.getString(_cursorIndexOfDisplay);
        _item.award_list = _cursor.getString(_cursorIndexOfAwardList);
        _item.finish_time = _cursor.getLong(_cursorIndexOfFinishTime);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.action_type = _cursor.getInt(_cursorIndexOfActionType);
        _item.can_award = _cursor.getInt(_cursorIndexOfCanAward);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFirstEmpty);
        _item.isFirstEmpty = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecondEmpty);
        _item.isSecondEmpty = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsThreeEmpty);
        _item.isThreeEmpty = _tmp_2 != 0;
        _item.nativeTaskID = _cursor.getString(_cursorIndexOfNativeTaskID);
        _item.nativeFinishTime = _cursor.getLong(_cursorIndexOfNativeFinishTime);
        _item.nativeExcTimes = _cursor.getLong(_cursorIndexOfNativeExcTimes);
        _item.nativeExcId = _cursor.getString(_cursorIndexOfNativeExcId);
        _item.nativeLastExcTime = _cursor.getLong(_cursorIndexOfNativeLastExcTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the two-argument query object to the pool once the cursor is closed.
      _statement.release();
    }
  }

  // Returns one user's rows with the given trigger_type, across all task ids. Example: userId "u1"
  // with triggerType 2 matches rows (u1, task 5, trigger 2) and (u1, task 9, trigger 2), but not
  // (u1, task 5, trigger 3) or (u2, task 5, trigger 2).
  @Override
  public List<TaskNewBean> loadByUserIdAndTriggerType(String userId, int triggerType) {
    final String _sql = "SELECT * FROM TaskNewBean where user_id =? and trigger_type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // Bound at position 2 because trigger_type is the second ? in this SQL. In the three-filter
    // query below it moves to position 3.
    _statement.bindLong(_argIndex, triggerType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTaskSortId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_id");
      final int _cursorIndexOfTaskSortName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_name");
      final int _cursorIndexOfTaskSortOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_order_num");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_name");
      final int _cursorIndexOfTaskOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_order_num");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
      final int _cursorIndexOfTimeSpanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_value");
      final int _cursorIndexOfTimeSpanUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_unit");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
      final int _cursorIndexOfIsAutoPopup = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto_popup");
      final int _cursorIndexOfIsShowStep = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_step");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskAwardId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_id");
      final int _cursorIndexOfTaskAwardType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_type");
      final int _cursorIndexOfTaskAwardOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_order_num");
      final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_type");
      final int _cursorIndexOfTargetLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "target_limit");
      final int _cursorIndexOfMinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "min_value");
      final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "max_value");
      final int _cursorIndexOfProgressAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "progress_add");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfAwardList = CursorUtil.getColumnIndexOrThrow(_cursor, "award_list");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_time");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
      final int _cursorIndexOfCanAward = CursorUtil.getColumnIndexOrThrow(_cursor, "can_award");
      final int _cursorIndexOfIsFirstEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isFirstEmpty");
      final int _cursorIndexOfIsSecondEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecondEmpty");
      final int _cursorIndexOfIsThreeEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isThreeEmpty");
      final int _cursorIndexOfNativeTaskID = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeTaskID");
      final int _cursorIndexOfNativeFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeFinishTime");
      final int _cursorIndexOfNativeExcTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcTimes");
      final int _cursorIndexOfNativeExcId = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcId");
      final int _cursorIndexOfNativeLastExcTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeLastExcTime");
      // An empty result, such as for a user with no rows at this trigger_type, gives an empty list
      // rather than null.
      final List<TaskNewBean> _result = new ArrayList<TaskNewBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskNewBean _item;
        _item = new TaskNewBean();
        _item.pid = _cursor.getLong(_cursorIndexOfPid);
        _item.user_id = _cursor.getString(_cursorIndexOfUserId);
        _item.task_sort_id = _cursor.getInt(_cursorIndexOfTaskSortId);
        _item.task_sort_name = _cursor.getString(_cursorIndexOfTaskSortName);
        _item.task_sort_order_num = _cursor.getInt(_cursorIndexOfTaskSortOrderNum);
        _item.task_id = _cursor.getInt(_cursorIndexOfTaskId);
        _item.task_name = _cursor.getString(_cursorIndexOfTaskName);
        _item.task_order_num = _cursor.getInt(_cursorIndexOfTaskOrderNum);
        _item.start_time = _cursor.getLong(_cursorIndexOfStartTime);
        _item.end_time = _cursor.getLong(_cursorIndexOfEndTime);
        _item.time_type = _cursor.getInt(_cursorIndexOfTimeType);
        _item.time_span_value = _cursor.getInt(_cursorIndexOfTimeSpanValue);
        _item.time_span_unit = _cursor.getString(_cursorIndexOfTimeSpanUnit);
        _item.is_hidden = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.is_auto_popup = _cursor.getInt(_cursorIndexOfIsAutoPopup);
        _item.is_show_step = _cursor.getInt(_cursorIndexOfIsShowStep);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.task_type = _cursor.getInt(_cursorIndexOfTaskType);
        _item.task_award_id = _cursor.getInt(_cursorIndexOfTaskAwardId);
        _item.task_award_type = _cursor.getInt(_cursorIndexOfTaskAwardType);
        _item.task_award_order_num = _cursor.getInt(_cursorIndexOfTaskAwardOrderNum);
        // trigger_type is read back from the row, and it always equals the argument, because the
        // WHERE clause required that.
        _item.trigger_type = _cursor.getInt(_cursorIndexOfTriggerType);
        _item.target_limit = _cursor.getString(_cursorIndexOfTargetLimit);
        _item.min_value = _cursor.getLong(_cursorIndexOfMinValue);
        _item.max_value = _cursor.getLong(_cursorIndexOfMaxValue);
        _item.progress_add = _cursor.getLong(_cursorIndexOfProgressAdd);
        _item.display = _cursor.getString(_cursorIndexOfDisplay);
        _item.award_list = _cursor.getString(_cursorIndexOfAwardList);
        _item.finish_time = _cursor.getLong(_cursorIndexOfFinishTime);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.action_type = _cursor.getInt(_cursorIndexOfActionType);
        _item.can_award = _cursor.getInt(_cursorIndexOfCanAward);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFirstEmpty);
        _item.isFirstEmpty = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecondEmpty);
        _item.isSecondEmpty = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsThreeEmpty);
        _item.isThreeEmpty = _tmp_2 != 0;
        _item.nativeTaskID = _cursor.getString(_cursorIndexOfNativeTaskID);
        _item.nativeFinishTime = _cursor.getLong(_cursorIndexOfNativeFinishTime);
        _item.nativeExcTimes = _cursor.getLong(_cursorIndexOfNativeExcTimes);
        _item.nativeExcId = _cursor.getString(_cursorIndexOfNativeExcId);
        _item.nativeLastExcTime = _cursor.getLong(_cursorIndexOfNativeLastExcTime);
        // Each bean is appended as its row is read, so the list follows the cursor's order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Combines all three equality filters: user_id, task_id and trigger_type must all match, so a
  // row matching only two of them is left out. Example: userId "u1", taskId 5 and triggerType 2
  // match (u1, 5, 2) but not (u1, 5, 3). A null userId matches nothing.
  @Override
  public List<TaskNewBean> loadByUserIdAndTaskIdAndTriggerType(String userId, int taskId,
      int triggerType) {
    // The placeholders come in the order user_id, task_id, trigger_type, and the bind calls below
    // follow that order. Reordering the WHERE clause means reordering those calls too.
    final String _sql = "SELECT * FROM TaskNewBean where user_id =? and task_id=? and trigger_type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, taskId);
    _argIndex = 3;
    // The last placeholder; the argument count of 3 given to the pool above covers exactly these
    // three binds.
    _statement.bindLong(_argIndex, triggerType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTaskSortId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_id");
      final int _cursorIndexOfTaskSortName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_name");
      final int _cursorIndexOfTaskSortOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_order_num");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_name");
      final int _cursorIndexOfTaskOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_order_num");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
      final int _cursorIndexOfTimeSpanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_value");
      final int _cursorIndexOfTimeSpanUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_unit");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
      final int _cursorIndexOfIsAutoPopup = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto_popup");
      final int _cursorIndexOfIsShowStep = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_step");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskAwardId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_id");
      final int _cursorIndexOfTaskAwardType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_type");
      final int _cursorIndexOfTaskAwardOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_order_num");
      final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_type");
      final int _cursorIndexOfTargetLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "target_limit");
      final int _cursorIndexOfMinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "min_value");
      final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "max_value");
      final int _cursorIndexOfProgressAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "progress_add");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfAwardList = CursorUtil.getColumnIndexOrThrow(_cursor, "award_list");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_time");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
      final int _cursorIndexOfCanAward = CursorUtil.getColumnIndexOrThrow(_cursor, "can_award");
      final int _cursorIndexOfIsFirstEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isFirstEmpty");
      final int _cursorIndexOfIsSecondEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecondEmpty");
      final int _cursorIndexOfIsThreeEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isThreeEmpty");
      final int _cursorIndexOfNativeTaskID = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeTaskID");
      final int _cursorIndexOfNativeFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeFinishTime");
      final int _cursorIndexOfNativeExcTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcTimes");
      final int _cursorIndexOfNativeExcId = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcId");
      final int _cursorIndexOfNativeLastExcTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeLastExcTime");
      // Sized from the number of rows that passed all three filters.
      final List<TaskNewBean> _result = new ArrayList<TaskNewBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskNewBean _item;
        _item = new TaskNewBean();
        _item.pid = _cursor.getLong(_cursorIndexOfPid);
        _item.user_id = _cursor.getString(_cursorIndexOfUserId);
        _item.task_sort_id = _cursor.getInt(_cursorIndexOfTaskSortId);
        _item.task_sort_name = _cursor.getString(_cursorIndexOfTaskSortName);
        _item.task_sort_order_num = _cursor.getInt(_cursorIndexOfTaskSortOrderNum);
        _item.task_id = _cursor.getInt(_cursorIndexOfTaskId);
        _item.task_name = _cursor.getString(_cursorIndexOfTaskName);
        _item.task_order_num = _cursor.getInt(_cursorIndexOfTaskOrderNum);
        _item.start_time = _cursor.getLong(_cursorIndexOfStartTime);
        _item.end_time = _cursor.getLong(_cursorIndexOfEndTime);
        _item.time_type = _cursor.getInt(_cursorIndexOfTimeType);
        _item.time_span_value = _cursor.getInt(_cursorIndexOfTimeSpanValue);
        _item.time_span_unit = _cursor.getString(_cursorIndexOfTimeSpanUnit);
        _item.is_hidden = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.is_auto_popup = _cursor.getInt(_cursorIndexOfIsAutoPopup);
        _item.is_show_step = _cursor.getInt(_cursorIndexOfIsShowStep);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.task_type = _cursor.getInt(_cursorIndexOfTaskType);
        _item.task_award_id = _cursor.getInt(_cursorIndexOfTaskAwardId);
        _item.task_award_type = _cursor.getInt(_cursorIndexOfTaskAwardType);
        _item.task_award_order_num = _cursor.getInt(_cursorIndexOfTaskAwardOrderNum);
        _item.trigger_type = _cursor.getInt(_cursorIndexOfTriggerType);
        _item.target_limit = _cursor.getString(_cursorIndexOfTargetLimit);
        _item.min_value = _cursor.getLong(_cursorIndexOfMinValue);
        _item.max_value = _cursor.getLong(_cursorIndexOfMaxValue);
        _item.progress_add = _cursor.getLong(_cursorIndexOfProgressAdd);
        _item.display = _cursor.getString(_cursorIndexOfDisplay);
        _item.award_list = _cursor.getString(_cursorIndexOfAwardList);
        _item.finish_time = _cursor.getLong(_cursorIndexOfFinishTime);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.action_type = _cursor.getInt(_cursorIndexOfActionType);
        _item.can_award = _cursor.getInt(_cursorIndexOfCanAward);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFirstEmpty);
        _item.isFirstEmpty = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecondEmpty);
        _item.isSecondEmpty = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsThreeEmpty);
        _item.isThreeEmpty = _tmp_2 != 0;
        _item.nativeTaskID = _cursor.getString(_cursorIndexOfNativeTaskID);
        _item.nativeFinishTime = _cursor.getLong(_cursorIndexOfNativeFinishTime);
        _item.nativeExcTimes = _cursor.getLong(_cursorIndexOfNativeExcTimes);
        _item.nativeExcId = _cursor.getString(_cursorIndexOfNativeExcId);
        _item.nativeLastExcTime = _cursor.getLong(_cursorIndexOfNativeLastExcTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releases the three-argument query object back to the pool after the cursor is closed.
      _statement.release();
    }
  }

  // Returns one user's rows for a trigger_type whose target_limit holds a value other than
  // targetLimit. IS NOT treats NULL as an ordinary comparable value, unlike <>. Example: with
  // targetLimit "abc", a row holding "xyz" is returned, while rows holding "abc" or NULL are not.
  // With a null targetLimit, the last clause only repeats the NOT NULL test, so every row with a
  // non-null target_limit is returned.
  @Override
  public List<TaskNewBean> loadByUIdAndTTypeAndTlimitNotNull(String userId, int triggerType,
      String targetLimit) {
    // For the same user, trigger_type and targetLimit, this query and the IsNull query below split
    // the rows exactly: this WHERE tail is the negation of (target_limit is null or target_limit
    // is ?). So every such row appears in exactly one of the two results.
    final String _sql = "SELECT * FROM TaskNewBean where user_id =? and trigger_type=? and target_limit is not null and target_limit is not ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, triggerType);
    _argIndex = 3;
    // targetLimit may be null. It then goes in as SQL NULL, which the IS NOT comparison handles,
    // instead of through bindString.
    if (targetLimit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetLimit);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTaskSortId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_id");
      final int _cursorIndexOfTaskSortName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_name");
      final int _cursorIndexOfTaskSortOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_order_num");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_name");
      final int _cursorIndexOfTaskOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_order_num");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
      final int _cursorIndexOfTimeSpanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_value");
      final int _cursorIndexOfTimeSpanUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_unit");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
      final int _cursorIndexOfIsAutoPopup = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto_popup");
      final int _cursorIndexOfIsShowStep = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_step");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskAwardId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_id");
      final int _cursorIndexOfTaskAwardType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_type");
      final int _cursorIndexOfTaskAwardOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_order_num");
      final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_type");
      final int _cursorIndexOfTargetLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "target_limit");
      final int _cursorIndexOfMinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "min_value");
      final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "max_value");
      final int _cursorIndexOfProgressAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "progress_add");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfAwardList = CursorUtil.getColumnIndexOrThrow(_cursor, "award_list");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_time");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
      final int _cursorIndexOfCanAward = CursorUtil.getColumnIndexOrThrow(_cursor, "can_award");
      final int _cursorIndexOfIsFirstEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isFirstEmpty");
      final int _cursorIndexOfIsSecondEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecondEmpty");
      final int _cursorIndexOfIsThreeEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isThreeEmpty");
      final int _cursorIndexOfNativeTaskID = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeTaskID");
      final int _cursorIndexOfNativeFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeFinishTime");
      final int _cursorIndexOfNativeExcTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcTimes");
      final int _cursorIndexOfNativeExcId = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcId");
      final int _cursorIndexOfNativeLastExcTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeLastExcTime");
      final List<TaskNewBean> _result = new ArrayList<TaskNewBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskNewBean _item;
        _item = new TaskNewBean();
        _item.pid = _cursor.getLong(_cursorIndexOfPid);
        _item.user_id = _cursor.getString(_cursorIndexOfUserId);
        _item.task_sort_id = _cursor.getInt(_cursorIndexOfTaskSortId);
        _item.task_sort_name = _cursor.getString(_cursorIndexOfTaskSortName);
        _item.task_sort_order_num = _cursor.getInt(_cursorIndexOfTaskSortOrderNum);
        _item.task_id = _cursor.getInt(_cursorIndexOfTaskId);
        _item.task_name = _cursor.getString(_cursorIndexOfTaskName);
        _item.task_order_num = _cursor.getInt(_cursorIndexOfTaskOrderNum);
        _item.start_time = _cursor.getLong(_cursorIndexOfStartTime);
        _item.end_time = _cursor.getLong(_cursorIndexOfEndTime);
        _item.time_type = _cursor.getInt(_cursorIndexOfTimeType);
        _item.time_span_value = _cursor.getInt(_cursorIndexOfTimeSpanValue);
        _item.time_span_unit = _cursor.getString(_cursorIndexOfTimeSpanUnit);
        _item.is_hidden = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.is_auto_popup = _cursor.getInt(_cursorIndexOfIsAutoPopup);
        _item.is_show_step = _cursor.getInt(_cursorIndexOfIsShowStep);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.task_type = _cursor.getInt(_cursorIndexOfTaskType);
        _item.task_award_id = _cursor.getInt(_cursorIndexOfTaskAwardId);
        _item.task_award_type = _cursor.getInt(_cursorIndexOfTaskAwardType);
        _item.task_award_order_num = _cursor.getInt(_cursorIndexOfTaskAwardOrderNum);
        _item.trigger_type = _cursor.getInt(_cursorIndexOfTriggerType);
        // target_limit is never NULL in this query's results, because the WHERE clause excludes
        // NULL values.
        _item.target_limit = _cursor.getString(_cursorIndexOfTargetLimit);
        _item.min_value = _cursor.getLong(_cursorIndexOfMinValue);
        _item.max_value = _cursor.getLong(_cursorIndexOfMaxValue);
        _item.progress_add = _cursor.getLong(_cursorIndexOfProgressAdd);
        _item.display = _cursor.getString(_cursorIndexOfDisplay);
        _item.award_list = _cursor.getString(_cursorIndexOfAwardList);
        _item.finish_time = _cursor.getLong(_cursorIndexOfFinishTime);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.action_type = _cursor.getInt(_cursorIndexOfActionType);
        _item.can_award = _cursor.getInt(_cursorIndexOfCanAward);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFirstEmpty);
        _item.isFirstEmpty = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecondEmpty);
        _item.isSecondEmpty = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsThreeEmpty);
        _item.isThreeEmpty = _tmp_2 != 0;
        _item.nativeTaskID = _cursor.getString(_cursorIndexOfNativeTaskID);
        _item.nativeFinishTime = _cursor.getLong(_cursorIndexOfNativeFinishTime);
        _item.nativeExcTimes = _cursor.getLong(_cursorIndexOfNativeExcTimes);
        _item.nativeExcId = _cursor.getString(_cursorIndexOfNativeExcId);
        _item.nativeLastExcTime = _cursor.getLong(_cursorIndexOfNativeLastExcTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Cursor is closed first, then the query object returns to the pool.
      _statement.release();
    }
  }

  // Returns one user's rows for a trigger_type whose target_limit is NULL or equal to targetLimit.
  // IS treats two NULLs as equal, so a null argument only matches the NULL rows a second time.
  // Example: with targetLimit "abc", rows holding NULL or "abc" come back and a row holding "xyz"
  // does not. With null, only the NULL rows come back.
  @Override
  public List<TaskNewBean> loadByUIdAndTTypeAndTlimitIsNull(String userId, int triggerType,
      String targetLimit) {
    // The parentheses keep the OR inside the user and trigger filters. Without them AND binds
    // first, and every row whose target_limit matches the argument would be returned regardless of
    // user or trigger_type.
    final String _sql = "SELECT * FROM TaskNewBean where user_id =? and trigger_type=? and (target_limit is null or target_limit is ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, triggerType);
    _argIndex = 3;
    // A null targetLimit is bound as SQL NULL, which the IS comparison matches against NULL rows.
    if (targetLimit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetLimit);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTaskSortId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_id");
      final int _cursorIndexOfTaskSortName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_name");
      final int _cursorIndexOfTaskSortOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_sort_order_num");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_name");
      final int _cursorIndexOfTaskOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_order_num");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfTimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "time_type");
      final int _cursorIndexOfTimeSpanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_value");
      final int _cursorIndexOfTimeSpanUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "time_span_unit");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
      final int _cursorIndexOfIsAutoPopup = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto_popup");
      final int _cursorIndexOfIsShowStep = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_step");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfTaskAwardId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_id");
      final int _cursorIndexOfTaskAwardType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_type");
      final int _cursorIndexOfTaskAwardOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "task_award_order_num");
      final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_type");
      final int _cursorIndexOfTargetLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "target_limit");
      final int _cursorIndexOfMinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "min_value");
      final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "max_value");
      final int _cursorIndexOfProgressAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "progress_add");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfAwardList = CursorUtil.getColumnIndexOrThrow(_cursor, "award_list");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_time");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "action_type");
      final int _cursorIndexOfCanAward = CursorUtil.getColumnIndexOrThrow(_cursor, "can_award");
      final int _cursorIndexOfIsFirstEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isFirstEmpty");
      final int _cursorIndexOfIsSecondEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecondEmpty");
      final int _cursorIndexOfIsThreeEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isThreeEmpty");
      final int _cursorIndexOfNativeTaskID = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeTaskID");
      final int _cursorIndexOfNativeFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeFinishTime");
      final int _cursorIndexOfNativeExcTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcTimes");
      final int _cursorIndexOfNativeExcId = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeExcId");
      final int _cursorIndexOfNativeLastExcTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nativeLastExcTime");
      final List<TaskNewBean> _result = new ArrayList<TaskNewBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskNewBean _item;
        _item = new TaskNewBean();
        _item.pid = _cursor.getLong(_cursorIndexOfPid);
        _item.user_id = _cursor.getString(_cursorIndexOfUserId);
        _item.task_sort_id = _cursor.getInt(_cursorIndexOfTaskSortId);
        _item.task_sort_name = _cursor.getString(_cursorIndexOfTaskSortName);
        _item.task_sort_order_num = _cursor.getInt(_cursorIndexOfTaskSortOrderNum);
        _item.task_id = _cursor.getInt(_cursorIndexOfTaskId);
        _item.task_name = _cursor.getString(_cursorIndexOfTaskName);
        _item.task_order_num = _cursor.getInt(_cursorIndexOfTaskOrderNum);
        _item.start_time = _cursor.getLong(_cursorIndexOfStartTime);
        _item.end_time = _cursor.getLong(_cursorIndexOfEndTime);
        _item.time_type = _cursor.getInt(_cursorIndexOfTimeType);
        _item.time_span_value = _cursor.getInt(_cursorIndexOfTimeSpanValue);
        _item.time_span_unit = _cursor.getString(_cursorIndexOfTimeSpanUnit);
        _item.is_hidden = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.is_auto_popup = _cursor.getInt(_cursorIndexOfIsAutoPopup);
        _item.is_show_step = _cursor.getInt(_cursorIndexOfIsShowStep);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.task_type = _cursor.getInt(_cursorIndexOfTaskType);
        _item.task_award_id = _cursor.getInt(_cursorIndexOfTaskAwardId);
        _item.task_award_type = _cursor.getInt(_cursorIndexOfTaskAwardType);
        _item.task_award_order_num = _cursor.getInt(_cursorIndexOfTaskAwardOrderNum);
        _item.trigger_type = _cursor.getInt(_cursorIndexOfTriggerType);
        // This can be null in these results, since rows with a NULL target_limit are exactly what
        // this query includes.
        _item.target_limit = _cursor.getString(_cursorIndexOfTargetLimit);
        _item.min_value = _cursor.getLong(_cursorIndexOfMinValue);
        _item.max_value = _cursor.getLong(_cursorIndexOfMaxValue);
        _item.progress_add = _cursor.getLong(_cursorIndexOfProgressAdd);
        _item.display = _cursor.getString(_cursorIndexOfDisplay);
        _item.award_list = _cursor.getString(_cursorIndexOfAwardList);
        _item.finish_time = _cursor.getLong(_cursorIndexOfFinishTime);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.action_type = _cursor.getInt(_cursorIndexOfActionType);
        _item.can_award = _cursor.getInt(_cursorIndexOfCanAward);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFirstEmpty);
        _item.isFirstEmpty = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecondEmpty);
        _item.isSecondEmpty = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsThreeEmpty);
        _item.isThreeEmpty = _tmp_2 != 0;
        _item.nativeTaskID = _cursor.getString(_cursorIndexOfNativeTaskID);
        _item.nativeFinishTime = _cursor.getLong(_cursorIndexOfNativeFinishTime);
        _item.nativeExcTimes = _cursor.getLong(_cursorIndexOfNativeExcTimes);
        _item.nativeExcId = _cursor.getString(_cursorIndexOfNativeExcId);
        _item.nativeLastExcTime = _cursor.getLong(_cursorIndexOfNativeLastExcTime);
        _result.add(_item);
      }
      // Returns the filled list; for a user with no matching rows it is empty, never null.
      return _result;
    } finally {
      _cursor.close();
      // The query object goes back to the pool last, after the cursor has been closed.
      _statement.release();
    }
  }
}
