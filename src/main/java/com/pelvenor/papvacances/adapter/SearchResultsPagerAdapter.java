/*
 * Shows one ViewPager page that lists holiday-rental announces fetched as JSON pages through
 * Volley, with an ad banner above them. The constructor builds the request URL from the result
 * type and starts the first request. Each answer goes through onResponse, which parses it with
 * Gson, stores each announce's tariff lines by id, reports the count, loads the ad and builds rows
 * through addItemsToScrollView. Rows go into mListPageView, which instantiateItem creates, so the
 * page must exist before an answer is handled. Scrolling loads only visible images and, at the
 * bottom, loadNextPage appends the next page, while setFilters and updateList empty the list and
 * start over.
 */
package com.pelvenor.papvacances.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.fragment.SearchResultsFragment;
import com.pelvenor.papvacances.gson.Announce;
import com.pelvenor.papvacances.gson.PlaceDetails;
import com.pelvenor.papvacances.gson.Tarifs;
import com.pelvenor.papvacances.utils.LastSearchUtils;
import com.pelvenor.papvacances.utils.ObservableScrollView;
import com.pelvenor.papvacances.utils.SwipeDismissTouchListener;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASBannerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the Pager of SearchResultsFragment. It loads all announce details and adds them to the
 * scroll view.
 *
 */
public class SearchResultsPagerAdapter extends PagerAdapter implements SASBannerView.BannerListener {

    /**
     * Guard for checkForNextPage: reset on each call and set by whichever posted check calls
     * loadNextPage first, so two queued checks cannot both request a page.
     */
    private boolean mIsLoading;

	/**
	 * Its activity is cast to MainActivity for login state, token, email and error toasts, so the
	 * fragment must be attached to a MainActivity.
	 */
	private SearchResultsFragment mParentFragment;
    /**
     * Spinners shown while a full search loads and hidden on its answer or error; only
     * mSecondProgressBar is placed in the page layout.
     */
    private ProgressBar mFirstProgressBar;
    private ProgressBar mSecondProgressBar;
	/**
	 * One Volley queue per adapter; every request goes through it, so cancelRequest and
	 * cancelRequestQueue can reach them all.
	 */
	private RequestQueue mRequestQueue;
	private LinearLayout mPhotoPageView;
    /**
     * Children in order: the banner when there is one, a photo row per announce, then the
     * next-page spinner while another page exists.
     */
    private LinearLayout mListPageView;
	/**
	 * The last parsed answer; each page replaces it, so it holds only the current page's announces
	 * and links.
	 */
	private PlaceDetails mDetails;
    /** The announces of every page shown, in list order; row positions index into it. */
    private List<Announce> mAnnounces = new ArrayList<Announce>();
    /**
     * The latest request started; setFilters cancels it before starting a new search.
     */
    private Request<?> mRequest;
    /**
     * Read from the "smart" object of a full answer and passed to the ad placement; a failed read
     * leaves the previous value in place.
     */
    private String mAdTarget;
    private Context mContext;

    private Gson mGson;
    private AQuery mAquery;

    /**
     * Href of the last answer's next link; null means no more pages, and a next-page error also
     * sets it to null so scrolling stops asking.
     */
    private String mNextPageUrl;

    /**
     * True while a next-page request is pending; loadNextPage returns early on it, so repeated
     * scroll events at the bottom queue a single request.
     */
    private boolean mIsLoadingNextPage = false;

    private ObservableScrollView mFirstScroll;
    /**
     * Holds mListPageView and is tagged with the page position, which the image callback in
     * setImages reads back.
     */
    private ObservableScrollView mSecondScroll;

    /**
     * Appended at the end of the list while another page is available, and moved below the new
     * rows after each page.
     */
    private ProgressBar mLoadingNextPageBarSecond;
    private ProgressBar mLoadingNextPageBarFirst;

    /**
     * Total announces reported by the last full answer; a swipe-dismiss in MY_SELECTION lowers it
     * by one before it is shown.
     */
    private int mTotalCount;

    /**
     * Destination id: always appended for DEFAULT searches and setFilters, and only when positive
     * for PROMOTION and PAP_SELECTION.
     */
    private long mId;

    private String mLocation;

    /**
     * Chooses the request URL, whether a banner is built, whether rows can be swiped away and
     * whether a search is saved as the last one.
     */
    private SearchResultsFragment.ResultsType mType;

    /**
     * Full request URL for THEMATIQUE results, also stored in the saved last search.
     */
    private String mLink;

    /**
     * Null for MY_SELECTION, so every banner use checks for null first.
     */
    private SASBannerView mBannerView;

    private SASAdPlacement adPlacement;

    /**
     * Tariff lines by announce id, filled from the raw JSON of every page and never cleared; a
     * null value marks an announce whose tariffs could not be read.
     */
    private HashMap<String, Tarifs> tarifs;

    /**
     * "&email=…&token=…" for a logged-in user, else empty: sent with every announce search.
     */
    private String mCredentials;

	/**
	 * Construct this adapter by giving every useful information for loading the announces.
	 * 
	 * @param fragment
	 *            the parent fragment calling this constructor
	 * @param id
	 *            the id of the requested destination
	 * @param location
	 *            the name of the location
	 * @param link
	 *            the url used for thematic results
	 * @param type
	 *            the kind of results to display
	 * @param filtersBundle
	 *            the filters saved with the last search
	 * @param query
	 *            the filter part appended to the default search url
	 */
    public SearchResultsPagerAdapter(SearchResultsFragment fragment, long id, String location, String link, SearchResultsFragment.ResultsType type, final Bundle filtersBundle, String query) {
        // initialise les variables private de l'objet
    	mParentFragment = fragment;
        // The context is the fragment's activity, so the adapter must be built while the fragment
        // is attached.
        mContext = mParentFragment.getActivity();
        mId = id;
        mLocation = location;
        mLink = link;
        mType = type;
        mRequestQueue = Volley.newRequestQueue(mContext);
        mTotalCount = 0;


        // These views are created up front because response handlers and setFilters reach them
        // whether or not instantiateItem has run yet.
        mLoadingNextPageBarFirst = new ProgressBar(mContext);
        mLoadingNextPageBarSecond = new ProgressBar(mContext);
        mFirstScroll = new ObservableScrollView(mContext);
        mSecondScroll = new ObservableScrollView(mContext);
        mFirstProgressBar = new ProgressBar(mContext);
        mSecondProgressBar = new ProgressBar(mContext);
        mAquery = new AQuery(mContext);

        // Centers the next-page spinners horizontally in the vertical list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        mLoadingNextPageBarFirst.setLayoutParams(params);
        mLoadingNextPageBarSecond.setLayoutParams(params);

        mGson = new GsonBuilder().create();

        tarifs = new HashMap<String, Tarifs>();

        // The token stays empty when logged out; UTF-8 is always supported in Java, so the catch
        // should not run and would leave it empty.
        String token = "";
        if (((MainActivity) mParentFragment.getActivity()).isLogin())
            try {
                token = URLEncoder.encode(((MainActivity) mParentFragment.getActivity()).getToken(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        // Stays empty for MY_SELECTION, which sends its own request below instead.
        String url = "";

        String OURL = PAPApplication.BASE_URL + PAPApplication.SEARCH_DETAILS_URL;
        String PPURL = PAPApplication.BASE_URL + PAPApplication.PROMOTION_URL;
        String PSURL = PAPApplication.BASE_URL + PAPApplication.PAP_SELECTION_URL;
        String MSURL = PAPApplication.GET_SELECTION_URL;


        //Url for promo
        if(mType == SearchResultsFragment.ResultsType.PROMOTION){
            // For example, mId 0 gives PPURL alone and mId 12 gives PPURL followed by "12".
            url = PPURL + (mId > 0 ? Long.toString(mId) : "");
        }
        //Url for pap selection
        else if(mType == SearchResultsFragment.ResultsType.PAP_SELECTION){
            url = PSURL + (mId > 0 ? Long.toString(mId) : "");
        }
        //Url for thematics
        else if(mType == SearchResultsFragment.ResultsType.THEMATIQUE){
            url = mLink;
        }
        //Default search url
        else if(mType == SearchResultsFragment.ResultsType.DEFAULT){
            // The id is appended even when zero or negative, and a null query adds nothing.
            url = OURL + Long.toString(mId) + (query == null ? "" : query);
        }
        //Url for user's selection
        else if(mType == SearchResultsFragment.ResultsType.MY_SELECTION){
            // The selection is fetched by the user's email with email and token in the query; when
            // logged out no request is made, the spinners are hidden and the count is set to zero.
            if (((MainActivity) mParentFragment.getActivity()).isLogin()) {
                mRequest = new JsonObjectRequest(Request.Method.GET,
                        MSURL + ((MainActivity) mParentFragment.getActivity()).getEmail() + "/annonces.json?email=" + ((MainActivity) mParentFragment.getActivity()).getEmail() + "&token=" + token, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // first is false and there is no bundle, so a selection is never
                                // saved as the last search.
                                SearchResultsPagerAdapter.this.onResponse(response, false, null);
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mFirstProgressBar.setVisibility(View.GONE);
                                mSecondProgressBar.setVisibility(View.GONE);
                                ((MainActivity) mParentFragment.getActivity()).errorToast();
                            }
                        });
                // Each attempt times out after 10 seconds, using Volley's default retry count and
                // backoff.
                mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                mRequestQueue.add(mRequest);
            } else {
                mFirstProgressBar.setVisibility(View.GONE);
                mSecondProgressBar.setVisibility(View.GONE);
                mParentFragment.setCountFound(0);
            }
        }

        // Kept in a field because setFilters appends the same credentials to every later search.
        mCredentials = ((MainActivity) mParentFragment.getActivity()).isLogin() ? "&email=" + ((MainActivity) mParentFragment.getActivity()).getEmail() + "&token=" + token : "";
        // Every type but MY_SELECTION sends one GET on url plus the credentials; for DEFAULT with
        // id 75 and query q that is OURL + "75" + q + mCredentials.
        if (mType != SearchResultsFragment.ResultsType.MY_SELECTION) {
            url += mCredentials;

            mRequest = new JsonObjectRequest(Request.Method.GET,
                    url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // first is true so a DEFAULT search is saved; setListeners runs after
                            // the rows have been built.
                            SearchResultsPagerAdapter.this.onResponse(response, true, filtersBundle);
                            mParentFragment.setListeners();

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mFirstProgressBar.setVisibility(View.GONE);
                            mSecondProgressBar.setVisibility(View.GONE);
                            ((MainActivity) mParentFragment.getActivity()).errorToast();
                        }
                    });
            mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(mRequest);
        }
    }

    @Override
    public int getCount() {
        // The pager always has a single page, the scrolling list.
        return 1;
    }

    /**
     * View for instantiate a view inside the ViewPager
     *
     * @param container
     * @param position
     * @return
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // create a RelativeLayout holding the scroll view and the progress bar
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // The position tag is read back in the image callback in setImages to choose how the promo
        // badge is shown.
        mSecondScroll.setTag(position);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSecondScroll.setLayoutParams(params);
        // The listener refreshes images and asks for the next page on each scroll change.
        mSecondScroll.setScrollViewListener(scrollListener);

        // Only position 0 builds the list container, the spinners and the banner; with a count of
        // 1 the pager asks for no other position.
        if (position == 0) {
            mListPageView = new LinearLayout(mContext);
            mListPageView.setLayoutParams(params);
            mListPageView.setOrientation(LinearLayout.VERTICAL);
            mSecondScroll.addView(mListPageView);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //centrer ProgessBar
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Both spinners share centered params, but only the second is added to this layout.
            mSecondProgressBar.setLayoutParams(params1);
            mFirstProgressBar.setLayoutParams(params1);
            layout.addView(mSecondProgressBar);

            // The banner is the first child of the list, so it stays above every announce row.
            mBannerView = createBanner();
            if (mBannerView != null)
                mListPageView.addView(mBannerView);
        }

        // add the RelativeLayout to the container (the ViewPage)
        layout.addView(mSecondScroll);
        // The layout itself is returned as the page key, which isViewFromObject compares by
        // identity.
        container.addView(layout);
        return layout;
    }

    /**
     * No banner for MY_SELECTION; otherwise its height is 50dp in pixels, for example 100 px at
     * density 2.0, and it stays hidden until onBannerAdLoaded.
     */
    private SASBannerView createBanner() {

        if (mType == SearchResultsFragment.ResultsType.MY_SELECTION)
            return null;

        float scale = mContext.getResources().getDisplayMetrics().density;
        SASBannerView bannerView = new SASBannerView(mContext);
        bannerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * scale)));
        bannerView.setVisibility(View.GONE);
        bannerView.setBannerListener(this);

        return bannerView;
    }

    /**
     * Runs after each full answer, so the placement is rebuilt with the target just read and the
     * banner loads a new ad.
     */
    private void handleAd() {

        // site id, page id and format id of the ad placement
        adPlacement = new SASAdPlacement(0L, "YOUR_PAGE_ID", 0L, mAdTarget);

        if (mBannerView != null)
            mBannerView.loadAd(adPlacement);
    }


    /**
     * Remove view from our Pager
     *
     * @param container
     * @param position
     * @param object
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Whether the given view is the page object.
     *
     * @param view
     * @param object
     * @return
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity test, because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    /**
     * Add all items into the list view of the Pager
     */
    private void addItemsToScrollView() {

        // A page with a count of zero adds no rows; otherwise the loop walks the current page's
        // embedded announce array.
        if (mDetails != null && mDetails.getCount() == 0)
            return;

        // Each pass fills rows from one announce and its tarifs entry, then appends the photo row
        // to mListPageView.
        for (int i = 0; i < mDetails.get_embedded().getAnnonce().length; i++) {
            final View currentView;
            final View currentViewPhoto;

            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            currentView = layoutInflater.inflate(R.layout.search_results_item, null);


            currentViewPhoto = layoutInflater.inflate(R.layout.search_results_photo_item, null);

            //get info tarifs for list view
            try {
                ((TextView) currentView.findViewById(R.id.text_view_title)).setText(Html.fromHtml(mDetails.get_embedded().getAnnonce()[i].getTitle()));
                ((TextView) currentView.findViewById(R.id.text_view_price)).setText(Html.fromHtml(tarifs.get(mDetails.get_embedded().getAnnonce()[i].getAnnonce_id()).getAll()));
            } catch (NullPointerException e) {

            }


            // Appreciations are shown only when above zero; INVISIBLE hides the count but keeps
            // its space in the row.
            if (mDetails.get_embedded().getAnnonce()[i].getAppreciations() > 0) {
                ((TextView) currentView.findViewById(R.id.text_view_count)).setText("" + mDetails.get_embedded().getAnnonce()[i].getAppreciations());
            } else {
                currentView.findViewById(R.id.text_view_count).setVisibility(View.INVISIBLE);
            }

            ((TextView) currentView.findViewById(R.id.text_view_location)).setText(mDetails.get_embedded().getAnnonce()[i].getLocalisation());

            // The first visual's URL is kept as the picture's tag; setImages loads it only once
            // the row is on screen.
            if (mDetails.get_embedded().getAnnonce()[i].getVisuels() != null && mDetails.get_embedded().getAnnonce()[i].getVisuels().length > 0) {
                currentView.findViewById(R.id.picture).setTag(mDetails.get_embedded().getAnnonce()[i].getVisuels()[0]);

            }

            // The promo flag is stored as tag 1 or 0 on the badge, which setImages shows after the
            // picture loads.
            if (mDetails.get_embedded().getAnnonce()[i].isIs_promo()) {
                currentView.findViewById(R.id.picture_promo).setTag(1);
            } else {
                currentView.findViewById(R.id.picture_promo).setTag(0);
            }

            final String idAnnounce = mDetails.get_embedded().getAnnonce()[i].getAnnonce_id();
            // The position is the list size before the add, so it indexes mAnnounces across all
            // pages: a first page of 20 fills 0 to 19 and the next page starts at 20.
            final int position = mAnnounces.size();
            mAnnounces.add(mDetails.get_embedded().getAnnonce()[i]);


            currentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getButtonEnabled blocks a second open while the first is under way; the
                    // selected state is read at click time, so favorite changes made after the row
                    // was built are passed on.
                    if (mParentFragment.getButtonEnabled()) {

                        mParentFragment.setButtonEnabled(false);

                        ((MainActivity) mParentFragment.getActivity()).toogleMenu();
                        ((MainActivity) mParentFragment.getActivity()).enableSlidingMenu(false);
                        mParentFragment.setPlaceFragment(idAnnounce, mAnnounces.get(position).isIs_selected() || mAnnounces.get(position).isIs_selection(), position);
                    }
                }
            });


            // Tarifs
            try {
                ((TextView) currentViewPhoto.findViewById(R.id.text_view_title)).setText(Html.fromHtml(mDetails.get_embedded().getAnnonce()[i].getTitle()));
                ((TextView) currentViewPhoto.findViewById(R.id.text_view_price)).setText(Html.fromHtml(tarifs.get(mDetails.get_embedded().getAnnonce()[i].getAnnonce_id()).getL1() + "\n" + tarifs.get(mDetails.get_embedded().getAnnonce()[i].getAnnonce_id()).getL2()));
            } catch (NullPointerException e) {

            }


            // Here the whole count container is hidden, not only the text.
            if (mDetails.get_embedded().getAnnonce()[i].getAppreciations() > 0) {
                ((TextView) currentViewPhoto.findViewById(R.id.text_view_count)).setText("" + mDetails.get_embedded().getAnnonce()[i].getAppreciations());
            } else {
                currentViewPhoto.findViewById(R.id.text_view_count_container).setVisibility(View.INVISIBLE);
            }

            ((TextView) currentViewPhoto.findViewById(R.id.text_view_location)).setText(mDetails.get_embedded().getAnnonce()[i].getLocalisation());

            // The tariff block shows only for a non-null entry; a missing id and a failed parse,
            // stored as null, both hide it.
            if (tarifs.get(mDetails.get_embedded().getAnnonce()[i].getAnnonce_id()) != null) {
                ((TextView) currentViewPhoto.findViewById(R.id.text_view_tarif_l1)).setText(tarifs.get(mDetails.get_embedded().getAnnonce()[i].getAnnonce_id()).getL1());
                ((TextView) currentViewPhoto.findViewById(R.id.text_view_tarif_l2)).setText(tarifs.get(mDetails.get_embedded().getAnnonce()[i].getAnnonce_id()).getL2());
                currentViewPhoto.findViewById(R.id.tarif_container).setVisibility(View.VISIBLE);
            } else {
                currentViewPhoto.findViewById(R.id.tarif_container).setVisibility(View.GONE);
            }

            // Posted so it runs after layout, when the picture's width is known; the height makes
            // a 4:3 frame, so a width of 720 px gives 540 px.
            mListPageView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = currentViewPhoto.findViewById(R.id.picture).getLayoutParams();
                    params.height = (int) (currentViewPhoto.findViewById(R.id.picture).getWidth() / 1.3333f);
                    currentViewPhoto.findViewById(R.id.picture).setLayoutParams(params);
                }
            });

            if (mDetails.get_embedded().getAnnonce()[i].getVisuels() != null && mDetails.get_embedded().getAnnonce()[i].getVisuels().length > 0) {
                currentViewPhoto.findViewById(R.id.picture).setTag(mDetails.get_embedded().getAnnonce()[i].getVisuels()[0]);
            }


            if (mDetails.get_embedded().getAnnonce()[i].isIs_promo()) {
                currentViewPhoto.findViewById(R.id.picture_promo).setTag(1);
            } else {
                currentViewPhoto.findViewById(R.id.picture_promo).setTag(0);

            }

            // Same guarded opening as the other row's click, with the same position into
            // mAnnounces.
            currentViewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mParentFragment.getButtonEnabled()) {
                        mParentFragment.setButtonEnabled(false);
                        ((MainActivity) mParentFragment.getActivity()).toogleMenu();
                        ((MainActivity) mParentFragment.getActivity()).enableSlidingMenu(false);
                        mParentFragment.setPlaceFragment(idAnnounce, mAnnounces.get(position).isIs_selected() || mAnnounces.get(position).isIs_selection(), position);
                    }
                }
            });

            // In MY_SELECTION a swipe removes the photo row, sends a DELETE for the announce and
            // shows the lowered count, for example 5 becoming 4.
            if (mType == SearchResultsFragment.ResultsType.MY_SELECTION) {
                currentView.setOnTouchListener(new SwipeDismissTouchListener(currentView, null, new SwipeDismissTouchListener.OnDismissCallback() {
                    @Override
                    public void onDismiss(View view, Object token) {
                        mListPageView.removeView(currentViewPhoto);
                        deleteRequest(idAnnounce);
                        mParentFragment.setCountFound(--mTotalCount);
                    }
                }));


                currentViewPhoto.setOnTouchListener(new SwipeDismissTouchListener(currentViewPhoto, null, new SwipeDismissTouchListener.OnDismissCallback() {
                    @Override
                    public void onDismiss(View view, Object token) {
                        mListPageView.removeView(currentViewPhoto);
                        deleteRequest(idAnnounce);
                        mParentFragment.setCountFound(--mTotalCount);
                    }
                }));

            }

            // The row's own tag holds the announce id; image URLs and promo flags sit on its child
            // views' tags.
            currentView.setTag(idAnnounce);
            currentViewPhoto.setTag(idAnnounce);

            // Rows go after the existing children; loadNextPage then moves the spinner back below
            // them.
            mListPageView.addView(currentViewPhoto);
        }
        // Posted so images load once layout has given the new rows their bounds.
        mListPageView.post(new Runnable() {
            @Override
            public void run() {
                setImages(mSecondScroll);
            }
        });
    }

    /**
     * Removes one announce from the user's selection with a DELETE carrying the token; either
     * outcome reposts setImages, since a removed row pulls the rows below it into view.
     */
    private void deleteRequest(final String idAnnounce) {
        String token = "";
        try {
            token = URLEncoder.encode(((MainActivity) mContext).getToken(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        Request<?> request = new JsonObjectRequest(Request.Method.DELETE,
                PAPApplication.GET_SELECTION_URL + ((MainActivity) mContext).getEmail() + "/annonces/" + idAnnounce + ".json?token=" + token, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Status 0 shows the deleted toast and any other value the error
                            // toast; a missing status key lands in the catch with the same error
                            // toast.
                            if (response.getInt("status") == 0)
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.selection_deleted), Toast.LENGTH_SHORT).show();
                            else {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        mListPageView.post(new Runnable() {
                            @Override
                            public void run() {
                                setImages(mSecondScroll);
                            }
                        });
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        // The try keeps a logging failure from ending the handler before the
                        // images are refreshed.
                        try {
                            Log.v("SearchResultsPagerAdapter", error.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mListPageView.post(new Runnable() {
                            @Override
                            public void run() {
                                setImages(mSecondScroll);
                            }
                        });
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Load the images of the visible items and release the others
     *
     * @param scroll
     */

    private void setImages(final ObservableScrollView scroll) {
        // For each child of the list, its hit rect in list coordinates is compared with the
        // scroll's drawing rect, which includes the scroll offset: with scrollY 1000 and height
        // 800 the visible band is 1000 to 1800, so a row at 1700 to 2100 loads and one at 0 to 400
        // is cleared.
        for (int i = 0; i < ((LinearLayout) scroll.getChildAt(0)).getChildCount(); i++) {
            final Rect scrollBounds = new Rect();
            ((LinearLayout) scroll.getChildAt(0)).getChildAt(i).getHitRect(scrollBounds);
            Rect out = new Rect();
            scroll.getDrawingRect(out);
            final ImageView currImage = (ImageView) ((LinearLayout) scroll.getChildAt(0)).getChildAt(i).findViewById(R.id.picture);
            final ImageView currImagePromo = (ImageView) ((LinearLayout) scroll.getChildAt(0)).getChildAt(i).findViewById(R.id.picture_promo);
            if (Rect.intersects(out, scrollBounds)) {
                // Loads only when no image is set yet and a URL tag exists, so visible rows are
                // not fetched again on each scroll; the banner and spinner have no picture and are
                // skipped.
                if (currImage != null && currImage.getDrawable() == null && currImage.getTag() != null) {
                    mAquery.id(currImage).image(currImage.getTag().toString(), false, true, 0, 0, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            // Page 0 sets the bitmap and shows the badge at once when its tag is
                            // 1; page 1 posts the badge change to run after the bitmap is set.
                            if (Integer.parseInt(scroll.getTag().toString()) == 0) {
                                iv.setImageBitmap(bm);

                                if (Integer.parseInt(currImagePromo.getTag().toString()) == 1) {
                                    currImagePromo.setVisibility(View.VISIBLE);
                                }
                            } else if ((int) scroll.getTag() == 1) {
                                iv.setImageBitmap(bm);
                                if (Integer.parseInt(currImagePromo.getTag().toString()) == 1) {
                                    iv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Integer.parseInt(currImagePromo.getTag().toString()) == 1) {
                                                currImagePromo.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });

                }
            } else {
                // Rows out of view drop their bitmap; with no drawable left they load again when
                // scrolled back into view.
                if (currImage != null) {
                    currImage.setImageDrawable(null);
                }
            }
        }
    }

    /****************** ScrollViewListener ************************/


    private ObservableScrollView.ScrollViewListener scrollListener = new ObservableScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

            // Every scroll change refreshes which images are loaded.
            setImages(scrollView);

            // bottom reached: load the next page
            if (scrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
                // Bottom reached when content height is at most scrollY plus view height: content
                // 3000, height 800 and scrollY 2200 give 3000 <= 3000; loadNextPage's flag stops
                // repeat requests.
                loadNextPage();
            }
        }
    };


    /**
     * Json Response from getting the announces
     *
     * @param response the json response as object which will be converted into a PlaceDetails object. From there we can
     *                 get the list of announces to construct the list
     * @param first whether the search info may be saved as last search
     * @param filtersBundle the filters saved with the search
     */
    private void onResponse(JSONObject response, boolean first, Bundle filtersBundle) {

        // A full answer starts the list over, so mAnnounces is cleared and row positions restart
        // at 0.
        mDetails = mGson.fromJson(response.toString(), PlaceDetails.class);
        mAnnounces.clear();

        mFirstProgressBar.setVisibility(View.GONE);
        mSecondProgressBar.setVisibility(View.GONE);

        mTotalCount = mDetails.getCount();


        // A missing "smart" target leaves the previous value, and the ad is still requested with
        // it.
        try {
            mAdTarget = response.getJSONObject("smart").getString("target");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        handleAd();

        //get info tarifs to link into a hashtable with announce_id

        if (mDetails.getCount() > 0) {

            // Tariffs are read from the raw JSON by the same index as the parsed array; when any
            // of l1, l2 or all is missing, null is stored under the id read so far, which is an
            // empty string if the id itself is missing.
            for (int i = 0; i < mDetails.get_embedded().getAnnonce().length; i++) {
                String announce_id = "";

                try {
                    JSONArray annonce = response.getJSONObject("_embedded").getJSONArray("annonce");
                    announce_id = annonce.getJSONObject(i).getString("annonce_id");
                    tarifs.put(announce_id, new Tarifs(annonce.getJSONObject(i).getJSONObject("tarifs").getString("l1"), annonce.getJSONObject(i).getJSONObject("tarifs").getString("l2"), annonce.getJSONObject(i).getJSONObject("tarifs").getString("all")));
                } catch (JSONException e) {
                    tarifs.put(announce_id, null);
                }


            }
        }


        // The count is reported before the rows are built.
        mParentFragment.setCountFound(mTotalCount);

        // Only a first DEFAULT answer is saved as the last search; selection reloads pass false.
        if (first && mType == SearchResultsFragment.ResultsType.DEFAULT)
            LastSearchUtils.saveSearchInfo(mContext, new LastSearchUtils.SearchInfo(mId, mLocation, mDetails.getCount(), mLink, filtersBundle));

        // With no next link, paging stops and no spinner is added.
        mNextPageUrl = mDetails.get_links().getNext() == null ? null : mDetails.get_links().getNext().getHref();

        // nothing to display without embedded announces
        if (mDetails.get_embedded() == null)
            return;


        // Rows and the optional spinner are added only when the answer has embedded announces.
        addItemsToScrollView();

        if (mNextPageUrl != null)
            mListPageView.addView(mLoadingNextPageBarSecond);
    }

    /**
     * Empties the list, detaches both scroll listeners so the emptied list triggers no image or
     * page loads, and restarts as a DEFAULT-style search on mId with the new query, whatever mType
     * is; mListPageView must already exist.
     */
    public void setFilters(final String query, final Bundle filtersBundle) {
        if (mListPageView.getChildCount() > 0)
            mListPageView.removeAllViews();
        // The banner stays at the top of the list, so the new search's ad shows in it.
        if (mBannerView != null)
            mListPageView.addView(mBannerView);
        mFirstProgressBar.setVisibility(View.VISIBLE);
        mSecondProgressBar.setVisibility(View.VISIBLE);
        mParentFragment.clearCountFound();
        mFirstScroll.setScrollViewListener(null);
        mSecondScroll.setScrollViewListener(null);
        // Cancelling the pending request keeps a late answer from the previous search out of the
        // emptied list. A cancelled next page runs no listener, so its flag is cleared here.
        mRequest.cancel();
        mIsLoadingNextPage = false;
        // For id 75 and query q the URL is BASE_URL + SEARCH_DETAILS_URL + "75" + q +
        // mCredentials.
        mRequest = new JsonObjectRequest(Request.Method.GET,
                PAPApplication.BASE_URL + PAPApplication.SEARCH_DETAILS_URL + mId + query + mCredentials, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        SearchResultsPagerAdapter.this.onResponse(response, true, filtersBundle);
                        // Scroll listeners come back only on success; after an error they stay
                        // detached.
                        mFirstScroll.setScrollViewListener(scrollListener);
                        mSecondScroll.setScrollViewListener(scrollListener);
                        mParentFragment.setListeners();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mFirstProgressBar.setVisibility(View.GONE);
                        mSecondProgressBar.setVisibility(View.GONE);
                        ((MainActivity) mParentFragment.getActivity()).errorToast();
                    }
                });
        mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(mRequest);
    }

    /**
     * Unlike cancelRequest, this also stops the queue's dispatcher threads and empties its cache.
     */
    public void cancelRequestQueue() {
        cancelRequest();
        mRequestQueue.stop();
        mRequestQueue.getCache().clear();
    }

    public void cancelRequest() {
        // The filter accepts every request, so searches, pages and deletes are all cancelled.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Posted so heights are measured first; a list shorter than the screen also meets the bottom
     * test, which fills the screen one page at a time.
     */
    private void checkForNextPage() {
        mIsLoading = false;
        mSecondScroll.post(new Runnable() {
            @Override
            public void run() {
                if (mSecondScroll.getChildAt(0).getMeasuredHeight() <= mSecondScroll.getScrollY() + mSecondScroll.getHeight() && !mIsLoading) {
                    mIsLoading = true;
                    loadNextPage();
                }
            }
        });
    }

    /**
     * Returns when a page is already pending or there is no next link.
     */
    private void loadNextPage() {
        if (mIsLoadingNextPage)
            return;

        if (mNextPageUrl == null)
            return;

        // Set before queueing, so scroll events arriving before the answer return early.
        mIsLoadingNextPage = true;
        mRequest = new JsonObjectRequest(Request.Method.GET,
                mNextPageUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The new page replaces mDetails, so addItemsToScrollView appends only
                        // this page's rows. Positions handed to setPlaceFragment and to the
                        // favorites methods index into mAnnounces, which holds every page.
                        mDetails = mGson.fromJson(response.toString(), PlaceDetails.class);

                        // The next link is updated before the embedded check, so an empty page
                        // that still has a next link lets scrolling try again.
                        mNextPageUrl = mDetails.get_links().getNext() == null ? null : mDetails.get_links().getNext().getHref();

                        // nothing to display without embedded announces
                        if (mDetails.get_embedded() == null) {
                            mListPageView.removeView(mLoadingNextPageBarSecond);
                            mIsLoadingNextPage = false;
                            return;
                        }


                        //get info tarifs to link into a hashtable with announce_id

                        if (mDetails.getCount() > 0) {

                            // Tariffs of this page are merged into the same map as earlier pages.
                            for (int i = 0; i < mDetails.get_embedded().getAnnonce().length; i++) {
                                String announce_id = "";

                                try {
                                    JSONArray annonce = response.getJSONObject("_embedded").getJSONArray("annonce");
                                    announce_id = annonce.getJSONObject(i).getString("annonce_id");
                                    tarifs.put(announce_id, new Tarifs(annonce.getJSONObject(i).getJSONObject("tarifs").getString("l1"), annonce.getJSONObject(i).getJSONObject("tarifs").getString("l2"), annonce.getJSONObject(i).getJSONObject("tarifs").getString("all")));
                                } catch (JSONException e) {
                                    tarifs.put(announce_id, null);
                                }


                            }
                        }


                        // mAnnounces is not cleared here, so the new rows' positions continue
                        // after the earlier pages.
                        addItemsToScrollView();

                        // Removing and re-adding moves the spinner below the new rows; on the last
                        // page it stays removed.
                        mListPageView.removeView(mLoadingNextPageBarSecond);
                        if (mNextPageUrl != null)
                            mListPageView.addView(mLoadingNextPageBarSecond);

                        // Cleared last, once the rows are in place, so no new page is requested
                        // before that.
                        mIsLoadingNextPage = false;
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the link stops further page requests from scrolling.
                        mNextPageUrl = null;
                        mListPageView.removeView(mLoadingNextPageBarSecond);
                        mIsLoadingNextPage = false;
                        ((MainActivity) mParentFragment.getActivity()).errorToast();
                    }
                });
        mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley's add returns the same request, so mRequest keeps pointing to the pending page
        // for setFilters to cancel.
        mRequest = mRequestQueue.add(mRequest);
    }

    /**
     * Update list for displaying all my selections.
     */
    public void updateList() {

        // Reloads the user's selection only for MY_SELECTION and does nothing for other types; no
        // banner is re-added, since createBanner returns null for this type.
        if (mType == SearchResultsFragment.ResultsType.MY_SELECTION) {
            if (mListPageView.getChildCount() > 0)
                mListPageView.removeAllViews();

            mFirstProgressBar.setVisibility(View.VISIBLE);
            mSecondProgressBar.setVisibility(View.VISIBLE);
            mParentFragment.clearCountFound();
            mFirstScroll.setScrollViewListener(null);
            mSecondScroll.setScrollViewListener(null);

            String token = "";

            try {
                token = URLEncoder.encode(((MainActivity) mParentFragment.getActivity()).getToken(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            mRequest = new JsonObjectRequest(Request.Method.GET,
                    PAPApplication.GET_SELECTION_URL + ((MainActivity) mParentFragment.getActivity()).getEmail() + "/annonces.json?email=" + ((MainActivity) mParentFragment.getActivity()).getEmail() + "&token=" + token, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // first is false so the selection is not saved, and the scroll
                            // listeners come back only on success.
                            SearchResultsPagerAdapter.this.onResponse(response, false, null);
                            mSecondScroll.setScrollViewListener(scrollListener);
                            mFirstScroll.setScrollViewListener(scrollListener);
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mFirstProgressBar.setVisibility(View.GONE);
                            mSecondProgressBar.setVisibility(View.GONE);
                            ((MainActivity) mParentFragment.getActivity()).errorToast();
                        }
                    });
            mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(mRequest);
        }
    }

    public void updateImages() {

        // mListPageView is null until instantiateItem runs; the post lets pending layout finish
        // before visibility is checked.
        if (mListPageView != null) {
            mListPageView.post(new Runnable() {
                @Override
                public void run() {
                    setImages(mSecondScroll);
                }
            });
        }
    }

    /**
     * Clears the pending flag unconditionally and re-runs the bottom check, so a page can be
     * requested again even if an earlier request never answered.
     */
    public void checkForLoadingOnResume() {
        mIsLoadingNextPage = false;
        checkForNextPage();
    }

    /**
     * Both flags are set because the click handlers treat an announce as selected when either one
     * is true. The position indexes mAnnounces, the rows of every page shown.
     */
    public void addItemToFavorites(int position) {
        mAnnounces.get(position).setIs_selected(true);
        mAnnounces.get(position).setIs_selection(true);
    }

    /**
     * Clearing both flags makes the click handlers pass false for this position.
     */
    public void removeItemFromFavorites(int pos) {
        mAnnounces.get(pos).setIs_selected(false);
        mAnnounces.get(pos).setIs_selection(false);
    }

    /* ---------------------------------- DISPLAY BANNER------------------------------------------ */

    @Override
    public void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement) {
        // Shows the hidden banner and slides it in from 50dp above over 600 ms with deceleration;
        // at density 3.0 it starts 150 px up.
        Log.i("Sample", "Banner loading completed");
        mBannerView.executeOnUIThread (new Runnable () {
            @Override
            public void run () {
                Log.i("Sample", "" + mBannerView.getOptimalHeight());
                mBannerView.setVisibility(View.VISIBLE);

                float scale = mContext.getResources().getDisplayMetrics().density;

                // Setting its own params again requests a new layout now that the banner is
                // visible.
                mBannerView.setLayoutParams(mBannerView.getLayoutParams());
                TranslateAnimation anim = new TranslateAnimation(0, 0, -(50 * scale), 0);
                anim.setDuration(600);
                anim.setInterpolator(new DecelerateInterpolator());
                mBannerView.startAnimation(anim);
            }
        });
    }

    @Override
    public void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e) {
        // The remaining banner callbacks only log, and a failed ad leaves the banner hidden.
        Log.i("Sample", "Banner loading failed: " + e.getMessage());
    }

    @Override
    public void onBannerAdClicked(SASBannerView bannerView) {
        Log.i("Sample", "Banner was clicked");
    }

    @Override
    public void onBannerAdExpanded(SASBannerView bannerView) {
        Log.i("Sample", "Banner was expanded");
    }

    @Override
    public void onBannerAdCollapsed(SASBannerView bannerView) {
        Log.i("Sample", "Banner was collapsed");

    }

    @Override
    public void onBannerAdResized(SASBannerView bannerView) {
        Log.i("Sample", "Banner was resized");
    }

    @Override
    public void onBannerAdClosed(SASBannerView bannerView) {
        Log.i("Sample", "Banner was closed");

    }

    @Override
    public void onBannerAdVideoEvent(SASBannerView bannerView, int event) {
        Log.i("Sample", "Video event " + event + " was triggered on Banner");
    }
}
