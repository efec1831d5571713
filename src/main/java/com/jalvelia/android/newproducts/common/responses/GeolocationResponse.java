package com.jalvelia.android.newproducts.common.responses;

public class GeolocationResponse {

    /** Reply of location/by_ip: the country of the caller's address. */
    public static class ClientGetGeolocationByIPResponse extends FormattedResponse {
        public String country_code;

        public String getCountry_code() {
            return country_code;
        }
    }

    /** Reply of location/reverse_geocode: the name of the place nearest the given position. */
    public static class ClientGetNearestLocationResponse extends FormattedResponse {
        public String basename;

        public String getBasename() {
            return basename;
        }
    }
}
