/*
 * Holds shared constants: preference key names, two collection view-mode names, a file name, URL
 * query fragments, a default colour and two button dimensions. The private constructor keeps the
 * class from being instantiated, so members are only reached statically.
 */
package com.allalin.articlelibrary.util;

public final class TWXAppConstants {

    private TWXAppConstants(){};

    public static final String kTwixlUUID = "C39320802F864F28A704D1AE7D2D80C8";
    public static final String kPreloadSuffix = "_preload";

    public static final String kCollectionViewModeDetail = "detail";
    public static final String kCollectionViewModeBrowse = "browse";

    public static final String kIndexFileName = "index.html";

    /**
     * Each of these keys, except kPreferenceShouldSimulateAppPurchases, stores text identical to
     * its own constant name, so saved values can be found under that exact name.
     */
    public static final String kSettingsChecksum = "kSettingsChecksum";
    public static final String kPushNotificationToken = "kPushNotificationToken";


    public static final String kPreferenceAllowAnalytics = "kPreferenceAllowAnalytics";
    public static final String kPreferenceLastReportAProblemEmail = "kPreferenceLastReportAProblemEmail";
    public static final String kSystemBarHeight = "kSystemBarHeight";
    /**
     * The stored text starts with a lower-case "kshould", unlike the constant name, so anything
     * reading this setting must use the constant and not the spelled-out name.
     */
    public static final String kPreferenceShouldSimulateAppPurchases = "kshouldSimulateAppPurchases";

    public static final String kTwxPreviewPublication = "twxPreviewPublication";

    public static final String kTextStyleLight = "light";


    /**
     * Each holds a name=value pair in the form it takes inside a URL query string.
     */
    public final static String WEB_BROWSER_STRING = "tp-open-in-web-browser=1";
    public final static String EXTERNAL_BROWSER_STRING = "tp-open-in-device-browser=1";
    /**
     * Hex RGB colour in #RRGGBB form.
     */
    public final static String kDefaultAppTintColor = "#007AFF";
    public static final int kButtonHeight = 44;
    public static final int kButtonWidth = 300;

}
