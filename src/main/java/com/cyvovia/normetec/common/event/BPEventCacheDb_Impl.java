/*
 * Room implementation of the event cache database. It supplies the open helper that creates, opens
 * and checks the single BP_eventData table, an invalidation tracker over that table, and a lazily
 * created DAO. RoomOpenHelper drives the Delegate at schema version 1. createAllTables stores an
 * identity hash in room_master_table, which Room compares on open with the hash passed to
 * RoomOpenHelper. getEventDao returns an AnalyticsModule bound to this database, created at most
 * once.
 */
package com.cyvovia.normetec.common.event;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import app.analytics.event.AnalyticsModule;
import app.analytics.event.EventTarget;

import java.util.HashMap;
import java.util.HashSet;

public class BPEventCacheDb_Impl extends BPEventCacheDb {
    
    /**
     * volatile so that the unlocked null check in getEventDao sees a fully built instance.
     */
    public volatile EventTarget eventDao;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id autoincrements, event_id is required and event_data may be null; this matches
                // the shape that validateMigration expects.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BP_eventData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` INTEGER NOT NULL, `event_data` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"aec3b0e806583d6810b00f2f0e2bb1ee\")");
            }

            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `BP_eventData`");
            }

            // Runs when the tables are first created, passing the new database to every registered
            // RoomDatabase callback.
            protected void onCreate(SupportSQLiteDatabase _db) {
                // If mCallbacks is null, nothing is done.
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)mCallbacks.get(_i)).onCreate(_db);
                    }

                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored and change tracking is set up before the registered
                // callbacks get the database.
                BPEventCacheDb_Impl.this.mDatabase = _db;
                BPEventCacheDb_Impl.this.internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)mCallbacks.get(_i)).onOpen(_db);
                    }

                }
            }

            // Builds the expected BP_eventData shape and compares it with the table read from
            // disk. Each column carries its type, not-null flag and primary-key position, and the
            // table has no foreign keys or indices; any difference throws.
            protected void validateMigration(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsBPEventData = new HashMap<>(3);
                _columnsBPEventData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsBPEventData.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 0));
                _columnsBPEventData.put("event_data", new TableInfo.Column("event_data", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysBPEventData = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesBPEventData = new HashSet<>(0);
                TableInfo _infoBPEventData = new TableInfo("BP_eventData", _columnsBPEventData, _foreignKeysBPEventData, _indicesBPEventData);
                TableInfo _existingBPEventData = TableInfo.read(_db, "BP_eventData");
                if (!_infoBPEventData.equals(_existingBPEventData)) {
                    throw new IllegalStateException("Migration didn't properly handle BP_eventData(com.cyvovia.normetec.common.event.BPEventData).\n Expected:\n" + _infoBPEventData + "\n Found:\n" + _existingBPEventData);
                }
            }
        }, "aec3b0e806583d6810b00f2f0e2bb1ee", "6ba0a82dfd8457b8d280ebefadb77af6");
        SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    protected InvalidationTracker createInvalidationTracker() {
        // BP_eventData is the only table observed for changes.
        return new InvalidationTracker(this, "BP_eventData");
    }

    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Rows are deleted inside a transaction that the finally block always ends. It then
            // checkpoints the WAL and vacuums only when no outer transaction is open, since SQLite
            // cannot VACUUM inside one.
            _db.execSQL("DELETE FROM `BP_eventData`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    public EventTarget getEventDao() {
        // Double-checked locking: once the DAO exists, the fast path skips the lock, and the
        // second check inside the lock keeps two threads from creating two instances.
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
