package com.drarevo.defineezan.objects;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a prebuilt SQLite file from assets into the database directory on first run. Version 2
 * makes onUpgrade run for files still at version 1.
 */
public class MyDataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Static and reassigned by every constructor call. The path-building methods rely on a helper
	 * having been constructed first.
	 */
	private static String DB_PATH;
	private static String DB_NAME = "DefineEzan";
	private SQLiteDatabase myDataBase;
	private final Context myContext;

	public MyDataBaseHelper(Context context) {
		super(context, DB_NAME, null, 2);
        this.myContext = context;
        // checkDataBase, copyDataBase and openDataBase all build their file path from this value.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

	/**
	 * Copies only when no database with the asset's tables opens at the path. An existing one is
	 * kept and left to onUpgrade.
	 */
	public void createDataBase() throws IOException{
		boolean dbExist = checkDataBase();
		if(!dbExist){
			//By calling this method and empty database will be created into the default system path
			//of your application so we are gonna be able to overwrite that database with our database.
			this.getReadableDatabase();
			// A failed copy is logged, its part-written file removed so the next call copies again,
			// and the failure handed to the caller.
			try {
				copyDataBase();
			} catch (IOException e) {
				Log.e("Error", "Copying DataBase");
				myContext.deleteDatabase(DB_NAME);
				throw e;
			}
		}
	}

	/**
	 * Returns true only if the file opens read-only and holds the asset's usersehir table. A
	 * missing or unreadable file, or an empty one left by a failed copy, counts as absent. The
	 * handle opened for the check is closed at once.
	 */
	private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		try{
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			checkDB.rawQuery("SELECT count(*) FROM usersehir", null).close();
		} catch(SQLiteException e){
			//Database does't exist yet.
			if(checkDB != null){
				checkDB.close();
				checkDB = null;
			}
		}
		if(checkDB != null){
			checkDB.close();
		}
		return checkDB != null;
	}

	private void copyDataBase() throws IOException {
		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		//transfer bytes from the inputfile to the output file
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks and stops once read returns -1 at end of stream.
		try {
			while ((length = myInput.read(buffer)) > 0){
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			//Close the streams, also when a read or write fails
			myOutput.close();
			myInput.close();
		}
	}

	/**
	 * Call this after createDataBase so the file exists. A missing file throws SQLiteException,
	 * which is a subclass of SQLException.
	 */
	public void openDataBase() throws SQLException{
		//Open the database
        String myPath = DB_PATH + DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Closes the handle opened by openDataBase and any handle the base class opened through
	 * getReadableDatabase.
	 */
	@Override
	public synchronized void close() {
		    if(myDataBase != null)
			    myDataBase.close();
		    super.close();
	}

	/**
	 * Left empty because the tables come from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only the step from 1 to 2 is handled. Any other version pair leaves the data as it is.
		if(oldVersion == 1 && newVersion == 2){

			// Exceptions are caught here, so the helper still records version 2 and this step does
			// not run again.
			try{
				deleteDuplicate(db);
				insert2016(db);
			} catch (Exception ex) {}
		}
	}

	/**
	 * Adds eighteen rows with ids 72 to 89. Values are positional, so they must match the table's
	 * column order.
	 */
	private void insert2016(SQLiteDatabase db){
		db.execSQL("INSERT INTO onemligunler VALUES ('72','4/7/2016','Perşembe','Regaib Kandili','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('73','4/8/2016','Cuma','Üç Ayların Başlangıcı','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('74','5/3/2016','Salı','Mirac Kandili','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('75','5/21/2016','Cumartesi','Berat Kandili','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('76','6/6/2016','Pazartesi','Ramazanın Başlangıcı','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('77','7/1/2016','Cuma','Kadir Gecesi','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('78','7/4/2016','Pazartesi','Ramazan Bayramı Arefesi','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('79','7/5/2016','Salı','Ramazan Bayramı (1.Gün)','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('80','7/6/2016','Çarşamba','Ramazan Bayramı (2.Gün)','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('81','7/7/2016','Perşembe','Ramazan Bayramı (3.Gün)','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('82','9/11/2016','Pazar','Kurban Bayramı Arefesi','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('83','9/12/2016','Pazartesi','Kurban Bayramı (1.Gün)','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('84','9/13/2016','Salı','Kurban Bayramı (2.Gün)','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('85','9/14/2016','Çarşamba','Kurban Bayramı (3.Gün)','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('86','9/15/2016','Perşembe','Kurban Bayramı (4.Gün)','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('87','10/2/2016','Pazar','Hicri Yılbaşı','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('88','10/11/2016','Salı','Aşure Günü','16');");
		db.execSQL("INSERT INTO onemligunler VALUES ('89','12/11/2016','Pazar','Mevlid Kandili','16');");
	}

	/**
	 * The id list is put into the SQL text by format, so it must stay a comma-separated list of
	 * numbers.
	 */
	private void deleteDuplicate(SQLiteDatabase db){
		String values = "2,5,7,9,12,25,28,30,32,35,48";
		db.execSQL(String.format("DELETE FROM onemligunler WHERE id IN (%s);" , values));
	}
}
