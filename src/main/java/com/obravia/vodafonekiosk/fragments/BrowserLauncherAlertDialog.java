/*
 * Dialog fragment that shows a link and, once confirmed, asks the system to open it with whatever
 * app handles a view request for that URI. The link travels in the fragment's arguments bundle
 * under the "website" key. The one-argument constructor writes it there, and onCreateDialog reads
 * it into a field that the confirm listener uses later.
 */
package com.obravia.vodafonekiosk.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obravia.vodafonekiosk.R;

public class BrowserLauncherAlertDialog extends DialogFragment
{


    private String mWebsiteUrl = "";

    /**
     * The framework's constructor when it rebuilds the dialog, e.g. after a rotation: the link
     * comes back from the arguments.
     */
    public BrowserLauncherAlertDialog()
    {
        super();
    }

    /**
     * Puts the link in the arguments bundle, which the framework keeps when it re-creates the
     * fragment, instead of keeping it only in a field.
     */
    public BrowserLauncherAlertDialog( String website )
    {
        super();

        Bundle arguments = new Bundle();
        arguments.putString( "website", website );
        setArguments( arguments );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        // Requires the arguments to have been set, as the one-argument constructor does; a missing
        // key yields null.
        mWebsiteUrl = getArguments().getString( "website" );
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        Resources resources = getActivity().getResources();

        builder.setTitle( resources.getString( R.string.articles_dialog_title ) );
        builder.setMessage( resources.getString( R.string.articles_dialog_message ) + " " + mWebsiteUrl );
        // Add the buttons
        builder.setNegativeButton( resources.getString( R.string.articles_dialog_cancel ),
                new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id )
                    {
                        // User cancelled the dialog

                        dialog.cancel();
                    }
                } );
        builder.setPositiveButton( resources.getString( R.string.articles_dialog_ok ),
                new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id )
                    {

                        dialog.cancel();

                        // User confirmed the dialog
                        Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( mWebsiteUrl ) );
                        getActivity().startActivity( browserIntent );

                    }
                } );

        return builder.create();
    }

}
