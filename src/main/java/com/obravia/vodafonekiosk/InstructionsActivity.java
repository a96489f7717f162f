package com.obravia.vodafonekiosk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.obravia.vodafonekiosk.utils.HttpClient;
import com.obravia.vodafonekiosk.views.VodafoneAppbar;

import java.io.File;

/**
 * The launcher: sets up the mobile service and push registration, shows the instructions on the
 * first start (or when asked to), and otherwise goes on to the kiosk or, from a news notification,
 * to the news screen.
 */
public class InstructionsActivity extends Activity {

	public static MobileServiceClient mClient;
	public static MobileServiceTable<Subscribers> mSubscribersTable;
	public static MobileServiceTable<NewsSubscribers> mNewsSubscribersTable;
	/** Empty until push registration gives an id (GCMIntentService.onRegistered). */
	public static String mRegistationId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((VodafoneKiosk) getApplication()).setSharedPreferences(getSharedPreferences("favs", MODE_PRIVATE));

		// HTTP downloads are cached in <cache dir>/http, the folder the About screen measures and clears.
		HttpClient.installCache(new File(getCacheDir(), "http"), 10 * 1024 * 1024);

		mClient = new MobileServiceClient("https://mobileservice.example/", "YOUR_APP_KEY", this);
		mSubscribersTable = mClient.getTable(Subscribers.class);
		mNewsSubscribersTable = mClient.getTable(NewsSubscribers.class);

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String registrationId = GCMRegistrar.getRegistrationId(this);
		if (registrationId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			mRegistationId = registrationId;
		}

		if (VodafoneKiosk.getFirstTime() || getIntent().getBooleanExtra("FORCE_INSTRUCTIONS", false)) {
			setContentView(R.layout.activity_instructions);
			((VodafoneAppbar) findViewById(R.id.appbar)).setTutorialMode();
			findViewById(R.id.instructions_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goOn();
				}
			});
		} else {
			goOn();
		}
	}

	/**
	 * Opens the kiosk, or the news screen for a news notification, handing on the notification's
	 * extras (hasCategory / categoryId / publicationId, or isNews / categoryId / newsId).
	 */
	private void goOn() {
		boolean isNews = getIntent().getBooleanExtra("isNews", false);
		Intent intent = new Intent(this, isNews ? NewsActivity.class : MainActivity.class);
		if (getIntent().getExtras() != null)
			intent.putExtras(getIntent().getExtras());
		startActivity(intent);
		finish();
	}
}
