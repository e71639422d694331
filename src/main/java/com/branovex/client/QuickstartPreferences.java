/*
 * Key names shared for the token-sent flag and the registration-complete broadcast.
 */
package com.branovex.client;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
