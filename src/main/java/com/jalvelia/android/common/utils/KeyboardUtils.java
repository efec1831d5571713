package com.jalvelia.android.common.utils;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
	
	/**
	 * Hide Keyboard when Start Activity
	 */
	public static void hideKeyboardBegin(Window window) {
		// Asks the system to keep the soft keyboard hidden when this window gains focus.
		window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Hide Keyboard when escape an Activity
	 * @param context
	 * @param window
	 */
	public static void hideKeyboard(Context context, Window window) {

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = window.getCurrentFocus();
		// Does nothing when no view has focus, since the focused view supplies the window token.
		if (focus != null)
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
}
