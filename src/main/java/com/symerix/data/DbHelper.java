/*
 * Opens or creates the SQLite file kxmoxq.db, holding one table of autoincrement ids and non-null
 * integer moves.
 */
package com.symerix.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "kxmoxq.db";
	public static final String TABLE_NAME = "data";
	public static final int DB_VERSION=6;
	public static final String _ID = "id";
	public static final String _MOVE = "move";

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String dbsql="CREATE TABLE " + TABLE_NAME + ""
				+ "(" + _ID+ " INTEGER PRIMARY KEY AUTOINCREMENT"+ ", "
				+ _MOVE+ " INTEGER NOT NULL"
				+ ");";
		db.execSQL(dbsql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops the table and recreates it empty, so every stored move is
		// lost rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}
}
