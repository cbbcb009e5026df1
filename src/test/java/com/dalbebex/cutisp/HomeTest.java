/*
 * Checks the home screen's rows and menu, the clinic's five tabs with their fragments and photo
 * grids, the contact rows and the map screen, all in an app launched against the test server.
 * clinic() opens the clinic screen through its home row, and tab clicks a tab indicator by index
 * and then idles the main looper. tabFragment reads whichever fragment the tab container holds.
 * The photo checks wait for the image loader's threads through assertShown, which also asks the
 * server which image paths were fetched.
 */
package com.dalbebex.cutisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.dalbebex.cutisp.followus.FollowUs;
import com.dalbebex.cutisp.testimonial.TestimonialList;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Home screen, the clinic's tabs, Locate and the map.
 */
public class HomeTest extends AppTestBase {

	@Test
	public void homeRowsOpenTheirScreens() throws Exception {
		QtHomeMainActivity home = home();
		// rows and screens are parallel arrays: row i must start screen i.
		int[] rows = { R.id.cutis_cos, R.id.service, R.id.inquiry, R.id.follow_us, R.id.rowViewtest };
		Class<?>[] screens = { CutiesCosmetic.class, Services.class, QtDemo1MainActivity.class,
				FollowUs.class, TestimonialList.class };
		for (int i = 0; i < rows.length; i++) {
			touch(home.findViewById(rows[i]));
			// Each touch records one started intent, and it is consumed here before the next row
			// is touched.
			assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
		}
	}

	@Test
	public void menuSettingsOpensSetting() throws Exception {
		QtHomeMainActivity home = home();
		// Acts as if options menu item1 had been chosen, without opening the menu.
		home.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.item1, 0);
		assertEquals(Setting.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void clinicTabsShowTheirScreens() throws Exception {
		CutiesCosmetic clinic = clinic();
		Class<?>[] shown = { AboutActivity.class, DoctorActivity.class, ClinicActivity.class,
				ImageGridActivity.class, CertificatesActivity.class };
		// The last two tabs share one grid id because CertificatesActivity reuses
		// ImageGridActivity's grid; the fragment class tells them apart.
		int[] views = { R.id.textView_abt_data, R.id.textView_dctr_data, R.id.button_map,
				R.id.gridview_clinic, R.id.gridview_clinic };
		for (int i = 0; i < shown.length; i++) {
			tab(clinic, i);
			assertEquals(shown[i], tabFragment(clinic).getClass());
			assertTrue(tabFragment(clinic).getView().findViewById(views[i]).isShown());
		}
		// Going back to tab 0 checks that a tab can be chosen again after all the others.
		tab(clinic, 0);
		assertEquals(AboutActivity.class, tabFragment(clinic).getClass());
	}

	@Test
	public void photoTabsShowTheirGalleriesFromServer() throws Exception {
		CutiesCosmetic clinic = clinic();
		tab(clinic, 3);
		// The adapter must list exactly the local Photos rows of gallery 12; gallery 11 feeds the
		// certificates tab.
		assertEquals(count("select count(*) from Photos where gallery_id=12"), grid(clinic).getAdapter().getCount());
		assertShown(grid(clinic), DOWNLOADED, "/images/12-1.png", "/images/12-2.png", "/images/12-3.png");
		tab(clinic, 4);
		assertEquals(count("select count(*) from Photos where gallery_id=11"), grid(clinic).getAdapter().getCount());
		assertShown(grid(clinic), DOWNLOADED, "/images/11-4.png", "/images/11-5.png");
	}

	@Test
	public void photoServerLacksShowsErrorImage() throws Exception {
		launch();
		SQLiteDatabase db = app.openOrCreateDatabase("Cuties.db", 0, null);
		// Keeps only the lowest-id photo of gallery 12 and points it at a path the server lacks,
		// so the single cell must show the error image.
		db.execSQL("delete from Photos where gallery_id=12 and id>(select min(id) from Photos where gallery_id=12)");
		db.execSQL("update Photos set url=? where gallery_id=12", new Object[] { "http://api.clinic.example/images/12-99.png" });
		db.close();
		CutiesCosmetic clinic = clinic();
		tab(clinic, 3);
		// hits above 0 shows the loader did ask the server before falling back to the error
		// drawable.
		assertShown(grid(clinic), R.drawable.ic_error, "/images/12-99.png");
	}

	@Test
	public void titleButtonOpensInquiry() throws Exception {
		CutiesCosmetic clinic = clinic();
		clinic.findViewById(R.id.custom_title_image).performClick();
		assertEquals(QtDemo1MainActivity.class.getName(), nextStarted(clinic).getComponent().getClassName());
	}

	@Test
	public void contactRowsHandAddressAndNumbersToPhone() throws Exception {
		CutiesCosmetic clinic = clinic();
		tab(clinic, 2);
		clinic.findViewById(R.id.button_email).performClick();
		Intent mail = nextStarted(clinic);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + clinic.getString(R.string.email), mail.getDataString());
		clinic.findViewById(R.id.button_phn1).performClick();
		Intent dial = nextStarted(clinic);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + clinic.getString(R.string.phn1), dial.getDataString());
		clinic.findViewById(R.id.button_phn2).performClick();
		assertEquals("tel:" + clinic.getString(R.string.phn2), nextStarted(clinic).getDataString());
	}

	@Test
	public void mapRowShowsClinicOnMap() throws Exception {
		PackageInfo gms = new PackageInfo();
		// Installing a package under the Play services name lets the map screen find the services;
		// mapWithoutPlayServicesShowsToast installs none.
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		MapActivity map = map();
		GoogleMap g = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, g.getMarkers().size());
		Marker m = g.getMarkers().get(0);
		assertEquals(MapActivity.cutis, m.getPosition());
		assertEquals("Dermaline Cosmetic", m.getTitle());
		assertEquals(MapActivity.cutis, g.getCameraTarget());
		assertEquals(10f, g.getCameraZoom(), 0);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, g.getMapType());
		assertTrue(g.isMyLocationEnabled());
	}

	@Test
	public void mapWithoutPlayServicesShowsToast() throws Exception {
		MapActivity map = map();
		assertEquals("Google play service not available.", ShadowToast.getTextOfLatestToast());
		// Without the services, the screen has no view with the map id.
		assertNull(map.findViewById(R.id.map));
	}

	private CutiesCosmetic clinic() throws InterruptedException {
		QtHomeMainActivity home = home();
		touch(home.findViewById(R.id.cutis_cos));
		CutiesCosmetic clinic = Robolectric.buildActivity(CutiesCosmetic.class, nextStarted(home)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return clinic;
	}

	private MapActivity map() throws InterruptedException {
		CutiesCosmetic clinic = clinic();
		tab(clinic, 2);
		clinic.findViewById(R.id.button_map).performClick();
		// Tab 2 is Locate, whose map row starts MapActivity.
		return Robolectric.buildActivity(MapActivity.class, nextStarted(clinic)).setup().get();
	}

	private static void tab(CutiesCosmetic clinic, int i) {
		TabHost host = clinic.findViewById(android.R.id.tabhost);
		// Clicking the indicator view goes through TabHost's own click handling, as a finger
		// would, instead of setting the tab directly.
		host.getTabWidget().getChildTabViewAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment tabFragment(CutiesCosmetic clinic) {
		// replace keeps a single fragment in tabcontent, so this finds the chosen tab's fragment.
		return clinic.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	private static GridView grid(Activity a) {
		return a.findViewById(R.id.gridview_clinic);
	}

	/** No resource: a bitmap the image loader downloaded. */
	static final int DOWNLOADED = -1;

	/** The image loader works on its own threads: waits until every cell shows res. */
	private static void assertShown(GridView grid, int res, String... paths) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 s in all, each idling the main looper so that the
		// loader's results reach the views.
		for (int t = 0; t < 200 && !shown(grid, res); t++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Every adapter item must have a child view, so that no cell escapes the check.
		assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
		assertTrue(shown(grid, res));
		for (String p : paths)
			assertTrue(p, server.hits(p) > 0);
	}

	/**
	 * True only when every child's drawable came from res; an empty grid counts as shown.
	 */
	private static boolean shown(GridView grid, int res) {
		for (int i = 0; i < grid.getChildCount(); i++)
			if (shadowOf(((ImageView) grid.getChildAt(i)).getDrawable()).getCreatedFromResId() != res)
				return false;
		return true;
	}
}
