/*
 * Shows place search results as pages of a ViewPager under a single-tab TabHost, configured from
 * the arguments that the newInstance factories store. onCreateView decodes the result type, place
 * id, link and optional filter bundle, builds a URL query fragment from the filters and hands it
 * to a SearchResultsPagerAdapter. Later filter changes arrive through handleFilters or
 * setNewResults, which refresh the filter fields, rebuild the query fragment and push it to the
 * adapter. Favorite changes arrive over the default EventBus, which the fragment is registered
 * with between onStart and onStop. The buttonsEnabled flag blocks repeated taps: a click clears
 * it, and resume, unhide or setButtonEnabled sets it again.
 */
package com.pelvenor.papvacances.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.adapter.SearchResultsPagerAdapter;
import com.pelvenor.papvacances.events.DataSetChangedEvent;
import com.pelvenor.papvacances.gson.Place;
import com.pelvenor.papvacances.utils.ObservableScrollView;
import com.pelvenor.papvacances.utils.OnSearchCityItemClickedListener;
import com.pelvenor.papvacances.utils.SearchCityHandler;
import com.pelvenor.papvacances.utils.ViewPagerNoScroll;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchResultsFragment extends BaseFragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
																   , View.OnClickListener, OnSearchCityItemClickedListener {
	
	/**
	 * Used as both the tag and the indicator label of the only tab that onCreateView adds.
	 */
	private static final String FIRST_TAB_ID 	= "TAB1";
	private static final String SECOND_TAB_ID	= "TAB2";
	
	public static final String FRAGMENT_TAG = "Search Results Fragment";
	/**
	 * Argument keys that the factories write and onCreateView reads back.
	 */
	public static final String KEY_ID = "ID_KEY";
	public static final String KEY_TITLE = "TITLE_KEY";
	public static final String KEY_LINK = "LINK_KEY";
	public static final String KEY_TYPE = "KEY_TYPE";
	public static final String KEY_FILTERS_BUNDLE = "KEY_FILTERS_BUNDLE";
	public static final String KEY_IS_FROM_PLACE = "KEY_IS_FROM_PLACE";

	/**
	 * Place id used to build mLink for every type except THEMATIQUE; onSearchCityItemClicked
	 * resets it to 0 when the city search is cleared.
	 */
	private long mId;
	
	private SearchResultsPagerAdapter mAdapter;
	private TabHost mTabHost;
	private ViewPagerNoScroll mViewPager;
	private View mRootView;
	private String mLink;
	private ImageView mButtonMap;
	private ImageView mFiltersButton;
	/**
	 * True for MY_SELECTION, PROMOTION and PAP_SELECTION, false for DEFAULT and THEMATIQUE;
	 * applied to the activity's sliding menu on create, resume and unhide.
	 */
	private boolean isSlideMenuEnable;	
	private ResultsType currType;
	private boolean buttonsEnabled = true;	
	 // Filter things
	private String mFilterString;
	/**
	 * Set by handleFilters so that the next onResume skips the adapter's checkForLoadingOnResume;
	 * onResume clears it again.
	 */
	private boolean isHandlingFilters;	
	/**
	 * In the filter fields, null means unset, and numberOfPersons and maxBudget also treat -1 as
	 * unset.
	 */
	private Calendar departureDate = null;
	private Calendar arrivalDate = null;
	private Integer numberOfPersons = null;
	/**
	 * Each flag array is turned into server option keys through PAPApplication.mapServerKeys and
	 * kept in the matching list below.
	 */
	private boolean[] typeOfStayFlags;
	private boolean[] comfortFlags;
	private boolean[] activityFlags;
	private boolean[] promotionFlags;
	private List<String> typeOfStayOptions = null;
	private List<String> comfortsOptions = null;
	private List<String> activitiesOptions = null;
	private List<String> promos = null;
	private Integer maxBudget = null;	
	/**
	 * Last bundle applied by handleFilters or setNewResults, passed to the map screen and the
	 * adapter; onCreateView does not assign it.
	 */
	private Bundle mFilterBundle = null;
	/**
	 * Created only for PROMOTION and PAP_SELECTION, the types that show the city search field.
	 */
	private SearchCityHandler mSearchCityHandler;
	
	/**
	 * Stored in the arguments by ordinal, so reordering constants changes how saved arguments are
	 * decoded.
	 */
	public enum ResultsType {
		DEFAULT,
		MY_SELECTION,
		PROMOTION,
		PAP_SELECTION,
		THEMATIQUE
	}

	public static SearchResultsFragment newInstance(long id, String title, String link, ResultsType type) {
		SearchResultsFragment fragment = new SearchResultsFragment();

		Bundle args = new Bundle();
		args.putLong(KEY_ID, id);
		args.putString(KEY_TITLE, title);
		args.putString(KEY_LINK, link);
		args.putInt(KEY_TYPE, type.ordinal());

		fragment.setArguments(args);

		return fragment;
	}

	public static SearchResultsFragment newInstance(ResultsType type, String link) {
		SearchResultsFragment fragment = new SearchResultsFragment();

		Bundle args = new Bundle();
		args.putInt(KEY_TYPE, type.ordinal());
		args.putString(KEY_LINK, link);

		fragment.setArguments(args);

		return fragment;
	}

	public static SearchResultsFragment newInstance(ResultsType type) {
		SearchResultsFragment fragment = new SearchResultsFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_TYPE, type.ordinal());

		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Always builds a DEFAULT fragment; a non-null filter bundle is nested under
	 * KEY_FILTERS_BUNDLE and decoded in onCreateView.
	 */
	public static SearchResultsFragment newInstance(long id, String title, String link, Bundle bundle) {
		SearchResultsFragment fragment = newInstance(id, title, link, ResultsType.DEFAULT);
		if (bundle != null) {
			fragment.getArguments().putBundle(KEY_FILTERS_BUNDLE, bundle);
		}

		return fragment;
	}
	


	@Override
	public void onStart(){
		super.onStart();
		// Paired with the unregister call in onStop, so events are only delivered while the
		// fragment is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		// Analytics and the sliding menu state are refreshed before super.onResume runs.
		setCurrentAnalyticsPath();
		((MainActivity) getActivity()).enableSlidingMenu(isSlideMenuEnable);
		super.onResume();
		buttonsEnabled = true;

        Log.e("SearchResultsFragment", "onResume");
		Log.e("SearchResultsFragment", "isSlideMenuEnable: " + isSlideMenuEnable);
		Log.e("SearchResultsFragment", "isHandlingFilters: " + isHandlingFilters);

		// After a filter change the adapter already received new filters through setFilters, so
		// the resume check is skipped that one time.
		if (!isHandlingFilters) {
			mAdapter.checkForLoadingOnResume();
		}

		isHandlingFilters = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onDataSetChanged(DataSetChangedEvent event) {
		Log.e("SearchResultsFragment", "onDataSetChanged: "+event);
		if(event.addToFavorites){
			mAdapter.addItemToFavorites(event.position);
		}
		else{
			mAdapter.removeItemFromFavorites(event.position);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_search_results, container, false);

		mTabHost = (TabHost) mRootView.findViewById(android.R.id.tabhost);
		mViewPager = (ViewPagerNoScroll) mRootView.findViewById(R.id.pager);

		Bundle args = this.getArguments();

        // Setting the title
		TextView titleSearch = (TextView) mRootView.findViewById(R.id.title_research_header);
		String titleString = args.getString(KEY_TITLE);
		if(titleString != null && !titleString.isEmpty()) {
			titleSearch.setText(titleString);
		}

		// Factories that omit the id leave getLong returning 0.
		mId = args.getLong(KEY_ID);
		// Decodes the ordinal stored by the factories; a missing KEY_TYPE reads as 0, which is
		// DEFAULT.
		currType = ResultsType.values()[args.getInt(KEY_TYPE)];
		mFiltersButton = (ImageView) mRootView.findViewById(R.id.button_filters);
		mButtonMap = (ImageView) mRootView.findViewById(R.id.button_map);
		
		// For example, id 42 gives BASE_PLACE_URL + "places/42.json"; KEY_LINK is only read for
		// THEMATIQUE.
		if (currType != ResultsType.THEMATIQUE) {
			mLink  = PAPApplication.BASE_PLACE_URL + "places/"+mId+".json";
		}
		else {
			mLink = args.getString(KEY_LINK);
		}
		
		
		// The menu-driven types disable swiping, swap the search header for the main header and
		// enable the sliding menu.
		if (currType != ResultsType.DEFAULT && currType != ResultsType.THEMATIQUE) {
			mViewPager.setPagingEnabled(false);
			isSlideMenuEnable = true;
			mRootView.findViewById(R.id.search_header).setVisibility(View.GONE);
			mRootView.findViewById(R.id.main_header).setVisibility(View.VISIBLE);
			initHeader(mRootView, WHITE_HEADER);
		}
		else {
			mViewPager.setPagingEnabled(true);
			isSlideMenuEnable = false;
		}

		// Hides the parent of each button so that its label disappears with it.
		if (currType == ResultsType.THEMATIQUE) {
			// Each button is hidden with its word.
			((View) mFiltersButton.getParent()).setVisibility(View.GONE);
			((View) mButtonMap.getParent()).setVisibility(View.GONE);
		}

        if (currType == ResultsType.PROMOTION || currType == ResultsType.PAP_SELECTION) {
            ObservableScrollView scrollView = (ObservableScrollView) mRootView.findViewById(R.id.scroll_view_search_results);
            RelativeLayout layout = (RelativeLayout) mRootView.findViewById(R.id.search_field_container);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            // Converts 5 dp to pixels; at density 2.0 the margin is 10 px.
            int margin = (int) (5 * (getActivity().getResources().getDisplayMetrics().density));
            layout.setBackgroundColor(Color.WHITE);
            params.setMargins(margin, margin, margin, margin);
            layout.findViewById(R.id.background_search).setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);

            mSearchCityHandler = new SearchCityHandler(scrollView, layout, getActivity(), this);
        }


		
		//----- CREATE TABS
		mTabHost.setup();
		
		// Only this tab is created, so the TabHost only ever has one tab.
		TabHost.TabSpec tab1Spec = mTabHost.newTabSpec(FIRST_TAB_ID);
		tab1Spec.setContent(R.id.tab1);
		tab1Spec.setIndicator(FIRST_TAB_ID);
		mTabHost.addTab(tab1Spec);

		// Set the filters info and the filter string if needed
		Bundle bundle = args.getBundle(KEY_FILTERS_BUNDLE);
		// Must run before createFilterString, which reads the fields this call fills.
		setFiltersFromBundle(bundle);
		createFilterString();

		// Create the adapter for the viewpager
		mAdapter = new SearchResultsPagerAdapter(this, mId, args.getString(KEY_TITLE), mLink,currType, bundle, mFilterString);

		// The fragment listens to both the pager and the tab host so that each one can keep the
		// other in step.
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		mTabHost.setOnTabChangedListener(this);
		mTabHost.getTabWidget().setStripEnabled(false);
		
		setTabColor();
		
		mRootView.findViewById(R.id.back_button).setOnClickListener(this);
		((MainActivity) getActivity()).enableSlidingMenu(isSlideMenuEnable);
		
		return mRootView;
	}

	/**
	 * A null bundle leaves every filter field as it was. Missing keys yield null, so the casts
	 * store null instead of failing.
	 */
	private void setFiltersFromBundle(Bundle bundle) {

		if (bundle == null) {
			return;
		}
		// Setting the current bundle
		departureDate = (Calendar) bundle.getSerializable("departure_date");
		arrivalDate = (Calendar) bundle.getSerializable("arrival_date");
		numberOfPersons = (Integer) bundle.getSerializable("number_of_persons");

		typeOfStayFlags = bundle.getBooleanArray("type_of_stay");
		typeOfStayOptions = PAPApplication.mapServerKeys(PAPApplication.TYPE_OF_STAY_KEYS, typeOfStayFlags);

		comfortFlags = bundle.getBooleanArray("comforts");
		comfortsOptions = PAPApplication.mapServerKeys(PAPApplication.COMFORTS_KEYS, comfortFlags);

		activityFlags = bundle.getBooleanArray("activities");
		activitiesOptions = PAPApplication.mapServerKeys(PAPApplication.ACTIVITIES_KEYS, activityFlags);

		promotionFlags = bundle.getBooleanArray("promotions");
		promos = PAPApplication.mapServerKeys(PAPApplication.PROMOTIONS_KEYS, promotionFlags);

		maxBudget = (Integer) bundle.getSerializable("max_budget");
	}

	/**
	 * Copies the filter extras from the result intent into a fresh bundle; persons and budget are
	 * only stored when present, so they read back as null otherwise.
	 */
	public void handleFilters(Intent intent) {

		mFilterBundle = new Bundle();
		
		mFilterBundle.putSerializable("departure_date", intent.getSerializableExtra("departure_date"));
		mFilterBundle.putSerializable("arrival_date", intent.getSerializableExtra("arrival_date"));
		if(intent.getSerializableExtra("number_of_persons") != null) {
			mFilterBundle.putSerializable("number_of_persons", (Integer) intent.getSerializableExtra("number_of_persons"));
		}
		mFilterBundle.putBooleanArray("type_of_stay", intent.getBooleanArrayExtra("type_of_stay"));
		mFilterBundle.putBooleanArray("comforts", intent.getBooleanArrayExtra("comforts"));
		mFilterBundle.putBooleanArray("activities", intent.getBooleanArrayExtra("activities"));
		mFilterBundle.putBooleanArray("promotions", intent.getBooleanArrayExtra("promotions"));
		if(intent.getSerializableExtra("max_budget") != null) {
			mFilterBundle.putSerializable("max_budget", (Integer) intent.getSerializableExtra("max_budget"));
		}
		
		isHandlingFilters = true;
		
		setFiltersFromBundle(mFilterBundle);
		
		createFilterString();

		// The filter and map buttons stay inert until setListeners is called again.
		clearListeners();
		mAdapter.setFilters(mFilterString,mFilterBundle);
	}
	
	/**
	 * Builds a query fragment that starts with "&". Each part adds a trailing "&" and the last
	 * character is removed at the end. With capacity 4 and budget 500 it yields
	 * "&filter[capacite]=4&filter[tarif_max]=500&filter[tarif_unite]=semaine"; with nothing set,
	 * "&" is trimmed to an empty string.
	 */
	private void createFilterString() {
		mFilterString = "&";

		// Dates are sent as year-month-day without a time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		// The stay runs from the arrival date to the (later) departure date.
		if (arrivalDate != null) {
			mFilterString += "filter[date_debut]=" + format.format(arrivalDate.getTime()) + "&";
		}

		if (departureDate != null) {
			mFilterString += "filter[date_fin]=" + format.format(departureDate.getTime()) + "&";
		}
		
		if (numberOfPersons != null && numberOfPersons != -1) {
			mFilterString +="filter[capacite]=" + numberOfPersons + "&";
		}
		
		if (maxBudget != null && maxBudget != -1) {
			mFilterString += "filter[tarif_max]=" + maxBudget + "&filter[tarif_unite]=semaine&";
		}

		// Each list becomes indexed parameters; an empty result adds nothing, so no stray "&" is
		// appended.
		String typeStayOptions = createStringFromList("filter[typebien]", typeOfStayOptions);
		if (typeStayOptions.length() > 0) {
			mFilterString += typeStayOptions + "&";
		}
		String comfortsOptions = createStringFromList("filter[options]", this.comfortsOptions);
		if (comfortsOptions.length() > 0) {
			mFilterString += comfortsOptions + "&";
		}

		String activityOptions = createStringFromList("filter[activite]", this.activitiesOptions);
		if (activityOptions.length() > 0) {
			mFilterString += activityOptions + "&";
		}

		String promoOptions = createStringFromList("filter[specials]", this.promos);
		if (promoOptions.length() > 0) {
			mFilterString += promoOptions + "&";
		}

		mFilterString = mFilterString.substring(0, mFilterString.length() - 1);
	}

	@Override
	public void onTabChanged(String tabId) {
		checkForActiveTab();
		
		mViewPager.setCurrentItem(0);
		setCurrentAnalyticsPath();
	}
	
	/**
	 * Called when a page is selected
	 */
	@Override
	public void onPageSelected(int position) {
		// Keeps the tab selection in step with the page that was swiped to.
		mTabHost.setCurrentTab(position);
		setCurrentAnalyticsPath();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	
	/**
	 * Helper to trigger Analytics hit when switching between tabs or pages
	 */
	private void setCurrentAnalyticsPath() {
		// Reports "liste/photos" while the first page is shown and "liste" otherwise, after
		// telling the activity the current result type.
		String path = "liste";
		
		if(mViewPager.getCurrentItem() == 0) {
			path += "/photos";
		}
		
		MainActivity currentActivity = (MainActivity) getActivity();
		currentActivity.setCurrentSearchResultsType(currType);
		currentActivity.analyticsTrackAnnoncementPath(path);		
	}
	
	/**
	 * Skipped when detached, because getResources needs an attached activity. The text is
	 * subheaderTitle(), then the count, a space and the annonces string.
	 */
	public void setCountFound(int count) {
		if (getActivity() != null) {
			((TextView) mRootView.findViewById(R.id.subheader_text)).setText(subheaderTitle() + count + " " + getResources().getString(R.string.annonces));
		}
	}
	
	public void clearCountFound() {
		if (getActivity() != null) {
			((TextView) mRootView.findViewById(R.id.subheader_text)).setText(subheaderTitle());
		}
	}

	/**
	 * Cancels the pending adapter request, then packs only the filter values that are set (null
	 * and -1 are left out) and asks the activity to open the filters screen.
	 */
	public void onFiltersClicked(View v) {
		// Cancel the request from the resultsviewpager		
		mAdapter.cancelRequest();
		
		// Create bundle and add all the info about filters
		Bundle bundle = new Bundle();
		if (departureDate != null) {
			bundle.putSerializable("departure_date", departureDate);
		}
		
		if (arrivalDate != null) {
			bundle.putSerializable("arrival_date", arrivalDate);
		}
		
		if (numberOfPersons != null && numberOfPersons != -1) {
			bundle.putSerializable("number_of_persons", numberOfPersons);
		}
		
		bundle.putBooleanArray("type_of_stay", typeOfStayFlags);
		bundle.putBooleanArray("comforts", comfortFlags);
		bundle.putBooleanArray("activities", activityFlags);
		bundle.putBooleanArray("promotions", promotionFlags);
		
		if (maxBudget != null && maxBudget != -1) {
			bundle.putSerializable("max_budget", maxBudget);
		}

		((MainActivity) getActivity()).setFiltersFragment(bundle);				

	}	
	
	/**
	 * Only DEFAULT results can be replaced. A null filter bundle resets persons and budget to -1,
	 * but dates, flags and mFilterBundle keep their previous values.
	 */
	public void setNewResults(long id, String title, String link, Bundle filterBundle) {
		if (currType == ResultsType.DEFAULT) {
			clearListeners();
			// If filter bundle is sent, change the bundle
			if (filterBundle != null) {
				mFilterBundle = filterBundle;
				departureDate = (Calendar) filterBundle.getSerializable("departure_date");
				arrivalDate = (Calendar) filterBundle.getSerializable("arrival_date");
				numberOfPersons = (Integer) filterBundle.getSerializable("number_of_persons");

				typeOfStayFlags = filterBundle.getBooleanArray("type_of_stay");
				typeOfStayOptions = PAPApplication.mapServerKeys(PAPApplication.TYPE_OF_STAY_KEYS, typeOfStayFlags);

				comfortFlags = filterBundle.getBooleanArray("comforts");
				comfortsOptions = PAPApplication.mapServerKeys(PAPApplication.COMFORTS_KEYS, comfortFlags);

				activityFlags = filterBundle.getBooleanArray("activities");
				activitiesOptions = PAPApplication.mapServerKeys(PAPApplication.ACTIVITIES_KEYS, activityFlags);

				promotionFlags = filterBundle.getBooleanArray("promotions");
				promos = PAPApplication.mapServerKeys(PAPApplication.PROMOTIONS_KEYS, promotionFlags);

				maxBudget = (Integer) filterBundle.getSerializable("max_budget");
			}
			else {
				numberOfPersons = -1;
				maxBudget = -1;
			}

			mId = id;
			// mLink is rebuilt from the id, while the adapter below receives the link argument as
			// given.
			mLink = PAPApplication.BASE_PLACE_URL + "places/"+mId+".json";

			// The adapter starts with no filter string and receives the rebuilt one through
			// setFilters after createFilterString runs.
			mAdapter = new SearchResultsPagerAdapter(this, id, title, link, ResultsType.DEFAULT, mFilterBundle, null);
			mViewPager.setAdapter(mAdapter);
			mAdapter.updateImages();

			// Create the filter strings and set them if needed
			createFilterString();

			mAdapter.setFilters(mFilterString, mFilterBundle);
		}
	}

	public void updateImages() {
		if (mAdapter != null) {
			mAdapter.updateImages();
		}
	}
	
	public void setPlaceFragment(String id, boolean isFromPlace, int currPosition) {
		((MainActivity) getActivity()).setPlaceFragment(id, isFromPlace, currPosition);
	}
	
	/**
	 * Joins the list as indexed parameters: prefix "filter[options]" with ["a", "b"] gives
	 * "filter[options][0]=a&filter[options][1]=b". A null or empty list gives "".
	 */
	private String createStringFromList(String prefix, List<String> list) {
		String stringToReturn = "";
		if (list != null && list.size() > 0) {
			
			String tempString = "";
			for (int i = 0; i < list.size(); i++) {
				tempString += prefix + "[" + i +"]=" + list.get(i) + "&";
			}
			
			stringToReturn = tempString.substring(0, tempString.length() - 1);
		}

		return stringToReturn;
	}

	@Override
	public void onClick(View v) {
		// The first accepted click disables all buttons until they are re-enabled elsewhere. An id
		// with no case also leaves them disabled.
		if(buttonsEnabled){
			buttonsEnabled = false;
			switch(v.getId()) {

			case R.id.back_button:
				((MainActivity)getActivity()).enableSlidingMenu(true);
				getActivity().onBackPressed();
				break;
			case R.id.button_filters :
				onFiltersClicked(v);
				break;
			case R.id.button_map :
				((MainActivity)getActivity()).setMapFragment(mLink, mFilterBundle);
				break;
				
			case R.id.header_menu_button:
				// The menu toggle does not leave this screen, so buttons are re-enabled at once.
				buttonsEnabled = true;
				((MainActivity) getActivity()).toggle();
				break;
			default :
				break;
				
			}
		}
	}

	private void checkForActiveTab() {
	}
	
	private void setTabColor() {
	}
	
	/**
	 * Returns "<title> - " for the three menu types and "" for DEFAULT and THEMATIQUE, whose
	 * switch case is absent.
	 */
	protected String subheaderTitle() {
		String title = null;

		switch (currType) {
		case PAP_SELECTION:
			title  = getResources().getString(R.string.selection_pap_menu_title);
			break;

		case PROMOTION:
			title = getResources().getString(R.string.promotions_menu_title);
			break;

		case MY_SELECTION:
			title  = getResources().getString(R.string.my_selection_menu_title);
			break;
		}

		return (title == null) ? "" : title + " - ";
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Coming back into view re-enables buttons and reapplies the menu state and analytics
		// path; the activity check covers a detached fragment.
		if(!hidden){
			buttonsEnabled = true;
			if(getActivity() != null){
				((MainActivity)getActivity()).enableSlidingMenu(isSlideMenuEnable);
				setCurrentAnalyticsPath();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the adapter's queued requests before the fragment is torn down.
		mAdapter.cancelRequestQueue();
		super.onDestroy();
	}

	public boolean getButtonEnabled() {
		return buttonsEnabled;
	}

	public void setButtonEnabled(boolean enabled) {
		buttonsEnabled = enabled;
	}
	
	public void updateList() {
		mAdapter.updateList();
	}
	
	/**
	 * Only DEFAULT results wire up the filter and map buttons; for other types this does nothing.
	 */
	public void setListeners() {
		if (currType == ResultsType.DEFAULT) {
			mFiltersButton.setFocusable(true);
			mFiltersButton.setClickable(true);
			mFiltersButton.setOnClickListener(this);
			
			mButtonMap.setFocusable(true);
			mButtonMap.setClickable(true);
			mButtonMap.setOnClickListener(this);
		}
	}
	
	public void clearListeners() {
		if (currType == ResultsType.DEFAULT) {
			mButtonMap.setOnClickListener(null);
			mFiltersButton.setOnClickListener(null);
			
			mButtonMap.setClickable(false);
			mFiltersButton.setClickable(false);
			
			mButtonMap.setFocusable(false);
			mFiltersButton.setFocusable(false);
		}
	}

	@Override
	public void onSearchCityItemClicked(Place place) {
		if (place != null) {
			mId = place.getId();
		} else {
			if (mId == 0) {
				return;
			}
			mId = 0;
		}
		mAdapter.cancelRequest();

		mAdapter = new SearchResultsPagerAdapter(this, mId, null, mLink, currType, null, null);
		mViewPager.setAdapter(mAdapter);
		mAdapter.updateImages();
		mSearchCityHandler.hideSoftInputFromWindow();
		mSearchCityHandler.hideSearchResults();
	}
}
