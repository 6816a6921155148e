/*
 * Maps DcBean objects to the DC_BEAN SQLite table, which has three columns: an autoincrement _id
 * key and the text columns TIMESTAMP and INFO. Column order is fixed across Properties, the CREATE
 * TABLE statement, the 1-based bind positions and the 0-based cursor offsets, so a new column must
 * go in the same position in all four. The greenDAO base class calls bindValues for inserts and
 * updates, readEntity and readKey for loads, and updateKeyAfterInsert to copy the generated row id
 * back into the entity.
 */
package com.greendao.cx;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.DcBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DC_BEAN".
 */
public class DcBeanDao extends AbstractDao<DcBean, Long> {

    public static final String TABLENAME = "DC_BEAN";

    /**
     * Properties of entity DcBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is marked as the primary key and maps to the _id column; each ordinal equals
         * the cursor offset that readEntity uses.
         */
        public final static Property RecordId = new Property(0, Long.class, "recordId", true, "_id");
        public final static Property Timestamp = new Property(1, String.class, "timestamp", false, "TIMESTAMP");
        public final static Property Info = new Property(2, String.class, "info", false, "INFO");
    }

    public DcBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // DevOpenHelper.onCreate passes false, so in that case the statement fails in SQLite if
        // the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DC_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: recordId
                "\"TIMESTAMP\" TEXT," + // 1: timestamp
                "\"INFO\" TEXT);"); // 2: info
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DC_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DcBean entity) {
        // Bindings are cleared first so that no value left from an earlier entity on a reused
        // statement carries over. A null field is then left unbound and stored as SQL NULL, and a
        // null recordId lets AUTOINCREMENT assign the key.
        stmt.clearBindings();
        if (entity.recordId != null) {
            stmt.bindLong(1, entity.recordId);
        }
        if (entity.timestamp != null) {
            stmt.bindString(2, entity.timestamp);
        }
        if (entity.info != null) {
            stmt.bindString(3, entity.info);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DcBean entity) {
        // Binds the same columns as the DatabaseStatement form, but on the platform
        // SQLiteStatement.
        stmt.clearBindings();
        if (entity.recordId != null) {
            stmt.bindLong(1, entity.recordId);
        }
        if (entity.timestamp != null) {
            stmt.bindString(2, entity.timestamp);
        }
        if (entity.info != null) {
            stmt.bindString(3, entity.info);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read when this entity's columns start partway into a wider
        // row; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DcBean readEntity(Cursor cursor, int offset) {
        return new DcBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // timestamp
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // info
        );
    }

    @Override
    public void readEntity(Cursor cursor, DcBean entity, int offset) {
        entity.recordId = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.timestamp = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.info = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    protected final Long updateKeyAfterInsert(DcBean entity, long rowId) {
        // Copies the SQLite row id into recordId, so the entity can be updated or deleted by key
        // after the insert; for an INTEGER PRIMARY KEY column the row id is the key value.
        entity.recordId = rowId;
        return rowId;
    }

    @Override
    public Long getKey(DcBean entity) {
        if (entity != null) {
            return entity.recordId;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DcBean entity) {
        return entity.recordId != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
