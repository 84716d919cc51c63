/*
 * Opens a local SQLite database holding three tables (main, user, feedback_config) and upgrades
 * older schemas one step at a time. Both onCreate and onUpgrade reuse a single StringBuilder: each
 * statement is appended and handed to execSQL, which runs it and then empties the buffer. The
 * order of append and run therefore matters, because every append must follow the previous run. A
 * statement that fails is logged and skipped, so one failed step does not stop the statements
 * after it.
 */
package com.seldevan.manage.app;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DBHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 8;
	/**
	 * Holds one shared instance; the database name passed on the first getInstance call fixes the
	 * file, and later calls get that same helper whatever name they pass.
	 */
	private static DBHelper mDbHelper = null;

	private DBHelper(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
	}
	
	static DBHelper getInstance(Context context, String dbName) {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(context, dbName);
		}
		return mDbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The builder is reused for all three tables; appending the next table only works because
		// execSQL cleared it after the previous run.
		StringBuilder sql = new StringBuilder()
				.append("create table main (")
				.append("idloc integer primary key autoincrement,")
				.append("id integer,")
				.append("host_id integer,")
				.append("name text,")
				.append("fid integer,")
				.append("day_settle integer,")
				.append("type_settle integer,")
				.append("type integer,")
				.append("feedback_id integer,")
				.append("qrcodee text);");
		execSQL(db, sql);
		
		sql.append("create table user (")
				.append("idloc integer primary key autoincrement,")
				.append("fk integer,")
				.append("host_id integer,")
				.append("wid integer,")
				.append("uid integer,")
				.append("udid integer,")
				.append("account text,")
				.append("passwd text,")
				.append("name text,")
				.append("tel text,")
				.append("job integer,")
				.append("perm integer,")
				.append("first_page integer,")
				.append("sn integer);");
		execSQL(db, sql);
		
		sql.append("create table feedback_config (")
		.append("idloc integer primary key autoincrement,")
		.append("id integer,")
		.append("host_id integer,")
		.append("name text,")
		.append("time integer,")
		.append("qrtempl integer);");
		execSQL(db, sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StringBuilder sql = new StringBuilder();
		// The cases have no break, so an upgrade runs its own case and then every later one in
		// order; for example, oldVersion 5 adds day_settle and type_settle, then udid (set to 0),
		// then tel. A new schema step belongs at the end as a new case, together with a higher
		// DB_VERSION.
		switch (oldVersion) {
		case 1:
			sql.append("create table feedback_config (")
			.append("idloc integer primary key autoincrement,")
			.append("id integer,")
			.append("host_id integer,")
			.append("name text,")
			.append("qrtempl integer);");
			execSQL(db, sql);
			
			sql.append("alter table main add feedback_id integer after type;");
			execSQL(db, sql);
			
			sql.append("alter table user add name text after passwd;");
			execSQL(db, sql);
		case 2:
			sql.append("alter table feedback_config add time integer after name;");
			execSQL(db, sql);
			
			// Gives every existing feedback_config row the same fixed time value once the column
			// exists.
			sql.append("update feedback_config set time = 1729785600974;");
			execSQL(db, sql);
		case 3:
			sql.append("alter table user add first_page integer after perm;");
			execSQL(db, sql);
			
			sql.append("update user set first_page = 0;");
			execSQL(db, sql);
		case 4:
			sql.append("alter table main add fid integer before type;");
			execSQL(db, sql);
		case 5:
			execSQL(db, sql.append("alter table main add day_settle integer before type;"));
			execSQL(db, sql.append("alter table main add type_settle integer before type;"));
		case 6:
			execSQL(db, sql.append("alter table user add udid integer after uid;"));
			execSQL(db, sql.append("update user set udid = 0")); 
		case 7:
			execSQL(db, sql.append("alter table user add tel text after name;"));
		}
	}

	/**
	 * Runs the buffered statement and logs the failing SQL on SQLException; the buffer is cleared
	 * in every case, so the next caller starts from an empty builder.
	 */
	private void execSQL(SQLiteDatabase db, StringBuilder sql) {
		try {
			db.execSQL(sql.toString());
		} catch (SQLException e) {
			Log.d("DBHelper", sql.toString());
			e.printStackTrace();
		}
		sql.delete(0, sql.length());
	}
}
