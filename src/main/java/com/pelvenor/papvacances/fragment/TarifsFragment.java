/*
 * Shows dated tariff periods for a listing. newInstance stores a request URL and an optional
 * title. onCreateView issues a GET to that URL, Gson maps the response into a Calendar kept in
 * mTarifs, and setItems adds a date header and a price row for each period that is not reserved
 * and has at least one nonzero price. Promotional prices are shown in orange with a promo icon. An
 * empty-state text appears only when the title is absent and no added row showed a night or week
 * price.
 */
package com.pelvenor.papvacances.fragment;

import android.annotation.SuppressLint;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.gson.Calendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TarifsFragment extends Fragment{

	/** Tag used when creating / retrieving the fragment */
	public static final String FRAGMENT_TAG = "Tarifs fragment";

	private RequestQueue mRequestQueue;

	/**
	 * Null until the response listener assigns it just before calling setItems, which reads it
	 * throughout.
	 */
	private Calendar mTarifs;
	/**
	 * Built in onCreateView, the same place the request is sent, so it exists whenever the
	 * response listener runs.
	 */
	private Gson mGson;

	private View mRootView;

	/** Keys for bundle */
	public static final String KEY_LINK = "key link";
	public static final String KEY_STRING = "key string";
	
	/**
	 * Creates a tariffs fragment loading its periods from the specified link.
	 * 
	 * @param link
	 *            url of the tariffs to load.
	 * @param tarif
	 *            title text, hidden when empty.
	 * @return the fragment instance.
	 */
	public static TarifsFragment newInstance(String link, String tarif) {
		TarifsFragment fragment = new TarifsFragment();

		Bundle bundle = new Bundle();
		bundle.putString(KEY_LINK, link);
		bundle.putString(KEY_STRING, tarif);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * required empty public constructor.
	 */
	public TarifsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mRequestQueue = Volley.newRequestQueue(getActivity());
		mGson = new GsonBuilder().create();
		
		// Inflate the layout for this fragment
		mRootView = inflater.inflate(R.layout.fragment_tarifs, container, false);
		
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
		
		// The URL is taken verbatim from the KEY_LINK argument.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, args.getString(KEY_LINK), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The JSONObject is serialised back to a string so Gson can bind it to
						// Calendar.
						mTarifs = mGson.fromJson(response.toString(), Calendar.class);
						setItems(args);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the spinner is hidden; main_scroll is not made visible.
						mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
						((MainActivity) getActivity()).errorToast();
					}
				});

		// Uses a 10000 ms initial timeout with Volley's default retry count and backoff
		// multiplier.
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
	@SuppressLint("SimpleDateFormat") @SuppressWarnings("deprecation") 
	private void setItems(Bundle args) {
		
		LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.main_container);
		
		// Stays true until some added row actually displays a night or week price, and is only
		// consulted when no title is shown.
		boolean empty = true;
		
		for(int i = 0; i < mTarifs.getPlages().length; i++)
		{
			
			// Skips reserved periods and periods whose four prices (night, week, promo week, promo
			// night) are all zero.
			if(mTarifs.getPlages()[i].isReserve() ||(mTarifs.getPlages()[i].getNuitee() == 0 
					&& mTarifs.getPlages()[i].getSemaine() == 0 && mTarifs.getPlages()[i].getSemaine_promo() == 0
					&& mTarifs.getPlages()[i].getNuitee_promo() == 0)){
				continue;
			}
						
			// Dates from the server are parsed as yyyy-MM-dd.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateBegin = "";
			String dateEnd = "";
			// If parsing fails, dateBegin and dateEnd stay empty strings and the header is still
			// added with blank dates.
			try {
				Date mBegin = sdf.parse(mTarifs.getPlages()[i].getDate_debut());
				Date mEnd = sdf.parse(mTarifs.getPlages()[i].getDate_fin());
				// Formats in long style for the configuration locale, but only while attached;
				// when detached, the check below returns, leaving earlier rows in place and the
				// spinner visible.
				if(getActivity() != null){
					DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.LONG, getResources().getConfiguration().locale);
					dateBegin = mDateFormat.format(mBegin);
					dateEnd = mDateFormat.format(mEnd);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if(getActivity() == null)
				return;
			
			LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = vi.inflate(R.layout.tarifs_header_text, null);
			
			((TextView) view.findViewById(R.id.text_view_header)).setText(getResources().getString(R.string.from) + " " + dateBegin + " " + getResources().getString(R.string.to) + " " + dateEnd);
			container.addView(view);

			LayoutInflater vi2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi2.inflate(R.layout.tarifs_element, null);
			
			// The night price shows the promotional value when it is above zero, in orange with an
			// icon, and otherwise the regular value. The night container is hidden when neither is
			// above zero.
			int promoNight = mTarifs.getPlages()[i].getNuitee_promo();
			if(promoNight > 0){
				view.findViewById(R.id.night_container).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.night_value)).setText("" + promoNight);
				((TextView) view.findViewById(R.id.night_value)).setTextColor(getResources().getColor(R.color.orange_button_color));
				((TextView) view.findViewById(R.id.night_euro_text_view)).setTextColor(getResources().getColor(R.color.orange_button_color));

				view.findViewById(R.id.image_promo_night).setVisibility(View.VISIBLE);
				empty = false;
			}
			else if(mTarifs.getPlages()[i].getNuitee() > 0){
				((TextView) view.findViewById(R.id.night_value)).setText("" + mTarifs.getPlages()[i].getNuitee());
				empty = false;
			}
			else{
				view.findViewById(R.id.night_container).setVisibility(View.GONE);				
			}
			
			// The regular week price is shown when nonzero, otherwise its container is hidden. A
			// promotion below can reshow the container and overwrite the value, e.g. semaine 500
			// and semaine_promo 450 with isPromo true shows 450 in orange.
			if(mTarifs.getPlages()[i].getSemaine() != 0){
				((TextView) view.findViewById(R.id.week_value)).setText("" + mTarifs.getPlages()[i].getSemaine());
				empty = false;
			}
			else{
				view.findViewById(R.id.week_container).setVisibility(View.GONE);
			}			
			
			// The promotional week price is used only when isPromo is true. So a period whose only
			// nonzero price is semaine_promo with isPromo false still adds a row but leaves empty
			// unchanged.
			if(mTarifs.getPlages()[i].isPromo() && mTarifs.getPlages()[i].getSemaine_promo() != 0){
				view.findViewById(R.id.week_container).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.week_value)).setText("" + mTarifs.getPlages()[i].getSemaine_promo());
				((TextView) view.findViewById(R.id.week_value)).setTextColor(getResources().getColor(R.color.orange_button_color));
				((TextView) view.findViewById(R.id.week_euro_text_view)).setTextColor(getResources().getColor(R.color.orange_button_color));

				view.findViewById(R.id.image_promo).setVisibility(View.VISIBLE);
				empty = false;
			}
			
			container.addView(view);

		}
		
		// A non-empty title replaces the empty-state check; the empty-state text is considered
		// only when the title is hidden.
		if(args.getString(KEY_STRING) != null && args.getString(KEY_STRING).length() > 0){
			((TextView) mRootView.findViewById(R.id.text_view_title_text)).setText(args.getString(KEY_STRING));
		}
		else{
			mRootView.findViewById(R.id.text_view_title_text).setVisibility(View.GONE);
			if(empty){
				mRootView.findViewById(R.id.text_view_empty).setVisibility(View.VISIBLE);
			}
		}
		
		// Runs after every completed loop, including one that added no rows.
		mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		mRootView.findViewById(R.id.main_scroll).setVisibility(View.VISIBLE);
	
	}
	

	@Override
	public void onDestroyView() {
		// Releases the queue built in onCreateView; the next onCreateView creates a fresh one.
		PAPApplication.release(mRequestQueue);
		super.onDestroyView();
	}
}
