/*
 * Lazily opens one database and caches its DaoMaster and DaoSession; release closes logHandler and
 * clears the session, but keeps the master, so the next getDaoSession opens a new session on the
 * same database.
 */
package android.support.v4;

import android.content.Context;

import com.greendao.cx.DaoMaster;
import com.greendao.cx.DaoSession;

import java.util.logging.SocketHandler;

// 数据库管理类
public final class DaoManager {

	// 懒加载
	static final class DaoHolder {
		static final DaoManager INSTANCE = new DaoManager();
	}

	/**
	 * Must be set before the first getDaoSession call opens the database.
	 */
	static Context context;
	private SocketHandler logHandler;

	private DaoMaster daoMaster;
	private DaoSession daoSession;

	public final DaoSession getDaoSession() {

		if (daoSession == null) {

			if (daoMaster == null) {

				DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
						context, "pelritec_platform.db", null);
				daoMaster = new DaoMaster(helper.getWritableDatabase());
			}

			daoSession = daoMaster.newSession();

		}

		return daoSession;
	}

	public final void release() {

		if (logHandler != null) {
			logHandler.close();
			logHandler = null;
		}
		if (daoSession != null) {
			daoSession.clear();
			daoSession = null;
		}
	}

}
