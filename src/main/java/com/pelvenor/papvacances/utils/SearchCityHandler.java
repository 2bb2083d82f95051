/*
 * Drives an as-you-type city search. Each edit of the search field cancels any request in flight
 * and sends a Volley GET for the new text. Each non-empty response replaces the result rows and
 * sets a scroll listener that fetches the next page when the user reaches the bottom. mNextPage,
 * mRequest and mIsLoadingNextPage carry the paging state between these callbacks. Tapping a row
 * writes the place title into the field without starting a new search, then passes the place to
 * the listener and hides the keyboard.
 */
package com.pelvenor.papvacances.utils;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.gson.Place;
import com.pelvenor.papvacances.gson.Places;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Handles the city search and its results.
 */
public class SearchCityHandler {

	private Context mContext;
	private OnSearchCityItemClickedListener mOnSearchCityItemClickedListener;
	/**
	 * Link to the next result page for the current text; null when there is none or the query has
	 * changed.
	 */
	private String mNextPage;
	private RequestQueue mRequestQueue;
	/**
	 * The latest request queued, either a query or a next page, kept so the next edit can cancel
	 * it.
	 */
	private Request mRequest;
	private boolean mIsLoadingNextPage = false;
	private Gson mGson;
	private EditText mSearchEditText;
	/**
	 * Set just before a result title is written into the field, so the TextWatcher swallows that
	 * one change instead of searching for it.
	 */
	private boolean mSettingTextFromResultPlace = false;

	private ObservableScrollView mResultsContainer;

	public SearchCityHandler(ObservableScrollView resultsContainer, ViewGroup rootContainer, Context context, OnSearchCityItemClickedListener onSearchCityItemClickedListener) {
		mResultsContainer = resultsContainer;
		mContext = context;
		mOnSearchCityItemClickedListener = onSearchCityItemClickedListener;
		mRequestQueue = Volley.newRequestQueue(mContext);
		mGson = new GsonBuilder().create();

		mSearchEditText = (EditText) rootContainer.findViewById(R.id.search_edit_text);
		// Runs before the TextWatcher is attached, so clearing the field here starts no search.
		eraseSearchField();
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {
				if (mSettingTextFromResultPlace) {
					mSettingTextFromResultPlace = false;
					return;
				}

				// Cancels the previous query, or its next page, so its late response cannot reach the
				// results for newer text. A cancelled page runs no listener, so its flag is cleared.
				if (mRequest != null) {
					mRequest.cancel();
					mNextPage = null;
					mIsLoadingNextPage = false;
				}

				// An empty field clears and hides the results instead of sending a request. This
				// happens after the clear button, or when the user deletes all the text.
				if (mSearchEditText.getText().length() > 0) {
					SearchCityHandler.this.performSearch(s.toString());
				} else {
					final LinearLayout container = (LinearLayout) mResultsContainer.findViewById(R.id.container_search_results);
					if (container.getChildCount() > 0) {
						container.removeAllViews();
					}
					mResultsContainer.findViewById(R.id.scroll_view_search_results).setVisibility(View.GONE);					
				}
			}
		});

		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// Submitting an empty field reports a null place. Non-empty text reports
					// nothing here; a place is only reported when a row is tapped.
					if (mSearchEditText.getText().toString().isEmpty()) {
						mOnSearchCityItemClickedListener.onSearchCityItemClicked(null);
					}

					SearchCityHandler.this.hideSoftInputFromWindow();

					// Returning true consumes the search action, so the editor does no default
					// handling of it.
					return true;
				}
				return false;
			}
		});

		rootContainer.findViewById(R.id.clear_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eraseSearchField();
			}
		});
	}

	private void performSearch(final String text) {
		mNextPage = null;
		// The text is URI-encoded and appended to the place search URL. The listeners capture
		// text, so highlighting and paging use the query that produced these results.
		mRequest = mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, PAPApplication.BASE_PLACE_URL + PAPApplication.SEARCH_ID_URL+Uri.encode(text), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Places places = mGson.fromJson(response.toString(),Places.class);
				// A response with no embedded places, or an empty array, clears and hides the
				// results rather than leaving a stale list.
				if (places.get_embedded() != null && places.get_embedded().getPlace().length > 0) {

					if (places.get_links().getNext() != null) {
						mNextPage = places.get_links().getNext().getHref();
					}

					mResultsContainer.setVisibility(View.VISIBLE);

					final LinearLayout container = (LinearLayout) mResultsContainer.findViewById(R.id.container_search_results);
					if (container.getChildCount() > 0) {
						container.removeAllViews();
					}

					addItemsToScroll(text, places, container);

					// Each new query starts from the top of the list.
					mResultsContainer.scrollTo(0,0);

					// Replaces any listener from a previous query, so paging always follows this
					// query's text.
					mResultsContainer.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
						@Override
						public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
							// We take the content of the scrollview
							View view = scrollView.getChildAt(0);
							// Content height minus the bottom of the visible window: with 2000 px
							// of rows, an 800 px view and scrollY 1200, the difference is 0 and
							// the next page loads.
							int diff = (view.getMeasuredHeight() - (scrollView.getHeight() + scrollView.getScrollY()));

							// If diff is zero or less, then the bottom has been reached
							if (diff <= 0 && !mIsLoadingNextPage && mNextPage != null) {
								// Set before queuing, so further scroll events during the request
								// don't queue a second page.
								mIsLoadingNextPage = true;

								mRequest = mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, mNextPage, null, new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										Places places = mGson.fromJson(response.toString(),Places.class);

										// No next link ends paging for this query; that last page is still shown.
										mNextPage = places.get_links().getNext() != null ? places.get_links().getNext().getHref() : null;
											  if(places.get_embedded()!=null && places.get_embedded().getPlace().length > 0){

												  final LinearLayout linearLayout = (LinearLayout) scrollView.findViewById(R.id.container_search_results);
												  addItemsToScroll(text, places, linearLayout);
											  }
												 
												  // Clearing is deferred to a later turn of the main
												  // thread's message queue, after the rows just added
												  // have been laid out.
												  scrollView.post(new Runnable() {//Without this, the request is made several times
													
													@Override
													public void run() {
														mIsLoadingNextPage = false;
														
													}
												});
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// A failed page clears the flag with mNextPage unchanged,
										// so a later scroll retries the same link.
										mIsLoadingNextPage = false;
									}
								}));
							}
						}
					});
				} else {
					final LinearLayout container = (LinearLayout) mResultsContainer.findViewById(R.id.container_search_results);
					if (container.getChildCount() > 0) {
						container.removeAllViews();
					}
					mResultsContainer.setVisibility(View.GONE);
					mNextPage = null;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// After a failed query, no page is requested for it.
				mNextPage = null;
			}
		}));
	}

	public void hideSoftInputFromWindow() {
		final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
	}

	private void addItemsToScroll(final String text, final Places places, final LinearLayout linearLayout) {
		if(mContext == null)
			return;

		final LayoutInflater mInflater = (LayoutInflater)  mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  for(int i=0;i< places.get_embedded().getPlace().length;i++){
		   View view = mInflater.inflate(R.layout.search_autocomplete_item, null);
		   String placeTitle = places.get_embedded().getPlace()[i].getTitle();
			// The first case-insensitive match of the typed text is wrapped in bold tags, e.g.
			// "mal" in "Saint-Malo" gives "Saint-<b>Mal</b>o". Titles without a match are shown
			// plain.
			if(placeTitle.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))){
				int startIndex = placeTitle.toLowerCase(Locale.getDefault()).indexOf(text.toLowerCase(Locale.getDefault()));
				int endIndex = placeTitle.toLowerCase(Locale.getDefault()).indexOf(text.toLowerCase(Locale.getDefault())) +text.length();
		  		String formattedTitle = placeTitle.substring(0, startIndex)+"<b>"+placeTitle.substring(startIndex, endIndex)+"</b>"+ placeTitle.substring(endIndex);
		  		((TextView)view.findViewById(R.id.text)).setText(Html.fromHtml(formattedTitle));
		  	}else{
		  		((TextView)view.findViewById(R.id.text)).setText(Html.fromHtml(placeTitle));
		  	}
		   final Place place = places.get_embedded().getPlace()[i];
		   view.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	// Must be set before setText, because setText fires the TextWatcher synchronously,
		    	// and this flag is what stops it from searching for the chosen title.
		    	mSettingTextFromResultPlace = true;
		     mSearchEditText.setText(place.getTitle());
		     mOnSearchCityItemClickedListener.onSearchCityItemClicked(place);
		     SearchCityHandler.this.hideSoftInputFromWindow();
		    }
		   });
		   linearLayout.addView(view);
		  }
	}

	/**
	 * With the TextWatcher attached, clearing the field also cancels any pending request and
	 * removes the result rows.
	 */
	public void eraseSearchField() {
		mSearchEditText.setText("");
	}

	/**
	 * Only hides the container. Rows and paging state stay, and the next non-empty response shows
	 * it again.
	 */
	public void hideSearchResults() {
		mResultsContainer.setVisibility(View.GONE);
	}
}
