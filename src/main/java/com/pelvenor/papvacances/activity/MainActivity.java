/*
 * Hosts every screen of the app in one content frame, with a sliding side menu behind it.
 * Top-level screens are swapped by setFragment, while detail screens (place, description, map,
 * filters, help and others) are added on top by hiding a fragment found by its string tag and
 * pushing the new one onto the back stack. The same tag strings are used again in onKeyUp,
 * onDateSet, checkToReloadSelection and UpdateTask, so a renamed tag must change everywhere it
 * appears. The user's token and email live in a private SharedPreferences file, and login changes
 * are relayed to registered listeners. An interstitial ad is loaded at creation and on resume, and
 * it is shown only when more than two minutes have passed since the last onStop.
 */
package com.pelvenor.papvacances.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialViewCallback;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;
import com.android.volley.VolleyLog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.fragment.BaseFragment;
import com.pelvenor.papvacances.fragment.CalendarFragment;
import com.pelvenor.papvacances.fragment.CommentsFragment;
import com.pelvenor.papvacances.fragment.ConfortFragment;
import com.pelvenor.papvacances.fragment.DataProtectionFragment;
import com.pelvenor.papvacances.fragment.DescriptionCampingFragment;
import com.pelvenor.papvacances.fragment.DescriptionFragment;
import com.pelvenor.papvacances.fragment.DiaporamaFragment;
import com.pelvenor.papvacances.fragment.FilterFragment;
import com.pelvenor.papvacances.fragment.HelpFragment;
import com.pelvenor.papvacances.fragment.ILogInFragmentListener;
import com.pelvenor.papvacances.fragment.LogInFragment;
import com.pelvenor.papvacances.fragment.MainFragment;
import com.pelvenor.papvacances.fragment.MainMenuFragment;
import com.pelvenor.papvacances.fragment.MapFragment;
import com.pelvenor.papvacances.fragment.MessageFragment;
import com.pelvenor.papvacances.fragment.PlaceFragment;
import com.pelvenor.papvacances.fragment.PlusFragment;
import com.pelvenor.papvacances.fragment.RentYouHomeFragment;
import com.pelvenor.papvacances.fragment.SearchFragment;
import com.pelvenor.papvacances.fragment.SearchResultsFragment;
import com.pelvenor.papvacances.fragment.SearchResultsFragment.ResultsType;
import com.pelvenor.papvacances.fragment.TarifsCampingFragment;
import com.pelvenor.papvacances.fragment.TarifsFragment;
import com.pelvenor.papvacances.utils.BitmapWorkerTask;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.ui.SASInterstitialManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * Acts as the date picker listener, forwarding dates to the filter or message screen. It is also
 * the login listener, relaying changes to registered fragments. It receives the Garvevo callback,
 * which locks or unlocks menu sliding, and the SAS listener, which shows the splash ad.
 */
public class MainActivity extends SlidingFragmentActivity implements
        DatePickerDialog.OnDateSetListener, ILogInFragmentListener,
        GarvevoInterstitialViewCallback, SASInterstitialManager.InterstitialListener {

    /**
     * Permissions request code.
     */
    public static final int MY_PERMISSIONS_REQUEST_CODE = 600;
    /**
     * Key of the first-run flag. onResume reads it with a default of true, so the help screen
     * appears until this key has been written as false.
     */
    private static final String FIRST_RUN = "pap_first_run";
    /**
     * Inactivity limit in milliseconds (two minutes) that shouldShowSplash compares against the
     * time elapsed since onStop.
     */
    private static final long GARVEVO_SPLASH_INACTIVE_TIME_LIMIT = 120000;
    /**
     * Key under which onStop stores the current epoch time in milliseconds, read back by
     * shouldShowSplash.
     */
    private static final String GARVEVO_SPLASH_TIMEOUT_KEY = "SPLASH_TIMEOUT_KEY";
    /**
     * Preferences used to store user's datas.
     */
    private final String PREFS = "pap_app_prefs";
    /**
     * Key of the stored token; isLogin treats any non-null value under this key as logged in.
     */
    private final String PREF_TOKEN = "pref_token";
    /**
     * Key of the stored email, written together with the token by setEmailAndToken and cleared by
     * logout.
     */
    private final String PREF_EMAIL = "pref_email";
    /**
     * Support fragment manager fetched in onCreate; every transaction and tag lookup in this class
     * goes through it.
     */
    private FragmentManager fragmentManager;
    /**
     * Created once in onCreate and reused whenever setFragment(LOGIN) runs, so that screen keeps a
     * single instance. setLoginFragmentToBackStack builds a separate instance instead.
     */
    private LogInFragment mLogInFragment;
    /**
     * Single SearchFragment instance, reused each time setFragment(SEARCH) runs.
     */
    private SearchFragment mSearchFragment;
    /**
     * Last MessageFragment opened by setMessageFragment. When this is null, onDateSet looks the
     * fragment up by its "Message fragment" tag.
     */
    private MessageFragment mMessageFragment;
    /**
     * Single PlusFragment instance, used by setFragment(MORE) under the "PlusFragment" tag that
     * the help, rent and data protection screens hide.
     */
    private PlusFragment mPlusFragment;
    /**
     * Top-level screen chosen last. setFragment compares it with the requested value to decide
     * between replacing the content and popping back to it. It is null until the first setFragment
     * or setMainFragment call.
     */
    private Fragments currentFragment;
    /**
     * Last results fragment created here. setNewResults does nothing while it is still null.
     */
    private SearchResultsFragment searchResultFragment;
    /**
     * Re-entry guard for setFragment. It is set at the start and cleared by a Handler 500 ms
     * later, so taps within that window are ignored.
     */
    private boolean isProcessing;
    private SlidingMenu mSlidingMenu;
    /**
     * Only written through slideMenuStateChange and only read through isSlideMenuOpened. It starts
     * as false.
     */
    private boolean isSlideMenuOpened;

    /**
     * Raised by setNewResults' callers through setNeedToUpdateList. It is consumed (reset to
     * false) by onKeyUp or checkToReloadSelection when they refresh the results list while the
     * place screen is visible.
     */
    private boolean isNeedToUpdateList = false;
    private GarvevoInterstitialView mGarvevoInterstitialView;
    /**
     * Private prefs file opened in onCreate; onStop and onResume depend on it being assigned
     * first.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Listeners are notified in registration order. A listener registered twice is notified twice,
     * and remove drops only one occurrence.
     */
    private LinkedList<ILogInFragmentListener> mLoginListeners = new LinkedList<>();

    /**
     * Placement describing the splash interstitial, passed to the manager built in onCreate.
     */
    private SASAdPlacement adPlacement;
    private SASInterstitialManager mInterstitialManager;

    /**
     * The top-level screens reachable from the side menu, as handled by setFragment.
     */
    public enum Fragments {
        MAIN, SEARCH, SELECTION, PROMOTION, PAP_SELECTION, MORE, LOGIN
    }


    /**
     * Analytics tracker taken from the application in onCreate; the screen-view and rating-dialog
     * events are sent through it.
     */
    private Tracker mTracker;
    /**
     * Result type set by setCurrentSearchResultsType; getCurrentSearchResultsTypePath turns it
     * into the first segment of analytics paths.
     */
    private ResultsType mCurrentSearchResultsType;
    PlaceFragment mPlaceFragment;

    /**
     * Removes the app's cache directory and everything in it. Any exception is swallowed, so a
     * failed delete does not stop onCreate, which calls this on every creation.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: each child is removed before its parent, and the first child that fails
     * stops the walk with false, leaving the rest in place. For a plain file, only the delete at
     * the end runs. For example, cache/a/b.txt is removed as b.txt, then a, then cache.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Builds a text such as "8.1.0 : O MR1": the release string, then the name of every
     * VERSION_CODES constant whose value equals SDK_INT. Underscores in the whole result are
     * turned into spaces.
     */
    public static String getDeviceVersion() {
        StringBuilder builder = new StringBuilder();
        builder.append(Build.VERSION.RELEASE);

        // Reflection lists the public constants of VERSION_CODES, so new codes are picked up
        // without a hand-kept table.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // The fields are static, so the object argument is ignored. A field that cannot be
                // read leaves the value at -1, which matches no SDK_INT.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Every constant sharing the current value is appended, so two names with the same
            // value both appear after their own " : ".
            if (fieldValue == Build.VERSION.SDK_INT) {
                builder.append(" : ").append(fieldName);
            }
        }
        return builder.toString().replaceAll("_", " ");
    }

    /**
     * Returns a readable device name for bug reports. When the model already begins with the
     * manufacturer, only the model is used, to avoid repeating it. For example, maker "acme" with
     * model "acme X1" gives "Acme X1", but model "X1" gives "Acme X1" from two parts.
     */
    public static String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive, so "Acme" and "acme X1" are not treated as a match.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched. It returns an empty
     * string for null or empty input.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);

        if (Character.isUpperCase(first)) {
            return s;

        } else {
            return Character.toUpperCase(first) + s.substring(1);

        }

    }

    /**
     * Runtime permissions exist only from Android M on. If any one of the three permissions is
     * missing, all three are requested together on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermissions()) {
                requestPermissions();
            }
        }
    }

    @Override
    protected void onStop() {

        // Records when the app left the foreground; shouldShowSplash measures inactivity from this
        // time.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(GARVEVO_SPLASH_TIMEOUT_KEY, Calendar.getInstance().getTimeInMillis());
        // commit writes synchronously, so the time is stored before the activity finishes
        // stopping.
        edit.commit();

        super.onStop();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache is emptied on every creation, including recreation after a configuration
        // change.
        deleteCache(this);


        setContentView(R.layout.activity_main);




        // Locks the activity to portrait. The diaporama branch of onKeyUp sets portrait again when
        // leaving that screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Preferences
        sharedPreferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        fragmentManager = getSupportFragmentManager();
        // These three are built once and reused by setFragment for SEARCH, LOGIN and MORE, so
        // those screens keep their instances across menu switches.
        mSearchFragment = new SearchFragment();
        mLogInFragment = new LogInFragment();
        mPlusFragment = new PlusFragment();

        // SlidingMenu

        setBehindContentView(R.layout.menu_frame);
        MainMenuFragment mainMenuFragment = new MainMenuFragment();
        // The menu fragment is registered before it is shown, so loginStateChanged already reaches
        // it.
        registerForLoginStateChanges(mainMenuFragment);

        fragmentManager.beginTransaction()
                .replace(R.id.menu_frame, mainMenuFragment).commit();

        // Must be fetched before enableSlidingMenu and setFragment run, since both dereference
        // mSlidingMenu.
        mSlidingMenu = getSlidingMenu();

        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        enableSlidingMenu(true);

        // On recreation the fragment manager restores the previous content itself. Only a fresh
        // start installs the main screen, which leaves currentFragment null after a restore.
        if (savedInstanceState == null) {
            setFragment(Fragments.MAIN);
        }

        adPlacement = new SASAdPlacement(0L, "YOUR_PAGE_ID", 0L, "splash");
        mTracker = ((PAPApplication) getApplication()).getDefaultTracker();


        mInterstitialManager = new SASInterstitialManager(this, adPlacement);

        // The listener is set before loadAd so that the load result reaches
        // onInterstitialAdLoaded, where the show decision is made.
        mInterstitialManager.setInterstitialListener(this);
        // Launch interstitial loading
        mInterstitialManager.loadAd();


        // Turns on Volley's debug logging for every request made in the process.
        VolleyLog.DEBUG = true;

    }

    @Override
    protected void onResume() {

        // The default of true makes a fresh install count as a first run.
        boolean isFirstRun = sharedPreferences.getBoolean(FIRST_RUN, true);
        if (isFirstRun) {

            // First run: the help screen is stacked over the main screen, and no extra ad load is
            // started from here.
            setHelpFragmentFirstRun();

            // commit stores the flag synchronously, so the help screen is not shown again even if
            // the process dies right after.
            sharedPreferences.edit().putBoolean(FIRST_RUN, false).commit();

        } else {


            // Later resumes reload the ad only after more than two minutes away.
            // onInterstitialAdLoaded re-checks the same window before showing it.
            if (shouldShowSplash()) {
                mInterstitialManager.loadAd();
            }

        }

        super.onResume();
    }

    /**
     * Returns true when more than GARVEVO_SPLASH_INACTIVE_TIME_LIMIT ms have passed since the last
     * onStop. For example, stopped at 1,000,000 and checked at 1,090,000 gives 90,000, which is
     * not over 120,000, so no splash. With no stored time the default 0 makes the gap the whole
     * epoch time, so a first launch always qualifies.
     */
    private boolean shouldShowSplash() {
        long stored = sharedPreferences.getLong(GARVEVO_SPLASH_TIMEOUT_KEY, 0);
        return Calendar.getInstance().getTimeInMillis() - stored > GARVEVO_SPLASH_INACTIVE_TIME_LIMIT;
    }

    /*
     * This method is used to notify that the user need to see to update the
     * selections.
     */
    public void setNeedToUpdateList() {
        // Consumed only while the place screen is visible. onKeyUp or checkToReloadSelection then
        // refreshes the results list once and resets the flag.
        isNeedToUpdateList = true;
    }

    /**
     * Switches the top-level screen. Choosing a different screen builds or reuses its fragment,
     * clears the back stack (except for MAIN) and replaces the content. Choosing the current
     * screen again pops the whole back stack to return to it. Calls within 500 ms of the previous
     * one are ignored.
     */
    public void setFragment(Fragments value) {

        if (!isProcessing) {

            // Raised before any work so that a second tap arriving during the transaction is
            // dropped.
            isProcessing = true;

            boolean clearBackStack = true;

            BaseFragment baseFragment = null;


            String tag = null;

            if (currentFragment != value) {
                currentFragment = value;

                switch (currentFragment) {
                    // MAIN gets a new fragment each time. It keeps the back stack, and its tag is
                    // the one the help and theme screens hide.
                    case MAIN:
                        baseFragment = new MainFragment();
                        tag = "Main Fragment";
                        clearBackStack = false;
                        break;
                    // SEARCH is the only case added with a null tag, so no lookup by tag finds it.
                    case SEARCH:
                        baseFragment = mSearchFragment;
                        break;
                    case SELECTION:
                        // Each results case stores its fragment in searchResultFragment, which
                        // lets setNewResults act later. The "Search Results Fragment" tag is the
                        // one the place, map and filter screens hide.
                        baseFragment = SearchResultsFragment
                                .newInstance(ResultsType.MY_SELECTION);
                        searchResultFragment = (SearchResultsFragment) baseFragment;
                        tag = "Search Results Fragment";
                        break;
                    case PROMOTION:
                        baseFragment = SearchResultsFragment.newInstance(
                                ResultsType.PROMOTION);
                        searchResultFragment = (SearchResultsFragment) baseFragment;
                        tag = "Search Results Fragment";
                        break;
                    case PAP_SELECTION:
                        baseFragment = SearchResultsFragment.newInstance(
                                ResultsType.PAP_SELECTION);
                        searchResultFragment = (SearchResultsFragment) baseFragment;
                        tag = "Search Results Fragment";
                        break;
                    case MORE:
                        baseFragment = mPlusFragment;
                        tag = "PlusFragment";
                        break;
                    case LOGIN:
                        baseFragment = mLogInFragment;
                        tag = "Log in fragment";
                        break;
                }


            } else {

                // Popping with a null name and the inclusive flag removes every back stack entry,
                // revealing the screen already chosen. No new fragment is committed in this
                // branch.
                getSupportFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                );


                clearBackStack = false;
            }

            // The stack is emptied before the replace, so detail screens of the previous section
            // are not left behind it.
            if (clearBackStack) {
                clearBackStack();

            }



            // baseFragment stays null in the same-screen branch, and then only the pop above takes
            // effect.
            if (baseFragment != null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, baseFragment, tag)
                        .commit();
            }

            // Closes the side menu after a choice so the new screen is visible.
            if (mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.toggle();
            }

            // The Handler posts to the UI thread's looper, and the guard is lifted 500 ms later
            // whatever the transaction did.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isProcessing = false;
                }
            }, 500);
        }

    }

    /**
     * Called on a menu click, it corresponds to the type of button clicked
     *
     * @param value
     */
    public void onMenuItemClick(MainActivity.Fragments value) {
        setFragment(value);
    }

    /**
     * Sets the searchResults fragment with a custom filter bundle
     *
     * @param id
     * @param title
     * @param link
     * @param filterBundle
     */
    public void setSearchResultsFragmentWithFilters(long id, String title,
                                                    String link, Bundle filterBundle) {


        // Stored in the field so that a later setNewResults finds a results fragment and acts.
        searchResultFragment = SearchResultsFragment.newInstance(id,
                title, link, filterBundle);

        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        // replace removes whatever is in the content frame. addToBackStack lets the back key
        // restore the previous screen.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);


        fragmentTransaction.replace(
                R.id.content_frame, searchResultFragment,
                "Search Results Fragment");
        fragmentTransaction.addToBackStack("Search Results Fragment");
        fragmentTransaction.commit();
    }

    /**
     * Sets the searchResults fragment
     *
     * @param id
     * @param title
     * @param link
     * @param filterBundle
     */
    public void setSearchResultsFragment(long id, String title,
                                         String link, Bundle filterBundle) {

        // Passes every argument to setSearchResultsFragmentWithFilters unchanged, so both calls
        // behave the same.
        setSearchResultsFragmentWithFilters(id, title, link,
                filterBundle);

    }

    /**
     * This method is used to enable or disable sliding the menu by touch
     *
     * @param isEnabled
     */
    public void enableSlidingMenu(boolean isEnabled) {
        // Full-screen touch mode lets a swipe anywhere on the content open the menu. NONE leaves
        // only programmatic toggles working.
        if (isEnabled) {
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    /**
     * Closes the slide Menu if it is showing
     */
    public void toogleMenu() {

        // Closes the menu without animation, and only when it is showing, so this never opens it.
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.toggle(false);
        }
    }

    /**
     * This method is used to open mapFragment over the search results
     *
     * @param link
     * @param bnd
     */
    public void setMapFragment(String link, Bundle bnd) {
        // MapFragment reads the link under "LINK_KEY" and the filters under "key_filter_bundle".
        // The results screen is hidden rather than removed, so its list state survives and back
        // shows it again.
        Bundle bundle = new Bundle();
        bundle.putString("LINK_KEY", link);
        bundle.putBundle("key_filter_bundle", bnd);
        MapFragment mapFragment = new MapFragment();
        mapFragment.setArguments(bundle);
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager
                        .findFragmentByTag("Search Results Fragment"))
                .add(R.id.content_frame, mapFragment, "MapFragment")
                .addToBackStack("MapFragment").commit();
    }

    /**
     * Opens the MapFragment over the PlaceFragment
     *
     * @param link
     */
    public void setMapFragmentFromPlase(String link) {
        // Variant opened from a place. It passes no filter bundle, marks the origin as the place
        // screen and turns the marker bubble off.
        Bundle bundle = new Bundle();
        bundle.putString("LINK_KEY", link);
        bundle.putBoolean("KEY_IS_FROM_PLACE", true);
        bundle.putBoolean("show_marker_bubble", false);
        MapFragment mapFragment = new MapFragment();
        mapFragment.setArguments(bundle);
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Place fragment"))
                .add(R.id.content_frame, mapFragment, "MapFragment")
                .addToBackStack("MapFragment").commit();
    }

    /**
     * This method is used to notify that new results should be displayed
     *
     * @param id
     * @param title
     * @param link
     * @param newSearch
     * @param bundle
     */
    public void setNewResults(long id, String title, String link,
                              boolean newSearch, Bundle bundle) {
        // Acts only once a results fragment has been created in this activity. A new search
        // empties the back stack and drops the bundle, so the results start without filters. A
        // refinement keeps the stack and passes the bundle on. For example, newSearch=true with a
        // bundle still opens the results with null filters.
        if (searchResultFragment != null) {

            if (newSearch) {
                clearBackStack();
                setSearchResultsFragment(id, title, link, null);
            } else {
                setSearchResultsFragment(id, title, link, bundle);

            }
        }
    }

    /**
     * This method is used to open the PlaceFragment
     *
     * @param id
     * @param isSelected
     * @param position
     */
    public void setPlaceFragment(String id, boolean isSelected,
                                 int position) {
        // Every detail screen below hides the fragment tagged "Place fragment", so this screen
        // must be on the stack before they are opened.
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager
                        .findFragmentByTag("Search Results Fragment"))
                .add(R.id.content_frame,
                        PlaceFragment.newInstance(id, isSelected,
                                position), "Place fragment")
                .addToBackStack("Place fragment").commit();
    }

    /**
     * This method is used to open the DescriptionFragment
     *
     * @param bundle
     */
    public void setDescriptionFragment(Bundle bundle) {
        // Adds the screen on top of the hidden place screen; back pops this entry and shows the
        // place again.
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Place fragment"))
                .add(R.id.content_frame, DescriptionFragment.newInstance(bundle),
                        "Description fragment")
                .addToBackStack("Description fragment").commit();
    }

    /**
     * This method is used to open the DescriptionCampingFragment
     *
     * @param bundle
     */
    public void setDescriptionCampingFragment(Bundle bundle) {
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Place fragment"))
                .add(R.id.content_frame,
                        DescriptionCampingFragment.newInstance(bundle),
                        "Description camping fragment")
                .addToBackStack("Description camping fragment").commit();
    }

    /**
     * This method is used to open the CalendarFragment
     *
     * @param bundle
     */
    public void setCalendarFragment(Bundle bundle) {
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Place fragment"))
                .add(R.id.content_frame, CalendarFragment.newInstance(bundle),
                        "Calendar fragment")
                .addToBackStack("Calendar fragment").commit();
    }

    /**
     * This method is used to open the ConfortFragment
     *
     * @param tvArray
     * @param climArray
     * @param waterArray
     * @param mealsArray
     */
    public void setConfortFragment(String[] tvArray, String[] climArray,
                                   String[] waterArray, String[] mealsArray) {
        // ConfortFragment.newInstance receives the arrays in the reverse of this method's
        // parameter order: meals, water, clim, then tv.
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Place fragment"))
                .add(R.id.content_frame,
                        ConfortFragment.newInstance(mealsArray, waterArray,
                                climArray, tvArray), "Confort fragment")
                .addToBackStack("Confort fragment").commit();
    }

    /**
     * This method is used to open the TarifsFragment
     */
    public void setTarifsFragment(String link, String tarif) {
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Place fragment"))
                .add(R.id.content_frame, TarifsFragment.newInstance(link, tarif),
                        "Tarifs fragment")
                .addToBackStack("Tarifs fragment").commit();
    }

    /**
     * This method is used tp open the FilterFragment
     *
     * @param args
     */
    public void setFiltersFragment(Bundle args) {
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager
                        .findFragmentByTag("Search Results Fragment"))
                .add(R.id.content_frame, FilterFragment.newInstance(args),
                        "Filter fragment").addToBackStack("Filter fragment")
                .commit();
    }

    /**
     * This method is used to open the DiaporamaFragment
     *
     * @param photos
     * @param picPos
     */
    public void setDiaporamaFragment(String[] photos, int picPos) {
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Place fragment"))
                .add(R.id.content_frame,
                        DiaporamaFragment.newInstance(photos, picPos),
                        "Diaporama fragment").addToBackStack("Diaporama fragment")
                .commit();
    }

    /**
     * This method is used to open the TarifsCampingFragment
     *
     * @param tarifsDay
     * @param tarifsWeek
     * @param tarifsWeekEnd
     * @param tarifsLowSeason
     */
    public void setTarifsCampingFragment(String tarifsDay, String tarifsWeek,
                                         String tarifsWeekEnd, String tarifsLowSeason) {
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Place fragment"))
                .add(R.id.content_frame,
                        TarifsCampingFragment.newInstance(tarifsDay, tarifsWeek,
                                tarifsWeekEnd, tarifsLowSeason),
                        "Tarifs camping fragment")
                .addToBackStack("Tarifs camping fragment").commit();
    }

    /**
     * This method is used to open the CommentsFragment
     *
     * @param linkToComments
     */
    public void setCommentsFragment(String linkToComments) {
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Place fragment"))
                .add(R.id.content_frame,
                        CommentsFragment.newInstance(linkToComments),
                        "Comments fragment")
                .addToBackStack("Comments fragment").commit();
    }

    /**
     * This method is used to show the MessageFragment
     *
     * @param id
     */
    public void setMessageFragment(String id) {
        // Kept in the field so that onDateSet can hand a picked date to this instance.
        mMessageFragment = MessageFragment.newInstance(id);
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Place fragment"))
                .add(R.id.content_frame, mMessageFragment, "Message fragment")
                .addToBackStack("Message fragment").commit();
    }

    /**
     * This method is used to open the LoginFragment
     */
    public void setLoginFragmentToBackStack() {
        // A new LogInFragment with true is built here, not the shared mLogInFragment. It reuses
        // the "Log in fragment" tag, so onKeyUp finds whichever instance carries that tag.
        fragmentManager
                .beginTransaction()
                .setTransition(
                        FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager
                        .findFragmentByTag("Place fragment"))
                .add(R.id.content_frame, LogInFragment.newInstance(true),
                        "Log in fragment").addToBackStack("Log in fragment")
                .commit();
    }

    /**
     * Opens the search results for the given theme over the MainFragment
     *
     * @param theme
     */
    public void setThemeFragment(String theme) {
        // Theme results are stacked over the hidden main screen, and the field is updated so that
        // setNewResults can act on them.
        searchResultFragment = SearchResultsFragment.newInstance(
                ResultsType.THEMATIQUE, theme);
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Main Fragment"))
                .add(R.id.content_frame, searchResultFragment,
                        "Search Results Fragment")
                .addToBackStack("Search Results Fragment").commit();
    }

    /**
     * This method is used to open the RentYouHomeFragment
     */
    public void setRentYouHomeFragment() {
        // The screens opened from the "more" section (rent, data protection, help) hide the
        // fragment tagged "PlusFragment", which setFragment(MORE) installs.
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("PlusFragment"))
                .add(R.id.content_frame, new RentYouHomeFragment(),
                        "RentYouHomeFragment")
                .addToBackStack("RentYouHomeFragment").commit();
    }

    /**
     * This method is called to show the DataProtectionFragment
     */
    public void setDataProtectionFragment() {
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("PlusFragment"))
                .add(R.id.content_frame, new DataProtectionFragment(),
                        "DataProtectionFragment")
                .addToBackStack("DataProtectionFragment").commit();
    }

    /**
     * This method is used to show the HelpFragment
     */
    public void setHelpFragment() {
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("PlusFragment"))
                .add(R.id.content_frame, new HelpFragment(), "HelpFragment")
                .addToBackStack("HelpFragment").commit();

    }

    /**
     * This method is used to show the HelpFragment in front of the MainFragment
     */
    public void setHelpFragmentFirstRun() {
        // Help screen shown on first run over the main screen, reached from onResume before any
        // menu choice.
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(fragmentManager.findFragmentByTag("Main Fragment"))
                .add(R.id.content_frame, new HelpFragment(), "HelpFragment")
                .addToBackStack("HelpFragment").commit();

        MainFragment fragment = (MainFragment) fragmentManager.findFragmentByTag("Main Fragment");

        if (fragment != null) {
            // The main screen is told to reload the next time its hidden state changes, which
            // happens when the help entry is popped.
            fragment.setReloadOnNextHiddenChanged(true);
        }
    }

    /**
     * Unlike setFragment, this ignores the isProcessing guard and always replaces the content with
     * a new main screen. Setting currentFragment to MAIN makes a later setFragment(MAIN) pop the
     * stack instead of replacing.
     */
    public void setMainFragment() {
        clearBackStack();
        currentFragment = Fragments.MAIN;
        fragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, new MainFragment(), "Main Fragment")
                .commit();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // A visible filter screen takes the date first. Otherwise the date goes to the message
        // screen, which is looked up by tag when the field is empty, for example after recreation.
        if (fragmentManager.findFragmentByTag("Filter fragment") != null
                && fragmentManager.findFragmentByTag("Filter fragment")
                .isVisible()) {
            ((FilterFragment) fragmentManager
                    .findFragmentByTag("Filter fragment")).onDateSet(datePicker,
                    year, month, day);
        } else {
            if (mMessageFragment == null) {
                mMessageFragment = (MessageFragment) fragmentManager
                        .findFragmentByTag("Message fragment");
            }
            mMessageFragment.setDate(year, month, day);
        }
    }

    /**
     * This method is used to retrieve the filterFragment if it is visible
     *
     * @return the visible filterFragment, or null
     */
    public FilterFragment getFilterFragment() {
        // Returns null both when no filter screen exists and when one exists but is hidden.
        if (fragmentManager.findFragmentByTag("Filter fragment") != null
                && fragmentManager.findFragmentByTag("Filter fragment")
                .isVisible()) {
            return (FilterFragment) fragmentManager
                    .findFragmentByTag("Filter fragment");
        }
        return null;
    }

    /**
     * This is used to pass the filters to the searchResultsFragment
     *
     * @param data
     */
    public void handleFilters(Intent data) {
        // Forwards the result intent to the results screen found by tag, and does nothing when
        // none is attached.
        if (fragmentManager.findFragmentByTag("Search Results Fragment") != null) {
            ((SearchResultsFragment) fragmentManager
                    .findFragmentByTag("Search Results Fragment"))
                    .handleFilters(data);
        }
    }


    /**
     * This method is used to set user datas at login
     *
     * @param email
     * @param token
     */
    public void setEmailAndToken(String email, String token) {
        // The token is written first, and each value is committed on its own.
        setToken(token);
        setEmail(email);
    }

    /**
     * This method is used to get the stored user token
     *
     * @return token
     */
    public String getToken() {
        // Reads from the file each time instead of the cached field. It returns null before login
        // and after logout.
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_TOKEN,
                null);
    }

    /**
     * This method is used to store a specific user token
     *
     * @param token
     */
    public void setToken(String token) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(PREF_TOKEN, token).commit();
    }

    /**
     * This method is used to get the user email
     *
     * @return email
     */
    public String getEmail() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_EMAIL,
                null);
    }

    /**
     * This method is used store the user email
     *
     * @param email
     */
    private void setEmail(String email) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(PREF_EMAIL, email).commit();
    }

    /**
     * This method is used to retrieve user status
     *
     * @return
     */
    public boolean isLogin() {
        // Login state depends on the token alone; the stored email plays no part.
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(
                PREF_TOKEN, null) != null;
    }

    /**
     * This method is used to clear the stored user email and token
     */
    public void logout() {
        // Storing null under a key removes it from SharedPreferences, so isLogin returns false
        // afterwards. This method does not notify the login listeners.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(PREF_EMAIL, null).commit();
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(PREF_TOKEN, null).commit();
    }

    /**
     * Clears the BackStack
     */
    public void clearBackStack() {
        // popBackStack is asynchronous, so the count read in the condition does not drop during
        // the loop. One pop is queued per entry; for example, three entries give three queued
        // pops.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * This method is used to control back pressed
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is resolved by checking visible screens in a fixed order, and the first match wins.
        // super.onKeyUp performs the actual back navigation for BACK, so branches that return true
        // stop it, while the others only add work before the default pop.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("MainActivity", "onKeyUp: " + event);
            LogInFragment loginFragment = (LogInFragment) fragmentManager.findFragmentByTag("Log in fragment");
            // In log-in or forgotten-password mode, the login screen steps back inside itself and
            // the event is consumed, so no fragment is popped.
            if (loginFragment != null && loginFragment.isVisible() && (loginFragment.getCurrentMode() == LogInFragment.DisplayMode.LOG_IN || loginFragment.getCurrentMode() == LogInFragment.DisplayMode.FORGOTTEN_PASSWORD)) {
                loginFragment.goBack();
                return true;
            } else if (fragmentManager.findFragmentByTag("Place fragment") != null
                    && fragmentManager.findFragmentByTag("Place fragment")
                    .isVisible()
                    && isNeedToUpdateList) {

                // The flag is consumed here, and the list reloads before the place entry is
                // popped.
                isNeedToUpdateList = false;
                ((SearchResultsFragment) fragmentManager
                        .findFragmentByTag("Search Results Fragment"))
                        .updateList();

                return super.onKeyUp(keyCode, event);

            } else if (fragmentManager.findFragmentByTag("Place fragment") != null
                    && fragmentManager.findFragmentByTag("Place fragment")
                    .isVisible()) {


                // Leaving the place screen reveals the results again. The task waits for that
                // before refreshing their images, off the serial executor like below.
                new UpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return super.onKeyUp(keyCode, event);
            } else if (fragmentManager.findFragmentByTag("Diaporama fragment") != null
                    && fragmentManager
                    .findFragmentByTag("Diaporama fragment").isVisible()) {
                // Leaving the slideshow restores portrait, for the case where that screen allowed
                // rotation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return super.onKeyUp(keyCode, event);
            } else if (fragmentManager.findFragmentByTag("HelpFragment") != null
                    && fragmentManager.findFragmentByTag("HelpFragment")
                    .isVisible()) {
                // The help screen can run with swiping off; sliding is re-enabled as it is left.
                enableSlidingMenu(true);
                return super.onKeyUp(keyCode, event);
            } else if (fragmentManager.findFragmentByTag("Filter fragment") != null
                    && fragmentManager
                    .findFragmentByTag("Filter fragment").isVisible()) {
                // Closing the filters re-runs the results screen's onResume directly, since that
                // screen was only hidden.
                checkForLoadingNextPage();
                return super.onKeyUp(keyCode, event);
            } else if (fragmentManager.getBackStackEntryCount() == 0
                    && !mSlidingMenu.isMenuShowing()) {
                // With nothing stacked, the first back opens the side menu and a second back, with
                // the menu showing, finishes the activity.
                mSlidingMenu.toggle();
                return true;
            } else if (fragmentManager.getBackStackEntryCount() == 0
                    && mSlidingMenu.isMenuShowing()) {
                finish();
                return true;
            } else if (fragmentManager.findFragmentByTag("Search Results Fragment") != null
                    && fragmentManager
                    .findFragmentByTag("Search Results Fragment")
                    .isVisible()) {
                // No return here: sliding is re-enabled and the method continues to the default
                // handling at the end.
                enableSlidingMenu(true);
            } else {
                // Fallback: a visible message screen gets its own back handling, and then the
                // default navigation still runs.
                MessageFragment messageFragment = (MessageFragment)
                        fragmentManager.findFragmentByTag("Message fragment");
                if (messageFragment != null && messageFragment.isVisible()) {
                    messageFragment.onBackPressed();
                }
            }

        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * This is a utility method that checks if a reload is needed while the
     * PlaceFragment is visible, and refreshes the search results
     */
    public void checkToReloadSelection() {
        if (fragmentManager.findFragmentByTag("Place fragment") != null
                && fragmentManager.findFragmentByTag("Place fragment")
                .isVisible()
                && isNeedToUpdateList) {

            // Same rule as the matching branch in onKeyUp: the list reloads once and the flag is
            // reset.
            isNeedToUpdateList = false;
            ((SearchResultsFragment) fragmentManager
                    .findFragmentByTag("Search Results Fragment"))
                    .updateList();
        } else if (fragmentManager.findFragmentByTag("Place fragment") != null
                && fragmentManager.findFragmentByTag("Place fragment")
                .isVisible()) {
            // Off the serial executor: the task waits until the results show again, and would
            // hold up every other AsyncTask (message, login) until then.
            new UpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Waits until the search results are visible again, then refreshes their images
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {
        /**
         * Polls every 100 ms until a fragment tagged "Search Results Fragment" is visible, or is
         * gone because another screen replaced it. The loop also ends on
         * IndexOutOfBoundsException.
         */
        @Override
        protected Void doInBackground(Void... params) {
            boolean continueLoop = true;
            while (continueLoop) {
                try {
                    if (fragmentManager
                            .findFragmentByTag("Search Results Fragment") == null
                            || fragmentManager
                            .findFragmentByTag("Search Results Fragment")
                            .isVisible()) {
                        continueLoop = false;

                    } else {
                        Thread.sleep(100);
                    }
                } catch (IndexOutOfBoundsException | InterruptedException e) {
                    // An interrupt or an index error ends the wait early. doInBackground still
                    // returns normally, so onPostExecute runs.
                    break;
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread once the wait ends and refreshes the images of the results
         * fragment found by tag, if it is still there.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (fragmentManager.findFragmentByTag("Search Results Fragment") != null)
                ((SearchResultsFragment) fragmentManager
                        .findFragmentByTag("Search Results Fragment"))
                        .updateImages();
        }
    }

    /**
     * This is a utility method, to be called back from anywhere to show a
     * connection error
     */
    public void errorToast() {
        // Short toast using the app's connection-error text, shown over whatever screen is
        // current.
        Toast.makeText(this, getString(R.string.error_connection),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports the last state passed to slideMenuStateChange; this class never updates it on its
     * own.
     */
    public boolean isSlideMenuOpened() {
        return isSlideMenuOpened;
    }

    public void slideMenuStateChange(boolean state) {
        isSlideMenuOpened = state;
    }

    /**
     * This method is used to resume the searchResultsFragment
     */
    public void checkForLoadingNextPage() {

        ((SearchResultsFragment) fragmentManager
                .findFragmentByTag("Search Results Fragment")).onResume();

    }

    /**
     * The activity is itself the login listener and relays each change, in registration order, to
     * the menu fragment and any other registered listener.
     */
    @Override
    public void loginStateChanged(boolean loggedIn) {

        for (ILogInFragmentListener listener : mLoginListeners) {
            listener.loginStateChanged(loggedIn);
        }
    }

    public void registerForLoginStateChanges(ILogInFragmentListener listener) {
        mLoginListeners.add(listener);
    }

    public void unregisterForLoginStateChanges(ILogInFragmentListener listener) {
        mLoginListeners.remove(listener);
    }

    /**
     * Maps the current result type to the first analytics path segment. null or any other type
     * gives "annonces". For example, PROMOTION with sub-path "42" is tracked as "promotions/42".
     */
    public String getCurrentSearchResultsTypePath() {
        return mCurrentSearchResultsType == ResultsType.THEMATIQUE ? "thematiques" :
                mCurrentSearchResultsType == ResultsType.PROMOTION ? "promotions" :
                        mCurrentSearchResultsType == ResultsType.PAP_SELECTION ? "selectionpap" :
                                mCurrentSearchResultsType == ResultsType.MY_SELECTION ? "selection" :
                                        "annonces";
    }

    public void analyticsTrackAnnoncementPath(String annoncementSubPath) {
        analyticsTrackPath(getCurrentSearchResultsTypePath() + "/" + annoncementSubPath);
    }

    /**
     * The screen name stays set on the tracker, so later hits sent through it carry this path too.
     */
    public void analyticsTrackPath(String path) {
        mTracker.setScreenName(path);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public ResultsType getCurrentSearchResultsType() {
        return mCurrentSearchResultsType;
    }

    public void setCurrentSearchResultsType(ResultsType resultsType) {
        mCurrentSearchResultsType = resultsType;
    }

    /**
     * Decodes the resource on a BitmapWorkerTask. execute() runs on AsyncTask's default serial
     * executor, which is shared with every task started that way; this is why UpdateTask uses the
     * thread pool.
     */
    public void loadBitmap(int resId, ImageView imageView) {
        BitmapWorkerTask task = new BitmapWorkerTask(imageView, getResources());
        task.execute(resId);

    }

    /**
     * Opens a mail app for a bug report. The body starts with two blank lines for the user's text,
     * then a separator, the report text, the Android version and the device name.
     */
    public void startReportActivity(String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:reports@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n \n---\n" + getResources().getString(R.string.report_bug_text) + "\n" + getDeviceVersion() + "\n" + getDeviceName());
        startActivity(emailIntent);
    }

    @Override
    public void onAdLeave() {
        mSlidingMenu.setSlidingEnabled(true);
    }

    @Override
    public void onAdSuccess() {

        // While the ad shows, the menu is closed and swiping is blocked so the menu cannot slide
        // over it.
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.toggle();

        }
        mSlidingMenu.setSlidingEnabled(false);

    }

    @Override
    public void onCustomMediation() {
        // Custom mediation, leaving the app and dismissal unlock swiping again. Failure and
        // default leave it as it was.
        mSlidingMenu.setSlidingEnabled(true);
    }

    @Override
    public void onAdFailure() {

    }

    @Override
    public void onAdDefault() {

    }

    @Override
    public void onAdDismiss() {

        mSlidingMenu.setSlidingEnabled(true);

    }

    @Override
    public boolean shouldInterceptLandingPageOpening(String url, OpenLandingPageListener.NonModalLandingPageHandlerCallback callback) {
        // Returning false lets the SDK open the landing page itself.
        return false;
    }

    /**
     * First rating question. Each answer sends an analytics event, then opens the positive or
     * negative follow-up dialog.
     */
    public void initiateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rating_alert_dialog_message)
                .setPositiveButton(R.string.rating_alert_dialog_response_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(MainActivity.this.getString(R.string.analytics_category))
                                .setLabel(MainActivity.this.getString(R.string.analytics_label_review))
                                .setAction(MainActivity.this.getString(R.string.analytics_review_like))
                                .build());
                        ratingDialogPositiveResponse();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rating_alert_dialog_response_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(MainActivity.this.getString(R.string.analytics_category))
                                .setLabel(MainActivity.this.getString(R.string.analytics_label_review))
                                .setAction(MainActivity.this.getString(R.string.analytics_review_do_not_like))
                                .build());
                        ratingDialogNegativeResponse();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void ratingDialogPositiveResponse() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rating_alert_dialog_positive_message)
                .setTitle(R.string.rating_alert_dialog_positive_title)
                .setPositiveButton(R.string.rating_alert_dialog_positive_response_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(MainActivity.this.getString(R.string.analytics_category))
                                .setLabel(MainActivity.this.getString(R.string.analytics_label_rate))
                                .setAction(MainActivity.this.getString(R.string.analytics_rate_rate))
                                .build());
                        final String appPackageName = getPackageName();

                        PackageManager pm = getPackageManager();
                        // Tries the store app's market scheme first. resolveActivity returns null
                        // when no app handles it, and then the web page of the listing is opened
                        // instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

                        if (intent.resolveActivity(pm) != null) {
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rating_alert_dialog_positive_response_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(MainActivity.this.getString(R.string.analytics_category))
                                .setLabel(MainActivity.this.getString(R.string.analytics_label_rate))
                                .setAction(MainActivity.this.getString(R.string.analytics_rate_close))
                                .build());
                        // The preference file name and key both come from string resources. apply
                        // writes asynchronously, after which the dialog closes and the current
                        // screen is popped.
                        SharedPreferences.Editor editor = getSharedPreferences(
                                getString(R.string.fragment_message_sp_key), MODE_PRIVATE).edit();
                        editor.putBoolean(getString(R.string.rating_alert_dialog_positive_is_liked), true);
                        editor.apply();
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
        builder.show();
    }


    private void ratingDialogNegativeResponse() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Follow-up to a "no" answer. Agreeing opens an email chooser through sendEmail; declining
        // pops the current screen.
        builder.setMessage(R.string.rating_alert_dialog_negative_message)
                .setTitle(R.string.rating_alert_dialog_negative_title)
                .setPositiveButton(R.string.rating_alert_dialog_negative_response_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(MainActivity.this.getString(R.string.analytics_category))
                                .setLabel(MainActivity.this.getString(R.string.analytics_label_remark))
                                .setAction(MainActivity.this.getString(R.string.analytics_remark_message))
                                .build());
                        sendEmail();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rating_alert_dialog_negative_response_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(MainActivity.this.getString(R.string.analytics_category))
                                .setLabel(MainActivity.this.getString(R.string.analytics_label_remark))
                                .setAction(MainActivity.this.getString(R.string.analytics_remark_close))
                                .build());
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
        builder.show();

    }

    /**
     * The subject is the resource text followed by the app's version name. When the package lookup
     * fails, an empty version is appended. The rfc822 type limits the chooser to mail apps.
     */
    private void sendEmail() {
        PackageManager manager = this.getPackageManager();
        String versionName = "";
        if (manager != null) {
            try {
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        ShareCompat.IntentBuilder.from(this)
                .setType("message/rfc822")
                .addEmailTo(getString(R.string.rating_alert_dialog_negative_email_pap))
                .setSubject(getString(R.string.rating_alert_dialog_negative_email_subject) + versionName)
                .setChooserTitle(R.string.rating_alert_dialog_negative_send_email)
                .startChooser();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs after the default handling, which pops the back stack or finishes the activity.
        Log.e("MainActivity", "onBackPressed");
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Returns true only when all three permissions are granted; one missing permission
        // triggers a new request in onStart.
        int callPermissionState = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CALL_PHONE);
        int storagePermissionState = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationFinePermissionState = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        return callPermissionState == PackageManager.PERMISSION_GRANTED
                && storagePermissionState == PackageManager.PERMISSION_GRANTED
                && locationFinePermissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Start permissions requests.
     */
    private void requestPermissions() {
        // This order is relied on by onRequestPermissionsResult, which reads grantResults at
        // indexes 0, 1 and 2 as call, storage and location.
        final String[] PERMISSIONS = new String[]{
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION};

        ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS,
                MY_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Handles the result of the permissions request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE:

                // grantResults is empty when the request is interrupted, for example when the
                // system dialog is cancelled, and then no dialog is shown.
                if (grantResults.length > 0) {

                    boolean callPermission = grantResults[0]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean storagePermission = grantResults[1]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean locationPermission = grantResults[2]
                            == PackageManager.PERMISSION_GRANTED;

                    // Only one explanation dialog appears, for the first refused permission in the
                    // order call, storage, location. For example, refusing storage and location
                    // shows only the storage message.
                    if (!callPermission || !storagePermission || !locationPermission) {
                        if (!callPermission) {
                            new AlertDialog.Builder(this).setMessage(getString(R.string.msg_call_permission))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            // The app settings page opens as its own task, kept
                                            // out of history and recents, so returning lands back
                                            // in the app.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(intent);
                                        }
                                    }).setNegativeButton(getString(R.string.btn_cancel), null).show();
                        } else if (!storagePermission) {
                            new AlertDialog.Builder(this).setMessage(getString(R.string.msg_storage_permission))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(intent);
                                        }
                                    }).setNegativeButton(getString(R.string.btn_cancel), null).show();
                        } else {
                            new AlertDialog.Builder(this).setMessage(getString(R.string.msg_location_service_permission))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(intent);
                                        }
                                    }).setNegativeButton(getString(R.string.btn_cancel), null).show();
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Shows the ad only when the manager reports READY or LOADING and the splash window has
     * passed. For example, a resume three minutes after onStop gives 180,000 ms, which is over
     * 120,000, so it shows. Other statuses are ignored.
     */
    @Override
    public void onInterstitialAdLoaded(SASInterstitialManager sasInterstitialManager, SASAdElement sasAdElement) {


        Log.i("Sample", "Interstitial loading completed");
        SASAdStatus status = mInterstitialManager.getAdStatus();
        if ((status == SASAdStatus.READY) || (status == SASAdStatus.LOADING)) {


            if (shouldShowSplash()) {


                Log.i("Sample", "Ready");
                mInterstitialManager.show();
            }
        } else if (status == SASAdStatus.NOT_AVAILABLE) {


        } else if (status == SASAdStatus.EXPIRED) {


        }
    }

    @Override
    public void onInterstitialAdFailedToLoad(SASInterstitialManager sasInterstitialManager, Exception e) {
        Log.i("Sample", "Interstitial loading failed (" + e.getMessage() + ")");
    }

    @Override
    public void onInterstitialAdShown(SASInterstitialManager sasInterstitialManager) {
        Log.i("Sample", "Interstitial was shown");
    }

    @Override
    public void onInterstitialAdFailedToShow(SASInterstitialManager sasInterstitialManager, Exception e) {
        Log.i("Sample", "Interstitial failed to show (" + e.getMessage() + ")");
    }

    @Override
    public void onInterstitialAdClicked(SASInterstitialManager sasInterstitialManager) {
        Log.i("Sample", "Interstitial was clicked");
    }

    @Override
    public void onInterstitialAdDismissed(SASInterstitialManager sasInterstitialManager) {
        Log.i("Sample", "Interstitial was dismissed");
        // After the ad closes, the main screen is marked to reload the next time its hidden state
        // changes, as with the first-run help.
        MainFragment fragment = (MainFragment) fragmentManager.findFragmentByTag("Main Fragment");
        if (fragment != null) {
            fragment.setReloadOnNextHiddenChanged(true);
        }
    }

    @Override
    public void onInterstitialAdVideoEvent(SASInterstitialManager sasInterstitialManager, int event) {
        // Logs the SDK's numeric video event code as it is received.
        Log.i("Sample", "Video event " + event + " was triggered on Interstitial");
    }
}
