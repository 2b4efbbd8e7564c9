package event.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.vallara.ads.adserver.model.EventDao;

/**
 * Built with a null context and name, so the helper is not tied to any file through this
 * constructor.
 */
public class EventDatabase extends SQLiteOpenHelper {

    protected EventDatabase() {
        super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
    }

    public void insertEvent(EventDao dao) {
        throw null;
    }

    public void saveEvent(String url, String body) {
        throw null;
    }

    public void clearEvents() {
        throw null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        throw null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw null;
    }
}
