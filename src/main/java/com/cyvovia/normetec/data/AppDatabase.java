package com.cyvovia.normetec.data;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import app.content.AppExecutors;
import app.content.source.ExplanationSource;
import app.content.source.IdiomSource;
import app.content.source.QuestionSource;

/**
 * The downloaded idiom database chengyu.db (the file FileUtil.getDatabasePath() points to).
 */
public abstract class AppDatabase extends RoomDatabase {

    public static AppDatabase instance;

    // dao of each table
    public abstract IdiomSource idiomDao();

    public abstract ExplanationSource explanationDao();

    public abstract QuestionSource questionDao();

    // the shared instance; the file is opened on the first query
    public static AppDatabase getInstance(Context context, AppExecutors executors) {
        // Double-checked creation. Only the first caller's context is used; later calls get the
        // same instance.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // No migration or fallback is set, so the schema must stay at version 1.
                    instance = Room.databaseBuilder(context, AppDatabase.class, "chengyu.db").build();
                }
            }
        }
        return instance;
    }
}
