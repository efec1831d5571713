package com.jalvelia.android.newproducts.common.exceptions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Base of every app exception. It keeps the context it was raised in and the activity to open
 * for it (its template); both may be null.
 */
public class AndroidException extends Exception implements GenericAndroidException {

	private static final long serialVersionUID = 1L;

	protected Context ctx;
	protected Class<?> template;

	public AndroidException(Context ctx, Class<?> template) {
		super();
		this.ctx = ctx;
		this.template = template;
	}

	@Override
	public String getMessage() {
		return getClass().getSimpleName();
	}

	/**
	 * Starts the template activity when both context and template are known, else does nothing.
	 * It is called from worker threads too, so it never throws.
	 */
	@Override
	public void execute() {
		if (ctx == null || template == null) {
			return;
		}
		try {
			Intent intent = new Intent(ctx, template);
			if (!(ctx instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			ctx.startActivity(intent);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
