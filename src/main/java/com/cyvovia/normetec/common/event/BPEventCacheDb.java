/*
 * Room database for cached analytics events, kept as a single instance built on the application
 * context; callers reach the event table through getEventDao.
 */
package com.cyvovia.normetec.common.event;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import app.analytics.event.EventTarget;

import com.tormerio.app.framework.HSApplication;

public abstract class BPEventCacheDb extends RoomDatabase {

    public static final Object lock = new Object();
    public static BPEventCacheDb instance;

    // 数据表的 dao
    public abstract EventTarget getEventDao();

    // 初始化：打开数据库，第一次打开时建表
    public void init() {
        getOpenHelper().getWritableDatabase();
    }

    // 获得静态实例，后续操作都在这个实例上进行
    public static BPEventCacheDb getInstance() {
        // The lock ensures that concurrent first calls build only one database.
        synchronized (lock) {
            if (instance == null) {
                RoomDatabase.Builder<BPEventCacheDb> builder = Room.databaseBuilder(HSApplication.getAppContext(), BPEventCacheDb.class, "bp_event_cache.db");
                // Main-thread queries are permitted, so DAO calls may run on the UI thread.
                builder.allowMainThreadQueries();
                instance = builder.build();
            }
            return instance;
        }
    }
}
