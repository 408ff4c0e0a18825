/*
 * Robolectric tests of MyDataBaseHelper. The first copies the bundled database, then opens it and
 * checks the version and selected rows. The second makes the copy fail, expects an IOException,
 * and checks that a plain open afterwards still yields a database with the GPS row. Both read rows
 * through Screens.count.
 */
package com.drarevo.defineezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.drarevo.defineezan.objects.MyDataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void assetIsCopiedIntoPlaceAndUpgradedToTheRowsOf2016() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MyDataBaseHelper first = new MyDataBaseHelper(app);
		first.createDataBase();
		// The first helper is closed before a second helper opens the same file, so the version
		// check sees a fresh open.
		first.close();

		SQLiteDatabase db = new MyDataBaseHelper(app).getWritableDatabase();
		// Version 2 after opening shows the open path has run the upgrade.
		assertEquals(2, db.getVersion());
		assertEquals(1, Screens.count("SELECT count(*) FROM usersehir WHERE sehir_name='GPS'"));
		assertEquals(0, Screens.count("SELECT count(*) FROM onemligunler WHERE id IN (2,5,7,9,12,25,28,30,32,35,48)"));
		// 89 - 72 + 1 = 18, so every id in that range must be present.
		assertEquals(18, Screens.count("SELECT count(*) FROM onemligunler WHERE id BETWEEN 72 AND 89"));
	}

	@Test
	public void aCopyThatFailsIsSaidSoAndMadeAgainNextTime() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the asset cannot be read: the system's assets hold no such file
		MyDataBaseHelper broken = new MyDataBaseHelper(new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				// The framework's asset manager has none of the app's assets, so createDataBase
				// cannot read its source file and must throw.
				return Resources.getSystem().getAssets();
			}
		});
		try {
			broken.createDataBase();
			// fail throws AssertionError, which the IOException catch does not catch, so a silent
			// return fails the test.
			fail("a failed copy returned as done");
		} catch (IOException expected) {
		}
		broken.close();
		// the caller goes on and opens what is there, as the screens do
		new MyDataBaseHelper(app).getWritableDatabase().close();

		// The GPS row is present even though the copy failed first.
		assertEquals(1, Screens.count("SELECT count(*) FROM usersehir WHERE sehir_name='GPS'"));
	}
}
