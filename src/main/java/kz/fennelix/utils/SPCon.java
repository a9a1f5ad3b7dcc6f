/*
 * Names shared across the app: the preferences file and its keys, the push extra names, and the
 * broadcast action. ORDER, FOOD and REVIEW serve twice, as values stored under EXTRA_GCM and as
 * the keys of the matching payload extras.
 */
package kz.fennelix.utils;

public class SPCon {

    public static final String SHARED_PREF = "shared_pref";
    public static final String PREF_PUSH_TOKEN = "pref_push_token";
    public static final String PREF_USER_PHONE = "pref_user_phone";
    public static final String PREF_USER_PASSWORD = "pref_user_password";
    public static final String PREF_ENTERED = "pref_entered";
    public static final String PREF_USER = "pref_user";
    public static final String ORDER = "order";
    public static final String FOOD = "food";
    public static final String REVIEW = "review";

    public static final String EXTRA_GCM = "EXTRA_GCM";
    public static final String GCM_SERVICE_INTENT_FILTER = "intent_filter_gcm_service";
    public static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
}
