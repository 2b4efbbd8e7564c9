/*
 * Looks up an explanation by running a one-parameter query for the content column of Explanation
 * on the given Room database, returning the first row's string or null when no row matches.
 */
package app.content.source;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;

import android.database.Cursor;

public class  DatabaseExplanationSource implements  ExplanationSource {
    public final RoomDatabase database;
    public DatabaseExplanationSource(RoomDatabase explanationDao){
        this.database = explanationDao;
    }

    @Override
    public String getExplanation(String chengyu) {
        final RoomSQLiteQuery  sql = RoomSQLiteQuery.acquire("SELECT content FROM Explanation WHERE chengyu = ?",
                1);
        int _argIndex = 1;
        // A null chengyu binds SQL NULL, and equality with NULL is never true in SQL, so the query
        // finds no row and the method returns null.
        if (chengyu == null) {
            sql.bindNull(_argIndex);
        } else {
            sql.bindString(_argIndex, chengyu);
        }
        final Cursor _cursor = database.query(sql);
        try {
            if (_cursor.moveToFirst()) {
                final String _result = _cursor.getString(0);
                return _result;
            }
            return null;
        } finally {
            _cursor.close();
            sql.release();
        }
    }


}
