/*
 * Stores, reads and removes single int values in Android shared preferences, using the caller's
 * key both as the preferences file name and as the entry name inside it.
 */
package com.drarevo.defineezan.objects;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

	private Context ctx;

	public SharedPrefs(Context context){

		ctx = context;
	}

	public void saveData(int data, String key){

		// Because the key also names the file, each key gets its own preferences file.
		SharedPreferences prefs = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, data);
		// commit writes synchronously, so the value is on disk when saveData returns.
		editor.commit();
	}

	public int loadData(String key){

		SharedPreferences prefs = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
		// A missing key also yields 0, so a stored 0 cannot be told apart from no value.
		int data = prefs.getInt(key, 0);
		return data;
	}

	public void deleteData(String key) {

		SharedPreferences pref = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Only the entry is removed; the preferences file named by the key remains.
		editor.remove(key);
		editor.commit();
	}
}
