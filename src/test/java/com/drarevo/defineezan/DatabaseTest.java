package com.drarevo.defineezan;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.drarevo.defineezan.objects.MyDataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void assetIsCopiedIntoPlaceAndUpgradedToTheRowsOf2016() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MyDataBaseHelper first = new MyDataBaseHelper(app);
		first.createDataBase();
		first.close();

		SQLiteDatabase db = new MyDataBaseHelper(app).getWritableDatabase();
		assertEquals(2, db.getVersion());
		assertEquals(1, Screens.count("SELECT count(*) FROM usersehir WHERE sehir_name='GPS'"));
		assertEquals(0, Screens.count("SELECT count(*) FROM onemligunler WHERE id IN (2,5,7,9,12,25,28,30,32,35,48)"));
		assertEquals(18, Screens.count("SELECT count(*) FROM onemligunler WHERE id BETWEEN 72 AND 89"));
	}
}
