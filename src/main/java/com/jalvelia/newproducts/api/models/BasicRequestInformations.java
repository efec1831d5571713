package com.jalvelia.newproducts.api.models;

import java.util.Map;

/**
 * What the API keeps of one request for its logs: the caller's address, the URI, the user agent
 * and the parameters sent.
 */
public class BasicRequestInformations {
    private final String signupIp;
    private final String requestedURI;
    private final String userAgent;
    private final Map<String, String> clientParameters;

    public BasicRequestInformations(String signupIp, String requestedURI, String userAgent,
                                    Map<String, String> clientParameters) {
        this.signupIp = signupIp;
        this.requestedURI = requestedURI;
        this.userAgent = userAgent;
        this.clientParameters = clientParameters;
    }

    public String getSignupIp() {
        return signupIp;
    }

    public String getRequestedURI() {
        return requestedURI;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Map<String, String> getClientParameters() {
        return clientParameters;
    }
}
