package com.belvolia.jrkt.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stored accounts and each account's values in SQLite. The account is the user's id as text; the
 * latest added account is the signed-in one and comes first.
 */
public class DBDataStorage {
	private static final String DB_NAME = "jrkt.db";
	private static final int DB_VERSION = 1;

	private static DBHelper helper;
	private static Context helperContext;

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE accounts (seq INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT UNIQUE NOT NULL)");
			db.execSQL("CREATE TABLE userdata (account TEXT NOT NULL, key TEXT NOT NULL, value TEXT, PRIMARY KEY (account, key))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** One helper per application; a new application gets its own. */
	private static SQLiteDatabase db(Context context) {
		Context app = context.getApplicationContext();
		if (helper == null || helperContext != app) {
			helper = new DBHelper(app);
			helperContext = app;
		}
		return helper.getWritableDatabase();
	}

	/**
	 * All stored accounts, the latest added first, or null when there is none.
	 */
	public static synchronized String[] getAccounts(Context context) {
		Cursor c = db(context).rawQuery("SELECT account FROM accounts ORDER BY seq DESC", null);
		try {
			if (c.getCount() == 0) {
				return null;
			}
			String[] accounts = new String[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				accounts[i] = c.getString(0);
			}
			return accounts;
		} finally {
			c.close();
		}
	}

	/**
	 * Adds the account, or moves it to the front when it is already stored; its values stay.
	 */
	public static synchronized void addAccount(Context context, String account) {
		ContentValues values = new ContentValues();
		values.put("account", account);
		db(context).insertWithOnConflict("accounts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Removes the account and all its values.
	 */
	public static synchronized void removeAccount(Context context, String account) {
		SQLiteDatabase db = db(context);
		db.delete("userdata", "account = ?", new String[] { account });
		db.delete("accounts", "account = ?", new String[] { account });
	}

	/**
	 * The account's value for the key, or null when none is stored.
	 */
	public static synchronized String getUserData(Context context, String key, String account) {
		Cursor c = db(context).rawQuery("SELECT value FROM userdata WHERE account = ? AND key = ?",
				new String[] { account, key });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static synchronized void setUserData(Context context, String key, String value, String account) {
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("key", key);
		values.put("value", value);
		db(context).insertWithOnConflict("userdata", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private DBDataStorage() {
	}
}
