/*
 * Collects an inquiry made of a service chosen from a local SQLite list, contact fields, and
 * image, audio or video files up to 10 MB in total, and posts it as one multipart request.
 * onCreate fills the service spinner from the Service table and wires the three pickers and the
 * submit button. Each picker result becomes a file path in onActivityResult; the path is appended
 * to selectedPaths and shown by setLayout, which also keeps the running size total. Submit shows a
 * progress dialog and starts FileUploadTask, which reads selectedPaths and the form fields on a
 * background thread; onPostExecute then dismisses the dialog and either opens the home activity or
 * shows the server's message. The database and the service cursor stay open until onDestroy.
 */
package com.dalbebex.cutisp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class QtDemo1MainActivity extends Activity {

	ImageButton audio, video, image;
	Spinner type;
	/**
	 * type_serv holds the text of the spinner's current entry, "Select" included, and is null
	 * until the first selection callback; uuid is the telephony device id.
	 */
	String type_serv, uuid;
	EditText name, email, phn, msg;
	LinearLayout ll,l;
	TextView show;
	private static final int PICK_IMAGE = 1;
	private static final int PICK_AUDIO = 2;
	private static final int PICK_VIDEO = 3;
	int pos = 0;
	File file1;
	/**
	 * Paths of the accepted files, in pick order, which is also their upload order as parts f0, f1
	 * and so on.
	 */
	ArrayList<String> selectedPaths;
	Button submit;
	int counter = 0;
	String[] list, path;
	ScrollView sv;
	/**
	 * Cursor over the top-level services; it is kept open here and closed in onDestroy.
	 */
	Cursor c;
	/**
	 * Running total in megabytes of the files that have rows on screen; setLayout keeps it at 10
	 * or below.
	 */
	double filesize = 0;
	String filename;
	SQLiteDatabase db;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_qt_demo1_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
		((TextView) findViewById(R.id.custom_title_text)).setText(R.string.inquirypage);
		openDb();
		// Reads only top-level services (parent_id=0). The Service table is not created here, so
		// it must already exist in the database.
		c = db.rawQuery("select name from Service where parent_id=0",null);
		int count = c.getCount();
		// Two extra slots hold "Select" at index 0 and "Others" at the end. With 3 rows the array
		// is [Select, n1, n2, n3, Others]. With no rows it is just "Select" and an empty string.
		list = new String[count + 2];
		for (int i = 0; i < (count + 2); i++)
			list[i] = "";
		list[0] = "Select";
		if (c.getCount() > 0) {
			int i = 1;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list[i] = c.getString(c.getColumnIndex("name"));
				i++;
				// i has just passed the last service index, so "Others" goes in the final slot.
				// With count 3, i reaches 4 after the third name.
				if (i == (count + 1))
					list[i] = "Others";
				c.moveToNext();
			}
		}
		name = (EditText) findViewById(R.id.editTextname);
		email = (EditText) findViewById(R.id.editTextemail);
		phn = (EditText) findViewById(R.id.editTextphn);
		msg = (EditText) findViewById(R.id.editTextmsg);
		l = (LinearLayout) findViewById(R.id.l1);
		ll = (LinearLayout) findViewById(R.id.ls);
		type = (Spinner) findViewById(R.id.spinner_serv);
		show = (TextView) findViewById(R.id.textShow);
		image = (ImageButton) findViewById(R.id.image);
		audio = (ImageButton) findViewById(R.id.audio);
		video = (ImageButton) findViewById(R.id.video);
		sv = (ScrollView) findViewById(R.id.scrollView1);
		selectedPaths = new ArrayList<String>();
		submit = (Button) findViewById(R.id.buttonsubmit);

		sv.setVerticalScrollBarEnabled(true);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		type.setAdapter(adapter);
		type.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int position, long arg3)
			{
				type_serv = type.getItemAtPosition(position).toString();
			}			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		TelephonyManager tManager = (TelephonyManager)getSystemService
		        (Context.TELEPHONY_SERVICE);
		// May be null on a device without telephony; the upload task sends an empty string in that
		// case.
		uuid = tManager.getDeviceId();
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openimagegallery();
			}
		});

		audio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openaudiogallery();
			}
		});

		video.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openvideogallery();
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// The dialog is dismissed either in the task's error path or in onPostExecute.
				pDialog = ProgressDialog.show(QtDemo1MainActivity.this, "Uploading", "Please wait...", true);
				try
				{
					new FileUploadTask().execute();
				}
				catch(Exception e)
				{
					// Only exceptions thrown while starting the task land here; network failures
					// happen later inside doInBackground.
					Toast.makeText(getApplicationContext(), "no network access", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	public void onStart() {
        super.onStart();
        // Reports this screen's start and stop to the analytics tracker, paired with onStop.
        EasyTracker.getInstance(this).activityStart(this);
      }

      public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
      }
      @Override
      protected void onDestroy() {
     	 super.onDestroy();
     	 // The service cursor and database opened in onCreate live for the whole activity.
     	 c.close();
     	 db.close();
      }
	public void openDb()
	{
		// Opens the app's local database, creating an empty file if none exists, and marks it as
		// version 1.
		db = this.openOrCreateDatabase("Cuties.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		db.setVersion(1);
	}
	protected void openvideogallery() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The camera intent is offered beside the gallery pickers in the same chooser.
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        String pickTitle = "Select or take a new Video";
        Intent chooserIntent = Intent.createChooser(intent, pickTitle);
        chooserIntent.putExtra
        (
          Intent.EXTRA_INITIAL_INTENTS, 
          new Intent[] { takeVideoIntent }
        );

        startActivityForResult(chooserIntent, PICK_VIDEO);}

	protected void openaudiogallery() {
		Intent intent = new Intent();
		intent.setType("audio/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Audio"),PICK_AUDIO);
	}

	protected void openimagegallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String pickTitle = "Select or take a new Picture";
        Intent chooserIntent = Intent.createChooser(intent, pickTitle);
        chooserIntent.putExtra
        (
          Intent.EXTRA_INITIAL_INTENTS, 
          new Intent[] { takePhotoIntent }
        );
		// The request code sends the result to the PICK_IMAGE branch of onActivityResult.
		startActivityForResult(chooserIntent,PICK_IMAGE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each branch appends one path and then calls setLayout, which always reads the last entry
		// of selectedPaths.
		switch (requestCode) {
		case PICK_IMAGE:
			if (resultCode == RESULT_OK&&data != null) {
                Uri selectedImageUri = data.getData();
                
				try {
					// If the path lookup throws, nothing is added and only a toast is shown. The
					// camera hands back no URI, only its photo in the "data" extra.
					selectedPaths.add(selectedImageUri == null ? getCameraPath(data) : getImagePath(selectedImageUri));
					System.out.println("selectedPaths : " + selectedPaths);
					setLayout();}
				catch (Exception e)
				{
					// A pick without a file path is taken back out.
					selectedPaths.remove(null);
					Toast.makeText(getApplicationContext(), "you can not select file.", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case PICK_AUDIO:
			if (resultCode == RESULT_OK&&data != null) {
                Uri selectedAudioUri = data.getData();
				try{
					selectedPaths.add(getAudioPath(selectedAudioUri));
					System.out.println("selectedPaths : " + selectedPaths);
					setLayout();}
				catch (Exception e)
				{
					selectedPaths.remove(null);
					Toast.makeText(getApplicationContext(), "you can not select file.", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case PICK_VIDEO:
			if (resultCode == RESULT_OK&&data != null) {
                Uri selectedVideoUri = data.getData();
				try{
					selectedPaths.add(getVideoPath(selectedVideoUri));
					System.out.println("selectedPaths : " + selectedPaths);
					setLayout();}
				catch (Exception e)
				{
					selectedPaths.remove(null);
					Toast.makeText(getApplicationContext(), "you can not select file.", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	private void setLayout() {
		final TableRow tr=new TableRow(this);
		// The path is stored as the tag of the row, the text and the delete button, so the delete
		// handler can find which list entry to remove.
		tr.setTag(selectedPaths.get(selectedPaths.size()-1));
		tr.setLayoutParams(new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.WRAP_CONTENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT));
		final TextView t1=new TextView(this);
		final ImageButton b2 = new ImageButton(this);
		t1.setTag(selectedPaths.get(selectedPaths.size()-1));
		b2.setTag(selectedPaths.get(selectedPaths.size()-1));
		// Copies the list so the loop can leave file1 on its last element, the file just added.
		path=new String[selectedPaths.size()];
		path=selectedPaths.toArray(path);
		// the row is built for the last selected file
		for (String s: path) {
            file1 = new File(s);
		}
		final double mbytes;
		filename=file1.getName();
		// Converts bytes to megabytes. A 5,242,880-byte file gives 5.0. A missing file has length
		// 0 and adds nothing.
		mbytes= (file1.length()/1024.0)/1024.0;
		filesize+=mbytes;
		// The new file is refused if it pushes the total past 10 MB. With 7.5 already kept, a 3.0
		// file gives 10.5, so it is backed out of both the total and the list and gets no row. A
		// total of exactly 10.0 is accepted.
		if(filesize>10)
		{
			Toast.makeText(getApplicationContext(), "total size more than 10 MB", Toast.LENGTH_SHORT).show();
			filesize-=mbytes;
			selectedPaths.remove(selectedPaths.size()-1);
		}
		else
		{
			t1.setText(filename);
			b2.setBackgroundResource(R.drawable.delete_icon);
			tr.addView(t1);
			tr.addView(b2);
			ll.addView(tr);
			// The handler captures this file's own mbytes, so deleting any row subtracts the right
			// size whatever order rows are removed in.
			b2.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// List removal is by value, so if the same path was picked twice the first
					// matching entry is removed.
					selectedPaths.remove(arg0.getTag());
					filesize -= mbytes;
					Toast.makeText(getApplicationContext(), "deleted", Toast.LENGTH_SHORT).show();
					b2.setVisibility(View.GONE);
					t1.setText("");
					ll.removeViewInLayout(tr);
				}
			});	    		    
		}
		
		setContentView(l);
	}


	private String getAudioPath(Uri uri) {
		String[] projection = { MediaStore.Audio.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle. A null cursor or a URI without
		// the DATA column throws, and onActivityResult catches that and shows its toast.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		cursor.moveToFirst();
		// Only the first row is read; a single picked item gives one row.
		return cursor.getString(column_index);
	}

	/** Keeps the camera's photo in a file of its own and returns its path. */
	private String getCameraPath(Intent data) throws IOException {
		// The timestamp in the name keeps successive camera shots from overwriting each other in
		// the cache directory.
		File f = new File(getCacheDir(), "photo" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	private String getImagePath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Same lookup as getAudioPath, against the images DATA column.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private String getVideoPath(Uri uri) {
		String[] projection = { MediaStore.Video.Media.DATA };
		// Same lookup as getAudioPath, against the video DATA column.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);	
	}
	

    class FileUploadTask extends AsyncTask<Void, Void, String>
    {
		@Override
		protected String doInBackground(Void... arg0) {
	        try {
	            File f;
	            FileBody bin1;
	            HttpClient httpClient=new DefaultHttpClient();
	            HttpContext localContext = new BasicHttpContext();
	            HttpPost httpPost=new HttpPost("https://api.clinic-app.example/inquiry");
	
	            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	            // A phone without telephony has no device id; an empty one is sent.
	            entity.addPart("uuid", new StringBody(uuid == null ? "" : uuid));
	            // The SDK level string is parsed to an int and back; a non-numeric value throws
	            // and takes the error path.
	            entity.addPart("version", new StringBody(String.valueOf(Integer.parseInt(Build.VERSION.SDK))));
	            entity.addPart("service",new StringBody(type_serv));
	            entity.addPart("name",new StringBody(name.getText().toString()));
	            entity.addPart("email",new StringBody(email.getText().toString()));
	            entity.addPart("phone",new StringBody(phn.getText().toString()));
	            entity.addPart("message",new StringBody(msg.getText().toString()));
	            // Files are sent as parts f0, f1, … in the order they are kept in selectedPaths.
	            for(int k=0;k<selectedPaths.size();k++)
	            {
	            	String path1=selectedPaths.get(k);
	                // Each path is wrapped as a file part without being reopened or checked; a
	                // file deleted since it was picked fails here and takes the error path.
	                f = new File(path1);
	                bin1 = new FileBody(f);
	                entity.addPart("f"+k, bin1);
	            }
	            httpPost.setEntity(entity);
	            HttpResponse response=httpClient.execute(httpPost,localContext);
	            BufferedReader reader = new BufferedReader(
	    	            new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	            // Only the first line of the response body is read. It is expected to be a JSON
	            // object. The client's connection is released once it is read.
	            String line = reader.readLine();
	            httpClient.getConnectionManager().shutdown();
	            return line;
	        } 
	        catch(Exception e)
	        {      	
	        	// Closes the progress dialog on failure, because onPostExecute does nothing more
	        	// when the result is null.
	        	if (pDialog.isShowing())
	                pDialog.dismiss();
	        	// Toasts must be shown on the UI thread, so the message is posted there.
	        	runOnUiThread(new Runnable() {
	        		public void run() {
	        			Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
	        		}
	        	});
	        }
	        return null;
		}
		/**
		 * Runs on the UI thread with doInBackground's result.
		 */
		protected void onPostExecute(String sResponse) {
			try {
				if (pDialog.isShowing())
	                pDialog.dismiss();
	            if (sResponse != null) {
	        	
	                    // The reply must hold both "status" and "message", for example
	                    // {"status":"OK","message":"Sent"}. A missing key or text that is not JSON
	                    // throws and ends in the "Please Try after Sometime" toast.
	                    JSONObject JResponse = new JSONObject(sResponse);
	                    String success = JResponse.getString("status");
	                    String message = JResponse.getString("message");
	                    // Only the exact string "OK" counts as success. Any other status keeps the
	                    // user on this form and shows the server's message in a dialog.
	                    if (success.equals("OK")) {
	                    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	                    	// On success the home screen is started; this activity is not finished
	                    	// here.
	                    	Intent intent=new Intent(QtDemo1MainActivity.this,QtHomeMainActivity.class);
	            			startActivity(intent);
	                    }
	                    else
	                    {
	                    	AlertDialog.Builder alert = new AlertDialog.Builder(QtDemo1MainActivity.this);
	                    	alert.setTitle("Error");
	                    	alert.setMessage(message);
	                    	// The alert can only be closed with its Ok button.
	                    	alert.setCancelable(false);
			            	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			            			public void onClick(DialogInterface dialog, int id) {
			            				dialog.cancel();
			            			}
			            		});
			            	AlertDialog alertDialog = alert.create();
			            	alertDialog.show();
	                   }

	            }
	        } catch (Exception e) {
	            Toast.makeText(getApplicationContext(), " Please Try after Sometime.", Toast.LENGTH_SHORT).show();
	        }
		}	
    }
}
