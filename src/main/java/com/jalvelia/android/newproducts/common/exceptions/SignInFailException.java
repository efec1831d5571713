/*
 * Subclass of AndroidException whose constructor hands over the Context and Class template. It has
 * no other state and no other behaviour.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class SignInFailException extends AndroidException {
	
		// ----------------------------------------------------
		//	Constructors
		// ----------------------------------------------------
	
		public SignInFailException(Context ctx, Class<?> template)
		{
			super(ctx, template);
		}
	
}
