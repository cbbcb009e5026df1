// Stand-in for the push client's base service: hands each intent delivered by GCMRegistrar (or a
// pushed message) to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	// The sender ids are not needed here: GCMRegistrar delivers registrations itself.
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			handleRegistration(intent);
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				int total = 0;
				String deleted = intent.getStringExtra("total_deleted");
				if (deleted != null) {
					try {
						total = Integer.parseInt(deleted);
					} catch (NumberFormatException e) {
						total = 0;
					}
				}
				onDeletedMessages(this, total);
			} else {
				onMessage(this, intent);
			}
		}
	}

	private void handleRegistration(Intent intent) {
		String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (regId != null) {
			GCMRegistrar.setRegistrationId(this, regId);
			onRegistered(this, regId);
		} else if (unregistered != null) {
			GCMRegistrar.clearRegistrationId(this);
			// The on-server flag is cleared after the callback, so the app can still see whether
			// it has to tell its server.
			onUnregistered(this, unregistered);
			GCMRegistrar.setRegisteredOnServer(this, false);
		} else if (error != null) {
			// The returned value is ignored here; the library retries registration with backoff
			// when it is true.
			if ("SERVICE_NOT_AVAILABLE".equals(error))
				onRecoverableError(this, error);
			else
				onError(this, error);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
