/*
 * Handles push-messaging callbacks as a background intent service. On registration it saves the
 * registration id in private preferences and reports it to the app's server together with the
 * device id. On unregistration it tells the server only if the device was registered there.
 * Incoming messages and deleted-message notices are echoed through CommonUtilities.displayMessage
 * and then posted as a status-bar notification whose tap target depends on the "type" extra.
 */
package com.dalbebex.cutisp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Only onRegistered fills these fields; they hold the preferences file and its editor.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editorsettings;
	public GCMIntentService() {
		// Call extended class Constructor GCMBaseIntentService
		super("YOUR_GCM_SENDER_ID");
	}
	@Override
	protected void onRegistered(Context context, String registrationId) {
		settings = getSharedPreferences("preferences_settings", MODE_PRIVATE);
		editorsettings = settings.edit();
		editorsettings.putString("reg",registrationId);
		// commit writes synchronously, so the id is stored before the server call below starts.
		editorsettings.commit();
		TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// The device id from TelephonyManager is sent to the server alongside the registration id.
		String uuid = tManager.getDeviceId();  
		CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
		ServerUtilities.register(context, registrationId, uuid);
	}
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		}
	}
	/**
	 * Static and overwritten by every generateNotification call; the deleted-messages path builds
	 * its own local intent instead.
	 */
	static Intent notificationIntent;
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String type = intent.getStringExtra("type");
		String sub = intent.getStringExtra("subject");
		CommonUtilities.displayMessage(context, message);
		// A push with no "message" extra is shown as a registration notice, as a message.
		if(message==null)	
			generateNotification(context, "Successfully Registerd", "message",sub);
		else		
			generateNotification(context, message, type,sub);
	}
	@Override
	protected void onDeletedMessages(Context context, int total) {
		// The number of messages the server dropped fills the format argument of the gcm_deleted
		// string.
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotificationDel(context, message);
	}
	private void generateNotificationDel(Context context, String message) {
		int icon = R.drawable.gcm_icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, NewActivity.class);
		// Request code 0 and no flags, so an existing matching PendingIntent is reused as it
		// stands.
		PendingIntent pendingIntent =PendingIntent.getActivity(context, 0,notificationIntent, 0);

		notification.setLatestEventInfo(context, title, message, pendingIntent);
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(0, notification);
	}
	@Override
	public void onError(Context context, String errorId) {
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,errorId));
		return super.onRecoverableError(context, errorId);
	}
	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private  static void generateNotification(Context context, String message, String type,String subject) {
		int icon = R.drawable.gcm_icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ticker text is the subject, not the message body, and the subject is also used as
		// the content text below.
		Notification notification = new Notification(icon, subject, when);
		String title = context.getString(R.string.app_name);
		// A push without a "type" extra is shown as a message.
		if("url".equalsIgnoreCase(type)){
			// For type "url", the message is the address opened by whatever app handles
			// ACTION_VIEW for it.
			notificationIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(message));
		}else if(type==null||type.equalsIgnoreCase("message")){
			notificationIntent = new Intent(context, NewActivity.class);
			notificationIntent.putExtra("messg", message);
			notificationIntent.putExtra("sub", subject);
		}
		else{
			// Any other type means the message carries a decimal service id; Integer.parseInt
			// throws NumberFormatException if it does not. Ids 1, 2, 9, 13 and 18 open
			// ServiceDisplay, and every other id opens ServiceSubCategory. For example, "9" goes
			// to ServiceDisplay and "3" goes to ServiceSubCategory, each with the id passed as
			// extra "s_id".
			int s_id = Integer.parseInt(message);
			if(s_id==1||s_id==2||s_id==9||s_id==13||s_id==18){
				notificationIntent = new Intent(context, ServiceDisplay.class);
				notificationIntent.putExtra("s_id", s_id);
			}else{
				notificationIntent = new Intent(context, ServiceSubCategory.class);
				notificationIntent.putExtra("s_id", s_id);
			}
		}
		// A matching earlier PendingIntent gets this message's extras, as its notification is
		// replaced too.
		PendingIntent pendingIntent =PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, subject, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Id 0 is shared with generateNotificationDel, so each new notification replaces whichever
		// one is still shown.
		notificationManager.notify(0, notification);
	}
}
