/*
 * Holds a numeric status code and an upgrade code string as public fields with accessors; every
 * user request class here extends it, so each request object carries both values.
 */
package com.jalvelia.android.common.comobjects;

public class ComStatusCode {
            public int statusCode;
            public String upgradeCode;

            public int getStatusCode() {
                return statusCode;
            }

            public void setStatusCode(int statusCode) {
                this.statusCode = statusCode;
            }

            public String getUpgradeCode() {
                return upgradeCode;
            }

            public void setUpgradeCode(String upgradeCode) {
                this.upgradeCode = upgradeCode;
            }
        }
