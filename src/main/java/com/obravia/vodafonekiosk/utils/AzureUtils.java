/*
 * Manages this device's subscription records in mobile service tables held as static fields of
 * InstructionsActivity. Registering inserts a record carrying the device token and stores the
 * returned id through VodafoneKiosk. Unregistering deletes by that stored id and clears it, and
 * isNewsSubscribed reports whether an id is stored. The OLD variants delete a given id and ignore
 * the result. Inserts and deletes finish asynchronously in callbacks, so stored state changes only
 * after the service answers.
 */
package com.obravia.vodafonekiosk.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.obravia.vodafonekiosk.InstructionsActivity;
import com.obravia.vodafonekiosk.NewsSubscribers;
import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.VodafoneKiosk;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTableBase;
import com.microsoft.windowsazure.mobileservices.table.TableDeleteCallback;
import com.microsoft.windowsazure.mobileservices.table.TableOperationCallback;

public class AzureUtils {
    public static void registerNewsSubscribers(final Context context) {

        NewsSubscribers newsSubscribers = new NewsSubscribers();

        // The registration id and the table used below must already be set on InstructionsActivity
        // before this runs.
        newsSubscribers.setDeviceToken(InstructionsActivity.mRegistationId);
        Log.d("AzureUtils", "RegistrationId: " + InstructionsActivity.mRegistationId);
         //Insert news subscribers in the MobileServiceTable
        InstructionsActivity.mNewsSubscribersTable.insert(newsSubscribers, new TableOperationCallback<NewsSubscribers>() {
            @Override
            public void onCompleted(NewsSubscribers entity,
                                    Exception exception, ServiceFilterResponse response) {
                // On success the id the service assigned is persisted and the first-run flag
                // cleared before the confirmation toast; on failure only an error toast appears
                // and nothing is saved.
                if (exception == null) {

                    VodafoneKiosk.saveNewsSubscribed(entity.getId());
                    VodafoneKiosk.saveFirstTime(false);

                    String toastStr = context.getResources()
							.getString(R.string.added_news_notification_toast);
					Toast.makeText(context, toastStr, Toast.LENGTH_SHORT)
							.show();

                } else {

                    String toastStr = context.getResources()
                            .getString(R.string.news_notification_toast_error);
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT)
                            .show();

                }
            }
        });

	}

    public static void unregisterOLDNewsSubscribers(final Context context, String idNewsSubscribed) {

        // Skips the call when there is no id or no table; the callback ignores the outcome.
        if (idNewsSubscribed != null && InstructionsActivity.mNewsSubscribersTable != null)
		((MobileServiceTableBase) InstructionsActivity.mNewsSubscribersTable).delete(idNewsSubscribed,
				new TableDeleteCallback() {
					@Override
					public void onCompleted(Exception exception,
											ServiceFilterResponse response) {
					}
				});
	}

    public static void unregisterNewsSubscribers(final Context context) {

		String idNewsSubscribed =  VodafoneKiosk.getNewsSubscribed();

		// An empty stored id means there is nothing to delete. The stored id is cleared only after
		// a successful delete, so after a failure isNewsSubscribed still returns true.
		if (!idNewsSubscribed.isEmpty()) {
			((MobileServiceTableBase) InstructionsActivity.mNewsSubscribersTable).delete(idNewsSubscribed,
					new TableDeleteCallback() {
						@Override
						public void onCompleted(Exception exception,
												ServiceFilterResponse response) {

                            if (exception == null) {

								String toastStr = context.getResources()
										.getString(R.string.removed_news_notification_toast);
								Toast.makeText(context, toastStr, Toast.LENGTH_SHORT)
										.show();

								VodafoneKiosk.saveNewsSubscribed("");

							}
						}
					});
		
		}


	}

    public static boolean isNewsSubscribed() {

		String idNewsSubscribed = VodafoneKiosk.getNewsSubscribed();

		return !idNewsSubscribed.isEmpty();

	}

    public static void unregisterOLDPublicationSubscribers(final Context context, int idPublicationSubscribed) {

        // Zero means no publication subscription; otherwise the id is boxed to Integer for the
        // delete and the result is ignored.
        if (idPublicationSubscribed != 0)
            ((MobileServiceTableBase) InstructionsActivity.mSubscribersTable).delete(Integer.valueOf(idPublicationSubscribed),
                new TableDeleteCallback() {
                    @Override
                    public void onCompleted(Exception exception,
                            ServiceFilterResponse response) {
                    }
                });
    }

}
