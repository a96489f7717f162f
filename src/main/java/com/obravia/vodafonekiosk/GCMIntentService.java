/*
 * Receives push messages and turns them into system notifications that open InstructionsActivity.
 * When a message targets an outdated device token, it unregisters the old news or publication
 * subscription instead of notifying. Each message is a single string of fields joined by " / ",
 * read by position, with missing fields treated as empty. On registration, the new id is stored in
 * a static here and, if still empty, in InstructionsActivity's static, and that activity's
 * subscribers table is created once its client exists.
 */
package com.obravia.vodafonekiosk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obravia.vodafonekiosk.utils.AzureUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Shared across messages. Each notification uses the current value as its PendingIntent
     * request code and the incremented value as its notification id: the first message uses 0,
     * then 1.
     */
    private static int notificationId = 0;
    private static String sRegistrationId;

    /**
     * Returns null until onRegistered has run in this process.
     */
    public static String getRegistrationId() {
        return sRegistrationId;
    }

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Errors are ignored; nothing is logged or retried here.
     */
    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Any failure, such as a missing message extra or a non-numeric id, is caught at the end
        // and only logged, so that message shows no notification.
        try {
            Intent notificationIntent = new Intent(this, InstructionsActivity.class);
            // A random action makes each intent distinct under Intent.filterEquals, so
            // PendingIntents for separate messages do not share extras.
            notificationIntent.setAction(""+Math.random());
            // These checks throw on an unsupported device or manifest, which also ends in the
            // catch below.
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            String registrationId = GCMRegistrar.getRegistrationId(this);

            // message fields: text / category / publication or news id / title / device token / subscription id / isNews
            String message = intent.getStringExtra("message");
            String[] fields = message.split(" / ");
            String text = fields.length>0 ? fields[0] : "";
            String categoryId = fields.length>1 ? fields[1] : "";
            String publicationId = fields.length>2 ? fields[2] : "";
            String deviceToken = fields.length>4 ? fields[4] : "";
            String idSubscribed = fields.length>5 ? fields[5] : "";
            boolean isNews = fields.length>6 ? Boolean.valueOf(fields[6]) : false;

            // A non-empty token that differs from the current registration id marks a message sent
            // to an old registration. No notification is shown, and the old subscription named in
            // field 5 is removed.
            if(isNews && !deviceToken.isEmpty() && !deviceToken.equals(registrationId)){

                AzureUtils.unregisterOLDNewsSubscribers(getApplicationContext(), idSubscribed);

            } else if(!isNews && !deviceToken.isEmpty() && !deviceToken.equals(registrationId)){

                // Publication subscriptions are removed by numeric id, using 0 when the field is
                // empty.
                int subscribedId = !idSubscribed.isEmpty() ? Integer.parseInt(idSubscribed) : 0;
                AzureUtils.unregisterOLDPublicationSubscribers(getApplicationContext(), subscribedId);

            } else {

                // The default titles survive only if decoding throws. Otherwise field 3 replaces
                // them, or an empty string when there are fewer than four fields. Publication
                // titles are URL-decoded, so "Title%20X" becomes "Title X", while news titles are
                // used as sent.
                String title = isNews ? "Nova notícia." : "Nova edição disponível.";
                try {
                    if(isNews) {
                        title = fields.length>3 ? fields[3] : "";
                    } else {
                        title = fields.length>3 ? URLDecoder.decode(fields[3], "UTF-8") : "";
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                int categoryNumber = 0;
                int publicationNumber = 0;

                // The category is parsed for news too, so a non-numeric category drops a news
                // message through the catch, even though news passes the category on as a string.
                if(!categoryId.isEmpty()) {
                    categoryNumber = Integer.parseInt(categoryId);
                }
                if(!isNews && !publicationId.isEmpty()) {
                    publicationNumber = Integer.parseInt(publicationId);
                }

                // News extras are strings, with the id under newsId. Publication extras are ints
                // plus hasCategory, so the opened screen must read the matching types.
                if(isNews) {
                    notificationIntent.putExtra("categoryId", categoryId);
                    notificationIntent.putExtra("newsId", publicationId);
                    notificationIntent.putExtra("isNews", isNews);
                }
                else {
                    notificationIntent.putExtra("publicationId", publicationNumber);
                    notificationIntent.putExtra("categoryId", categoryNumber);
                    notificationIntent.putExtra("hasCategory", true);
                }

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_push_bw)
                                .setAutoCancel(true)
                                .setContentTitle(title)
                                .setContentIntent(PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE))
                                .setContentText(text);

                NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(++notificationId, mBuilder.build());
            }

        } catch (Exception ex) {
            Log.e("GCMIntentService", "onMessageError: "+ex);
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {

        // The activity's id is set only while it is still empty, so an id it already holds is
        // kept.
        if(InstructionsActivity.mRegistationId.equals("")) {
            InstructionsActivity.mRegistationId = registrationId;
        }

        // The subscribers table is created at most once, and only after the client exists.
        if(InstructionsActivity.mSubscribersTable == null && InstructionsActivity.mClient != null) {
            InstructionsActivity.mSubscribersTable = InstructionsActivity.mClient.getTable(Subscribers.class);
        }

        sRegistrationId = registrationId;
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // do nothing
    }
}
