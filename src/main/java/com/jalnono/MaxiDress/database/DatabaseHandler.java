/*
 * Opens the app's SQLite database "maxidress.db" and creates the wish list and cart tables on the
 * first open. Each method opens the database, runs one statement and closes the helper again, so
 * callers may create a new DatabaseHandler for every call.
 */
package com.jalnono.MaxiDress.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's local database: the wish list and the cart, as TableConstants defines them. Each
 * call opens the database and closes it again.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "maxidress.db";
	/**
	 * Creates the tables only when no database exists yet.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TableConstants.CREATE_TABLE_MY_WISHLIST);
		db.execSQL(TableConstants.CREATE_TABLE_MY_CART_LIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @return one column-to-value map per row
	 */
	public ArrayList<HashMap<String, String>> executeQuery(String sql) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// The SQL runs exactly as given, with no bound arguments.
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Each value is read with getString, so a NULL column gives a null value in the
				// map.
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			rows.add(row);
		}
		cursor.close();
		// The rows are fully copied into maps first, so the result stays usable after the cursor
		// and database are closed.
		close();
		return rows;
	}

	public void insertRecord(String table, ContentValues values) {
		getWritableDatabase().insert(table, null, values);
		close();
	}

	public void updateRecord(String table, ContentValues values, String where) {
		getWritableDatabase().update(table, values, where, null);
		close();
	}

	public void deleteRecord(String table, String where) {
		// A null where deletes every row in the table; ShippingFragment empties the cart this way.
		getWritableDatabase().delete(table, where, null);
		close();
	}
}
