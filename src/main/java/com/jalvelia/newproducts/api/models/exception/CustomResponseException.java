package com.jalvelia.newproducts.api.models.exception;

import com.jalvelia.newproducts.api.controllers.DebugManager;
import com.jalvelia.newproducts.api.models.BasicRequestInformations;
import com.jalvelia.newproducts.api.models.meta.Meta;

import javax.servlet.ServletContext;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

/**
 * A root class for exceptions that have particular handling at the response level in the API
 * They provide an error code and a User interpretable message
 * They can be linked to an internal message and / or an exception
 */

public abstract class CustomResponseException extends Exception{

	protected static final long serialVersionUID = 1L;
	/**
	 * Each subclass declares its own static TAG, which hides this field. Their constructors read
	 * that one, not this.
	 */
	protected String TAG = "CustomResponseException";
	
	public CustomResponseException(){
		super();
	}
	

	public CustomResponseException(Exception root){
		super(root);
	}
	
	public CustomResponseException(String debug){
		super(debug);
	}
	
	public abstract Response build(Meta meta);
	
	/**
	 * Logs first, then builds the response. The context must hold a DebugManager under
	 * "debugManager", and infos must be non-null. Otherwise this throws NullPointerException and
	 * no response is built.
	 */
	public Response build(ServletContext context, BasicRequestInformations infos, Meta meta){
		DebugManager dbm = (DebugManager) context.getAttribute("debugManager");
		dbm.logException(this, infos);
		// The logger is named after the concrete subclass, not this base class.
		Logger logger = Logger.getLogger(this.getClass().getName());
		logger.error("[" + infos.getSignupIp() + " @ " + infos.getRequestedURI() + "] [" + infos.getUserAgent() + "] (" + DebugManager.logFromStackTrace(this.getStackTrace(), infos.getClientParameters()) + ")");
		
		return this.build(meta);
	}

}
