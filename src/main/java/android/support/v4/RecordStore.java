/*
 * Singleton store for DcBean records, used through DaoManager: insert, bulk delete, clear and
 * load. Every operation is synchronized on the one instance. Each sets DaoManager.context to the
 * saved application context, works through DaoHolder.INSTANCE.getDaoSession(), and then calls
 * release(). The store is only reached through getInstance, which refreshes that context on each
 * call.
 */
package android.support.v4;

import android.content.Context;

import java.util.List;

public final class RecordStore {
    /**
     * The application context from the latest getInstance call; it is static, so all callers share
     * it.
     */
    static Context appContext;

    private RecordStore() {
    }


    static final class InstanceHolder {
        private static final RecordStore instance = new RecordStore();
    }

    public static RecordStore getInstance(Context context) {
        // Storing the application context, not the caller's context, keeps an activity passed in
        // here from being held by this static field.
        appContext = context.getApplicationContext();
        return InstanceHolder.instance;
    }


    public final synchronized void clear() {
        DaoManager.context = appContext;
        DaoManager.DaoHolder.INSTANCE.getDaoSession().deleteAll(DcBean.class);
        DaoManager.context = appContext;
        DaoManager.DaoHolder.INSTANCE.release();
    }

    public final synchronized void delete(DcBean[] dcBeans) {
        DaoManager.context = appContext;
        // A null array throws; an empty one deletes nothing but release() still runs.
        for (DcBean dcBean : dcBeans) {
            DaoManager.DaoHolder.INSTANCE.getDaoSession().delete(dcBean);
        }
        DaoManager.context = appContext;
        DaoManager.DaoHolder.INSTANCE.release();
    }

    public final synchronized void insert(DcBean dcBean) {
        DaoManager.context = appContext;
        DaoManager.DaoHolder.INSTANCE.getDaoSession().insert(dcBean);
        DaoManager.context = appContext;
        DaoManager.DaoHolder.INSTANCE.release();
    }

    public final synchronized DcBean[] loadRecords() {
        DaoManager.context = appContext;
        List<DcBean> dcBeen = DaoManager.DaoHolder.INSTANCE.getDaoSession().loadAll(DcBean.class);
        DaoManager.context = appContext;
        DaoManager.DaoHolder.INSTANCE.release();
        // An empty table gives a zero-length array.
        return dcBeen.toArray(new DcBean[0]);
    }
}
