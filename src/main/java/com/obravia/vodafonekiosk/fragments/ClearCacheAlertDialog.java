/*
 * Dialog fragment that, once confirmed, empties the HTTP cache directory by deleting its top-level
 * files and then tells the hosting AboutActivity to refresh. It uses the external-storage cache
 * when that exists and the app's internal cache otherwise. Subdirectories and their contents are
 * left in place. The host activity must be an AboutActivity, because the confirm listener casts to
 * it.
 */
package com.obravia.vodafonekiosk.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;

import com.obravia.vodafonekiosk.AboutActivity;
import com.obravia.vodafonekiosk.R;

import java.io.File;

public class ClearCacheAlertDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Resources resources = getActivity().getResources();

        builder.setTitle(resources.getString(R.string.about_clear_cache_dialog_title));
        builder.setMessage(resources.getString(R.string.about_clear_cache_dialog_text));
        // Add the buttons
        builder.setNegativeButton(resources.getString(R.string.about_clear_cache_dialog_negative),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog

                        dialog.cancel();
                    }
                });
        builder.setPositiveButton(resources.getString(R.string.about_clear_cache_dialog_positive),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        final Activity activity = getActivity();
                        // Prefer the external HTTP cache, fall back to the internal one
                        final String cacheSuffix = "/Android/data/"+ activity.getPackageName() +"/cache/http/";
                        File pagesCache = new File(Environment.getExternalStorageDirectory().getPath() + cacheSuffix);
                        if(!pagesCache.exists()) {
                            final String internalCacheSuffix = "/http/";
                            pagesCache = new File(activity.getApplicationContext().getCacheDir().getPath() + internalCacheSuffix);
                        }
                        File[] files = pagesCache.listFiles();
                        // listFiles returns null when the path is not a directory or cannot be
                        // read, and in that case nothing is deleted.
                        if (files != null) {
                            for (File file : files) {
                                if (file.isFile()) {
                                    // The result of delete is ignored, so a file that cannot be
                                    // removed stays without any notice.
                                    file.delete();
                                }
                            }
                        }
                        ((AboutActivity) activity).updateCacheSize();
                        ((AboutActivity) activity).mRefreshCategory = true;

                    }
                });

        return builder.create();
    }

}
