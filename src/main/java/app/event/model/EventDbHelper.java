/*
 * Keeps Autopilot events in the SQLite database "AutoPilot.db" at schema version 5. Plain events
 * and object events go to two tables with the same columns, and user property snapshots go to a
 * history table keyed by version. insert trims the target table, writes the event row tagged with
 * the provider's getScreenWidth() value as its version, records the snapshot, and then backfills
 * untagged rows once per instance. Readers fetch events oldest first, skipping ids already handed
 * out, and queryEvents rebuilds each Event, resolving its version through a soft-reference cache
 * and then the history table. initialize prunes snapshots older than the lowest version still
 * referenced by an event row.
 */
package app.event.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.google.gson.JsonElement;

import app.autopilot.config.JsonUtils;
import app.autopilot.userdata.AutopilotDataProvider;
import app.autopilot.userdata.UserProperties2;
import app.topic.resource.DebugHelper;
import app.etl.params.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class EventDbHelper extends SQLiteOpenHelper
{

	/**
	 * Parsed snapshots by version. Soft references let the garbage collector drop them under
	 * memory pressure, after which getUserPropertyByVersion reloads them from the history table.
	 */
	public SparseArray<SoftReference<AutopilotDataProvider>> userPropertyCache;
	/**
	 * Set by the first fixNoUserPropertyEvents call that returns normally, even when its UPDATE
	 * failed inside the inner catch. Later calls on this instance skip the backfill.
	 */
	public boolean userPropertyVersionFixed = false;

	public EventDbHelper(Context context)
	{
		// The name and version 5 decide whether onCreate or onUpgrade runs when the database is
		// opened.
		super(context, "AutoPilot.db", null, 5);
		context.getApplicationContext();
		userPropertyCache = new SparseArray<SoftReference<AutopilotDataProvider>>();
	}

	public void clearEvents()
	{
		try
		{
			// Empties both event tables but keeps the snapshot history; any failure is ignored.
			this.getWritableDatabase().execSQL("DELETE FROM TABLE_EVENTS");
			this.getWritableDatabase().execSQL("DELETE FROM TABLE_OBJECTS_EVENTS");
		} catch (Exception e)
		{
		}
	}

	public void insert(Event event)
	{
		boolean needToFix = false;
		// needToFix comes from the event's own JSON. If Gson cannot read the value as a boolean,
		// the exception is printed and the flag stays false.
		if(event.json.has("needToFix")){
			try
			{
				needToFix = event.json.get("needToFix").getAsBoolean();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		SQLiteDatabase db = null;
		SQLiteStatement stmt;
		try
		{
			db = this.getWritableDatabase();

			// The trim, the event row and the snapshot row commit together. trimEvents obtains the
			// same cached database through getWritableDatabase, so its DELETE runs inside this
			// transaction.
			db.beginTransaction();

			// Trimming before the insert caps the table at 3001 rows: a table at 3000 or more is
			// cut back to 3000, then one row is added.
			trimEvents(event.objectEvent);

			String tableName = event.objectEvent ? "TABLE_OBJECTS_EVENTS" : "TABLE_EVENTS";
			stmt = db.compileStatement("INSERT INTO " + tableName + "(" +
					"EVENT_JSON" + ",NEED_TO_FIX" + "," +
					"USER_PROPERTY_VERSION" + "," +
					"TIMESTAMP" + ") " +
					"VALUES(?,?,?,?)");
			try
			{
				stmt.bindString(1, event.json.toString());
				// NEED_TO_FIX decides whether getNormalEvents or getEventsToFix returns this row.
				stmt.bindLong(2, needToFix ? 1 : 0);
				if(event.userProperty != null)
				{
					// The provider's getScreenWidth() value is the version key linking this row to
					// TABLE_USER_PROPERTY_HISTORY. Without a provider the column stays NULL until
					// fixNoUserPropertyEvents fills it.
					stmt.bindLong(3, event.userProperty.getScreenWidth());
				}
				else
				{
					stmt.bindNull(3);
				}
				// The stored TIMESTAMP is the insert time, not event.timestamp, and it is what
				// orders reads and trimming.
				stmt.bindLong(4, System.currentTimeMillis());

				stmt.executeInsert();
				stmt.clearBindings();
			} catch (Exception err)
			{
				// A failed event insert is only logged. The transaction is still marked
				// successful, so the trim and the snapshot row still commit.
				DebugHelper.traceLine("insertEvent err:" + err.getMessage() + " json:" + JsonUtils.toDebugString(event.json));
			} finally
			{
				if(stmt != null)
				{
					stmt.close();
				}
			}
			if(event.userProperty != null)
			{
				// INSERT OR IGNORE keeps the first DATA stored for a version; a later snapshot
				// with the same version does not replace it.
				stmt = db.compileStatement("INSERT OR IGNORE INTO " +
						"TABLE_USER_PROPERTY_HISTORY" + "(" +
						"VERSION" + "," +
						"DATA" +
						") VALUES(?,?)");
				try
				{
					stmt.bindLong(1, event.userProperty.getScreenWidth());
					stmt.bindString(2, event.userProperty.toString());

					stmt.executeInsert();
					stmt.clearBindings();
				} catch (Exception err)
				{
					DebugHelper.traceLine("insertUserProperty err:" + err.getMessage() + " data:" + event.userProperty.toString());
				} finally
				{
					if(stmt != null)
					{
						stmt.close();
					}
				}
			}
			db.setTransactionSuccessful();
		} finally
		{
			if(db != null)
			{
				try
				{
					db.endTransaction();
				} catch (IllegalStateException e)
				{
					// suppress the IllegalStateException
				}
			}
		}
		if(event.userProperty != null)
		{
			// Runs after this transaction has ended, in a transaction of its own.
			fixNoUserPropertyEvents(event.userProperty);
		}

	}

	public final void fixNoUserPropertyEvents(AutopilotDataProvider userProperty)
	{
		if(userPropertyVersionFixed)
		{
			return;
		}
		SQLiteStatement stmt = null;
		SQLiteDatabase db = null;
		try
		{
			db = this.getWritableDatabase();

			db.beginTransaction();

			// Only TABLE_EVENTS is backfilled; untagged rows in TABLE_OBJECTS_EVENTS keep a NULL
			// version.
			stmt = db.compileStatement("UPDATE TABLE_EVENTS SET USER_PROPERTY_VERSION = ?  WHERE USER_PROPERTY_VERSION IS NULL");
			try
			{
				stmt.bindLong(1, userProperty.getScreenWidth());

				stmt.execute();
				stmt.clearBindings();
			} catch (Exception err)
			{
				Logger.error("EventDBHelper", "updateNoUserPropertyEvent err:" + err.getMessage() + " userProperty:" + userProperty.toString());
			}

			db.setTransactionSuccessful();
		} finally
		{
			if(stmt != null)
			{
				stmt.close();
			}

			if(db != null)
			{
				try
				{
					db.endTransaction();
				} catch (IllegalStateException e)
				{
					// suppress the IllegalStateException
				}
			}
		}
		userPropertyVersionFixed = true;
	}

	public void delete(List<Event> events, boolean isObjectEvent)
	{
		String tableName = isObjectEvent ? "TABLE_OBJECTS_EVENTS" : "TABLE_EVENTS";
		// The empty check must run first, because with no ids the call deleteCharAt(-1) would
		// throw.
		if(events == null || events.size() == 0)
		{
			return;
		}
		StringBuilder _sb = new StringBuilder();
		for(final Event event : events)
		{
			// Ids are joined into the SQL text: ids 4, 7 and 9 become "4,7,9,", and the next line
			// removes the trailing comma.
			_sb.append(event.eventId).append(",");
		}
		_sb.deleteCharAt(_sb.length() - 1);
		SQLiteDatabase db = null;
		try
		{
			db = this.getWritableDatabase();

			db.beginTransaction();
			db.execSQL("DELETE FROM " + tableName + " WHERE EVENT_ID IN(" + _sb + ")");
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			// A failure is logged and swallowed. setTransactionSuccessful is skipped, so
			// endTransaction rolls the delete back.
			DebugHelper.traceLine("EventDBHelper.ignore:" + e);
		} finally
		{
			if(db != null)
			{
				try
				{
					db.endTransaction();
				} catch (IllegalStateException e)
				{
					// suppress the IllegalStateException
				}

			}
		}
	}

	/**
	 * Builds DELETE FROM T WHERE (SELECT COUNT(EVENT_ID) FROM T)>= 3000 AND EVENT_ID IN (ids
	 * ordered newest first by TIMESTAMP, skipping the first 3000). With 3005 rows the five oldest
	 * are deleted; with exactly 3000 the offset skips every row, so nothing is deleted. Failures
	 * are ignored.
	 */
	public final void trimEvents(boolean isObjectEvent)
	{
		String tableName = isObjectEvent ? "TABLE_OBJECTS_EVENTS" : "TABLE_EVENTS";
		StringBuilder query = new StringBuilder();
		query.append("DELETE FROM ");
		query.append(tableName);
		query.append(" WHERE (SELECT COUNT(");
		query.append("EVENT_ID");
		query.append(") FROM ");
		query.append(tableName);
		query.append(")>= ");
		query.append(3000);
		query.append(" AND ");
		query.append("EVENT_ID");
		query.append(" IN (SELECT ").append("EVENT_ID").append(" FROM ").append(tableName);
		query.append(" ORDER BY TIMESTAMP desc LIMIT (SELECT COUNT (").append("EVENT_ID").append(") FROM ").append(tableName);
		query.append(") OFFSET ").append(3000).append(" )");
		try
		{
			this.getWritableDatabase().execSQL(query.toString());
		} catch (Exception e)
		{
		}
	}

	public int getCount(boolean isObjectEvent)
	{
		int count = 0;
		Cursor cursor = null;
		String tableName = isObjectEvent ? "TABLE_OBJECTS_EVENTS" : "TABLE_EVENTS";

		StringBuilder query = new StringBuilder();
		query.append("SELECT COUNT(");
		query.append("EVENT_ID");
		query.append(") FROM ");
		query.append(tableName);
		try
		{
			cursor = this.getReadableDatabase().rawQuery(query.toString(), null);
			// COUNT yields a single row; on any failure the method returns 0.
			while(cursor.moveToNext())
			{
				count = cursor.getInt(0);
			}
		} catch (Exception ex)
		{
			Logger.debug("EventDBHelper", "getEventCount err:" + ex.getMessage());
		} finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * <p>
	 * 返回不需要修复的event数据
	 * </p>
	 *
	 * @return List<Event>
	 */
	//	 SELECT EVENT_ID,EVENT_JSON,USER_PROPERTY_VERSION,TIMESTAMP FROM TABLE_EVENTS
	// WHERE
	// NEED_TO_FIX=0 ORDER BY TIMESTAMP
	public List<Event> getNormalEvents(List<Event> removeEx, boolean isObjectEvent)
	{

		String tableName = isObjectEvent ? "TABLE_OBJECTS_EVENTS" : "TABLE_EVENTS";
		StringBuilder query = new StringBuilder();
		// removeEx must not be null, and its ids are excluded so events already fetched are not
		// returned again. With ids 2 and 5 the query ends "NEED_TO_FIX=0  AND EVENT_ID NOT IN(2,5)
		// ORDER BY TIMESTAMP", giving the oldest events first.
		query.append("SELECT EVENT_ID,EVENT_JSON,USER_PROPERTY_VERSION,TIMESTAMP FROM " + tableName);
		query.append(" WHERE ");
		query.append("NEED_TO_FIX=0 ");

		// exclude items that already retrieved
		if(removeEx.size() > 0)
		{
			query.append(" AND ");
			query.append("EVENT_ID");
			query.append(" NOT IN(");
			for(Event event : removeEx)
			{
				query.append(event.eventId);
				query.append(",");
			}
			// Drops the comma after the last id.
			query.deleteCharAt(query.length() - 1);
			query.append(") ");
		}
		query.append(" ORDER BY TIMESTAMP");
		return queryEvents(query.toString());
	}

	/**
	 * 返回需要修复的event数据
	 *
	 * @return List<Event>
	 */
	// SELECT EVENT_ID,EVENT_JSON,USER_PROPERTY_VERSION,TIMESTAMP FROM
	// TABLE_EVENTS
	// WHERE
	// NEED_TO_FIX=1 ORDER BY TIMESTAMP
	public List<Event> getEventsToFix(List<Event> removeEx, boolean isObjectEvent)
	{
		// Same query building as getNormalEvents, but for rows inserted with needToFix true that
		// have not yet gone through update.
		String tableName = isObjectEvent ? "TABLE_OBJECTS_EVENTS" : "TABLE_EVENTS";
		StringBuilder query = new StringBuilder();
		query.append("SELECT EVENT_ID,EVENT_JSON,USER_PROPERTY_VERSION,TIMESTAMP FROM " + tableName);
		query.append(" WHERE ");
		query.append("NEED_TO_FIX=1");

		if(removeEx.size() > 0)
		{
			query.append(" AND ");
			query.append("EVENT_ID");
			query.append(" NOT IN(");
			for(Event event : removeEx)
			{
				query.append(event.eventId);
				query.append(",");
			}
			query.deleteCharAt(query.length() - 1);
			query.append(") ");
		}
		query.append(" ORDER BY TIMESTAMP");
		return queryEvents(query.toString());
	}

	/**
	 * 更新修复过的数据
	 */
	public void update(List<Event> events, boolean isObjectEvent)
	{
		String tableName = isObjectEvent ? "TABLE_OBJECTS_EVENTS" : "TABLE_EVENTS";

		SQLiteDatabase db = null;
		SQLiteStatement stmt = null;

		// Writes back each event's JSON and clears NEED_TO_FIX, so the row moves from
		// getEventsToFix results to getNormalEvents results.
		String updateQuery = "UPDATE " + tableName + " SET EVENT_JSON = ?, NEED_TO_FIX = 0 WHERE EVENT_ID = ?";

		try
		{
			db = this.getWritableDatabase();
			db.beginTransaction();

			// events must not be null; an empty list commits an empty transaction.
			if(events.size() > 0)
			{
				// One compiled statement is reused for every event, and clearBindings resets it
				// between rows.
				stmt = db.compileStatement(updateQuery);

				for(final Event item : events)
				{
					final JsonElement json = item.json;
					try
					{
						stmt.bindString(1, json.toString());
						stmt.bindLong(2, item.eventId);
						stmt.execute();
						stmt.clearBindings();
					} catch (Exception err)
					{
						// A failing event is logged and skipped; the remaining events still
						// commit.
						DebugHelper.traceLine("insertEvent err:" + err.getMessage() + " json:" + JsonUtils.toDebugString(json));
					}
				}
			}

			db.setTransactionSuccessful();
		} finally
		{
			if(stmt != null)
			{
				stmt.close();
			}

			if(db != null)
			{
				try
				{
					db.endTransaction();
				} catch (IllegalStateException e)
				{
					// suppress the IllegalStateException
				}

			}
		}
	}

	@NonNull
	public final List<Event> queryEvents(String query)
	{
		List<Event> returnList = new ArrayList<Event>();
		Cursor cursor = null;
		try
		{
			// The query must select EVENT_ID, EVENT_JSON, USER_PROPERTY_VERSION and TIMESTAMP,
			// because each column is looked up by name.
			cursor = this.getWritableDatabase().rawQuery(query, null);
			while(cursor.moveToNext())
			{
				// Rows that share a version get the same cached snapshot object while it stays
				// reachable.
				int userPropertyVersion = cursor.getInt(cursor.getColumnIndex("USER_PROPERTY_VERSION"));
				returnList.add(new Event(
						cursor.getLong(cursor.getColumnIndex("EVENT_ID")),
						cursor.getString(cursor.getColumnIndex("EVENT_JSON")),
						getUserPropertyByVersion(userPropertyVersion),
						cursor.getLong(cursor.getColumnIndex("TIMESTAMP"))));
			}
		} catch (Exception ex)
		{
			// On failure the events read so far are returned; the result is never null.
			DebugHelper.traceLine("EventDBHelper.err:" + ex.getMessage());
		} finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return returnList;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The three tables created here must match what onUpgrade produces for older databases.
		// TABLE_OBJECTS_EVENTS has exactly the columns of TABLE_EVENTS.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +
				"TABLE_EVENTS (" +
				"EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"EVENT_JSON TEXT, " +
				"TIMESTAMP LONG, " +
				"NEED_TO_FIX INTEGER DEFAULT 0, " +
				"USER_PROPERTY_VERSION INTEGER" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS " +
				"TABLE_USER_PROPERTY_HISTORY (" +
				"VERSION INTEGER PRIMARY KEY, " +
				"DATA TEXT" +
				")");

		createIndex(db, "TABLE_EVENTS", "EVENT_ID");
		createIndex(db, "TABLE_EVENTS", "USER_PROPERTY_VERSION");

		db.execSQL("CREATE TABLE IF NOT EXISTS " +
				"TABLE_OBJECTS_EVENTS (" +
				"EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"EVENT_JSON TEXT, " +
				"TIMESTAMP LONG, " +
				"NEED_TO_FIX INTEGER DEFAULT 0, " +
				"USER_PROPERTY_VERSION INTEGER" +
				")");

		createIndex(db, "TABLE_OBJECTS_EVENTS", "EVENT_ID");
		createIndex(db, "TABLE_OBJECTS_EVENTS", "USER_PROPERTY_VERSION");
	}

	public final void createIndex(SQLiteDatabase db, String table, String column)
	{
		// Index names follow table_column_index, for example
		// TABLE_EVENTS_USER_PROPERTY_VERSION_index. IF NOT EXISTS lets onCreate and onUpgrade both
		// request the same index.
		db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "_" + column + "_index ON " + table + "(" + column + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String sql;

		Logger.debug("EventDBHelper", "try to upgrade db from oldVersion:" + oldVersion + " to newVersion:" + newVersion);

		// Steps depend only on the old version. Version 4 adds the object table. Version 1 adds
		// NEED_TO_FIX and then runs every version 3 step. Version 3 adds USER_PROPERTY_VERSION,
		// its index, the history table and the object table. Any other old version runs nothing.
		switch (oldVersion)
		{
		case 4:
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"TABLE_OBJECTS_EVENTS (" +
					"EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"EVENT_JSON TEXT, " +
					"TIMESTAMP LONG, " +
					"NEED_TO_FIX INTEGER DEFAULT 0, " +
					"USER_PROPERTY_VERSION INTEGER" +
					")");

			createIndex(db, "TABLE_OBJECTS_EVENTS", "EVENT_ID");
			createIndex(db, "TABLE_OBJECTS_EVENTS", "USER_PROPERTY_VERSION");
			break;
		case 1:
			sql = "ALTER TABLE TABLE_EVENTS ADD COLUMN NEED_TO_FIX INTEGER DEFAULT 0;";
			Logger.debug("EventDBHelper", "sql:" + sql);
			db.execSQL(sql);
			// version 1 continues with the version 3 steps
		case 3:
			sql = "ALTER TABLE TABLE_EVENTS ADD COLUMN USER_PROPERTY_VERSION INTEGER;";
			Logger.debug("onUpgrade sql3:" + sql);
			db.execSQL(sql);
			createIndex(db, "TABLE_EVENTS", "USER_PROPERTY_VERSION");

			sql = "CREATE TABLE IF NOT EXISTS " +
					"TABLE_USER_PROPERTY_HISTORY (" +
					"VERSION INTEGER PRIMARY KEY, " +
					"DATA TEXT" +
					")";
			db.execSQL(sql);
			Logger.debug("EventDBHelper", "upgrade to 4 succeed.");

			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"TABLE_OBJECTS_EVENTS (" +
					"EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"EVENT_JSON TEXT, " +
					"TIMESTAMP LONG, " +
					"NEED_TO_FIX INTEGER DEFAULT 0, " +
					"USER_PROPERTY_VERSION INTEGER" +
					")");

			createIndex(db, "TABLE_OBJECTS_EVENTS", "EVENT_ID");
			createIndex(db, "TABLE_OBJECTS_EVENTS", "USER_PROPERTY_VERSION");
			break;

		default:
			break;
		}

	}

	public boolean initialize()
	{
		// Returns false when the history delete fails.
		return deleteUserPropertyHistoryBefore(getMinUserPropertyVersion());
	}

	public final int getMinUserPropertyVersion()
	{
		int tableVersion = getMinUserPropertyVersionFromTable(false);
		int objectVersion = getMinUserPropertyVersionFromTable(true);
		// Takes the smaller of the two table minimums. An empty table gives 0, so with
		// TABLE_EVENTS at 12 and no object events the cutoff is 0 and no non-negative version is
		// deleted.
		return tableVersion > objectVersion ? objectVersion : tableVersion;
	}

	/**
	 * 从event表中获取最早的user property版本
	 *
	 * @return 最早的user property版本
	 */
	public final int getMinUserPropertyVersionFromTable(boolean isObjectEvent)
	{
		int version = 0;
		Cursor cursor = null;
		String tableName = isObjectEvent ? "TABLE_OBJECTS_EVENTS" : "TABLE_EVENTS";
		// ASC with LIMIT 1 returns the lowest stored version. An empty table or a query failure
		// leaves the result at 0.
		String sql = "SELECT USER_PROPERTY_VERSION FROM " + tableName + " ORDER BY USER_PROPERTY_VERSION ASC LIMIT 1";
		try
		{
			cursor = getWritableDatabase().rawQuery(sql, null);
			if(cursor.moveToNext())
			{
				version = cursor.getInt(cursor.getColumnIndex("USER_PROPERTY_VERSION"));
			}
		} catch (Exception e)
		{
			Logger.error("EventDBHelper", "getMinUserPropertyVersionFromEventTable err:" + e.getMessage());
		} finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return version;
	}

	public final boolean deleteUserPropertyHistoryBefore(int version)
	{
		// The comparison is strictly less than, so the snapshot for the cutoff version itself is
		// kept.
		String sql = "DELETE FROM TABLE_USER_PROPERTY_HISTORY WHERE VERSION<" + version;
		try
		{
			getWritableDatabase().execSQL(sql);
		} catch (Exception e)
		{
			return false;
		}
		return true;
	}

	@Nullable
	public final AutopilotDataProvider getUserPropertyByVersion(int userPropertyVersion)
	{
		// 1. get from cache
		AutopilotDataProvider userProperty = null;
		// A cache hit needs both an entry and a referent that the garbage collector has not
		// cleared.
		SoftReference<AutopilotDataProvider> snapshotSoftRef = userPropertyCache.get(userPropertyVersion);
		if(snapshotSoftRef != null)
		{
			userProperty = snapshotSoftRef.get();
		}
		if(userProperty != null)
		{
			return userProperty;
		}

		// 2. get from DB
		Cursor cursor = null;
		String sql = "SELECT DATA FROM TABLE_USER_PROPERTY_HISTORY WHERE VERSION=" + userPropertyVersion;
		try
		{
			cursor = getWritableDatabase().rawQuery(sql, null);
			if(cursor.moveToNext())
			{
				String str = cursor.getString(cursor.getColumnIndex("DATA"));
				// A version missing from the history table leaves the result null, and the Event
				// is built without a snapshot.
				userProperty = UserProperties2.fromJson(str);
			}
		} catch (Exception e)
		{
			Logger.error("EventDBHelper", "getUserPropertyFromDb.err:" + e.getMessage());
		} finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		if(userProperty != null)
		{
			// Only snapshots that were found are cached, so a missing version is queried again on
			// every lookup.
			userPropertyCache.put(userPropertyVersion, new SoftReference<>(userProperty));
		}
		return userProperty;
	}

}
