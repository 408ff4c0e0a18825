/*
 * These Robolectric tests cover the location features. A GPS fix set through the shadow
 * LocationManager drives the GPS city page, the Qibla compass and its map, and the nearest-mosques
 * list. Each test first places the device with at and seeds a city's times through Screens.city
 * where a screen needs them. It then launches the screen and waits through Host until the
 * asynchronous work has written the database or filled a view. The compass tests send one
 * orientation event to the shadow SensorManager and read the needle's final rotation from its
 * animation with angle.
 */
package com.drarevo.defineezan;

import static com.drarevo.defineezan.Screens.city;
import static com.drarevo.defineezan.Screens.count;
import static com.drarevo.defineezan.Screens.launch;
import static com.drarevo.defineezan.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

import com.drarevo.defineezan.activities.NearestMosques;
import com.drarevo.defineezan.activities.QiblaMap;
import com.drarevo.defineezan.fragments.FragmentCompass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		Host.serverUp();
		Host.devices();
		app = RuntimeEnvironment.getApplication();
		Screens.pastFirstRun();
	}

	/** The device is at the given place. */
	private void at(double lat, double lng) {
		// The GPS provider is enabled as well as given a last known fix, so code that checks the
		// provider before calling getLastKnownLocation sees this place. A later call replaces the
		// fix, and the moving-GPS test relies on that.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void gpsPageMatchesTheGeocodedPlaceToACityAndStoresItsTimes() throws Exception {
		// Only ISTANBUL is seeded, yet this point is expected to produce a separate "GPS
		// (KADIKOY)" city with sehir_id 9543 and 30 days of times, not to reuse ISTANBUL's row.
		at(40.99, 29.03);
		city("ISTANBUL", 9541, 0, "06:00", "07:30", "12:00", "15:00", "17:30", "19:00");
		launch(MainActivity.class, null);
		Host.later(600);
		Host.idleUntil(() -> {
			try {
				return count("SELECT count(*) FROM ezanvakitleri WHERE sehir_adi='GPS (KADIKOY)'") == 30;
			} catch (Exception e) {
				// The idle predicate cannot throw checked exceptions, so a database error is
				// rethrown unchecked and fails the test.
				throw new RuntimeException(e);
			}
		});
		assertEquals(1, count("SELECT count(*) FROM usersehir WHERE type='gps' AND sehir_name='GPS (KADIKOY)' AND sehir_id=9543"));
		// A second launch reads what the first one stored: the pager lists the GPS page before the
		// seeded city, and today's imsak time has five characters, an HH:mm value.
		MainActivity again = launch(MainActivity.class, null);
		Host.later(2000);
		assertEquals("|GPS (KADIKOY)|ISTANBUL|", texts(again.findViewById(R.id.viewpager)));
		assertTrue(texts(again.findViewById(R.id.fragment_container)), again.<android.widget.TextView>findViewById(R.id.imsak_saat_tv).getText().length() == 5);

		// the geocoder's names are matched in the picker's upper-case ASCII form
		GPS gps = new GPS(app);
		// filterToUpperTR is expected to fold Turkish and German letters to plain capitals, so İ
		// and ı become I, ö becomes O, ş becomes S and ü becomes U. checkIfCityExist then accepts
		// IZMIR and rejects PARIS.
		assertEquals("ISTANBUL|IZMIR|KADIKOY|KOLN|SUKRU", gps.filterToUpperTR("İstanbul") + "|" + gps.filterToUpperTR("İzmir")
				+ "|" + gps.filterToUpperTR("Kadıköy") + "|" + gps.filterToUpperTR("Köln") + "|" + gps.filterToUpperTR("Şükrü"));
		assertTrue(gps.checkIfCityExist("IZMIR"));
		assertTrue(!gps.checkIfCityExist("PARIS"));
	}

	@Test
	public void compassTurnsTheNeedleToTheQiblaAndOpensTheMap() throws Exception {
		at(41.0082, 28.9784);
		city("ISTANBUL", 9541, 0, "06:00", "07:30", "12:00", "15:00", "17:30", "19:00");
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(sensor);
		MainActivity main = launch(MainActivity.class, null);
		Host.later(600);
		main.findViewById(R.id.btn_home_prayertime).performClick();
		Host.later(100);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentCompass);
		// For a TYPE_ORIENTATION sensor the first value is the azimuth in degrees, so 90 means the
		// device faces east.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {90, 0, 0}).build());
		// heading east, the qibla from Istanbul (about 151.6 degrees) lies 61.6 degrees to the right
		assertEquals(61.6, angle(main.findViewById(R.id.compass_arrow)), 2);
		// The target marker is rotated by the negated heading, so a heading of 90 gives -90.
		assertEquals(-90, angle(main.findViewById(R.id.compass_target)), 0.01);

		// Tapping the target opens QiblaMap. Its map view must show a line from the device fix to
		// the Mecca point and a camera centred on the fix at zoom 14.
		main.findViewById(R.id.compass_target).performClick();
		QiblaMap map = Screens.next(main, QiblaMap.class);
		String shown = texts(map.findViewById(R.id.map2));
		assertTrue(shown, shown.contains("Line: 41.0082, 28.9784 -> 21.422537, 39.826136"));
		assertTrue(shown, shown.contains("Camera: 41.0082, 28.9784, zoom 14.0"));

		// A second tap on the same home button leaves the compass: the prayer-times layout is back
		// and the needle view is gone.
		main.findViewById(R.id.btn_home_prayertime).performClick();
		Host.later(100);
		assertTrue(main.findViewById(R.id.imsak_rl) != null && main.findViewById(R.id.compass_arrow) == null);
	}

	@Test
	public void aGpsObjectThatMovesStoresEachNewPlaceAlone() throws Exception {
		GPS gps = new GPS(app);
		// The third stop revisits the first. It must still end with exactly one usersehir row and
		// 30 times rows for IZMIR, so a revisit replaces that city's records rather than adding to
		// them.
		double[][] stops = {{38.42, 27.14}, {40.99, 29.03}, {38.42, 27.14}};
		String[] names = {"GPS (IZMIR)", "GPS (KADIKOY)", "GPS (IZMIR)"};
		for (int i = 0; i < stops.length; i++) {
			at(stops[i][0], stops[i][1]);
			// setUpdateState comes before every defineGPSRecords call, because the same GPS object
			// is reused for each move.
			gps.setUpdateState();
			gps.defineGPSRecords();
			final String name = names[i];
			Host.idleUntil(() -> {
				try {
					return count("SELECT count(*) FROM usersehir WHERE type='gps' AND sehir_name=?", name) == 1;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertEquals(name, 1, count("SELECT count(*) FROM usersehir WHERE type='gps' AND sehir_name=?", name));
			assertEquals(name, 30, count("SELECT count(*) FROM ezanvakitleri WHERE sehir_adi=?", name));
		}
	}

	@Test
	public void farFromMeccaTheNeedleFollowsTheGreatCircle() throws Exception {
		at(40.7128, -74.0060);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(sensor);
		city("NEW YORK", 20001, 0, "06:00", "07:30", "12:00", "15:00", "17:30", "19:00");
		MainActivity main = launch(MainActivity.class, null);
		Host.later(600);
		main.findViewById(R.id.btn_home_prayertime).performClick();
		Host.later(100);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, 0, 0}).build());
		// heading north from New York, the qibla lies about 58.5 degrees to the right (a flat map says 99.6)
		assertEquals(58.5, angle(main.findViewById(R.id.compass_arrow)), 2);
	}

	/** Where the view's rotation ends. */
	private static double angle(View v) {
		// initialize needs the view size and a parent size (100×100 here) to resolve pivots. With
		// start time 0, sampling at 2000 ms reads the end state of any rotation that lasts no
		// longer than that.
		Animation a = v.getAnimation();
		a.initialize(v.getWidth(), v.getHeight(), 100, 100);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(2000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// For a rotation by θ the matrix holds cos θ at MSCALE_X and sin θ at MSKEW_Y, so atan2
		// returns θ in degrees. For example, a needle at 61.6° gives sin ≈ 0.879 and cos ≈ 0.476.
		return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
	}

	@Test
	public void nearestMosquesListsTheMosquesAroundNearestFirst() throws Exception {
		at(41.0082, 28.9784);
		NearestMosques screen = launch(NearestMosques.class, null);
		Host.idleUntil(() -> ((ListView) screen.findViewById(R.id.nearest_mosques_lv)).getAdapter() != null);
		ListView list = Screens.list(screen, R.id.nearest_mosques_lv);
		assertEquals("|Sultanahmet Camii|0.34 km|Sultan Ahmet, Atmeydanı Cd. No:7, Fatih|", texts(list.getChildAt(0)));
		double last = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// texts starts with a bar, so the split gives an empty first cell, then name, distance
			// and address. getView with a null convert view builds every row, including those off
			// screen.
			String[] row = texts(list.getAdapter().getView(i, null, list)).split("\\|");
			double km = Double.parseDouble(row[2].replace(" km", ""));
			// Each distance must be at least the previous one, and every row needs a non-empty
			// address.
			assertTrue(row[1] + " " + km, km >= last && row[3].length() > 0);
			last = km;
		}
		assertTrue(list.getAdapter().getCount() >= 3);
	}
}
