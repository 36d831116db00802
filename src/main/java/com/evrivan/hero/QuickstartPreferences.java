/*
 * Holds two string keys for the registration-complete and token-sent states.
 */
package com.evrivan.hero;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
