/*
 * Gives each session its own copy of the DcBeanDao config, so the identity scope chosen in
 * DaoMaster.newSession applies to that session only, and then registers the DAO for DcBean.
 * clear() empties only this session's cached entities.
 */
package com.greendao.cx;

import android.support.v4.DcBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dcBeanDaoConfig;

    private final DcBeanDao dcBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The copy keeps initIdentityScope below from changing the config in the master's shared
        // map.
        dcBeanDaoConfig = daoConfigMap.get(DcBeanDao.class).clone();
        dcBeanDaoConfig.initIdentityScope(type);

        dcBeanDao = new DcBeanDao(dcBeanDaoConfig, this);

        registerDao(DcBean.class, dcBeanDao);
    }

    public void clear() {
        dcBeanDaoConfig.clearIdentityScope();
    }
}
