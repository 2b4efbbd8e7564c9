/*
 * Reads the idioms column of the Bubble row whose id matches, through a pooled Room query with the
 * id bound as a long.
 */
package app.content.source;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;

import android.database.Cursor;

public class DatabaseIdiomSource implements  IdiomSource{
    public final RoomDatabase database;
    public DatabaseIdiomSource(RoomDatabase bubbleDao){
        this.database =bubbleDao;
    }

    @Override
    public String getIdiom(int id) {
        final RoomSQLiteQuery  sql =RoomSQLiteQuery.acquire("SELECT idioms FROM Bubble WHERE id = ?",
                1);
    int _argIndex = 1;
    sql.bindLong(_argIndex, id);
    final Cursor _cursor = database.query(sql);
    try {
        if (_cursor.moveToFirst()) {
            final String _result = _cursor.getString(0);
            return _result;
        }
        return null;
    } finally {
        // The finally block closes the cursor and releases the query even if reading throws;
        // release returns the query to Room's pool, so it must not be used afterwards.
        _cursor.close();
        sql.release();
    }
    }


}
