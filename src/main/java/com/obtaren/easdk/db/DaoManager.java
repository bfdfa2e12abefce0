/*
 * Wraps DBFlow reads and writes for several local tables behind a lazily created singleton, plus a
 * new/old user flag kept in preferences. init must run first, because it registers the generated
 * database holder that DBFlow needs before any table can be queried. Every database method except
 * init catches any Exception and logs it, then returns null or does nothing, so a null result
 * means failure rather than an empty table. The insert*List methods replace a whole table by
 * deleting all rows and then saving each item. Only the trigger-event methods share a lock; the
 * other tables are accessed without one here.
 */
package com.obtaren.easdk.db;

import android.content.Context;

import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.raizlabs.android.dbflow.config.EasytouchSdkGeneratedDatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

/**
 * @Description: dao管理类
 */
public class DaoManager {

    private static final String TAG = "DaoManager";

    //新用户
    public static final int NEW_USER = 0;
    //老用户
    public static final int OLD_USER = 1;
    //用户标识
    public static final String USER_STATE = "isNewUser";


    private static DaoManager sInstance;

    private DaoManager() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static DaoManager getInstance() {
        if (sInstance == null) {
            synchronized (DaoManager.class) {
                if (sInstance == null) {
                    sInstance = new DaoManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Call once before any query or write here; the builder registers
     * EasytouchSdkGeneratedDatabaseHolder so FlowManager can find the tables and their adapters.
     */
    public void init(Context context) {
        //初始化数据库
        FlowManager.init(FlowConfig.builder(context).addDatabaseHolder(EasytouchSdkGeneratedDatabaseHolder.class).build());
    }

    /**
     * Called back synchronously on the caller's thread by queryDialogLists, and not at all when
     * the query throws.
     */
    public interface IDialogListener {
        void onResponse(List<TableDialogBean> lists);
    }

    /**
     * 查询数据库里的所有数据
     */
    public void queryDialogLists(IDialogListener listener) {
        List<TableDialogBean> rulesLists = null;
        try {
            rulesLists = SQLite.select().from(TableDialogBean.class).queryList();
        } catch (Exception e) {
            LogUtils.e(TAG, "queryDialogLists", e);
        }
        // No callback is made when the listener is null or the query threw, so the caller gets no
        // signal of the failure.
        if (listener != null && rulesLists != null) {
            listener.onResponse(rulesLists);
        }
    }

    /**
     * 查询弹框信息
     */
    public List<TableDialogBean> queryDialogItem(String id) {
        List<TableDialogBean> rulesList = null;
        try {
            rulesList = SQLite.select()
                    .from(TableDialogBean.class)
                    .where(TableDialogBean_Table.id.eq(id))
                    .queryList();
        } catch (Exception e) {
            LogUtils.e(TAG, "queryDialogLists", e);
        }
        return rulesList;
    }

    /**
     * 查询bannder信息
     */
    public List<TableBannerBean> queryBannerItem(String id) {
        // id is the primary key of TableBannerBean, so the list holds at most one row; null means
        // the query threw.
        List<TableBannerBean> rulesList = null;
        try {
            rulesList = SQLite.select()
                    .from(TableBannerBean.class)
                    .where(TableBannerBean_Table.id.eq(id))
                    .queryList();
        } catch (Exception e) {
            LogUtils.e(TAG, "queryDialogLists", e);
        }
        return rulesList;
    }

    /**
     * 查询所有的Banner信息
     */
    public List<TableBannerBean> queryBannerList() {
        // Returns every banner row, or null when the query throws.
        List<TableBannerBean> rulesList = null;
        try {
            rulesList = SQLite.select().from(TableBannerBean.class).queryList();
        } catch (Exception e) {
            LogUtils.e(TAG, "queryDialogLists", e);
        }
        return rulesList;
    }

    /**
     * 查询所有的默认Banner信息
     */
    public List<TableDefaultBannerBean> queryDefaultBannerList() {
        List<TableDefaultBannerBean> rulesList = null;
        try {
            rulesList = SQLite.select().from(TableDefaultBannerBean.class).queryList();
        } catch (Exception e) {
            LogUtils.e(TAG, "queryDialogLists", e);
        }
        return rulesList;
    }

    /**
     * 插入数据库弹框数据
     *
     * @param lists 插入的数据
     */
    public void insertDialogLists(List<TableDialogBean> lists) {
        // Replace-all: the delete empties the table before the saves, so whatever was stored
        // before is gone even if a later save fails.
        try {
            //有就清空
            Delete.table(TableDialogBean.class);
            // Each item is saved on its own, so an exception partway leaves only the items saved
            // before it; a null list throws here after the delete, leaving the table empty.
            for (TableDialogBean item : lists) {
                item.save();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "insertDialogLists", e);
        }

    }

    /**
     * 删除数据库弹框信息数据
     */
    public void deleteDialogLists() {
        try {
            Delete.table(TableDialogBean.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteDialogLists", e);
        }

    }

    /**
     * 删除弹框分析数据
     */
    public void deleteDialogAnalyLists() {
        try {
            Delete.table(TableDialogAnalyBean.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteDialogAnalyLists", e);
        }
    }

    /**
     * 删除某一个弹框信息
     */
    public void deleteDialogItem(TableDialogBean deleteItem) {
        // Removes the row by the model's key through its adapter; a null item throws inside the
        // try and is only logged.
        try {
            deleteItem.delete();
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteDialogLists", e);
        }
    }

    /**
     * 数据库操作的回调
     */
    public interface ITriggerEventListener {
        void onResponse(List<TableTriggerEventBean> lists);
    }

    /**
     * Shared by queryTriggerEventLists, insertTriggerEventLists and deleteTriggerEventLists, so
     * these three never run their table access at the same time.
     */
    private final Object mLockTrigger = new Object();

    /**
     * 查询数据库里的所有数据
     */
    public List<TableTriggerEventBean> queryTriggerEventLists() {
        List<TableTriggerEventBean> rulesLists = null;
        try {
            synchronized (mLockTrigger) {
                rulesLists = SQLite.select().from(TableTriggerEventBean.class).queryList();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryTriggerEventLists", e);
        }
        return rulesLists;
    }

    /**
     * 插入数据库触发事件数据
     *
     * @param lists 插入的数据
     */
    public void insertTriggerEventLists(List<TableTriggerEventBean> lists) {
        try {
            //有就清空
            synchronized (mLockTrigger) {
                // The delete and all saves run under one hold of the lock, so a concurrent
                // queryTriggerEventLists waits for the full new set instead of reading a
                // half-filled table, unless a save throws partway.
                Delete.table(TableTriggerEventBean.class);
                for (TableTriggerEventBean item : lists) {
                    item.save();
                }
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "insertTriggerEventLists", e);
        }
    }

    /**
     * 插入Banner 数据库数据
     *
     * @param list 插入的数据
     */
    public void insertBannerList(List<TableBannerBean> list) {
        try {
            //有就清空
            Delete.table(TableBannerBean.class);
            for (TableBannerBean item : list) {
                item.save();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "insertBannerList", e);
        }

    }

    /**
     * 插入Banner 数据库单个数据
     *
     * @param item 插入的数据
     */
    public void insertBannerItem(TableBannerBean item) {
        // save goes through the model's adapter, which uses exists from TableBannerBean_Table to
        // decide between updating the row with the same id and inserting a new one.
        try {
            item.save();
        } catch (Exception e) {
            LogUtils.e(TAG, "insertBannerList", e);
        }

    }

    /**
     * 更新Banner 数据库单个数据
     *
     * @param item 更新的数据
     */
    public void updateBannerItem(TableBannerBean item) {
        // Rewrites seven columns of the row whose id matches item; events and eventsMD5 keep their
        // stored values, and events is written by updateBannerEventItem instead. If no row has
        // that id, nothing changes and no row is inserted.
        try {
            SQLite.update(TableBannerBean.class)
                    .set(
                            TableBannerBean_Table.style.eq(item.getStyle()),
                            TableBannerBean_Table.locationId.eq(item.getLocationId()),
                            TableBannerBean_Table.startTime.eq(item.getStartTime()),
                            TableBannerBean_Table.endTime.eq(item.getEndTime()),
                            TableBannerBean_Table.clickEvent.eq(item.getClickEvent()),
                            TableBannerBean_Table.content.eq(item.getContent()),
                            TableBannerBean_Table.resource.eq(item.getResource())
                    )
                    .where(TableBannerBean_Table.id.is(item.getId()))
                    .execute();
        } catch (Exception e) {
            LogUtils.e(TAG, "updateImpDialogCount", e);
        }
    }

    /**
     * 更新Banner 单个数据库数据的事件数据
     *
     * @param item 更新的数据
     */

    public void updateBannerEventItem(TableBannerBean item) {
        try {
            // Sets only the events column; eventsMD5 keeps whatever is stored.
            SQLite.update(TableBannerBean.class)
                    .set(
                            TableBannerBean_Table.events.eq(item.getEvents())
                    )
                    .where(TableBannerBean_Table.id.is(item.getId()))
                    .execute();
        } catch (Exception e) {
            LogUtils.e(TAG, "updateImpDialogCount", e);
        }
    }

    /**
     * 插入 Default Banner 数据库数据
     *
     * @param list 插入的数据
     */
    public void insertDefaultBannerList(List<TableDefaultBannerBean> list) {
        // Same replace-all order as insertBannerList: delete everything, then save each default
        // banner.
        try {
            //有就清空
            Delete.table(TableDefaultBannerBean.class);
            for (TableDefaultBannerBean item : list) {
                item.save();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "TableDefaultBannerBean", e);
        }

    }

    /**
     * 删除数据库事件数据
     */
    public void deleteTriggerEventLists() {
        try {
            // Takes the trigger lock so this delete cannot run between the delete and the saves of
            // an insertTriggerEventLists in progress.
            synchronized (mLockTrigger) {
                Delete.table(TableTriggerEventBean.class);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteTriggerEventLists", e);
        }
    }

    /**
     * 删除数据库Banner数据
     */
    public void deleteBannerList() {
        try {
            Delete.table(TableBannerBean.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteBannerList", e);
        }

    }

    /**
     * 删除Default数据库Banner数据
     */
    public void deleteDefaultBannerList() {
        try {
            Delete.table(TableDefaultBannerBean.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteBannerList", e);
        }

    }

    /**
     * 删除指定数据库Banner数据
     */
    public void deleteBannerItem(TableBannerBean deleteItem) {
        try {
            deleteItem.delete();
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteBannerItem", e);
        }
    }

    /**
     * 删除上传事件数据
     *
     * @param deleteItem deleteItem
     */
    public void deleteUploadEventItem(TableUploadEventBean deleteItem) {
        // Deletes with an explicit WHERE on id, so only the id of deleteItem is read; a null item
        // throws inside the try and is only logged.
        try {
            SQLite.delete(TableUploadEventBean.class)
                    .where(TableUploadEventBean_Table.id.is(deleteItem.getId()))
                    .execute();
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteUploadEventItem", e);
        }
    }

    /**
     * 设置用户状态
     * state == 0:新用户
     * state == 1:老用户
     */
    public void setUserState(int state) {
        // With no context from ContextManager the write is skipped silently; the value is stored
        // as given, with no check that it is NEW_USER or OLD_USER.
        Context context = ContextManager.getContext();
        if (context == null) {
            return;
        }
        PreferencesUtils.putInt(context, USER_STATE, state);
    }

    /**
     * 获取用户状态
     */
    public int getUserState() {
        // NEW_USER is returned both when no context is available and when no value has been stored
        // yet.
        Context context = ContextManager.getContext();
        if (context == null) {
            return NEW_USER;
        }
        return PreferencesUtils.getInt(context, USER_STATE, NEW_USER);
    }

    /**
     * 获取当前弹框的展示记录
     *
     * @return 展示记录
     */
    public TableDialogAnalyBean getImpDialogCount(String id) {
        // querySingle gives the matching row, or null when none matches; a thrown query also
        // yields null, so callers cannot tell a missing record from a failure.
        TableDialogAnalyBean item = null;
        try {
            item = SQLite.select()
                    .from(TableDialogAnalyBean.class)
                    .where(TableDialogAnalyBean_Table.id.is(id))
                    .querySingle();

        } catch (Exception e) {
            LogUtils.e(TAG, "getImpDialogCount", e);
        }
        return item;
    }

    //更新弹框展示计数
    public void updateImpDialogCount(TableDialogAnalyBean item) {
        // Overwrites the count, impTime, closeCount and closeImpTime of the row with item's id; if
        // that row does not exist nothing changes, so the first record has to be created with
        // insertTableDialogAnaly.
        try {
            SQLite.update(TableDialogAnalyBean.class)
                    .set(TableDialogAnalyBean_Table.count.eq(item.getCount()),
                            TableDialogAnalyBean_Table.impTime.eq(item.getImpTime()),
                            TableDialogAnalyBean_Table.closeCount.eq(item.getCloseCount()),
                            TableDialogAnalyBean_Table.closeImpTime.eq(item.getCloseImpTime())
                    )
                    .where(TableDialogAnalyBean_Table.id.is(item.getId()))
                    .execute();
        } catch (Exception e) {
            LogUtils.e(TAG, "updateImpDialogCount", e);
        }
    }


    //保存弹框分析信息
    public void insertTableDialogAnaly(TableDialogAnalyBean item) {
        // save writes the row through the model's adapter; failures are logged and dropped.
        try {
            item.save();
        } catch (Exception e) {
            LogUtils.e(TAG, "save", e);
        }
    }
}
