/*
 * Catchable AndroidException subtype. The constructor relays the Context and the Class template
 * unchanged, and the class declares nothing else.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class UpgradeMandatoryException extends AndroidException {
	
		// ----------------------------------------------------
		//	Constructors
		// ----------------------------------------------------
	
		public UpgradeMandatoryException(Context ctx, Class<?> template)
		{
			super(ctx, template);
		}
	
}
