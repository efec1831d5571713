/*
 * AndroidException subclass with no serialVersionUID field. Its constructor only passes the
 * Context and the Class template to the superclass.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class SendUserContactInvitationAlreadyOnAppException extends AndroidException {
	
		// ----------------------------------------------------
		//	Constructors
		// ----------------------------------------------------
	
		public SendUserContactInvitationAlreadyOnAppException(Context ctx, Class<?> template)
		{
			super(ctx, template);
		}
	
}
