/*
 * Shows the camping tariff table for one property. newInstance stores the property id and three
 * optional texts in the arguments Bundle. onCreateView builds the header and sends a GET for the
 * property's pro-tarifs resource on a Volley queue created for this view, and the response
 * listener hands the JSON to setItems. setItems fills or hides the optional texts, adds one
 * inflated row per entry of "_embedded"/"pro-tarifs" to main_container, then swaps the progress
 * bar for the scroll view. onDestroyView passes the queue to PAPApplication.release.
 */
package com.pelvenor.papvacances.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TarifsCampingFragment extends Fragment{

	/** Tag used when creating / retrieving the fragment */
	public static final String FRAGMENT_TAG = "Tarifs camping fragment";

	/**
	 * Created in each onCreateView and handed to PAPApplication.release in onDestroyView, so every
	 * view creation is paired with one release.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Kept so the asynchronous listeners and setItems can look up child views after onCreateView
	 * has returned.
	 */
	private View mRootView;

	/** Keys for bundle */
	public static final String KEY_ID = "key id";
	/**
	 * Optional texts read by setItems; each one is shown when non-null and non-empty, otherwise
	 * its view is hidden.
	 */
	public static final String KEY_OPEN = "key open";
	public static final String KEY_DETAILS = "key details";
	public static final String KEY_TEXT = "key text";
	
	/**
	 * Creates a camping tariffs fragment for the specified property.
	 * 
	 * @param annonceId
	 *            id of the property whose tariffs are loaded.
	 * @param open
	 *            opening text, hidden when empty.
	 * @param details
	 *            details text, hidden when empty.
	 * @param tarif
	 *            title text, hidden when empty.
	 * @return the fragment instance.
	 */
	public static TarifsCampingFragment newInstance(String annonceId, String open, String details, String tarif) {
		TarifsCampingFragment fragment = new TarifsCampingFragment();

		Bundle bundle = new Bundle();
		bundle.putString(KEY_ID, annonceId);
		bundle.putString(KEY_OPEN, open);
		bundle.putString(KEY_DETAILS, details);
		bundle.putString(KEY_TEXT, tarif);
		
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * required empty public constructor.
	 */
	public TarifsCampingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		mRootView = inflater.inflate(R.layout.fragment_tarifs_camping, container, false);
		// A new queue is built here rather than reused, because onDestroyView releases the
		// previous one.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		
		final Bundle args = getArguments();
		
		// Init header
		((TextView) mRootView.findViewById(R.id.header_title)).setText(getResources().getString(R.string.tarif));
		((ImageView) mRootView.findViewById(R.id.header_left_btn)).setImageResource(R.drawable.btn_int_masthead_back);
		mRootView.findViewById(R.id.header_right_btn).setVisibility(View.GONE);

		// Close fragment button
		mRootView.findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		// The URL is the concatenation BASE_URL + PLACE_DETAILS_URL + property id +
		// PRO_TARIFS_URL; the body is null because this is a GET.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				PAPApplication.BASE_URL + PAPApplication.PLACE_DETAILS_URL + args.getString(KEY_ID) + PAPApplication.PRO_TARIFS_URL,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setItems(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the spinner is hidden; main_scroll is not made visible,
						// so none of the optional texts appear either.
						mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
						((MainActivity) getActivity()).errorToast();
					}
				});

		// Uses a 10000 ms initial timeout instead of Volley's default, keeping the default retry
		// count and backoff multiplier.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(jsObjRequest);
		
		return mRootView;
	}
	
	@Override
	public void onResume() {
		((MainActivity)getActivity()).analyticsTrackAnnoncementPath("detail/tarifs");
		super.onResume();
	}
	
	/**
	 * Fill items into view
	 */
	private void setItems(JSONObject response) {
		
		try {
			// Without "_embedded" the method hides the spinner and stops before touching the
			// optional texts or revealing main_scroll.
			if (!response.has("_embedded")) {
				mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				return;
			}
	        final Bundle args = getArguments();

			// Open and details each hide both their text and their header when empty, whereas the
			// title below hides only its text because it has no header.
			if(args.getString(KEY_OPEN) != null && args.getString(KEY_OPEN).length() > 0){
				((TextView) mRootView.findViewById(R.id.text_view_open)).setText(args.getString(KEY_OPEN));
			}
			else{
				mRootView.findViewById(R.id.text_view_open).setVisibility(View.GONE);
				mRootView.findViewById(R.id.text_view_open_header).setVisibility(View.GONE);
			}
	        

			if(args.getString(KEY_TEXT) != null && args.getString(KEY_TEXT).length() > 0){
				((TextView) mRootView.findViewById(R.id.text_view_title_text)).setText(args.getString(KEY_TEXT));
			}
			else{
				mRootView.findViewById(R.id.text_view_title_text).setVisibility(View.GONE);
			}
	        

			if(args.getString(KEY_DETAILS) != null && args.getString(KEY_DETAILS).length() > 0){
				((TextView) mRootView.findViewById(R.id.text_view_details)).setText(args.getString(KEY_DETAILS));
			}
			else{
				mRootView.findViewById(R.id.text_view_details).setVisibility(View.GONE);
				mRootView.findViewById(R.id.text_view_details_header).setVisibility(View.GONE);
			}
			
			JSONObject embedded = response.getJSONObject("_embedded");
			LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.main_container);

			// getJSONArray throws JSONException when "pro-tarifs" is absent; the catch below then
			// skips the lines that hide the spinner and reveal the scroll view.
			JSONArray jsonArray = embedded.getJSONArray("pro-tarifs");

			for(int i = 0; i < jsonArray.length(); i++)
			{
				
				// Each entry becomes one row. Its label has "-" turned into spaces and each word
				// capitalised, e.g. "emplacement-tente" becomes "Emplacement Tente".
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = vi.inflate(R.layout.tarifs_element_camping, null);
				

				((TextView) view.findViewById(R.id.text_view_header)).setText(normilizeWord(jsonArray.getJSONObject(i).getString("label").replace("-", " ")));
				
				// A zero quantity shows "-", otherwise the bare number. The week and night prices
				// below also show "-" for zero, and otherwise the value followed by a space and
				// the euro string, e.g. nuit 25 gives "25 " plus that string.
				if(jsonArray.getJSONObject(i).getInt("quantite") == 0){
					((TextView) view.findViewById(R.id.quantity_value)).setText("-");
				}
				else{

					((TextView) view.findViewById(R.id.quantity_value)).setText("" + jsonArray.getJSONObject(i).getInt("quantite"));
				}
				
				if(jsonArray.getJSONObject(i).getInt("semaine") == 0){
					((TextView) view.findViewById(R.id.semanie_value)).setText("-");
				}
				else{
					((TextView) view.findViewById(R.id.semanie_value)).setText(jsonArray.getJSONObject(i).getInt("semaine") + " " + getResources().getString(R.string.euro));
				}
				
				if(jsonArray.getJSONObject(i).getInt("nuit") == 0){
					((TextView) view.findViewById(R.id.night_value)).setText("-");
				}
				else{
					((TextView) view.findViewById(R.id.night_value)).setText(jsonArray.getJSONObject(i).getInt("nuit") + " " + getResources().getString(R.string.euro));

				}				
				
				container.addView(view);
			}
			
			mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mRootView.findViewById(R.id.main_scroll).setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			// Parsing errors are only logged, which leaves the spinner showing and the rows added
			// so far in place.
			e.printStackTrace();
		}
	}

	/**
	 * Write first letter uppercase for every word in entered string
	 * 
	 * @param word
	 * @return normilized word
	 */
	private String normilizeWord(String word) {
		// Splits on single whitespace characters, so consecutive separators yield empty tokens.
		// The space is still appended before each of them, so "a  b" becomes "A  B" with its
		// spacing kept. Only the first character of each token is uppercased and the rest is left
		// as is, and an empty input returns "".
		StringBuilder wordIn = new StringBuilder(word.length());
		String[] words = word.split("\\s");
		for (int i = 0, l = words.length; i < l; i++) {
			if (i > 0)
				wordIn.append(" ");
			// empty tokens come from consecutive separators or an empty label
			if (words[i].length() > 0)
				wordIn.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
		}
		return wordIn.toString();
	}
		

	@Override
	public void onDestroyView() {
		// Releases the queue built in onCreateView; the next onCreateView creates a fresh one.
		PAPApplication.release(mRequestQueue);
		super.onDestroyView();
	}
}
