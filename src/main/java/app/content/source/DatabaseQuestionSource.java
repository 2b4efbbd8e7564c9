/*
 * Fetches the content column of the QuestionsData row for a question id, binding the id at
 * parameter index 1 and reading only the first returned row.
 */
package app.content.source;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;

import android.database.Cursor;

public class DatabaseQuestionSource implements QuestionSource {
    public final RoomDatabase database;
    public DatabaseQuestionSource(RoomDatabase bubbleDao){this.database = bubbleDao;}

    @Override
    public String getQuestion(int questionId) {
        final RoomSQLiteQuery   sql = RoomSQLiteQuery.acquire("SELECT content FROM QuestionsData"
                + " WHERE questionId = ?", 1);

        int _argIndex = 1;
        sql.bindLong(_argIndex, questionId);
        final Cursor _cursor = database.query(sql);
        try {
            // moveToFirst is false on an empty result, so an unknown id gives null rather than an
            // exception; any extra matching rows are ignored.
            if (_cursor.moveToFirst()) {
                final String _result = _cursor.getString(0);
                return _result;
            } else {
                return null;
            }
        } finally {
            _cursor.close();
            sql.release();
        }
    }
}
