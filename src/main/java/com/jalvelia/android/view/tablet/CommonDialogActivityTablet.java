/*
 * Builds and immediately shows AlertDialogs from string resource IDs or literal strings, and
 * builds the two loading dialogs that onCreateDialog handles. Each helper takes the Context to
 * show in, so the static ones can be called from any activity: they create an AlertDialog.Builder,
 * set the message and buttons, and call show(). onCreateDialog stores the loading dialog it builds
 * in waitingDialog, so that field is null until one of the loading IDs has been requested through
 * the activity's managed-dialog calls.
 */
package com.jalvelia.android.view.tablet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvelia.android.R;

public class CommonDialogActivityTablet extends FragmentActivity{
	
	private final static String TAG = "CommonDialogActivityTablet";
	/**
	 * IDs passed to onCreateDialog; only the two loading IDs are built here, so CLEAR_HISTORY
	 * falls through to the superclass.
	 */
	public final static int DIALOG_LOADING_ID = 1;
	public final static int DIALOG_LOADING_ID_RTL = 2;
    public  final static int CLEAR_HISTORY = 3;
	public Dialog waitDialog;
	/**
	 * Typed as AlertDialog so it can hold both the ProgressDialog and the inflated-layout dialog
	 * built in onCreateDialog.
	 */
	public AlertDialog waitingDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
    }
	
	/**
	 * The empty listener means the button only closes the dialog, since AlertDialog buttons
	 * dismiss it by default.
	 */
	public static void displayDialog(Context m){
	    
	        AlertDialog.Builder alertbox = new AlertDialog.Builder(m);
	        alertbox.setMessage("Method unauthorized");
	        alertbox.setCancelable(true);
	        alertbox.setNegativeButton("OK",
	        new DialogInterface.OnClickListener() {
	 
	            public void onClick(DialogInterface arg0, int arg1) {
	               
	            }
	        });
	        alertbox.show();
	    
	}
	
	/**
	 * messageID and okID are string resource IDs resolved against m, so both must exist or
	 * getString throws Resources.NotFoundException.
	 */
	public void displayDialog(Context m, int messageID, int okID)
	{

		AlertDialog.Builder alertbox = new AlertDialog.Builder(m);
	    alertbox.setMessage(m.getString(messageID));
	    alertbox.setCancelable(true);
	    alertbox.setNegativeButton(m.getResources().getString(okID),
	      new DialogInterface.OnClickListener() {
	 
          public void onClick(DialogInterface arg0, int arg1) {
	               
          }
	    });
	    
	    alertbox.show();
	}

	
	/**
	 * The two resolved strings are joined with no separator, e.g. "Missing field: " plus "Email"
	 * gives "Missing field: Email".
	 */
	public static void displayDialog(Context m, int messageID, int fieldName, int okID)
	{
	    
	    AlertDialog.Builder alertbox = new AlertDialog.Builder(m);
	    alertbox.setMessage(m.getString(messageID)+m.getString(fieldName));
	    alertbox.setCancelable(true);
	 alertbox.setNegativeButton(m.getString(okID),
	      new DialogInterface.OnClickListener() {
	 
          public void onClick(DialogInterface arg0, int arg1) {
	               
          }
	    });
	    
	    alertbox.show();
	}
	
	/**
	 * Only a positive button is set, so the user either confirms through listener or cancels with
	 * back, which never calls listener.
	 */
	public static void displayDialogWithConfirm(Context m, int messageID, int okID, DialogInterface.OnClickListener listener)
	{

		AlertDialog.Builder alertbox = new AlertDialog.Builder(m);
	    alertbox.setMessage(m.getString(messageID));
	    alertbox.setCancelable(true);
	    alertbox.setPositiveButton(m.getString(okID), listener);
	    alertbox.show();
	}

	/**
	 * Same as the resource version, but messageID is used as the literal message text.
	 */
	public static void displayDialogWithConfirm(Context m, String messageID, int okID, DialogInterface.OnClickListener listener)
	{

		AlertDialog.Builder alertbox = new AlertDialog.Builder(m);
	    alertbox.setMessage(messageID);
	    alertbox.setCancelable(true);
	    alertbox.setPositiveButton(m.getString(okID), listener);
	    alertbox.show();
	}
	
	/**
	 * Each button goes to its own caller listener; cancelling with back calls neither.
	 */
	public static void displayDialogWithConfirmAndCancel(Context m, int messageID, int okID, int noID, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerCancel)
	{

		AlertDialog.Builder alertbox = new AlertDialog.Builder(m);
	    alertbox.setMessage(m.getString(messageID));
	    alertbox.setCancelable(true);
	    alertbox.setPositiveButton(m.getString(okID), listener);
	    alertbox.setNegativeButton(m.getString(noID), listenerCancel);
	    alertbox.show();
	}

	public static void displayDialogWithConfirmAndCancel(Context m, String messageID, int okID, int noID, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerCancel)
	{

		AlertDialog.Builder alertbox = new AlertDialog.Builder(m);
	    alertbox.setMessage(messageID);
	    alertbox.setCancelable(true);
	    alertbox.setPositiveButton(m.getString(okID), listener);
	    alertbox.setNegativeButton(m.getString(noID), listenerCancel);
	    alertbox.show();
	}
	
	
	
	/**
	 * The framework calls this only the first time an ID is shown and then reuses the returned
	 * dialog, so waitingDialog keeps pointing at that instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		
	    switch (id) {
	    case DIALOG_LOADING_ID:
	    	
	    	// ProgressDialog extends AlertDialog, which lets it be stored in waitingDialog.
	    	waitingDialog = new ProgressDialog(this);
	    	waitingDialog.setMessage("Loading");
	    	waitingDialog.setCancelable(true);
	    	return this.waitingDialog;
	        
	    case DIALOG_LOADING_ID_RTL:
	    	// The layout is inflated with a null parent, so layout params on its root view are not
	    	// applied.
	    	final View loadDialog = factory.inflate(R.layout.loading, null);
			waitingDialog = new AlertDialog.Builder(this).setView(loadDialog).create();
	    	return this.waitingDialog;
	    }
	    // Any other ID, including CLEAR_HISTORY, is left to the superclass.
	    return super.onCreateDialog(id);
	}
	
	public void displayDialogClearHistory(Context m, int okID, int noID, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerCancel)
	{
		
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		// The custom title and body views take the place of a text message; the inflater uses the
		// application context while the builder uses m.
		final View alertDialogView = factory.inflate(R.layout.clear_history_dialog, null);
		final View titleView = factory.inflate(R.layout.clear_history_title, null);
		AlertDialog.Builder alertbox = new AlertDialog.Builder(m);
		alertbox.setCustomTitle(titleView);
		alertbox.setView(alertDialogView);
	    alertbox.setPositiveButton(m.getString(okID), listener);
	    alertbox.setNegativeButton(m.getString(noID), listenerCancel);
	    alertbox.show();
		
		
	}
    
	// Right-to-left variant: the button sides are swapped
	public void displayDialogClearHistory_rtl(Context m, int okID, int noID, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerCancel)
	{
		
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		final View alertDialogView = factory.inflate(R.layout.clear_history_dialog_rtl, null);
		final View titleView = factory.inflate(R.layout.clear_history_title_rtl, null);
		AlertDialog.Builder alertbox = new AlertDialog.Builder(m);
		alertbox.setCustomTitle(titleView);
		alertbox.setView(alertDialogView);
	    // Each label stays paired with its own listener while the button positions flip: cancel
	    // goes in the positive slot and confirm in the negative slot.
	    alertbox.setPositiveButton(m.getString(noID), listenerCancel);
	    alertbox.setNegativeButton(m.getString(okID), listener);
	    alertbox.show();
	}
	
}
