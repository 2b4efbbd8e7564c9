package app.analytics.event;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

/**
 * The constructor gives the bus to three anonymous subclasses and keeps no reference to any of
 * them.
 */
public class AnalyticsModule implements EventTarget {

    /**
     * The bus is only passed on; nothing here stores it.
     */
    public AnalyticsModule(final RoomDatabase bus) {
        // The instances are created only for what their constructors do with the bus
        // (they are never acquired, so they hold no query and bind nothing)
        new EntityInsertionAdapter<Object>(bus) {
            protected String createQuery() { return null; }
            protected void bind(SupportSQLiteStatement statement, Object entity) {}
        };
        new EntityDeletionOrUpdateAdapter<Object>(bus) {
            protected String createQuery() { return null; }
            protected void bind(SupportSQLiteStatement statement, Object entity) {}
        };
        new SharedSQLiteStatement(bus) {
            protected String createQuery() { return null; }
        };
    }
}
