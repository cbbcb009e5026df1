/*
 * Walks the service screens over data from one launch: the top-level list, a service's Details,
 * Services and FAQs tabs, a sub-service's Details and FAQs tabs, and the question page. Each test
 * calls data first, then starts a screen with an s_id extra through start. It switches tabs
 * through tab and reads list rows straight from the adapters through row. A tap is checked through
 * the next started intent, which is then built into the following screen.
 */
package com.dalbebex.cutisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Services, a service's tabs (details, sub-services, FAQs), a sub-service's tabs and the answers.
 */
public class ServicesTest extends AppTestBase {

	/** The server's data on the phone, and the home screen's start forgotten. */
	private void data() throws InterruptedException {
		launch();
		// Clearing the queue makes nextStarted return the intent from this test's tap, not home's
		// start.
		shadowOf(app).clearNextStartedActivities();
	}

	private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		// Idling lets work the screen posted during setup finish before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private Intent service(Class<?> type, int id) {
		return new Intent(app, type).putExtra("s_id", id);
	}

	/** Switches to the tab and returns its fragment's views. */
	private static View tab(Activity a, String tag) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Idling after the switch lets the tab's content be built before tabcontent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return a.findViewById(android.R.id.tabcontent);
	}

	/** The text of the list's row at pos, in the given row view. */
	private static String row(ListView lv, int pos, int id) {
		// The adapter is asked for a fresh view with no view to reuse, so the row can be read even
		// if the ListView never laid it out.
		View v = lv.getAdapter().getView(pos, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void servicesListsTopLevelAndTapOpensServiceDisplay() throws Exception {
		data();
		ActivityController<Services> c = start(Services.class, new Intent(app, Services.class));
		ListView lv = c.get().findViewById(R.id.list_services);

		// There are five top-level services. Position 2 is Nose Surgery with id 9, which the tap
		// sends as s_id.
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("Nose Surgery", row(lv, 2, R.id.text_servicename));
		assertEquals("Reshaping of the nose for looks and for easier breathing.",
				row(lv, 2, R.id.text_servicedes).trim());
		shadowOf(lv).performItemClick(2);
		Intent next = nextStarted(c.get());
		assertEquals(ServiceDisplay.class.getName(), next.getComponent().getClassName());
		assertEquals(9, next.getIntExtra("s_id", 0));
		c.pause().stop().destroy();
	}

	@Test
	public void newServiceWithoutImageShowsItsDetails() throws Exception {
		// A sixth top-level service with position 6 and gallery_id 0 appears at index 5, after the
		// other five. Its HTML desc must show as plain text even though it has no image.
		server.put("services", new JSONObject("{id:21,parent_id:0,position:6,gallery_id:0,name:'Skin Care',"
				+ "desc:'<p>Peels and lasers.</p>',updated_at:1700000017,deleted_at:0}"));
		data();
		ActivityController<Services> c = start(Services.class, new Intent(app, Services.class));
		ListView lv = c.get().findViewById(R.id.list_services);
		shadowOf(lv).performItemClick(5);
		Activity a = start(ServiceDisplay.class, nextStarted(c.get())).get();
		assertEquals("Peels and lasers.",
				((TextView) tab(a, "Details").findViewById(R.id.textView_detail_des)).getText().toString().trim());
	}

	@Test
	public void serviceDisplayShowsDetailsSubServicesAndFaqAnswers() throws Exception {
		data();
		Activity a = start(ServiceDisplay.class, service(ServiceDisplay.class, 1)).get();

		View details = tab(a, "Details");
		assertEquals("Lumora restores thinning hair with your own follicles, moved one by one under local anaesthesia.",
				((TextView) details.findViewById(R.id.textView_detail_des)).getText().toString().trim());
		// Service 1's picture is set as the view background from the hair_transplant_1 drawable.
		assertEquals(R.drawable.hair_transplant_1,
				shadowOf(details.findViewById(R.id.imageView_ser).getBackground()).getCreatedFromResId());

		ListView subs = tab(a, "Services").findViewById(R.id.list_services);
		// Service 1 has two sub-services; tapping row 1 opens ServiceSubCategory for id 4.
		assertEquals(2, subs.getAdapter().getCount());
		assertEquals("Eyebrow Restoration", row(subs, 1, R.id.text_servicename));
		shadowOf(subs).performItemClick(1);
		Intent sub = nextStarted(a);
		assertEquals(ServiceSubCategory.class.getName(), sub.getComponent().getClassName());
		assertEquals(4, sub.getIntExtra("s_id", 0));

		ListView faqs = tab(a, "FAQs").findViewById(R.id.listView_faq);
		// Two FAQs are listed; tapping one opens QuestionPage with its question and answer.
		assertEquals(2, faqs.getAdapter().getCount());
		assertEquals("When will I see the result?", row(faqs, 1, R.id.textque));
		shadowOf(faqs).performItemClick(1);
		Activity page = start(QuestionPage.class, nextStarted(a)).get();
		assertEquals("When will I see the result?",
				((TextView) page.findViewById(R.id.textViewque)).getText().toString());
		assertEquals("New hair shows after three to four months; the full result after a year.",
				((TextView) page.findViewById(R.id.textViewans)).getText().toString());
	}

	@Test
	public void serviceSubCategoryShowsNameDescriptionAndFaqs() throws Exception {
		data();
		// Service 3 is a sub-service: its title and description and its single FAQ are shown.
		Activity a = start(ServiceSubCategory.class, service(ServiceSubCategory.class, 3)).get();

		View cat = tab(a, "Details");
		assertEquals("Follicular Unit Extraction", ((TextView) cat.findViewById(R.id.cat_title)).getText().toString());
		assertEquals("Single follicles are taken from the back of the head and placed where hair is thin. No linear scar.",
				((TextView) cat.findViewById(R.id.cat_des)).getText().toString().trim());
		ListView faqs = tab(a, "FAQs").findViewById(R.id.listView_faq);
		assertEquals(1, faqs.getAdapter().getCount());
		assertEquals("Does extraction leave scars?", row(faqs, 0, R.id.textque));
	}

	@Test
	public void serviceWithoutFaqsShowsPlaceholderAndTapToasts() throws Exception {
		data();
		Activity a = start(ServiceDisplay.class, service(ServiceDisplay.class, 18)).get();

		ListView faqs = tab(a, "FAQs").findViewById(R.id.listView_faq);
		// Service 18 has no FAQs, so the list shows one placeholder row. Tapping it only shows a
		// toast and starts nothing.
		assertEquals(1, faqs.getAdapter().getCount());
		assertEquals("no FAQ's Available", row(faqs, 0, R.id.textque));
		shadowOf(faqs).performItemClick(0);
		assertEquals("Faq's not available", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(a));
	}

}
