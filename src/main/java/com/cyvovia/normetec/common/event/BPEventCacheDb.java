package com.cyvovia.normetec.common.event;

import a.a.c.b.e_2;
import a.a.c.b.f_2;

import app.analytics.event.EventTarget;

import com.tormerio.app.framework.HSApplication;

/**
 * A single shared database stored in the file bp_event_cache.db.
 */
public abstract class BPEventCacheDb extends f_2 {

    public static final Object lock = new Object();
    public static BPEventCacheDb instance;

    // 数据表的 dao
    public abstract EventTarget getEventDao();

    // 获得静态实例，后续操作都在这个实例上进行
    public static BPEventCacheDb getInstance() {
        // The lock makes sure only one instance is ever built, even with concurrent first calls.
        synchronized (lock) {
            if (instance == null) {
                f_2.a_2 builder = e_2.a(HSApplication.f(), BPEventCacheDb.class, "bp_event_cache.db");
                builder.a();
                instance = (BPEventCacheDb) builder.b();
            }
            return instance;
        }
    }
}
