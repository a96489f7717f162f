// Stand-in for the push client's GCMRegistrar (not served): registration hands a fresh id to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFS = "com.google.android.gcm", PROPERTY_REG_ID = "regId";

	/** The stand-in's device always supports push. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in needs nothing from the manifest beyond the service that register starts. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" before the first registration. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	/** Sends a fresh registration id to <package>.GCMIntentService, as the push service would. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", "stub-" + UUID.randomUUID());
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}
}
