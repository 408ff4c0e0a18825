package com.drarevo.defineezan;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.drarevo.defineezan.objects.MyDataBaseHelper;

import org.robolectric.RuntimeEnvironment;

/** Test setup: puts rows into the app's database before a screen opens. */
final class Rows {

	private Rows() {
	}

	/** Inserts one row; values are column, value pairs. */
	static void insert(String table, Object... values) throws Exception {
		MyDataBaseHelper helper = new MyDataBaseHelper(RuntimeEnvironment.getApplication());
		helper.createDataBase();
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues row = new ContentValues();
		for (int i = 0; i < values.length; i += 2) {
			row.put((String) values[i], String.valueOf(values[i + 1]));
		}
		db.insertOrThrow(table, null, row);
		db.close();
	}

	static void delete(String table, String where, String... args) throws Exception {
		MyDataBaseHelper helper = new MyDataBaseHelper(RuntimeEnvironment.getApplication());
		helper.createDataBase();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(table, where, args);
		db.close();
	}
}
