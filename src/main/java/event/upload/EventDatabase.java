package event.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.vallara.ads.adserver.model.EventDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Built with a null context and name, so the store is an in-memory database, not tied to any
 * file: what it keeps lasts as long as the process.
 */
public class EventDatabase extends SQLiteOpenHelper {

    protected EventDatabase() {
        super((Context) null, (String) null, (SQLiteDatabase.CursorFactory) null, 1);
    }

    /**
     * Records when an event was taken by the server.
     */
    public void insertEvent(EventDao dao) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("sent_events", null, values);
    }

    public void saveEvent(String url, String body) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("body", body);
        getWritableDatabase().insert("saved_events", null, values);
    }

    /**
     * Takes the saved events out of the store and returns their bodies, oldest first.
     */
    public List<String> clearEvents() {
        SQLiteDatabase db = getWritableDatabase();
        List<String> bodies = new ArrayList<>();
        Cursor cursor = db.query("saved_events", new String[]{"body"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                bodies.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        db.delete("saved_events", null, null);
        return bodies;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE saved_events (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, body TEXT)");
        db.execSQL("CREATE TABLE sent_events (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
