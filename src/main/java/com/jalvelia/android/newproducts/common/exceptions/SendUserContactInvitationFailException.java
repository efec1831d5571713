/*
 * Distinct exception type: its one constructor forwards the Context and Class template to
 * AndroidException, and it declares no other members.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class SendUserContactInvitationFailException extends AndroidException {
	
		// ----------------------------------------------------
		//	Constructors
		// ----------------------------------------------------
	
		public SendUserContactInvitationFailException(Context ctx, Class<?> template)
		{
			super(ctx, template);
		}
	
}
