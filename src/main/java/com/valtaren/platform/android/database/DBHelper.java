/*
 * Opens a SQLite file and, on first open, creates table "user", with column names from
 * UserColumns. MID is the primary key, so a second row with the same MID is rejected unless the
 * caller replaces the existing one.
 */
package com.valtaren.platform.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtaren.platform.android.data.UserColumns;

/**
 * Keeps the accounts that have logged in: the table "user", one row per account, keyed by MID.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "valtaren_user.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL("CREATE TABLE IF NOT EXISTS user ("
				+ UserColumns.MID + " TEXT PRIMARY KEY, "
				+ UserColumns.TOKEN + " TEXT, "
				+ UserColumns.USERNAME + " TEXT, "
				+ UserColumns.NICKNAME + " TEXT, "
				+ UserColumns.PASSWORD + " TEXT, "
				+ UserColumns.LAST_LOGIN_TIME + " INTEGER, "
				+ UserColumns.IS_FAST + " INTEGER, "
				+ UserColumns.LOGIN_STR + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
