/*
 * Implements AppDatabase with Room at schema version 1, using three tables: Bubble, QuestionsData
 * and Explanation. createOpenHelper builds the open callback that creates or drops those tables;
 * on open, the callback stores the database and starts the invalidation tracker, which watches the
 * same three table names. clearAllTables empties all three in one transaction. The three dao
 * getters each lazily create one source object bound to this database, so all callers share it.
 */
package com.cyvovia.normetec.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import app.content.source.DatabaseExplanationSource;
import app.content.source.DatabaseIdiomSource;
import app.content.source.DatabaseQuestionSource;
import app.content.source.ExplanationSource;
import app.content.source.IdiomSource;
import app.content.source.QuestionSource;

public class AppDatabase_Impl extends AppDatabase {

    /**
     * These fields are volatile so that the unlocked first check in each getter never sees a
     * reference to an object that is not fully built.
     */
    public volatile IdiomSource idiomDao;
    public volatile ExplanationSource explanationDao;
    public volatile QuestionSource questionDao;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's argument 1 is the schema version, and RoomOpenHelper compares the
        // identity hash passed after the delegate with the one stored in the file.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The downloaded file already holds these three tables; they are created here only
                // when missing.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Bubble` (`id` INTEGER NOT NULL, `idioms` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `QuestionsData` (`questionId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`questionId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Explanation` (`chengyu` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`chengyu`))");
            }

            // This drops the same three tables that createAllTables makes, so the two lists must
            // be kept in step.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Bubble`");
                _db.execSQL("DROP TABLE IF EXISTS `QuestionsData`");
                _db.execSQL("DROP TABLE IF EXISTS `Explanation`");
            }

            protected void onCreate(SupportSQLiteDatabase _db) {
                // no Callback registered
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // The database must be stored before the tracker is set up, because the tracker
                // works through it.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
            }

            protected void validateMigration(SupportSQLiteDatabase _db) {
                // only version 1 exists, so there is no migration and this is never called
            }
        }, "4b925c0a84179cfce9289a0e508f143e");
        // The helper opens the file named in the Room configuration, so it opens the same file as
        // AppDatabase's builder, and the factory in that configuration supplies the SQLite
        // implementation.
        SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    }

    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the created tables; otherwise observers of a missing name would
        // never be notified of changes.
        return new InvalidationTracker(this, "Bubble", "QuestionsData", "Explanation");
    }

    public void clearAllTables() {
        // This is rejected on the main thread because the three deletes do disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If any delete throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the transaction back, so either all three tables are emptied or none is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Bubble`");
            _db.execSQL("DELETE FROM `QuestionsData`");
            _db.execSQL("DELETE FROM `Explanation`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    public IdiomSource idiomDao() {
        // Double-checked locking: the synchronized block runs only until the first source exists,
        // and the second check stops two threads from each building one.
        if (this.idiomDao == null) {
            synchronized (this) {
                if (this.idiomDao == null) {
                    this.idiomDao = new DatabaseIdiomSource(this);
                }
            }
        }
        return this.idiomDao;
    }

    public ExplanationSource explanationDao() {
        if (this.explanationDao == null) {
            synchronized (this) {
                if (this.explanationDao == null) {
                    this.explanationDao = new DatabaseExplanationSource(this);
                }
            }
        }
        return this.explanationDao;
    }

    public QuestionSource questionDao() {
        if (this.questionDao == null) {
            synchronized (this) {
                if (this.questionDao == null) {
                    this.questionDao = new DatabaseQuestionSource(this);
                }
            }
        }
        return this.questionDao;
    }
}
