/*
 * Holds the app's server settings and wire names as compile-time constants. These include hosts
 * for production, staging and quality, the scheme and API version that build the request and image
 * base URLs, and relative endpoint paths. They also include header and cookie names and key names
 * for companies, users, places, plans, categories, media, QR codes, search, ratings, favourites,
 * login settings and notifications. Every field except IMAGES_QUALITY_DEFAULT is a String. The two
 * methods prefix the running app's version name for a client or consumer build.
 */
package com.melnedor.liblib.constants;

import android.content.Context;

import com.melnedor.liblib.utils.Utils;

public class ApiConstants {
    /**
     * Six environment hosts; only the two aliases below decide which ones the base URLs use. The
     * production image host holds the same string as the production API host.
     */
    public static final String URL_PRODUCTION = "api.app-production.example";
    public static final String URL_PRODUCTION_IMAGES = "api.app-production.example";
    public static final String URL_STAGING_IMAGES = "images.app-staging.example";
    public static final String URL_QUALITY_IMAGES = "qa-images.app-quality.example";
    public static final String URL_QUALITY = "qa-api.app-quality.example";
    public static final String URL_STAGING = "api.app-staging.example";

    /**
     * Environment switch: URL picks the API host and URL_IMAGES picks the image host
     * independently, so changing environment means editing both lines. ROOT_URL follows URL.
     */
    public static final String URL = URL_PRODUCTION;
    public static final String URL_IMAGES = URL_PRODUCTION_IMAGES;
    /**
     * ROOT_PROTOCOL is the scheme that both base URLs below are built with.
     */
    public static final String ROOT_PROTOCOL = "https://";
    public static final String ROOT_PROTOCOL2 = "http://";
    /**
     * Just another name for URL, so it changes whenever URL does.
     */
    public static final String ROOT_URL = URL;
    public static final String API_VERSION = "v1";
    public static final String API_COOKIE_NAME = "scxnet";
    /**
     * Request base: scheme, host, a slash, API_VERSION and a trailing slash, so it ends in /v1/
     * and relative endpoints join it with no leading slash. Every part is a constant, so the
     * string is computed at compile time and inlined into callers, which must be recompiled after
     * any change.
     */
    public static final String ROOT_URL_FINAL =
            ROOT_PROTOCOL + URL + "/" + API_VERSION + "/";
    public static final String API_X_GUEST = "X-guest";
    public static final String API_APP_VERSION = "X-app-version";


    /* URLs & ENDPOINTS */

    public static final String API_COMPANIES_CREATE = "companies";
    /**
     * Endpoint paths are relative to ROOT_URL_FINAL. A trailing slash, as in home/consumer/, makes
     * appended text such as an id a new path segment. Without one, appended text merges into the
     * last segment unless the caller adds a slash.
     */
    public static final String API_LOGIN_LOGOUT = "signin/logout";
    public static final String API_PLANS_CONSUMER_AROUND = "home/consumer/";
    public static final String API_PLANS_CLIENT_AROUND = "home/client";
    public static final String API_MAP_PLANS_CONSUMER = "home/map/consumer/";
    public static final String API_VALIDATE_QR = "qr/validate";
    public static final String API_GENERATE_QR = "qr/generate";
    public static final String API_PLANS_CONSUMER = "plans/consumer/";
    public static final String API_PLACES_LIST_TYPES = "places/type/list";
    public static final String API_PROFILE_CONSUMERS = "consumers";
    public static final String API_PROFILE_CLIENT = "client";
    public static final String API_PLACES = "places/";
    public static final String API_PLANS = "plans";
    public static final String API_PLANS_LIST = "plans/list";
    public static final String API_PLANS_TYPES = "plans/type";
    public static final String API_PLANS_EXPIRED = "expired";
    public static final String API_PLANS_SUBSCRIPTION = "subscription";
    public static final String API_PLANS_CLIENT = "plans/client";
    public static final String API_STATS_CLIENT = "stats/client";
    public static final String API_SEARCHER = "search/consumer/";
    public static final String API_PLACES_CLIENT = "places/client";
    public static final String API_PLACES_CUSTOMER = "places/near/consumer/";
    public static final String API_PLACES_CONSUMER_FAVORITE = "places/favorite/";
    public static final String API_PLACES_LIST_SERVICES = "places/service/type/list";
    public static final String API_PLACES_PLANS = "plans/place/";
    /**
     * Starts and ends with a slash, so it fits between two values. For example, API_PLACES_PLANS +
     * a place id + this + a further value gives plans/place/<id>/consumer/<value>.
     */
    public static final String API_PLACES_PLANS_CONSUMER = "/consumer/";
    public static final String API_PLACES_RATINGS = "ratings/place";
    /**
     * Two distinct paths that differ only in spelling (favorites and favourites). They are not
     * interchangeable, and API_PLACES_CONSUMER_FAVORITE uses the first spelling.
     */
    public static final String API_PLACES_FAVORITES = "places/favorites";
    public static final String API_PLACES_FAVOURITES = "places/favourites";
    public static final String API_LIST_SERVICES = "places/service/list";
    /**
     * These parts end with a slash for an id to follow. API_DENOUNCE_URL_CONSUMER_PLACE_PART also
     * starts with one, so it goes between two ids, as in complaint/consumer/<id>/place/<id>.
     */
    public static final String API_DENOUNCE_URL_PLACE_PART = "ratingPlace/";
    public static final String API_DENOUNCE_URL_CLIENT_PART = "complaint/client/";
    public static final String API_DENOUNCE_URL_CONSUMER_PART = "complaint/consumer/";
    public static final String API_DENOUNCE_URL_CONSUMER_PLACE_PART = "/place/";
    /**
     * Neither transaction part carries a slash, so whoever joins them with ids must insert every
     * separator.
     */
    public static final String API_CONSUMER_TRANSACTION_ID_1 = "transaction/consumer";
    public static final String API_CONSUMER_TRANSACTION_ID_2 = "plan";
    public static final String API_NOTIFICATIONS_CLIENT = "notifications/client";
    public static final String API_NOTIFICATIONS_COMMUNICATION = "notifications/communication/consumer";
    public static final String API_NOTIFICATIONS_FAVOURITES = "notifications/consumer";
    public static final String API_CATEGORY_LIST = "categories/list";
    public static final String API_CONFIGURATION = "configuration";
    // MEDIA
    public static final String BASIC_IMAGES_MEDIA = "media/image";
    /**
     * Image base built from ROOT_URL, the API host, not from URL_IMAGES. Both hosts currently hold
     * the same string, so changing URL_IMAGES alone leaves this base unchanged. It has the
     * ROOT_URL_FINAL shape plus media/image/.
     */
    public static final String BASIC_IMAGES_URL_FINAL = ROOT_PROTOCOL + ROOT_URL + "/" + API_VERSION + "/" +
            BASIC_IMAGES_MEDIA + "/";

    // LIST, COMMON

    public static final String LIST = "list";

    /**
     * Several key constants share one value; COMPANY_ID, USER_ID, PLACE_ID, PLAN_ID and others are
     * all id. Editing one constant does not change the others, and Java string comparison is
     * case-sensitive, so values must match exactly.
     */
    public static final String COMPANIES = "companies";
    public static final String COMPANIES_DATA = "data";
    public static final String COMPANY_ID = "id";
    public static final String COMPANY_IDENTIFIER = "identifier";
    public static final String COMPANY_NAME = "name";
    public static final String COMPANY_PHONE = "phone";
    public static final String COMPANY_TYPE = "type";
    public static final String USER_ID = "id";
    public static final String USER_AVATAR = "avatar";
    public static final String USER_NAME = "name";
    public static final String USER_EMAIL = "email";
    public static final String USER_MEDIA = "media";
    public static final String USER_NICKNAME = "nickname";
    public static final String USER_BIRTHDATE = "birthDate";
    public static final String USER_PHONE = "phone";
    public static final String USER_FACEBOOK_ID = "facebookId";
    public static final String USER_ADDRESS = "address";
    public static final String USER_ACTIVE = "active";
    public static final String USER_PLACES = "places";
    public static final String USER_PREFERENCES = "preferences";
    public static final String USER_CIF = "cif";
    public static final String USER_COMPANY = "company";

    public static final String USER_TWITTER_ID = "twitterId";
    public static final String USER_CREATE_AT = "createdAt";
    public static final String USER_TECHNOLOGY = "technology";
    public static final String USER_LAST_TIME_ACTIVATION_TOKEN = "lastTimeActivationToken";
    public static final String USER_BANNED = "banned";
    public static final String USER_GENDER = "gender";
    public static final String USER_ZIP = "zip";
    public static final String USER_CITY = "city";
    public static final String USER_COUNTRY = "country";
    public static final String USER_PROVINCE = "province";
    public static final String USER_ACCESS_TOKEN = "accessToken";
    public static final String USER_COKE_ID = "cokeId";

    /**
     * The two status values are upper-case, so String.equals against lower-case text would not
     * match.
     */
    public static final String RESPONSE_CODE = "code";
    public static final String RESPONSE_DATA = "data";
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_STATUS = "status";
    public static final String RESPONSE_STATUS_KO = "KO";
    public static final String RESPONSE_STATUS_OK = "OK";

    public static final String TOTAL_ITEMS = "totalItems";
    public static final String NEXT_PAGE = "nextPage";

    public static final String DATE = "date";
    /**
     * Coordinates use several key styles: x and y here, lat, lon and loc for plans, and loc again
     * for places and search. Use the style that matches the data at hand.
     */
    public static final String LATITUDE_DEFAULT = "x";
    public static final String LONGITUDE_DEFAULT = "y";
    public static final String PLAN_LATITUDE = "lat";
    public static final String PLAN_LONGITUDE = "lon";
    public static final String PLAN_LOCATION = "loc";
    public static final String PLANS_STOCK = "stock";
    public static final String PLANS_SUBSCRIPTION = "subscriptionPlan";
    public static final String PLANS_TRANSACTIONID = "transactionId";
    public static final String PLANS_DISTANCE = "distance";
    public static final String PLAN_PUBLISHED = "published";
    public static final String PLAN_NAME_PLACE = "namePlace";

    public static final String PLANS_URL_PROMO = "urlPromo";
    public static final String PLANS_URL_PROMO_TEXT = "urlPromoText";

    // CATEGORY
    public static final String CATEGORY_ID = "id";
    public static final String CATEGORY_NAME = "name";
    public static final String CATEGORY_SLUG = "slug";
    public static final String CATEGORY_COLOR = "color";
    public static final String CATEGORY_CHILDREN = "children";

    // PLACE

    public static final String PLACE_SERVICES_ID = "servicesid";
    public static final String PLACE_SERVICIOS = "servicios";
    public static final String PLACE_SERVICES = "services";
    public static final String PLACE_CLIENT_ID = "id";
    public static final String PLACE_NAME = "name";
    public static final String PLACE_DESCRIPTION = "description";
    public static final String PLACE_CITY = "city";
    public static final String PLACE_WEBPAGE = "webPage";
    public static final String PLACE_LANGUAGES = "languages";
    public static final String PLACE_PAYFORMS = "payForms";
    public static final String PLACE_SCHEDULE = "schedule";
    public static final String PLACE_WHY_GO = "whyCome";
    public static final String PLACE_OTHER = "others";
    public static final String PLACE_CHILD = "child";
    public static final String PLACE_ID = "id";
    public static final String PLACE_TYPEID = "typeid";
    public static final String PLACE_TYPE = "type";
    public static final String PLACE_ADDRESS = "street";
    public static final String PLACE_ADDRESS_NUMBER = "streetNumber";
    public static final String PLACE_FLOOR = "floor";
    public static final String PLACE_COUNTRY = "country";
    public static final String PLACE_ZIP = "zip";
    public static final String PLACE_PHONE = "phone";
    public static final String PLACE_LOCATION = "loc";
    public static final String PLACE_PROVINCE = "province";
    public static final String PLACE_COUNT_FAVORITES = "countFavorites";
    public static final String PLACE_TYPE_ID = "id";
    public static final String PLACE_TYPE_NAME = "name";
    public static final String PLACE_TYPE_SLUG = "slug";
    public static final String PLACE_TYPE_PARENT = "parent";
    public static final String PLACE_TYPE_ANCESTORS = "ancestors";
    public static final String PLACE_CLIENTID = "clientid";
    public static final String PLACE_ACTIVE = "active";
    public static final String PLACE_CLIENT = "client";
    public static final String PLACE_MEDIA = "media";

    // PLANS
    public static final String PLAN_REDEEMABLE = "isRedeemable";
    public static final String PLAN_ID = "id";
    public static final String PLAN_MEDIA = "media";
    public static final String PLAN_AGE = "over18";
    public static final String PLAN_TITLE = "title";
    public static final String PLAN_DESCRIPTION = "description";
    public static final String PLAN_IMAGE = "image";
    public static final String PLAN_PLACES = "places";
    public static final String PLAN_AREA = "area";
    public static final String PLAN_PROFILE = "profile";
    public static final String PLAN_CREATED_AT = "createdAt";
    public static final String PLAN_PRICE = "price";
    public static final String PLAN_PUBLISHED_AT = "publishedAt";
    public static final String PLAN_CLIENT = "client";
    public static final String PLAN_SCHEDULE = "schedule";
    public static final String PLAN_START_AT = "startAt";
    public static final String PLAN_END_AT = "endAt";
    public static final String PLAN_START_HOUR = "startHour";
    public static final String PLAN_END_HOUR = "endHour";
    public static final String PLAN_DISCOUNT_PRICE = "discountPrice";
    public static final String PLAN_DISCOUNT_PERCENTAGE = "discountPercentage";
    public static final String PLAN_ACTIVE = "active";
    public static final String PLAN_EXPIRED = "expired";
    public static final String PLAN_GENDER = "gender";
    public static final String PLAN_DAYS = "days";
    public static final String PLAN_TEMPLATE_ORIGIN = "templateOrigin";
    public static final String PLAN_PLAN_TYPE = "planType";
    public static final String PLAN_ONLY_FANS = "onlyFans";
    public static final String PLAN_CATEGORY = "category";
    public static final String PLAN_CATEGORY_ID = "id";
    public static final String PLAN_CATEGORY_NAME = "name";
    public static final String PLAN_CATEGORY_SLUG = "slug";
    public static final String PLAN_CATEGORY_COLOR = "color";
    public static final String PLAN_CATEGORY_ANCESTORS = "ancestors";
    public static final String PLAN_CATEGORY_PARENT = "parent";
    public static final String PLAN_CATEGORY_MEDIA = "media";


    /**
     * Plan type keys reuse id, name and description, the same values as the plan and category
     * keys.
     */
    public static final String PLAN_TYPE_ID = "id";
    public static final String PLAN_TYPE_NAME = "name";
    public static final String PLAN_TYPE_DESCRIPTION = "description";


    // MEDIA

    public static final String MEDIA_IMAGES = "images";
    public static final String MEDIA_POI = "poi";
    public static final String MEDIA_AVATAR = "avatar";
    /**
     * The values run opposite to the names: MEDIA_TICKET holds ticketActive while
     * MEDIA_TICKET_ACTIVE holds ticket. Choose by the string needed, not by the name.
     */
    public static final String MEDIA_TICKET = "ticketActive";

    /**
     * The only numeric constant here; it is an int, not a key name.
     */
    public static final int IMAGES_QUALITY_DEFAULT = 70;
    public static final String MEDIA_TICKET_ACTIVE = "ticket";
    // QR

    public static final String QR_ID = "id";

    public static final String QR_TYPE = "type";

    /**
     * The only QR type value defined; it is upper-case like the response statuses.
     */
    public static final String QR_TYPE_REDEMPTION = "REDEMPTION";

    public static final String QR_DATA = "qrdata";

    // SEARCHER

    public static final String SEARCHER_PLACES = "places";
    public static final String SEARCHER_PLANS = "plans";
    public static final String SEARCHER_RADIO = "radio";
    public static final String SEARCHER_DAYS = "days";
    public static final String SEARCHER_WORDS = "words";
    public static final String SEARCHER_SERVICES = "services";
    public static final String SEARCHER_LOCATION = "loc";
    public static final String SEARCHER_CATEGORIES = "categories";

    // RATING

    public static final String RATING_RATING = "rating";
    public static final String RATING_TITLE = "title";
    public static final String RATING_COMMENT = "comment";
    public static final String RATING_DENOUNCED = "denounced";
    public static final String RATING_DATE = "date";
    public static final String RATING_MEDIA = "media";
    public static final String RATING_CONSUMER = "consumer";
    public static final String RATING_AVATAR = "avatar";
    public static final String RATING_NAME = "name";
    /**
     * Separate keys, rating and ratingPlace. API_DENOUNCE_URL_PLACE_PART uses the same word with a
     * trailing slash as a path part.
     */
    public static final String RATING_RATING_PLACE = "ratingPlace";
    public static final String RATING_CREATED_AT = "createdAt";

    //Complaint link
    public static final String DENOUNCE_REASON = "reason";

    // FAVOURITES

    public static final String FAVOURITE_PLACE = "favourites";
    public static final String FAVOURITE_CREATED_AT = "createdAt";
    public static final String FAVOURITE_NAME = "name";
    public static final String FAVOURITE_MEDIA = "media";
    /**
     * placeid is all lower-case, unlike the camelCase keys around it. FAVOURITE_LIST has the same
     * value as LIST.
     */
    public static final String FAVOURITE_PLACE_ID = "placeid";
    public static final String FAVOURITE_LIST = "list";

    /**
     * These share their values with PLAN_START_HOUR and PLAN_END_HOUR.
     */
    public static final String SCHEDULE_STRING_DAYS = "stringDays";
    public static final String SCHEDULE_START_HOUR = "startHour";
    public static final String SCHEDULE_END_HOUR = "endHour";

    // LOGIN

    public static final String LOGIN_URL = "url";
    /**
     * Login setting keys mix snake_case, such as update_version_text and register_url, with
     * camelCase, such as minVersion, coordsRound and urlHelp. Each must be used exactly as
     * written.
     */
    public static final String LOGIN_MIN_VERSION = "minVersion";
    public static final String LOGIN_UPDATE_VERSION_TEXT = "update_version_text";
    public static final String LOGIN_ANDROID_STORE = "android_store_url";
    public static final String LOGIN_REGISTER_URL = "register_url";
    public static final String LOGIN_LOGIN_URL = "login_url";
    public static final String LOGIN_EDIT_ACCOUNT_URL = "edit_account_url";
    public static final String LOGIN_COMPLETE_ACCOUNT_URL = "complete_account_url";
    public static final String LOGIN_COMPLETE_URL = "complete_url";
    public static final String LOGIN_ANALYTICS = "analytics";
    public static final String LOGIN_BADGE_MENU = "badge";
    public static final String LOGIN_COORDS_ROUND = "coordsRound";
    public static final String LOGIN_URL_HELP = "urlHelp";
    public static final String LOGIN_URL_LICENSE_CLIENT = "urlClientLicense";
    public static final String LOGIN_URL_LEGAL_TERMS_CLIENT = "urlClientUseTerms";
    public static final String LOGIN_URL_LICENSE_CONSUMER = "urlConsumerLicense";
    public static final String LOGIN_URL_LEGAL_TERMS_CONSUMER = "urlConsumerUseTerms";
    public static final String LOGIN_URL_COKE_ID = "urlCokeID";

    // NOTIFICATIONS

    public static final String NOTIFICATION_TOKEN = "notificationToken";
    /**
     * Same value as NOTIFICATION_TOKEN; two names for one key.
     */
    public static final String USER_NOTIFICATION_TOKEN = "notificationToken";

    // PROFILE

    public static final String PROFILE_EDIT_URL = "edit_url";
    public static final String PROFILE_EIGHTEEN = "eighteen";
    public static final String PROFILE_CLIENT_ID = "client_id";

    /**
     * CLIENT_id and CLIENT_ID differ only in letter case yet hold different values, clientid and
     * clientId. PLACE_CLIENTID also holds clientid.
     */
    public static final String CLIENT_id = "clientid";
    public static final String CLIENT_ID = "clientId";
    public static final String DEVICE_ID = "deviceId";

    /* IMAGES */
    public static final String IMAGES_ADD = "add";
    public static final String IMAGES_REMOVE = "remove";

    public static String getClientVersion(Context context) {
        // Prefixes whatever getAppVersionName returns, so a version name of 2.3.1 gives
        // ANDROID_CLIENT_2.3.1.
        return "ANDROID_CLIENT_" + Utils.getAppVersionName(context);
    }

    /**
     * A version name of 2.3.1 gives ANDROID_CONSUMER_2.3.1.
     */
    public static String getConsumerVersion(Context context) {
        // Only the prefix differs from getClientVersion.
        return "ANDROID_CONSUMER_" + Utils.getAppVersionName(context);
    }
}
