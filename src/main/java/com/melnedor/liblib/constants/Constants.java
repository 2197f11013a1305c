/*
 * Shared constants for the rest of the library: keys for values passed between screens, source and
 * plan tags, colours, limits, defaults and feature flags. None of this code runs; every value is
 * read elsewhere. For keys, the writer and the reader must agree on the string value, and the
 * field name only points to it.
 */
package com.melnedor.liblib.constants;

public class Constants {

	public static final String AGENT_ANDROID 						= "android";

	//FUNCIONAL
	public static final String EXTRAS_GO_MAIN_TUTORIAL				= "goMainTutorial";
	public static final String EXTRAS_IMAGES_TUTORIAL				= "imagesTutorial";
	/**
	 * These two keys are different strings ("consumer" and "consumerID"), so a value stored under
	 * one is not found under the other.
	 */
	public static final String EXTRAS_CONSUMERID					= "consumer";
	public static final String EXTRAS_CONSUMER_ID					= "consumerID";
	public static final String EXTRAS_CLIENTID						= "clientId";
	public static final String EXTRAS_FILTERS						= "search_filter";
	public static final String EXTRAS_NOTIFICATION_USER				= "notificationUser";
    public static final String EXTRAS_PLACE                         = "place";
    public static final String EXTRAS_CATEGORY                      = "category";
	/**
	 * This has the same string as KEY_PLACEID below, so both constants address one entry and can
	 * be mixed between the writer and the reader.
	 */
	public static final String EXTRAS_PLACE_ID                      = "placeId";
	public static final String EXTRAS_PLACES                        = "search_places";
    public static final String EXTRAS_PLANS                         = "search_plans";
	public static final String EXTRAS_SEARCH                        = "search";
	public static final String EXTRAS_LAT                           = "lat";
	public static final String EXTRAS_LON                           = "lon";
	public static final String EXTRAS_LATITUDE                      = "latitude";
	public static final String EXTRAS_LONGITUDE                     = "longitude";
	public static final String EXTRAS_APP_TYPE                      = "appType";


	public static final String FILE_COKE_USER						= "56sdf45f5s.wr";


	/**
	 * Colours are "#RRGGBB" strings, the form that android.graphics.Color.parseColor accepts; for
	 * example "#FF8A00" gives red 255, green 138 and blue 0.
	 */
	public static final String CATEGORY_COLOR_AROUND                 = "#CA2A33";
	public static final String CATEGORY_COLOR_GO_OUT                 = "#4F7EF7";
	public static final String CATEGORY_COLOR_LEISURE                = "#8B61F7";
	public static final String CATEGORY_COLOR_GO_EAT                 = "#27D3B9";
	public static final  String CATEGORY_COLOR_SPORT                 = "#FF8A00";

	public static final String EMMA_API_KEY							= "YOUR_EMMA_API_KEY";
	public static final String VOID									= "";
	public static final String APPID_SCANLIFE = "YOUR_SCANLIFE_APP_ID";
	public static final String APP_TAG = "X-NET";
	public static final int TIME_TO_NEXT_REFRESH = 3000;
	public static final String UTF8                                 = "utf-8";

	public static final String KEY_PLACEID							= "placeId";
	public static final String KEY_PLANID							= "planId";

	/**
	 * STEP_MAX equals STEP_FIVE, so the steps run from 0 to 5 inclusive, six in all.
	 */
	public static final int STEP_ZERO                               = 0;
	public static final int STEP_ONE                                = 1;
	public static final int STEP_TWO                                = 2;
	public static final int STEP_THREE                              = 3;
	public static final int STEP_FOUR                               = 4;
	public static final int STEP_FIVE                               = 5;
	public static final int STEP_MAX                                = 5;

	public static final int COORDS_DEFAULT_GPS = 3;
    public static final String SHOW_TUTORIAL                        = "showTutorial";
	public static final String SHOW_UP_ARROW                        = "showUpArrow";
	public static final String CLASS_TO_LAUNCH                      = "classToLaunch";
	public static final String BUTTON_TEXT                          = "buttonText";
	public static final String SHOW_BUTTON                          = "showButton";
	public static final String ACTIONBAR_TITLE                      = "actionBarTittle";
	public static final String ACTIONBAR_ICON                       = "actionBarIcon";

	/**
	 * The default coordinates are kept as strings, so callers must parse them, for example with
	 * Double.parseDouble, before using them as numbers.
	 */
	public static final String DEFAULT_LATITUDE						= "40.4168762";
	public static final String DEFAULT_LONGITUDE					= "-3.7033046";

	/**
	 * The default is the same as DISTANCE_MAX, so the starting value sits at the top of the 100 to
	 * 100000 range, a span of a factor of 1000.
	 */
	public static final int DISTANCE_DEFAULT = 100000;
	public static final int DISTANCE_MIN = 100;
	public static final int DISTANCE_MAX = 100000;

	public static final int IMAGE_WIDTH = 1024;
	public static final int IMAGE_HEIGHT = 1024;
	/**
	 * Unlike the 1024 by 1024 pair above, this pair is not square: 1000 by 907 gives a width to
	 * height ratio of about 1.10.
	 */
	public static final int IMAGE_WIDTH_NEW = 1000;
	public static final int IMAGE_HEIGHT_NEW = 907;

	//URL
	public static final String URL_WEBVIEW = "webView";

	public static final String EXTRAS_TYPE_PLANS = "plansType";

	/**
	 * These values match the day constants of java.util.Calendar, where SUNDAY is 1 and SATURDAY
	 * is 7, so they follow Calendar's week order instead of starting the week on Monday.
	 */
	public static final int MONDAY = 2;
	public static final int TUESDAY = 3;
	public static final int WEDNESDAY = 4;
	public static final int THURSDAY = 5;
	public static final int FRIDAY = 6;
	public static final int SATURDAY = 7;
	public static final int SUNDAY = 1;

	public static final String REDEMPTION_PLAN = "REDEMPTION";
	public static final String TEMPLATE_PLAN = "TEMPLATE_PLAN";

	public static final String IS_REMOVE_PLAN = "isRemovePlan";

	public static final String SOURCE_PLACE = "sourcePlace";
	public static final String SOURCE_HOME = "sourceHome";
	public static final String SOURCE_SEARCH = "sourceSearch";
	public static final String SOURCE_PLACES = "sourcePlaces";
	public static final String SOURCE_PLAN = "sourcePlan";

	//LOGS
	public static final boolean ENABLE_LOG = false;
	/**
	 * All three flags are static final constants, so classes that read them get the value at build
	 * time; changing a flag here takes effect only after those classes are rebuilt.
	 */
	public static final boolean ENABLE_LOG_ANALYTICS = false;
	public static final boolean ENABLE_CRASHLYTICS = true;

	// NEW RELIC
	public static final String API_NEW_RELIC = "YOUR_NEW_RELIC_TOKEN";

	//MOBILE APP TRACKING
	public static final String MOBILE_APP_TRACKING_ADVERTISER_ID    = "YOUR_ADVERTISER_ID";
	public static final String MOBILE_APP_TRACKING_CONVERSION_KEY   = "YOUR_CONVERSION_KEY";


}
