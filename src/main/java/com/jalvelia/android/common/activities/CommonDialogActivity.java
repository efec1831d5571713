/*
 * Base activity that builds and shows alert dialogs from string resource ids or plain text, with
 * one or two buttons wired to caller listeners. Most helpers are static and need only a Context;
 * the clear-history helpers and the three-argument displayDialog are instance methods.
 * onCreateDialog supplies the managed loading dialogs for DIALOG_LOADING_ID and
 * DIALOG_LOADING_ID_RTL and stores each one it creates in the public waitingDialog field.
 */
package com.jalvelia.android.common.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvelia.android.common.R;

/**
 * Activity that provide dialogs implementation to sub-classes
 */
public class CommonDialogActivity  extends Activity {
	
	private static final String TAG = "CommonDialogActivity";
	
	/**
	 * Ids passed to showDialog and handled in onCreateDialog; any other id falls through to the
	 * superclass.
	 */
	public final static int DIALOG_LOADING_ID = 1;
	public final static int DIALOG_LOADING_ID_RTL = 2;
	public final static int CLEAR_HISTORY=3;
	
	public Dialog waitDialog;
	/**
	 * Overwritten on every onCreateDialog call for a loading id, so it refers to whichever loading
	 * dialog was created last.
	 */
	public AlertDialog waitingDialog;

	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}


	/**
	 * Fixed English message, with a single button whose empty listener leaves the button's default
	 * dismissal as its only effect.
	 */
	public static void displayDialog(Context context){
		Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage("Method unauthorized");
		alertbox.setCancelable(true);

		alertbox.setNegativeButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {}
		});

		alertbox.show();
	}


	/**
	 * Message and button text both come from resource ids; only the given context is used, not
	 * this activity.
	 */
	public void displayDialog(Context context, int stringId,int buttonString) {
		Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(context.getString(stringId));
		alertbox.setCancelable(true);

		alertbox.setNegativeButton(context.getResources().getString(buttonString),new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {}
		});

		alertbox.show();
	}

	/**
	 * The two strings are joined with no separator, so any space between them must be part of the
	 * first resource.
	 */
	public static void displayDialog(Context context, int stringId,int stringName, int buttonString) {
		Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(context.getString(stringId)+context.getString(stringName));
		alertbox.setCancelable(true);

		alertbox.setNegativeButton(context.getString(buttonString),new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {}
		});

		alertbox.show();
	}

	/**
	 * Cancelable, so back closes the dialog without calling the listener.
	 */
	public static void displayDialogWithConfirm(Context context, int stringId,int buttonOk, OnClickListener listener) {
		Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(context.getString(stringId));
		alertbox.setCancelable(true);

		alertbox.setPositiveButton(context.getString(buttonOk),listener);

		alertbox.show();
	}

	public static void displayDialogWithConfirm(Context context, String message,int buttonOk, OnClickListener listener) {
		Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(message);
		alertbox.setCancelable(true);

		alertbox.setPositiveButton(context.getString(buttonOk),listener);

		alertbox.show();
	}


	/**
	 * Confirm text and listener go on the positive slot and cancel on the negative slot; the
	 * String overload below does the same with a literal message.
	 */
	public static void displayDialogWithConfirmAndCancel(Context context, int stringId,int buttonOk, int buttonCancel,OnClickListener listener,OnClickListener listenerCancel) {
		Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(context.getString(stringId));
		alertbox.setCancelable(true);

		alertbox.setPositiveButton(context.getString(buttonOk),listener);

		alertbox.setNegativeButton(context.getString(buttonCancel),listenerCancel);

		alertbox.show();
	}

	public static void displayDialogWithConfirmAndCancel(Context context, String message,int buttonOk, int buttonCancel,OnClickListener listener,OnClickListener listenerCancel) {
		Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(message);
		alertbox.setCancelable(true);

		alertbox.setPositiveButton(context.getString(buttonOk),listener);

		alertbox.setNegativeButton(context.getString(buttonCancel),listenerCancel);

		alertbox.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the RTL case uses this inflater, which comes from the application context rather
		// than the activity.
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		switch (id) {
		// A ProgressDialog with a fixed "Loading" text that back can cancel.
		case DIALOG_LOADING_ID:
			this.waitingDialog = new ProgressDialog(this);
			this.waitingDialog.setMessage("Loading");
			this.waitingDialog.setCancelable(true);                
			return this.waitingDialog;
		// Shows the loading layout with no buttons or message text.
		case DIALOG_LOADING_ID_RTL:
			final View loadDialog = factory.inflate(R.layout.loading,null);
			this.waitingDialog = new AlertDialog.Builder(this)
			.setView(loadDialog)
			.create();
			return this.waitingDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Custom title and body layouts are inflated with no parent view and shown with OK on the
	 * positive slot and cancel on the negative slot.
	 */
	public void displayDialogClearHistory(Context context,int buttonOk, int buttonCancel,OnClickListener listener,OnClickListener listenerCancel) {
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		final View textEntryView = factory.inflate(R.layout.clear_history_dialog,null);
		View title = factory.inflate(R.layout.clear_history_title,null);
		Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setCustomTitle(title);
		alertbox.setView(textEntryView);

		alertbox.setPositiveButton(context.getString(buttonOk),listener);

		alertbox.setNegativeButton(context.getString(buttonCancel),listenerCancel);

		alertbox.show();
	}
	
	/**
	 * Uses the RTL layouts and swaps the slots: cancel text and listener go on the positive
	 * button, and OK on the negative, the reverse of displayDialogClearHistory.
	 */
	public void displayDialogClearHistory_rtl(Context context,int buttonOk, int buttonCancel,OnClickListener listener,OnClickListener listenerCancel) {
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		final View textEntryView = factory.inflate(R.layout.clear_history_dialog_rtl,null);
		View title = factory.inflate(R.layout.clear_history_title_rtl,null);
		Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setCustomTitle(title);
		alertbox.setView(textEntryView);

		alertbox.setPositiveButton(context.getString(buttonCancel),listenerCancel);

		alertbox.setNegativeButton(context.getString(buttonOk),listener);

		alertbox.show();
	}

}
