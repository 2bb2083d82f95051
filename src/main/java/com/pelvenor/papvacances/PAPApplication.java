/*
 * Holds app-wide constants for the REST API, web pages and search filter keys, and sets up
 * process-wide services when the app starts. onCreate stores the analytics instance and configures
 * the ad library. getDefaultTracker lazily builds one shared tracker from that instance, so it
 * must not be called before onCreate has run. mapServerKeys turns a boolean selection array,
 * parallel to one of the key arrays, into the keys sent to the server. release tears down a
 * screen's request queue.
 */
package com.pelvenor.papvacances;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.smartadserver.android.library.util.SASConfiguration;

import java.util.ArrayList;
import java.util.List;

public final class PAPApplication extends Application {

    /**
     * The values without BASE_URL are relative. Those starting with '/' are appended after another
     * path segment, not directly after a base URL. The system properties pap.api.server and
     * pap.web.server point the app at another server, such as a local one; unset, the values here
     * are used.
     */
    private static final String API_SERVER = System.getProperty("pap.api.server", "https://api.example/");
    /**
     * Both bases end in '/', so relative values such as THEME_URL or SEARCH_DETAILS_URL can be
     * appended to them directly.
     */
    public static final String BASE_PLACE_URL = API_SERVER + "RestGis/V1/";
    public static final String BASE_URL = API_SERVER + "RestApi/V1/";

    public static final String PAP_PHONE_NUMBER = "+33100000000";
    public static final String PAP_RENT_URL = "https://www.rentals.example/annonceur/passer/landing?utm_source=mobile-app&utm_medium=cta&utm_campaign=pa";
    public static final String PAP_RENT_URL_OLD = "https://secure.rentals.example/annonceur/passer";
    public static final String PROMOTION_URL = "annonces.json?filter[specials][0]=promo&filter[destination]=";
    public static final String PAP_SELECTION_URL = "annonces.json?filter[specials][0]=location-la-selection&filter[destination]=";
    public static final String CREATE_ACCOUNT_URL = BASE_URL + "utilisateurs.json";
    /**
     * #email is a literal token left in the string, and nothing in this class substitutes it; the
     * same holds for #id, #lat, #lng, #radius and #packageName below.
     */
    public static final String LOGIN_URL = BASE_URL + "utilisateurs/#email/login.json";
    public static final String REMIND_PASSWORD_URL = BASE_URL + "utilisateurs/#email/lost-password.json";
    public static final String GET_SELECTION_URL = BASE_URL + "utilisateurs/";
    public static final String CONTACT_EMAIL = "contact@rentals.example";
    public static final String DATA_PROTECTION_URL = System.getProperty("pap.web.server", "http://www.rentals.example/") + "faq/confidentialite/informations-legales";
    public static final String THEME_URL = "thematiques.json";
    public static final String SEARCH_ID_URL = "places.json?filter[q]=";
    public static final String SEARCH_DETAILS_URL_FULL = BASE_URL + "annonces.json?filter[destination]=#id";
    public static final String SEARCH_DETAILS_URL = "annonces.json?filter[destination]=";
    public static final String PLACE_DETAILS_URL = "annonces/";
    public static final String PLACE_DETAILS_URL_ANN = "/annonces.json";
    public static final String PLACE_CONTACT_URL = "/contact.json";
    public static final String TARIFS_URL = "/calendriers/c0.json";
    public static final String PRO_TARIFS_URL = "/pro-tarifs.json";
    public static final String COMMENTS_URL = "/appreciations.json";
    public static final String LOCATONS_URL = BASE_URL + "coordonnees/#lat,#lng.json?radius=#radius";
    /**
     * Each key array is indexed in step with the selection array given to mapServerKeys, so
     * reordering or inserting an entry changes which key a given selection index maps to.
     */
    public static final String[] TYPE_OF_STAY_KEYS = {"maison", "appartement", "mobil-home", "chambre-d-hote", "insolite", "camping", "residence-de-tourisme"};
    public static final String[] ACTIVITIES_KEYS = {"randonnee", "sport-en-eau-vive", "vtt", "golf", "peche", "sports-nautiques", "equitation", "tennis", "ski-alpin", "ski-de-fond", "thermalisme", "thalassotherapie"};
    public static final String[] COMFORTS_KEYS = {"garage-parking", "piscine", "television", "acces-internet", "climatisation", "lave-linge", "lave-vaisselle", "cheminee", "animaux-admis", "cheques-vacances-acceptes"};
    public static final String[] PROMOTIONS_KEYS = {"promo", "weekend"};

    public static final String PLAY_STORE_URL = "market://details?id=#packageName";
    public static final String PLAY_STORE_HTTP_URL = "http://play.google.com/store/apps/details?id=#packageName";

    public static final String SEED_KEY = "REPLACE_SEED_KEY";

    /**
     * Keeps serverKeys[i] for every i where selectedKeys[i] is true, in array order; for example
     * PROMOTIONS_KEYS with {false, true} yields ["weekend"]. Two empty arrays give an empty list,
     * a null array throws NullPointerException, and unequal lengths throw IllegalArgumentException
     * before any list is built.
     */
    public static List<String> mapServerKeys(String[] serverKeys, boolean[] selectedKeys) {
        if (serverKeys.length != selectedKeys.length) {
            throw new IllegalArgumentException("Arrays have differens sizes");
        }

        List<String> listServerKeys = new ArrayList<String>();
        for (int i = 0; i < serverKeys.length; i++) {
            if (selectedKeys[i]) {
                listServerKeys.add(serverKeys[i]);
            }
        }

        return listServerKeys;
    }

    /**
     * Static, so the analytics instance and the tracker are shared by every caller; mAnalytics is
     * set in onCreate and the tracker is built from it on first use.
     */
    private static GoogleAnalytics mAnalytics;
    private static Tracker mAnalyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        mAnalytics = GoogleAnalytics.getInstance(this);
        // Application.onCreate runs before any activity is created, so the ad library is
        // configured once per process before screens use it.
        SASConfiguration.getSharedInstance().configure(this, 0, "https://mobile.smartadserver.com");
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and create two trackers;
     * every later call returns the same instance.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mAnalyticsTracker == null) {
            mAnalyticsTracker = mAnalytics.newTracker(R.xml.global_tracker);
        }
        return mAnalyticsTracker;
    }

    /**
     * Drops the answers still pending on a screen's request queue, so none reaches a screen that
     * is gone, and ends the queue's threads.
     */
    public static void release(RequestQueue queue) {
        // The filter accepts every request, so requests with any tag are cancelled before stop
        // halts the queue.
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
