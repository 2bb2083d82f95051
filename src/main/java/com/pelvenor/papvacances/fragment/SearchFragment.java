/*
 * Runs the search screen: a city search field managed by SearchCityHandler and, below it, the
 * user's saved last searches loaded through LastSearchUtils. Choosing a city result or a saved
 * search toggles the menu and asks MainActivity to open the results; a saved search also passes
 * its stored filters. Swiping a saved search away removes it from the list and from storage. The
 * buttonsEnabled flag admits one navigation at a time and is reset on resume or when the fragment
 * is shown again. onCreateView must run before onResume, onOpen or onClick, because it creates the
 * handler they use.
 */
package com.pelvenor.papvacances.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.gson.Place;
import com.pelvenor.papvacances.utils.LastSearchUtils;
import com.pelvenor.papvacances.utils.ObservableScrollView;
import com.pelvenor.papvacances.utils.OnSearchCityItemClickedListener;
import com.pelvenor.papvacances.utils.SearchCityHandler;
import com.pelvenor.papvacances.utils.SwipeDismissTouchListener;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements OnSearchCityItemClickedListener {

    /**
     * Cleared by the first navigating tap so a second tap cannot open results twice, and reset in
     * onResume and onHiddenChanged.
     */
    private boolean buttonsEnabled = true;
    private SearchCityHandler mSearchCityHandler;
    private View mRootView;

    public SearchFragment() {
    }

    @Override
    public void onClick(View v) {
        // Base click handling and hiding the keyboard happen only when navigation is allowed and
        // the slide menu is closed.
        if (buttonsEnabled && !((MainActivity)getActivity()).isSlideMenuOpened()) {
            super.onClick(v);
            hideSoftInputFromWindow();
        }
    }

    @Override
    public void onOpen() {
        super.onOpen();
        hideSoftInputFromWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search field is cleared each time the screen resumes, so coming back from results
        // starts with an empty query.
        mSearchCityHandler.eraseSearchField();
        ((MainActivity)getActivity()).enableSlidingMenu(true);
        sendAnalyticsPath();
        buttonsEnabled = true;
    }

    private void sendAnalyticsPath() {
        ((MainActivity)getActivity()).analyticsTrackPath("annonces/recherche");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_search, container, false);
        initHeader(mRootView, WHITE_HEADER);
        System.gc();
        final ObservableScrollView mScroll = (ObservableScrollView) mRootView.findViewById(R.id.scroll_view_search_results);

        final RelativeLayout relativeLayout = (RelativeLayout) mRootView.findViewById(R.id.search_field_container);

        mSearchCityHandler = new SearchCityHandler(mScroll, relativeLayout, getActivity(), this);

        ArrayList<LastSearchUtils.SearchInfo> searchesList = LastSearchUtils.getLastSearches(getActivity());
        LinearLayout containerForLastSearches = (LinearLayout) mRootView.findViewById(R.id.container_last_searches);

        // Iterates the list backwards, so the last stored search is added first and appears on
        // top; with three entries, for example, indices 2, 1 and 0 are added in that order.
        for (int i = searchesList.size(); i > 0; i--) {
            View currView = inflater.inflate(R.layout.last_search_item, null);
            //add margin between items
            if (i != 1) {
                // Every item except the bottom one (i == 1, index 0) gets a 15 px bottom margin.
                // The view was inflated without a parent, so its params are set here.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 15);
                currView.setLayoutParams(lp);
            }

            ((TextView)currView.findViewById(R.id.search_result_title)).setText("" + searchesList.get(i - 1).getTitle());
            ((TextView)currView.findViewById(R.id.search_result_count)).setText(searchesList.get(i - 1).getCount() + " " + getResources().getString(R.string.annonces));
            // The values are copied into finals so that each click listener keeps its own entry.
            final String link = searchesList.get(i - 1).getLink();
            final String title =  searchesList.get(i - 1).getTitle();
            final long id = searchesList.get(i - 1).getId();
            final Bundle filters = searchesList.get(i - 1).getFilters();
            currView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonsEnabled && !((MainActivity)getActivity()).isSlideMenuOpened()) {
                        buttonsEnabled = false;
                        ((MainActivity)getActivity()).toogleMenu();
                        ((MainActivity)getActivity()).enableSlidingMenu(true);
                        ((MainActivity)getActivity()).setSearchResultsFragmentWithFilters(id, title, link, filters);
                        hideSoftInputFromWindow();
                    }
                }
            });
            setDeleteListeners(containerForLastSearches, currView, searchesList.get(i - 1).getId());
            containerForLastSearches.addView(currView);
        }

        return mRootView;
    }

    private void setDeleteListeners(final LinearLayout containerForLastSearches, final View currView, final long id) {
        // A swipe dismisses the row: it is removed from the container and its entry is deleted by
        // id, so it does not return when the list is rebuilt.
        currView.setOnTouchListener(new SwipeDismissTouchListener(currView, null,
                new SwipeDismissTouchListener.OnDismissCallback() {
                    @Override
                    public void onDismiss(View view, Object token) {
                        containerForLastSearches.removeView(currView);
                        LastSearchUtils.deleteEntry(getActivity(), id);
                    }
                }));
    }

    protected void hideSoftInputFromWindow() {
        mSearchCityHandler.hideSoftInputFromWindow();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden) {
            buttonsEnabled = true;
            sendAnalyticsPath();
        }
    }

    @Override
    public void onSearchCityItemClicked(Place resultItem) {
        // An empty submit hands on null: there is no destination to open.
        if (resultItem == null) {
            return;
        }
        long id;
        String title;
        id = resultItem.getId();
        title = resultItem.getTitle();
        // The results link comes from the place's self link, and this path passes null filters,
        // whereas a saved search passes its stored ones.
        String link = resultItem.get_links().getSelf().getHref();

        if (buttonsEnabled && !((MainActivity)getActivity()).isSlideMenuOpened()) {
            buttonsEnabled = false;
            ((MainActivity)getActivity()).toogleMenu();
            ((MainActivity)getActivity()).enableSlidingMenu(true);
            ((MainActivity)getActivity()).setSearchResultsFragment(id, title, link, null);
        }
    }
}
