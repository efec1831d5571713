package com.jalvelia.newproducts.api.controllers;

import com.jalvelia.newproducts.api.models.BasicRequestInformations;
import com.jalvelia.newproducts.api.models.exception.CustomResponseException;

import org.apache.log4j.Logger;

import java.util.Map;

/**
 * Logs the exceptions the API answers with. Kept in the servlet context as "debugManager".
 */
public class DebugManager {

    private static final Logger logger = Logger.getLogger(DebugManager.class);

    public void logException(CustomResponseException e, BasicRequestInformations infos) {
        logger.warn(e.getClass().getSimpleName() + " on " + infos.getRequestedURI(), e);
    }

    /** Where the exception was raised (its first frame) and the parameters of the request. */
    public static String logFromStackTrace(StackTraceElement[] trace, Map<String, String> parameters) {
        String where = trace.length > 0 ? trace[0].toString() : "unknown";
        return where + " " + parameters;
    }
}
