/*
 * Hosts a five-tab screen with a custom title bar whose image button opens QtDemo1MainActivity.
 * onCreate reads photo URLs for two galleries from the local SQLite database into arrays and
 * closes the database. It then builds the five fragments and passes the arrays to the grid and
 * certificate fragments as arguments. The tabs carry no content of their own: each selection goes
 * through the shared tab-change listener, which calls pushFragments to swap the matching fragment
 * into the tabcontent container.
 */
package com.dalbebex.cutisp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

public class CutiesCosmetic extends FragmentActivity {
	TabHost mTabHost;
	SQLiteDatabase db;
	Cursor c, c1;
	String[] photo_url;
	String[] achieve_url;

	static String TAB_A = "About";

	static String TAB_B = "Doctor";

	static String TAB_C = "Locate";

	static String TAB_D = "Clinic";

	static String TAB_E = "Certi";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform rejects the
		// request. The custom title layout is then installed by setFeatureInt after the content is
		// set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuties_cosmetic);
		openDB();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mytitle_with_image);
		TextView tvCustom = (TextView) findViewById(R.id.custom_title_text_with_image);
		tvCustom.setText(R.string.about_us);
		ImageButton inq = (ImageButton) findViewById(R.id.custom_title_image);
		inq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CutiesCosmetic.this,
						QtDemo1MainActivity.class);
				startActivity(intent);
			}
		});
		// Rows with gallery_id 12 feed the photo grid. The array is sized from the row count, so
		// index i matches the i-th row of the cursor. With no rows the array has length zero
		// rather than being null.
		c = db.rawQuery("select * from Photos where gallery_id=?",
				new String[] { String.valueOf(12) });
		int count = c.getCount();
		photo_url = new String[count];
		for (int i = 0; i < count; i++) {
			photo_url[i] = "";
		}

		if (c.getCount() > 0) {
			int i = 0;
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				photo_url[i] = c.getString(c.getColumnIndex("url"));
				i++;
				c.moveToNext();
			}
		}

		// The same read is done for gallery_id 11, and these URLs go to the certificates fragment
		// under the key "achieve".
		c1 = db.rawQuery("select * from Photos where gallery_id=?",
				new String[] { String.valueOf(11) });
		int count1 = c1.getCount();
		achieve_url = new String[count1];
		for (int i = 0; i < count1; i++) {
			achieve_url[i] = "";
		}

		if (c1.getCount() > 0) {
			int i = 0;
			c1.moveToFirst();
			while (c1.isAfterLast() == false) {
				achieve_url[i] = c1.getString(c1.getColumnIndex("url"));
				i++;
				c1.moveToNext();
			}
		}
		c.close();
		c1.close();
		// All the data needed from the database is now in the two arrays, so the connection is
		// closed before any fragment is created.
		db.close();

		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(this);

		// The shared ImageLoader is initialised with default settings before any tab is shown, so
		// fragments displayed later find it ready.
		ImageLoader.getInstance().init(config);

		fragment1 = new AboutActivity();
		fragment2 = new DoctorActivity();
		fragment3 = new ClinicActivity();
		fragment4 = new ImageGridActivity();
		Bundle args = new Bundle();
		args.putStringArray("image", photo_url);
		fragment4.setArguments(args);
		fragment5 = new CertificatesActivity();
		Bundle args1 = new Bundle();
		args1.putStringArray("achieve", achieve_url);
		fragment5.setArguments(args1);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		// The listener is attached before any tab is added, because adding the first tab makes it
		// the current tab. That selection goes through this listener and pushes fragment1, so the
		// fragments must already exist when initializeTab runs.
		mTabHost.setOnTabChangedListener(listener);
		mTabHost.setup();

		initializeTab();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private void openDB() {
		db = CutiesCosmetic.this.openOrCreateDatabase("Cuties.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		db.setVersion(1);
	}

	AboutActivity fragment1;
	DoctorActivity fragment2;
	ClinicActivity fragment3;
	ImageGridActivity fragment4;
	CertificatesActivity fragment5;

	/**
	 * Matches tab ids by string: About shows fragment1, Doctor shows fragment2, Locate shows
	 * fragment3 (ClinicActivity), Clinic shows fragment4 (the photo grid) and Certi shows
	 * fragment5. An unrecognised id does nothing.
	 */
	TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {

			if (tabId.equals(TAB_A))
				pushFragments(tabId, fragment1);
			else if (tabId.equals(TAB_B))
				pushFragments(tabId, fragment2);
			else if (tabId.equals(TAB_C))
				pushFragments(tabId, fragment3);
			else if (tabId.equals(TAB_D))
				pushFragments(tabId, fragment4);
			else if (tabId.equals(TAB_E))
				pushFragments(tabId, fragment5);
		}

	};

	public void initializeTab() {

		// All five tabs are built the same way. Each content factory returns the shared tabcontent
		// container, so selecting a tab changes nothing visible by itself, and the fragment
		// replaced in by the listener supplies the real content.
		TabHost.TabSpec tab1 = mTabHost.newTabSpec(TAB_A);
		mTabHost.setCurrentTab(-3);
		tab1.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(android.R.id.tabcontent);
			}
		});
		tab1.setIndicator(createTabView(TAB_A,
				getResources().getDrawable(R.drawable.about_tab_icon)));
		mTabHost.addTab(tab1);
		tab1 = mTabHost.newTabSpec(TAB_B);
		tab1.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(android.R.id.tabcontent);
			}
		});
		tab1.setIndicator(createTabView(TAB_B,
				getResources().getDrawable(R.drawable.doctor_tab_icon)));
		mTabHost.addTab(tab1);
		tab1 = mTabHost.newTabSpec(TAB_C);
		tab1.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(android.R.id.tabcontent);
			}
		});
		tab1.setIndicator(createTabView(TAB_C,
				getResources().getDrawable(R.drawable.locate_tab_icon)));
		mTabHost.addTab(tab1);
		tab1 = mTabHost.newTabSpec(TAB_D);
		tab1.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(android.R.id.tabcontent);
			}
		});
		tab1.setIndicator(createTabView(TAB_D,
				getResources().getDrawable(R.drawable.clinic_tab_icon)));
		mTabHost.addTab(tab1);
		tab1 = mTabHost.newTabSpec(TAB_E);
		tab1.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(android.R.id.tabcontent);
			}
		});
		tab1.setIndicator(createTabView(TAB_E,
				getResources().getDrawable(R.drawable.certi_tab_icon)));
		mTabHost.addTab(tab1);

	}

	/**
	 * replace removes whatever fragment is in the container and adds the new one. Nothing is put
	 * on the back stack, so Back leaves the activity instead of returning to the previous tab. The
	 * tag argument is not passed to the transaction.
	 */
	public void pushFragments(String tag, Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(android.R.id.tabcontent, fragment);

		ft.commit();
	}

	private View createTabView(String text, Drawable drawable) {
		// The tab view is inflated with no parent, because the TabHost adds the returned view as
		// the tab indicator itself.
		View view = LayoutInflater.from(CutiesCosmetic.this).inflate(
				R.layout.tab_icon, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
		imageView.setImageDrawable(drawable);

		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		tv.setText(text);

		return view;
	}
}
