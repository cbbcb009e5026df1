/*
 * Drives the inquiry form under Robolectric. Most tests open it from home, fill the fields, attach
 * files through the Media provider or a camera bitmap, and submit. They then check what the test
 * server stored, the toast or dialog shown, and the next activity. One test instead opens the form
 * from other screens' title buttons. fill, pick, rows and submit all act on one form activity, and
 * pick returns its temp file so the uploaded bytes can be compared with it.
 */
package com.dalbebex.cutisp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.dalbebex.cutisp.followus.FollowUs;
import com.dalbebex.cutisp.testimonial.TestimonialList;

import clinicserver.ClinicServer;

/**
 * The inquiry form: services to choose, attachments up to 10 MB, and the upload to the server.
 */
public class InquiryTest extends AppTestBase {

	/** The phone's media store: content://media.test/<path> has the file's path, if there is one, in its DATA column. */
	public static class Media extends ContentProvider {
		/**
		 * Returning true tells Android the provider loaded and can answer queries.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { new File(uri.getPath()).exists() ? uri.getPath() : null });
			return c;
		}
		/**
		 * No test writes through this provider, so these return empty results.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Opens the form the way a user does: touching home's inquiry button records a start intent,
	 * and that same intent builds the form, so any extras home adds reach it.
	 */
	private QtDemo1MainActivity openFromHome() throws Exception {
		Activity h = home();
		touch(h.findViewById(R.id.inquiry));
		return Robolectric.buildActivity(QtDemo1MainActivity.class, nextStarted(h)).setup().get();
	}

	private void fill(QtDemo1MainActivity a, int service, String name) {
		((Spinner) a.findViewById(R.id.spinner_serv)).setSelection(service);
		// Lets the work the selection queued on the main looper run before the text fields are
		// set. The index counts the leading Select entry, so 1 is the first top-level service.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.editTextname)).setText(name);
		((EditText) a.findViewById(R.id.editTextemail)).setText("ann@example.com");
		((EditText) a.findViewById(R.id.editTextphn)).setText("5550100");
		((EditText) a.findViewById(R.id.editTextmsg)).setText("Is it painful?");
	}

	/** Taps the picker button and answers the chooser with a file of that many bytes. */
	private File pick(QtDemo1MainActivity a, int button, String name, long bytes) throws Exception {
		Robolectric.setupContentProvider(Media.class, "media.test");
		// The directory is registered for deletion before the file. deleteOnExit removes paths in
		// reverse order, so the file goes first and the directory is empty when it is deleted.
		File dir = Files.createTempDirectory("pick").toFile(), f = new File(dir, name);
		dir.deleteOnExit();
		f.deleteOnExit();
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			// setLength gives the file its exact size without writing data, so 6 MB attachments
			// are cheap to make.
			r.setLength(bytes);
		}
		a.findViewById(button).performClick();
		// The button must open a chooser, and the result is delivered against that chooser intent.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The URI's path is the file's own path, so the Media provider reports it as an existing
		// file the form can read.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test" + f.getPath())));
		return f;
	}

	/** The attachment rows: TableRows added after the form's own rows, by their file names. */
	private List<String> rows(QtDemo1MainActivity a) {
		LinearLayout ls = a.findViewById(R.id.ls);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < ls.getChildCount(); i++)
			if (ls.getChildAt(i) instanceof TableRow && ls.getChildAt(i).getId() == -1)
				names.add(((TextView) ((TableRow) ls.getChildAt(i)).getChildAt(0)).getText().toString());
		return names;
	}

	private void submit(QtDemo1MainActivity a) throws Exception {
		a.findViewById(R.id.buttonsubmit).performClick();
		settle();
	}

	@Test
	public void inquiryWithPhotoReachesServerAndOpensHome() throws Exception {
		QtDemo1MainActivity a = openFromHome();
		Spinner spinner = a.findViewById(R.id.spinner_serv);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++)
			shown.add(spinner.getItemAtPosition(i).toString());
		// The spinner must list Select, then each service whose parent_id is 0 in the server's
		// order, then Others; sub-services are left out.
		List<String> expected = new ArrayList<>(List.of("Select"));
		JSONArray services = server.rows("services");
		for (int i = 0; i < services.length(); i++)
			if (services.getJSONObject(i).getInt("parent_id") == 0)
				expected.add(services.getJSONObject(i).getString("name"));
		expected.add("Others");
		assertEquals(expected, shown);

		// Index 2 selects the second top-level service, which is why the stored service must equal
		// expected.get(2).
		fill(a, 2, "Ann");
		File photo = pick(a, R.id.image, "face.jpg", 2048);
		assertEquals(List.of("face.jpg"), rows(a));
		submit(a);

		assertEquals(1, server.inquiries().size());
		ClinicServer.Inquiry q = server.inquiries().get(0);
		assertEquals(expected.get(2), q.fields.get("service"));
		assertEquals("Ann", q.fields.get("name"));
		assertEquals("ann@example.com", q.fields.get("email"));
		assertEquals("5550100", q.fields.get("phone"));
		assertEquals("Is it painful?", q.fields.get("message"));
		// The uuid carries the phone's device id; phoneWithoutDeviceIdStillSends shows it becomes
		// empty when the phone reports none.
		assertEquals("356938035643809", q.fields.get("uuid"));
		// The first attachment is sent as part f0, with its file name and the file's exact bytes.
		assertEquals("face.jpg", q.fileNames.get("f0"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), q.files.get("f0"));
		assertEquals("Thank you, Ann. Your inquiry has been received.", ShadowToast.getTextOfLatestToast());
		assertEquals(QtHomeMainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void titleButtonsOfOtherScreensOpenInquiry() throws Exception {
		launch();
		// The assertion message names the screen whose title button failed.
		for (Class<? extends Activity> screen : List.of(Services.class, Setting.class,
				TestimonialList.class, FollowUs.class)) {
			Activity s = Robolectric.buildActivity(screen).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			s.findViewById(R.id.custom_title_image).performClick();
			assertEquals(screen.getName(), QtDemo1MainActivity.class.getName(),
					nextStarted(s).getComponent().getClassName());
		}
	}

	@Test
	public void tenMegabyteLimitAndDeleteDecideWhatIsSent() throws Exception {
		QtDemo1MainActivity a = openFromHome();
		fill(a, 1, "Ann");
		// 6L * 1024 * 1024 is 6291456 bytes. Two such files make 12 MB, above the 10 MB limit, so
		// the second pick is refused with a toast and only a.jpg is listed.
		long six = 6L * 1024 * 1024;
		pick(a, R.id.image, "a.jpg", six);
		pick(a, R.id.audio, "b.mp3", six);
		assertEquals("total size more than 10 MB", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("a.jpg"), rows(a));

		// The last child of ls is the one attachment row, and its second child deletes it.
		// Removing a.jpg frees room, so a third 6 MB file then fits on its own.
		LinearLayout ls = a.findViewById(R.id.ls);
		((TableRow) ls.getChildAt(ls.getChildCount() - 1)).getChildAt(1).performClick();
		assertEquals(List.of(), rows(a));
		pick(a, R.id.video, "c.mp4", six);
		assertEquals(List.of("c.mp4"), rows(a));
		submit(a);

		ClinicServer.Inquiry q = server.inquiries().get(0);
		// Only the file still listed is uploaded, and it is numbered f0 even though it was the
		// third one picked.
		assertEquals(List.of("f0"), new ArrayList<>(q.fileNames.keySet()));
		assertEquals("c.mp4", q.fileNames.get("f0"));
	}

	@Test
	public void cameraPhotoIsSentAndPickWithoutPathIsNot() throws Exception {
		QtDemo1MainActivity a = openFromHome();
		fill(a, 1, "Ann");
		// Registered here because this test does not go through pick.
		Robolectric.setupContentProvider(Media.class, "media.test");
		a.findViewById(R.id.image).performClick();
		// /nowhere does not exist, so the provider answers a null path, the pick is refused with a
		// toast, and no row is added.
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test/nowhere")));
		assertEquals("you can not select file.", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.image).performClick();
		// A camera result carries a Bitmap in the data extra instead of a URI. A 4x3 bitmap is
		// enough to make one row and a non-empty f0 upload.
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
		assertEquals(1, rows(a).size());
		submit(a);

		ClinicServer.Inquiry q = server.inquiries().get(0);
		assertEquals(List.of("f0"), new ArrayList<>(q.files.keySet()));
		assertTrue(q.files.get("f0").length > 0);
	}

	@Test
	public void phoneWithoutDeviceIdStillSends() throws Exception {
		// With no device id the inquiry is still sent, and uuid is the empty string rather than
		// absent.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
		QtDemo1MainActivity a = openFromHome();
		fill(a, 1, "Ann");
		submit(a);
		assertEquals("", server.inquiries().get(0).fields.get("uuid"));
	}

	@Test
	public void incompleteInquiryShowsServerMessageAndStays() throws Exception {
		QtDemo1MainActivity a = openFromHome();
		// An empty name is refused: an Error dialog carries the message, nothing is stored, and no
		// next screen starts.
		fill(a, 1, "");
		submit(a);

		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Error", shadowOf(d).getTitle().toString());
		assertEquals("Please enter your name.", shadowOf(d).getMessage().toString());
		assertEquals(0, server.inquiries().size());
		assertNull(nextStarted(a));
	}

	@Test
	public void noServerShowsErrorToast() throws Exception {
		QtDemo1MainActivity a = openFromHome();
		fill(a, 1, "Ann");
		// The server is restarted in finally, so later tests still find it even if submit throws.
		server.stop();
		try {
			submit(a);
		} finally {
			ClinicServer.start();
		}
		// A failed connection shows the error toast, and the form stays open.
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(a));
	}
}
