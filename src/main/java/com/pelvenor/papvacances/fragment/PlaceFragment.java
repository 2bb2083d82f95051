/*
 * Shows the details screen for one listing, fetched by id. onCreateView reads the arguments and
 * starts a Volley GET for the details JSON. Its response handler pulls out the tariff lines, the
 * summary and the whole parsed object, and setInfo then fills the views, adds a map child fragment
 * and attaches the click listeners. onClick routes the buttons through the shared buttonsEnabled
 * gate, which stays closed until a branch that opens nothing reopens it or onResume or
 * onHiddenChanged do. The favourite button flips its icon and mIsSelected at once, sends PUT or
 * DELETE, and reverts both on failure; if the user is not logged in, it opens login and
 * loginStateChanged replays the click.
 */
package com.pelvenor.papvacances.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.PAPViewPager;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.adapter.ImageAdapter;
import com.pelvenor.papvacances.events.DataSetChangedEvent;
import com.pelvenor.papvacances.gson.AnnounceDetails;
import com.pelvenor.papvacances.gson.Coords;
import com.pelvenor.papvacances.gson.Tarifs;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click, login-state, map-click and marker-click listener, so every
 * callback shares the fields below.
 */
public class PlaceFragment extends BaseFragment implements View.OnClickListener, ILogInFragmentListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {
	
	/**
	 * Also used as the log tag in the selection request's error handler.
	 */
	public static final String FRAGMENT_TAG = "Place fragment";

	/**
	 * newInstance writes this key as false, and onSaveInstanceState writes it with the current
	 * mLoggedInRequested.
	 */
	public static final String KEY_LOGGED_REQUESTED = "requested_login";
	
	/**
	 * Compared case-insensitively with the listing's typebien to choose the camping variants of
	 * the description and tariff screens.
	 */
	public static final String CAMPING = "camping";

	public static final String KEY_ID = "KEY_ID";

	public static final String KEY_IS_SELECTED = "KEY_IS_SELECTED";

	public static final String KEY_POSITION = "KEY_POSITION";

	private View mRootView;

	private String mId;

	/**
	 * Whether the listing is in the user's selection. It picks the favourite icon and whether a
	 * toggle sends DELETE or PUT, and it is flipped before the server answers.
	 */
	private boolean mIsSelected;

	/**
	 * Carried in DataSetChangedEvent so subscribers know which row of their list changed.
	 */
	private int mPosition;

	/**
	 * A new queue is built in each onCreateView and handed to PAPApplication.release in
	 * onDestroyView.
	 */
	private RequestQueue mRequestQueue;
	
	// Empty until the details arrive, so a response without "resume" reads like one missing keys.
	private JSONObject mResume = new JSONObject();
	
	/**
	 * The "texte-tarifs" text, forwarded to the description and tariff screens. It shares a try
	 * with the "resume" read, so a response without "resume" leaves this null too.
	 */
	private String mAddInfo;
	
	/**
	 * Null until the details response arrives. Except for the back button, the listeners that
	 * dereference it are attached only in setInfo, after it is set.
	 */
	private AnnounceDetails mPlace;

	private Gson mGson;

	/**
	 * A one-shot gate: onClick closes it on every accepted tap, and only branches that open
	 * nothing, the selection callbacks, onResume and onHiddenChanged reopen it.
	 */
	private boolean buttonsEnabled = true;

	/**
	 * Built in setInfo for the non-camping description screen and read again in onClick.
	 */
	private Bundle mDescriptionArgs;
	
	private Bundle mDescriptionCampingArgs;

	/**
	 * Appreciation count from the details; both setInfo and the count click check that it is above
	 * zero.
	 */
	private int commentsCount;

	private PlaceMapFragment mMapFragment;

	/**
	 * Packs the id, the initial selection state and the list position into the arguments that
	 * onCreateView reads back, e.g. ("42", true, 3) opens with the favourite icon on.
	 */
	public static PlaceFragment newInstance(String id, boolean isSelected, int position) {
		PlaceFragment placeFragment = new PlaceFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_ID, id);
		bundle.putBoolean(KEY_IS_SELECTED, isSelected);
		bundle.putBoolean(KEY_LOGGED_REQUESTED, false);
		bundle.putInt(KEY_POSITION, position);
		placeFragment.setArguments(bundle);
		return placeFragment;
	}
	
	/**
	 * Set only when the favourite tap had to open the login screen; loginStateChanged uses it to
	 * replay that tap.
	 */
	private boolean mLoggedInRequested;

	/**
	 * True while a selection PUT or DELETE is in flight, so a second tap cannot send another
	 * request before the first resolves.
	 */
	private boolean mIsLoadingSelection = false;

	/**
	 * Stays null when any of the tarifs keys l1, l2 or all is missing, and setInfo then hides the
	 * tariff block.
	 */
	private Tarifs tarif = null;

	/**
	 * The details URL, kept so onMapClick can hand it to the map screen.
	 */
	private String link;
	
	/**
	 * Undoes the login-state registration made in onCreateView.
	 */
	@Override
	public void onDestroy() {
		MainActivity mActivity = (MainActivity) getActivity();
		mActivity.unregisterForLoginStateChanges(this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		PAPApplication.release(mRequestQueue);
		super.onDestroyView();
	}

	// Returns the PlaceView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the fragment arguments
		Bundle args = getArguments();
		// The arguments are read on every view creation, so a recreated view starts again from the
		// newInstance values.
		mId = args.getString(KEY_ID);
		mPosition = args.getInt(KEY_POSITION);
		mIsSelected = args.getBoolean(KEY_IS_SELECTED);
		mRequestQueue = Volley.newRequestQueue(getActivity());
		// Create the GSON variable for parsing data
		mGson = new GsonBuilder().create();
		// Inflating the layout for this fragment
		mRootView = inflater.inflate(R.layout.fragment_place, container, false);
		//Setting if the favorite button is on or off
		ImageView image = (ImageView) mRootView.findViewById(R.id.button_add_to_selection);
		// The first icon comes from the argument; after that only the selection toggle changes it.
		if (mIsSelected) {
			image.setImageResource(R.drawable.btn_fiche_masthead_selection_on);
		} else {
			image.setImageResource(R.drawable.btn_fiche_masthead_selection_off);
		}
		// Adding the needed listeners
		mRootView.findViewById(R.id.back_button).setOnClickListener(this);
		
		// For an id of 42 this gives BASE_URL + PLACE_DETAILS_URL + "42.json".
		link = PAPApplication.BASE_URL + PAPApplication.PLACE_DETAILS_URL + mId + ".json";
		
		// Generating the request to get data
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, link, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Populating the infos of the details of the announce to the GUI
				try {
					mResume = response.getJSONObject("resume");
					mAddInfo = response.getString("texte-tarifs");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// Any missing tarifs key throws, and tarif is then set back to null so setInfo
					// hides the whole tariff block.
					tarif = new Tarifs(response.getJSONObject("tarifs").getString("l1"), response.getJSONObject("tarifs").getString("l2"), response.getJSONObject("tarifs").getString("all"));
				} catch (JSONException e1) {
					tarif = null;
					e1.printStackTrace();
				}
				// Gson parses the whole response on its own, regardless of whether the JSONObject
				// reads above succeeded.
				mPlace = mGson.fromJson(response.toString(), AnnounceDetails.class);
				// setInfo returns early if the fragment has lost its activity by the time the
				// response arrives.
				setInfo();
			}
		}, new Response.ErrorListener() {

			// On failure the progress wheel is hidden; the content view is made visible only in
			// setInfo.
			@Override
			public void onErrorResponse(VolleyError error) {
				// Remove the progress wheel
				mRootView.findViewById(R.id.progress).setVisibility(View.GONE);
				// Displays an error message as a toast
				if (getActivity()!=null) {
					((MainActivity) getActivity()).errorToast();
				}
			}
		});
		// Allows 10 seconds per attempt, with Volley's default retry count and backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(request);
		

		// Disables the sliding menu
		MainActivity mActivity = (MainActivity) getActivity();
		// onResume disables the menu again, so it also stays off when the user returns to this
		// screen.
		mActivity.enableSlidingMenu(false);
		mActivity.registerForLoginStateChanges(this);

		return mRootView;
	}

	/**
	 * Set the UI design with data 
	 */
	private void setInfo() {
		//Verify if the activity is present to set all the infos
		if (getActivity() == null) {
			return;
		}
		// Checks if the tarif is available or not
		if (tarif != null) {
			// Add tarif information
			((TextView) mRootView.findViewById(R.id.text_view_tarif_l1)).setText(tarif.getL1());
			((TextView) mRootView.findViewById(R.id.text_view_tarif_l2)).setText(tarif.getL2());
		} else {
			// Hide the tarif part
			mRootView.findViewById(R.id.tarif_container).setVisibility(View.GONE);
		}
		// Set appreciations count
		commentsCount = mPlace.getAppreciations();
		// A zero count hides the view, and the click handler also ignores it when the count is not
		// positive.
		if (commentsCount > 0) {
			// Add count avis
			((TextView) mRootView.findViewById(R.id.text_view_count)).setText(commentsCount + "");
		} else {
			// Hide comments part
			mRootView.findViewById(R.id.text_view_count).setVisibility(View.GONE);
		}
		//Set title
		((TextView) mRootView.findViewById(R.id.text_view_count_persones)).setText(mPlace.getTitle());
		//If no site internet
		if (mPlace.getSite_internet() == null || mPlace.getSite_internet().length() <= 0) {
			((TextView) mRootView.findViewById(R.id.site_click)).setVisibility(View.GONE);
			// With no website, both the link and its separator are hidden.
			mRootView.findViewById(R.id.site_separator).setVisibility(View.GONE);
		}
		//Set actual description
		((TextView) mRootView.findViewById(R.id.text_view_title_localisation)).setText(Html.fromHtml(mPlace.getLocalisation()));
		((TextView) mRootView.findViewById(R.id.text_view_description)).setText(Html.fromHtml(mPlace.getTexte1()));
		//Set localisation
		((TextView) mRootView.findViewById(R.id.place_title)).setText(Html.fromHtml(mPlace.getLocalisation()));
		// Map initialization
		double lat = 0, lng = 0;
		// Without coords, the map opens at latitude 0, longitude 0 with zoom 12.
		float zoom = 12;
		// Get coords from place
		Coords coords = mPlace.getCoords();
		if (coords != null) {
			lat = mPlace.getCoords().getLat();
			lng = mPlace.getCoords().getLng();
			zoom = mPlace.getCoords().getZoom();
		}
		// Create a new instance of the map fragment
		mMapFragment = PlaceMapFragment.newInstance(lng, lat, zoom);
		// Set a click listener
		mMapFragment.setOnMapClickListener(this);
		mMapFragment.setOnMarkerClickListener(this);
		// Add the map fragment to its container
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Placed under the tag "MapFragment" in map_container; the fragment listens to its map and
		// marker clicks.
		transaction.add(R.id.map_container, mMapFragment, "MapFragment");
		transaction.commit();
		
		//Setting the images in the viewpager
		if (mPlace.getVisuels().length > 0) {
			// Initializing the image adapter
			((PAPViewPager) mRootView.findViewById(R.id.image_pager)).setAdapter(new ImageAdapter(getActivity(), mPlace.getVisuels(), (PAPViewPager) mRootView.findViewById(R.id.image_pager), this));
			((CirclePageIndicator) mRootView.findViewById(R.id.indicator)).setViewPager((PAPViewPager) mRootView.findViewById(R.id.image_pager));
			//Post method for ui initialization
			mRootView.post(new Runnable() {
				@Override
				public void run() {
					//Get the container, convert it to its right dimensions and apply it on the container
					ViewGroup.LayoutParams layoutParams = mRootView.findViewById(R.id.image_container).getLayoutParams();
					// Sets the height to the width over 1.3333, roughly 4:3; a 1080 px width gives
					// 810 px. Posting waits for layout, because before it the width reads as 0.
					layoutParams.height = (int) (mRootView.findViewById(R.id.image_container).getWidth() / 1.3333f);
					mRootView.findViewById(R.id.image_container).setLayoutParams(layoutParams);
				}
			});
		} else {
			// Remove the container from the UI
			mRootView.findViewById(R.id.image_container).setVisibility(View.GONE);
		}
		// Get the button share and add a click listener
		mRootView.findViewById(R.id.button_share).setOnClickListener(this);
		mRootView.findViewById(R.id.button_add_to_selection).setOnClickListener(this);

		// Add the informations to the bundle 
		mDescriptionArgs = new Bundle();
		// The description screen reads these keys: texte2 as the short text, texte1 as the long
		// text, and the tariff notes.
		mDescriptionArgs.putString("key small", mPlace.getTexte2());
		mDescriptionArgs.putString("key big", mPlace.getTexte1());
		mDescriptionArgs.putString("key add info", mAddInfo);
		// The getInt calls share one try, so the first missing summary key skips the rest and the
		// calendar link. If "wc" is absent, for example, no calendar link is stored.
		try {
			mDescriptionArgs.putInt("key persones", mResume.getInt("personnes"));
			mDescriptionArgs.putInt("key chambers", mResume.getInt("chambres"));
			mDescriptionArgs.putInt("key doubles", mResume.getInt("lits-doubles"));
			mDescriptionArgs.putInt("key simples", mResume.getInt("lits-simples"));
			mDescriptionArgs.putInt("key bebe", mResume.getInt("lits-bebe"));
			mDescriptionArgs.putInt("key bains", mResume.getInt("salles-de-bains"));
			mDescriptionArgs.putInt("key eau", mResume.getInt("salles-d-eau"));
			mDescriptionArgs.putInt("key wc", mResume.getInt("wc"));
			if (mPlace.get_embedded() != null && mPlace.get_embedded().getCalendrier() != null
					&& mPlace.get_embedded().getCalendrier().length > 0) {
				// The description screen gets the self href of the first calendar entry.
				mDescriptionArgs.putString("key calendar link", mPlace.get_embedded().getCalendrier()[0].get_links().getSelf().getHref());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Adding listeners to message and call buttons
		mRootView.findViewById(R.id.button_message1).setOnClickListener(this);
		mRootView.findViewById(R.id.button_message2).setOnClickListener(this);
		mRootView.findViewById(R.id.button_call1).setOnClickListener(this);
		mRootView.findViewById(R.id.button_call2).setOnClickListener(this);
		// With no phone numbers, both call buttons are greyed out and lose their listener.
		if (mPlace.getTelephones() == null || mPlace.getTelephones().length <= 0) {
			mRootView.findViewById(R.id.button_call1).setBackgroundColor(getResources().getColor(R.color.disabled_button_color));
			mRootView.findViewById(R.id.button_call2).setBackgroundColor(getResources().getColor(R.color.disabled_button_color));
			mRootView.findViewById(R.id.button_call1).setOnClickListener(null);
			mRootView.findViewById(R.id.button_call2).setOnClickListener(null);
		}
		// Without an email, both message buttons are greyed out and lose their listener.
		if (!mPlace.isHas_email()) {
			mRootView.findViewById(R.id.button_message1).setBackgroundColor(getResources().getColor(R.color.disabled_button_color));
			mRootView.findViewById(R.id.button_message2).setBackgroundColor(getResources().getColor(R.color.disabled_button_color));
			mRootView.findViewById(R.id.button_message1).setOnClickListener(null);
			mRootView.findViewById(R.id.button_message2).setOnClickListener(null);
		}
		// Addding listeners for the View button
		mRootView.findViewById(R.id.text_view_more_information).setOnClickListener(this);
		mRootView.findViewById(R.id.calendar_click).setOnClickListener(this);
		mRootView.findViewById(R.id.confort_click).setOnClickListener(this);
		mRootView.findViewById(R.id.tarif_click).setOnClickListener(this);
		mRootView.findViewById(R.id.text_view_count).setOnClickListener(this);
		mRootView.findViewById(R.id.site_click).setOnClickListener(this);

		// Removing the progress and displaying the content
		mRootView.findViewById(R.id.progress).setVisibility(View.GONE);
		// The content appears only once all views have been filled.
		mRootView.findViewById(R.id.main_view).setVisibility(View.VISIBLE);
	}

	// Handles clicks on the fragment's buttons
	@Override
	public void onClick(View v) {
		// Check if all the buttons are enable
		if (buttonsEnabled) {
			// Disable all the button
			buttonsEnabled = false;
			// Depending of the view ID
			switch (v.getId()) {
			case R.id.back_button:
				// The activity receives a synthetic BACK key-up before onBackPressed runs.
				getParentActivity().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				getParentActivity().onBackPressed();
				break;
			case R.id.button_share:
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
				sharingIntent.setType("text/plain"); 
				// The subject and body come from the listing's partage email block.
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mPlace.getPartage().getEmail().getObjet()); 
				sharingIntent.putExtra(Intent.EXTRA_TEXT, mPlace.getPartage().getEmail().getCorps());
				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_with)));
				break;
			case R.id.text_view_count:
				if (commentsCount > 0) {
					((MainActivity) getActivity()).setCommentsFragment(mPlace.getAnnonce_id());
				} else {
					buttonsEnabled = true;
				}
				break;
			case R.id.text_view_more_information:
				// Non-camping listings reuse the bundle built in setInfo. Camping listings build
				// theirs from the first pro entry, and without one the tap is ignored.
				if (!mPlace.getTypebien().equalsIgnoreCase(CAMPING)) {
					((MainActivity) getActivity()).setDescriptionFragment(mDescriptionArgs);	
				} else {
					if (mPlace.getPro() != null && mPlace.getPro().length > 0) {
						mDescriptionCampingArgs = new Bundle();
						mDescriptionCampingArgs.putInt("key stars", mPlace.getPro()[0].getEtoiles());
						mDescriptionCampingArgs.putString("key open", mPlace.getPro()[0].getOuverture());
						mDescriptionCampingArgs.putString("key big", mPlace.getTexte1());
						mDescriptionCampingArgs.putString("key add info", mAddInfo);
						((MainActivity) getActivity()).setDescriptionCampingFragment(mDescriptionCampingArgs);
					} else {
						buttonsEnabled = true;
					}
				}
				break;
			case R.id.calendar_click:
				if (mPlace.get_embedded() != null) {
					if (mPlace.get_embedded().getCalendrier() != null && mPlace.get_embedded().getCalendrier().length > 0) {
						// The buttons stay enabled unless a "c0" calendar opens.
						buttonsEnabled = true;
						// Opens the first calendar whose id is "c0"; if none matches, the gate
						// stays open because nothing opened.
						for (int i = 0; i < mPlace.get_embedded().getCalendrier().length; i++) {
							if (mPlace.get_embedded().getCalendrier()[i].getId().equals("c0")) {
								buttonsEnabled = false;
								Bundle args = new Bundle();
								args.putString("key calendar link", mPlace.get_embedded().getCalendrier()[i].get_links().getSelf().getHref());
								((MainActivity) getActivity()).setCalendarFragment(args);
								break;
							}
						}
					} else {
						buttonsEnabled= true;
					}
				} else {
					buttonsEnabled = true;
				}
				break;
			case R.id.confort_click:
				((MainActivity) getActivity()).setConfortFragment(mPlace.getActivites(), mPlace.getServices(), mPlace.getConfort(), mPlace.getComposition());
				break;
			case R.id.tarif_click:
				// Non-camping listings with calendars open the tariff screen from the "c0"
				// calendar's href. Other listings fall through to the camping tariff screen if a
				// pro entry exists.
				if (!mPlace.getTypebien().equalsIgnoreCase(CAMPING) && mPlace.get_embedded() != null
						&& mPlace.get_embedded().getCalendrier() != null && mPlace.get_embedded().getCalendrier().length > 0) {
					buttonsEnabled = true;
					for (int i = 0; i < mPlace.get_embedded().getCalendrier().length; i++) {
						if (mPlace.get_embedded().getCalendrier()[i].getId().equals("c0")) {
							buttonsEnabled = false;
							((MainActivity) getActivity()).setTarifsFragment(mPlace.get_embedded().getCalendrier()[i].get_links().getSelf().getHref(), mAddInfo);
							break;
						}
					}
				} else {
					if (mPlace.getPro() != null && mPlace.getPro().length > 0) {
						((MainActivity) getActivity()).setTarifsCampingFragment(mPlace.getAnnonce_id(), mPlace.getPro()[0].getOuverture(), mPlace.getTexte2(), mAddInfo);
					} else {
						buttonsEnabled = true;
					}
				}
				break;
			case R.id.site_click:
				// The website string is handed as is to an ACTION_VIEW intent.
				if (mPlace.getSite_internet() != null && mPlace.getSite_internet().length() > 0) {
					String url = mPlace.getSite_internet();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				} else {
					buttonsEnabled= true;
				}
				break;
			case R.id.button_message1:
			case R.id.button_message2:
				((MainActivity) getActivity()).setMessageFragment(mPlace.getAnnonce_id());
				break;
			case R.id.button_call1:
			case R.id.button_call2:
				// This repeats the setInfo check: listeners for the call buttons were removed when
				// there are no phones.
				if (mPlace.getTelephones() == null || mPlace.getTelephones().length <= 0) {
					buttonsEnabled = true;
					break;
				}
				// Dials the first number only when a SIM is ready. Otherwise a dialog shows the
				// number, and the gate reopens because no new screen opened.
				if (isTelephonyEnabled()) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + mPlace.getTelephones()[0]));
					startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.numero_du_proprietare_title))
					.setMessage(getResources().getString(R.string.numero_du_proprietare) + " " + mPlace.getTelephones()[0])
					.setPositiveButton(getResources().getString(R.string.ok), null);
					builder.create().show();
					buttonsEnabled = true;
				}
				break;
			case R.id.button_add_to_selection:
				// The toggle needs a logged-in user and no request in flight; other cases go to
				// the else branch below.
				if (!mIsLoadingSelection && ((MainActivity) getActivity()).isLogin()) {
					mIsLoadingSelection = true;
					((MainActivity) getActivity()).setNeedToUpdateList();
					// PUT adds the listing to the selection and DELETE removes it, chosen from the
					// state before the flip.
					int method = Request.Method.PUT;
					if (mIsSelected) {
						method = Request.Method.DELETE;
					}
					String token = "";
					try {
						// The token goes in the query string, so it is URL-encoded as UTF-8.
						token = URLEncoder.encode(((MainActivity) getActivity()).getToken(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					final ImageView imageDetegate = (ImageView) mRootView.findViewById(R.id.button_add_to_selection);
					// The icon and mIsSelected flip before the request, and the callbacks below
					// revert them on failure.
					if (!mIsSelected) {
						imageDetegate.setImageResource(R.drawable.btn_fiche_masthead_selection_on);
					} else {
						imageDetegate.setImageResource(R.drawable.btn_fiche_masthead_selection_off);
					}
					mIsSelected = !mIsSelected;
					// Example: GET_SELECTION_URL + email + "/annonces/" + 42 + ".json?token=" +
					// encoded token.
					String link = PAPApplication.GET_SELECTION_URL + ((MainActivity) getActivity()).getEmail() + "/annonces/" + mPlace.getAnnonce_id() + ".json?token=" + token;
					JsonObjectRequest request = new JsonObjectRequest(method, link, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							buttonsEnabled = true;
							mIsLoadingSelection = false;
							try {
								// A non-zero status counts as failure. Starting unselected, the
								// tap made mIsSelected true; here !mIsSelected is false, so the
								// off icon returns and mIsSelected goes back to false.
								if (response.getInt("status") != 0) {
									// Revert the button to the previous state
									if (!mIsSelected) {
										imageDetegate.setImageResource(R.drawable.btn_fiche_masthead_selection_on);
									} else {
										imageDetegate.setImageResource(R.drawable.btn_fiche_masthead_selection_off);
									}
									mIsSelected = !mIsSelected;
									Toast.makeText(getActivity(), getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
								} else {
									// On success the new state is posted with the row position so
									// lists can update.
									if (mIsSelected) {
										EventBus.getDefault().post(new DataSetChangedEvent(mPosition, true));
									} else {
										EventBus.getDefault().post(new DataSetChangedEvent(mPosition, false));
									}
								}
							} catch (JSONException e) {
								// A response without a readable status is reverted the same way as
								// a failure.
								if (!mIsSelected) {
									imageDetegate.setImageResource(R.drawable.btn_fiche_masthead_selection_on);
								} else {
									imageDetegate.setImageResource(R.drawable.btn_fiche_masthead_selection_off);
								}
								mIsSelected = !mIsSelected;
								Toast.makeText(getActivity(), getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error reopens the gate, clears the loading flag and undoes
							// the flip.
							buttonsEnabled = true;
							mIsLoadingSelection = false;
							if (!mIsSelected) {
								imageDetegate.setImageResource(R.drawable.btn_fiche_masthead_selection_on);
							} else {
								imageDetegate.setImageResource(R.drawable.btn_fiche_masthead_selection_off);
							}
							mIsSelected = !mIsSelected;
							Toast.makeText(getActivity(), getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
							try {
								// Logging sits in its own try so a problem with the error message
								// cannot escape this handler.
								Log.v(FRAGMENT_TAG, error.getMessage());
							} catch (Exception e) {

							}
						}
					});
					request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					mRequestQueue.add(request);
				} else {
					// When the user is not logged in, the login screen opens and the flag is set
					// for the replay. When a request is already in flight, the tap just reopens
					// the gate.
					if (!mIsLoadingSelection && !((MainActivity) getActivity()).isLogin()) {
						mLoggedInRequested = true;
						buttonsEnabled = true;
						((MainActivity) getActivity()).setLoginFragmentToBackStack();	
					} else {
						buttonsEnabled = true;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	//Returns the MainActivity
	private MainActivity getParentActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from a screen opened by a click reopens the gate that the click closed.
		buttonsEnabled = true;
		sendAnalyticsPath();
		MainActivity mActivity = (MainActivity) getActivity();
		mActivity.enableSlidingMenu(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		((MainActivity) getActivity()).checkToReloadSelection();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The gate reopens and the analytics path is sent only when the fragment becomes visible
		// again.
		if (!hidden) {
			buttonsEnabled = true;
			sendAnalyticsPath();
		}
	}

	/**
	 * Returns a boolean to check if the sim card is enabled
	 * @return boolean
	 */
	private boolean isTelephonyEnabled(){
		Context mContext = getActivity();
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// Only SIM_STATE_READY counts; a missing TelephonyManager or any other SIM state
			// returns false.
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				return true;
			} 
		}
		return false;
	}

	public boolean isButtonsEnabled() {
		return buttonsEnabled;
	}

	public void setButtonsEnabled(boolean buttonsEnabled) {
		this.buttonsEnabled = buttonsEnabled;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending-login flag alongside the framework's own state.
		outState.putBoolean(KEY_LOGGED_REQUESTED, mLoggedInRequested);
	}

	@Override
	public void loginStateChanged(boolean isLogin) {
		if (mLoggedInRequested && isLogin) {
			// Replays the favourite click once a login started from that button succeeds, so the
			// add or remove carries on without a second tap. mLoggedInRequested is set only at the
			// branch that opens the login screen, and cleared here so a later login replays nothing.
			mLoggedInRequested = false;
			// Runs the favourite tap again through onClick, so the same gate and loading checks
			// apply.
			onClick(getView().findViewById(R.id.button_add_to_selection));
		}
	}

	/**
	 * Any tap on the map opens the map screen for the details link; the tapped position is not
	 * used.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		((MainActivity) getActivity()).setMapFragmentFromPlase(link);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		onMapClick(marker.getPosition());
		// Returning false lets the map's default marker handling run after the map screen is
		// requested.
		return false;
	}
	
	/**
	 * Reports the "detail" path; onResume and onHiddenChanged call this.
	 */
	private void sendAnalyticsPath() {
		((MainActivity) getActivity()).analyticsTrackAnnoncementPath("detail");
	}
}
