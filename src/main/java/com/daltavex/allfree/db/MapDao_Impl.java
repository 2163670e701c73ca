/*
 * Stores string key/value pairs in the map_bean table through Room. Each MapBean carries a k and a
 * v, which the adapters bind as statement arguments and queryMapBean reads back from columns of
 * the same names. Every write runs in its own transaction that commits only after its statement
 * succeeds. Statements and queries taken from Room are released in finally blocks, so they go back
 * even when execution throws.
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

import com.daltavex.allfree.model.MapBean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MapDao_Impl implements MapDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<MapBean> __insertionAdapterOfMapBean;

  private final EntityDeletionOrUpdateAdapter<MapBean> __updateAdapterOfMapBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMapBeans;

  public MapDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // INSERT OR REPLACE means that inserting a pair that conflicts with a stored row on a unique
    // constraint replaces that row instead of failing.
    this.__insertionAdapterOfMapBean = new EntityInsertionAdapter<MapBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `map_bean` (`k`,`v`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MapBean value) {
        // A null k or v is bound as SQL NULL rather than raising an exception; the same null
        // handling repeats in the update adapter.
        if (value.getK() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getK());
        }
        if (value.getV() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getV());
        }
      }
    };
    this.__updateAdapterOfMapBean = new EntityDeletionOrUpdateAdapter<MapBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `map_bean` SET `k` = ?,`v` = ? WHERE `k` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MapBean value) {
        if (value.getK() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getK());
        }
        if (value.getV() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getV());
        }
        // The key is bound twice: argument 1 sets k and argument 3 selects the row by k, so an
        // update never changes which key a row has. A null k matches no row, since k = NULL is
        // never true in SQL.
        if (value.getK() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getK());
        }
      }
    };
    this.__preparedStmtOfDeleteMapBeans = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM map_bean";
        return query;
      }
    };
  }

  @Override
  public void insertMapBean(final MapBean mapBean) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfMapBean.insert(mapBean);
      // Without this mark, endTransaction rolls back, so an exception from insert leaves the table
      // unchanged.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateMapBean(final MapBean mapBean) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __updateAdapterOfMapBean.handle(mapBean);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteMapBeans() {
    db.assertNotSuspendingTransaction();
    // The shared DELETE is acquired before the transaction and released in finally after it ends,
    // so later calls can reuse the compiled statement even if this one throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMapBeans.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteMapBeans.release(_stmt);
    }
  }

  @Override
  public MapBean queryMapBean(final String k) {
    final String _sql = "SELECT * FROM map_bean where k=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key is bound as NULL, and k=NULL is never true, so the lookup then finds nothing and
    // returns null.
    if (k == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, k);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfK = CursorUtil.getColumnIndexOrThrow(_cursor, "k");
      final int _cursorIndexOfV = CursorUtil.getColumnIndexOrThrow(_cursor, "v");
      final MapBean _result;
      // Only the first row is read, and the query's limit 1 allows no more. With no match the
      // result is null, not an empty MapBean.
      if(_cursor.moveToFirst()) {
        final String _tmpK;
        _tmpK = _cursor.getString(_cursorIndexOfK);
        final String _tmpV;
        _tmpV = _cursor.getString(_cursorIndexOfV);
        _result = new MapBean(_tmpK,_tmpV);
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
