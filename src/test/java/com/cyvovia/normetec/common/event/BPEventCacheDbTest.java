package com.cyvovia.normetec.common.event;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.analytics.event.EventLogger;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BPEventCacheDbTest {

    @Test
    public void theEventLoggerOpensTheEventCacheDatabase() {
        BPEventCacheDb.instance = null; // a fresh process (another test in this JVM may have built it)
        new EventLogger();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("bp_event_cache.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "BP_eventData")); // the table is there, empty
        } finally {
            db.close();
        }
    }
}
