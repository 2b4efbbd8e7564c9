package com.cyvovia.normetec.common.event;

import a.a.c.b.f_2;
import a.a.c.b.h_2;

import app.analytics.event.AnalyticsModule;
import app.analytics.event.EventTarget;

import java.util.HashMap;
import java.util.HashSet;

public class BPEventCacheDb_Impl extends BPEventCacheDb {
    
    public volatile EventTarget eventDao;

    public a.a.c.a.c_2 a(a.a.c.b.a_2 configuration) {
        h_2 _openCallback = new h_2(configuration, new h_2.a_2(1) {
            public void a(a.a.c.a.b_2 _db) {
                // The identity hash written here must equal the first hash passed to the
                // constructor below.
                _db.c("CREATE TABLE IF NOT EXISTS `BP_eventData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` INTEGER NOT NULL, `event_data` TEXT)");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"aec3b0e806583d6810b00f2f0e2bb1ee\")");
            }

            public void b(a.a.c.a.b_2 _db) {
                _db.c("DROP TABLE IF EXISTS `BP_eventData`");
            }

            public void c(a.a.c.a.b_2 _db) {
                // If f is null, nothing is done.
                if (f != null) {
                    int _size = f.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((f_2.b_2)f.get(_i)).a(_db);
                    }

                }
            }

            public void d(a.a.c.a.b_2 _db) {
                BPEventCacheDb_Impl.this.a_5 = _db;
                BPEventCacheDb_Impl.this.a(_db);
                if (f != null) {
                    int _size = f.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((f_2.b_2)f.get(_i)).b(_db);
                    }

                }
            }

            public void e(a.a.c.a.b_2 _db) {
                // The expected columns must match the CREATE TABLE above. Any difference makes
                // opening fail with an IllegalStateException.
                HashMap<String, a.a.c.b.l.a_2.a_3> _columnsBPEventData = new HashMap<>(3);
                _columnsBPEventData.put("id", new a.a.c.b.l.a_2.a_3("id", "INTEGER", true, 1));
                _columnsBPEventData.put("event_id", new a.a.c.b.l.a_2.a_3("event_id", "INTEGER", true, 0));
                _columnsBPEventData.put("event_data", new a.a.c.b.l.a_2.a_3("event_data", "TEXT", false, 0));
                HashSet<a.a.c.b.l.a_2.b_2> _foreignKeysBPEventData = new HashSet<>(0);
                HashSet<a.a.c.b.l.a_2.d_2> _indicesBPEventData = new HashSet<>(0);
                a.a.c.b.l.a_2 _infoBPEventData = new a.a.c.b.l.a_2("BP_eventData", _columnsBPEventData, _foreignKeysBPEventData, _indicesBPEventData);
                a.a.c.b.l.a_2 _existingBPEventData = a.a.c.b.l.a_2.a(_db, "BP_eventData");
                if (!_infoBPEventData.equals(_existingBPEventData)) {
                    throw new IllegalStateException("Migration didn't properly handle BP_eventData(com.cyvovia.normetec.common.event.BPEventData).\n Expected:\n" + _infoBPEventData + "\n Found:\n" + _existingBPEventData);
                }
            }
        }, "aec3b0e806583d6810b00f2f0e2bb1ee", "6ba0a82dfd8457b8d280ebefadb77af6");
        a.a.c.a.c_2.b_2.a_2 _sqliteConfigBuilder = a.a.c.a.c_2.b_2.a(configuration.b);
        _sqliteConfigBuilder.a(configuration.c);
        _sqliteConfigBuilder.a(_openCallback);
        a.a.c.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
        return configuration.a.a(_sqliteConfig);
    }

    public a.a.c.b.d_2 b() {
        return new a.a.c.b.d_2(this, "BP_eventData");
    }

    public EventTarget getEventDao() {
        // Double-checked lazy init. The volatile field means other threads see only a fully built
        // AnalyticsModule, and the lock creates at most one.
        if (this.eventDao != null) {
            return this.eventDao;
        } else {
            synchronized(this) {
                if (this.eventDao == null) {
                    this.eventDao = new AnalyticsModule(this);
                }

                return this.eventDao;
            }
        }
    }
}
