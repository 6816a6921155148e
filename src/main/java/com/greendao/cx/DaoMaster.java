/*
 * Builds the greenDAO schema at version 1 with DcBeanDao as its only registered DAO, and hands out
 * DaoSession objects that share this master's database and DAO config map. DevOpenHelper creates
 * the DC_BEAN table when the database is first opened. On any version change it drops the table
 * and creates it again, so every stored row is lost on upgrade.
 */
package com.greendao.cx;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform SQLite handle so that both constructors end in the Database-based one
        // and register the same DAO.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DcBeanDao.class);
    }

    public DaoSession newSession() {
        // The no-argument form uses the Session identity scope, so entities loaded by key are
        // cached for the life of that session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * WARNING: Drops all tables on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            DcBeanDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            DcBeanDao.dropTable(db, true);
            onCreate(db);
        }
    }
}
