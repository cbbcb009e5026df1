/*
 * Settings screen with three controls that share one SharedPreferences file named
 * preferences_settings. The sync button opens the database, takes the newest updated_at across
 * Service, Testimonial and FAQ through checkmax, closes it and hands that value to a CheckTask.
 * The spinner saves its chosen position and label and warns by Toast when the needed connection is
 * missing. The checkbox saves its state and, when checked, registers the device for GCM push
 * messages and with the server, or when unchecked unregisters it, through a background AsyncTask
 * kept in mRegisterTask; onDestroy cancels that task and removes the message receiver.
 */
package com.dalbebex.cutisp;

import static com.dalbebex.cutisp.CommonUtilities.DISPLAY_MESSAGE_ACTION;
import static com.dalbebex.cutisp.CommonUtilities.EXTRA_MESSAGE;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.dalbebex.cutisp.helper.CheckForUpdate;
import com.dalbebex.cutisp.helper.CheckTask;

import java.util.Locale;

public class Setting extends Activity {
	/**
	 * Supplies the connection checks for the spinner; it is built in onCreate so they work before
	 * any sync tap, and it is rebuilt on each tap.
	 */
	CheckForUpdate cu;

	 CheckBox ch;
	// Declare Spinner
	Spinner spin_check;
	SharedPreferences settings;
	SharedPreferences.Editor editorsettings;
	Button sync;
	TextView mDisplay;
	Cursor c_m;
	Cursor c_m1;
	Cursor c_m2;
	SQLiteDatabase db;
	/**
	 * The running server registration or unregistration task, kept so onDestroy can cancel it;
	 * each task sets it back to null when done.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	int flag = 0;
	/**
	 * Newest updated_at from the last sync tap, passed to CheckTask.
	 */
	long update_m = 0;
	String regId;
	 @SuppressWarnings("unchecked")
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mytitle_with_image);
		TextView myTitleText = (TextView) findViewById(R.id.custom_title_text_with_image);
		myTitleText.setText(R.string.setting);
ImageButton inq = (ImageButton)findViewById(R.id.custom_title_image);
		
		inq.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Setting.this,QtDemo1MainActivity.class);
				startActivity(i);
			}	
		});
		mDisplay = (TextView) findViewById(R.id.display);
		mDisplay.setText("");
		cu = new CheckForUpdate(this);
		sync = (Button) findViewById(R.id.button_sync);
		sync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// openDb runs on every tap, and the handle is closed once checkmax has read it.
				// checkmax needs db to be open.
				flag = 1;
				cu = new CheckForUpdate(Setting.this);
				openDb();
					update_m = checkmax();
					db.close();
				
				new CheckTask(
							Setting.this,update_m).execute("http://api.clinic.example/chkupdates");
					// created the object of CheckTask class and passes the URL.
			}
		});
			
	// Read once here and captured as the final uuid that the registration task sends to the
	// server; getDeviceId needs the READ_PHONE_STATE permission.
	TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		final String uuid = tManager.getDeviceId();

		spin_check = (Spinner) findViewById(R.id.spinner_update);
		settings = getSharedPreferences("preferences_settings", MODE_PRIVATE);
		// Restores the saved spinner position, default 0, and the checkbox state, default false.
		int position = settings.getInt("SelectedPosition", 0);
		Boolean checked = settings.getBoolean("Checked", false);
		// Spinner reports its initial selection to the listener after layout, so opening the
		// screen saves the position again and runs the connection check for it.
		spin_check.setSelection(position);
		// setOnItemSelectedListener for spinner
		spin_check.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				/*
				 * FOR STORING DATA IN SHARED PREFERENCE
				 */
				settings = getSharedPreferences("preferences_settings",
						MODE_PRIVATE);
				editorsettings = settings.edit();

				String selectedName = arg0.getItemAtPosition(position)
						.toString();
				editorsettings.putInt("SelectedPosition", position);
				editorsettings.putString("SelectedName", selectedName);
				editorsettings.commit();

				// Position 1 needs any network connection. Position 2 checks only for a wifi
				// connection. Other positions do no check. These branches only show a Toast and
				// change nothing else.
				switch (position) {
				case 1:
					if(cu.haveNetworkConnection()){	
					}
					else
					{
						Toast.makeText(getApplicationContext(),
								"No mobile or wifi connection",
								Toast.LENGTH_SHORT).show();
					}
					break;

				case 2:
					if (cu.haveWifiConnection()) {

					} else {
						Toast.makeText(getApplicationContext(),
								"no wifi connection", Toast.LENGTH_SHORT)
								.show();

					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		ch = (CheckBox) findViewById(R.id.checkBox_push_not);
		// The state is restored before the listener is attached, so restoring it does not trigger
		// registration.
		ch.setChecked(checked);
		
		ch.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 if (buttonView.isChecked()) {
					 
						settings = getSharedPreferences(
								"preferences_settings", MODE_PRIVATE);
						editorsettings = settings.edit();

						editorsettings.putBoolean("Checked", true);						
						editorsettings.commit();
						// Both arguments are non-null literals, so neither check throws here; a
						// null would throw NullPointerException with the error_config message.
						checkNotNull("http://api.clinic.example/gcm", "SERVER_URL");
						checkNotNull(SENDER_ID, "SENDER_ID");
						// Make sure the device has the proper dependencies.
						GCMRegistrar.checkDevice(Setting.this);
						// Make sure the manifest was properly set.
						GCMRegistrar.checkManifest(Setting.this);
						// The receiver that appends incoming messages to mDisplay is registered
						// only on this path.
						registerReceiver(mHandleMessageReceiver, new IntentFilter(
								DISPLAY_MESSAGE_ACTION));
						// An empty id means the device is not yet registered with GCM; register is
						// not awaited, so nothing more happens here on that path.
						regId = GCMRegistrar.getRegistrationId(Setting.this);
						if (regId.equals("")) {
							// Registers the device with GCM.
							GCMRegistrar.register(Setting.this, SENDER_ID);
						} else {
							// Device is already registered on GCM, check server.
							if (GCMRegistrar.isRegisteredOnServer(Setting.this)) {
								mDisplay.append(getString(R.string.already_registered)
										+ "\n");
							} else {
								// Try to register again, but not on the UI thread.
								// It's also necessary to cancel the task in onDestroy().
								final Context context = Setting.this;
								// Server registration runs off the UI thread; if the server
								// rejects it, the GCM registration is undone so the two do not
								// disagree.
								mRegisterTask = new AsyncTask<Void, Void, Void>() {

									@Override
									protected Void doInBackground(Void... params) {
										boolean registered = ServerUtilities.register(context,
												regId, uuid);
										// Registering the device with the server failed,
										// so unregister the device from GCM.
										if (!registered) {
											GCMRegistrar.unregister(context);
										}
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										// Cleared so that onDestroy does not cancel a finished
										// task.
										mRegisterTask = null;
									}

								};
								mRegisterTask.execute(null, null, null);
							}
						
					}
				 }
				 else
				 {
					 // Unchecking saves false first, then unregisters in the background.
					 settings = getSharedPreferences(
								"preferences_settings", MODE_PRIVATE);
						editorsettings = settings.edit();

						editorsettings.putBoolean("Checked", false);						
						editorsettings.commit();
				 final Context context =Setting.this;
				 try {
					// The id comes from the reg preference, default null, not from GCMRegistrar,
					// and is passed as is to the server call.
					regId = settings.getString("reg", null);
					 mRegisterTask = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								boolean unregistered = ServerUtilities.unregister(context,
										regId );
								
								// A failed server unregistration falls back to unregistering from
								// GCM; a successful one leaves the GCM registration in place.
								if (!unregistered) {
									GCMRegistrar.unregister(context);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								mRegisterTask = null;
							}

						};
						mRegisterTask.execute(null, null, null);
					 
						// Shown as soon as the task starts, before its outcome is known.
						Toast.makeText(getApplicationContext(), "Device Unregistered.",
								Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
				 
					
			}
			}
		});
	}
//checking maximum of updated_at time stamp value so as to make a comparison and find out the most updated one.
		public long checkmax()
		{
			// Newest updated_at among Service, Testimonial and FAQ. For example, 5, 3, 2 gives 5,
			// 2, 3, 7 gives 7, and 5, 5, 2 gives 5.
			c_m = db.rawQuery("select max(updated_at) from Service",null);
			// An aggregate with no GROUP BY always yields exactly one row, so moveToFirst always
			// lands on a row.
			c_m.moveToFirst();
			long update_s = c_m.getLong(0);
			c_m.close();
			
			c_m1 = db.rawQuery("select max(updated_at) from Testimonial",null);
			c_m1.moveToFirst();
			long update_t = c_m1.getLong(0);
			c_m1.close();
			
			c_m2	= db.rawQuery("select max(updated_at) from FAQ",null);
			c_m2.moveToFirst();
			long update_f	= c_m2.getLong(0);
			c_m2.close();
			
			long update_max;
			// Service wins any tie with the others; if Testimonial and FAQ tie above Service, the
			// FAQ branch returns the same value, so 2, 7, 7 gives 7.
			if(update_s>=update_t&&update_s>=update_f){
				update_max=update_s;
			}
			else if(update_t>update_s&&update_t>update_f){
				update_max=update_t;
			}
			else{
				update_max=update_f;
			}
			
			return update_max;
		}
		/**
		 * Opens a fresh handle on each call, creating the file if absent; the sync handler closes
		 * it after checkmax.
		 */
		protected void openDb()
		{
			db = openOrCreateDatabase("Cuties.db",SQLiteDatabase.CREATE_IF_NECESSARY, null);
			db.setLocale(Locale.getDefault());
			db.setLockingEnabled(true);
			db.setVersion(1);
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
		
		
		
		/****
		 * Registering and un-registering of the device from GCM
		 */
		
		  /**
	     * Substitute your own sender ID here.
	     */
	    static final String SENDER_ID ="YOUR_SENDER_ID";

	    /**
	     * Appends the EXTRA_MESSAGE text of each DISPLAY_MESSAGE_ACTION broadcast to mDisplay, one
	     * message per line.
	     */
	    private final BroadcastReceiver mHandleMessageReceiver =
	            new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String newMessage = intent.getExtras().getString(EXTRA_MESSAGE);

	            mDisplay.append(newMessage + "\n");
	        }
	    };

	    @Override
	    protected void onDestroy() {
	        if (mRegisterTask != null) {
	            mRegisterTask.cancel(true);
	        }
	        // The receiver is registered only after the checkbox is checked, and
	        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
	        // registered, hence the try.
	        try {
	           unregisterReceiver(mHandleMessageReceiver);
	        } catch (Exception e) {
	        }
	        GCMRegistrar.onDestroy(this);
	        super.onDestroy();
	    }
	    /**
	     * Throws NullPointerException naming the missing setting through the error_config string
	     * when reference is null.
	     */
	    private void checkNotNull(Object reference, String name) {
	        if (reference == null) {
	            throw new NullPointerException(
	                    getString(R.string.error_config, name));
	        }
	    }
	
}
