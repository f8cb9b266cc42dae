/*
 * Opens version 1 of tbl_user.db and creates the account table on first creation.
 */
package com.zaldelio.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账号库：tbl_userconfig 保存登录过的用户
 */
public class UserDataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "tbl_user.db";
	private static final int DB_VERSION = 1;

	public UserDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created. Every column except _id is text, and
		// "if not exists" keeps a second run from failing.
		db.execSQL("create table if not exists tbl_userconfig (_id integer primary key autoincrement, "
				+ "uid text, mutk text, access_token text, pp text, type text, time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
