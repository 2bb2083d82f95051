/*
 * Shows a listing's comfort details as four lists of labels (activities, conforts, services,
 * compositions) under a header with a back button. newInstance stores the four string arrays in
 * the arguments, and onCreateView reads them back and passes each one to setItems with its
 * container and heading ids. setItems inflates one row per non-empty string, runs it through
 * normilizeWord, and hides the heading when the container ends up empty. onResume reports the
 * screen to analytics through the host MainActivity.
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

import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;

public class ConfortFragment extends Fragment {

	public static final String FRAGMENT_TAG = "Confort fragment";
	public static final String KEY_ACTIVITIES = "key activities";
	public static final String KEY_CONFORTS = "key confotrs";
	public static final String KEY_SERVICES = "key services";
	public static final String KEY_COMPOSITIONS = "key compositions";

	/**
	 * Set in onCreateView and read by setItems, so setItems can only run after the layout has been
	 * inflated.
	 */
	private View mRootView;

	public static ConfortFragment newInstance(String[] compositions,
			String[] confors, String[] services, String[] activities) {
		ConfortFragment fragment = new ConfortFragment();
		Bundle args = new Bundle();
		args.putStringArray(KEY_ACTIVITIES, activities);
		args.putStringArray(KEY_CONFORTS, confors);
		args.putStringArray(KEY_SERVICES, services);
		args.putStringArray(KEY_COMPOSITIONS, compositions);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_confort, container,
				false);
		((TextView) mRootView.findViewById(R.id.header_title)).setText(getResources().getString(R.string.confort));
		((ImageView) mRootView.findViewById(R.id.header_left_btn))
				.setImageResource(R.drawable.btn_int_masthead_back);
		mRootView.findViewById(R.id.header_right_btn).setVisibility(View.GONE);
		mRootView.findViewById(R.id.header_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();

					}
				});
		Bundle args = getArguments();
		setItems(args.getStringArray(KEY_ACTIVITIES),
				R.id.container_for_activities, R.id.act_text_view);
		setItems(args.getStringArray(KEY_CONFORTS), R.id.container_for_confort,
				R.id.conf_text_view);
		setItems(args.getStringArray(KEY_SERVICES),
				R.id.container_for_service, R.id.serv_text_view);
		setItems(args.getStringArray(KEY_COMPOSITIONS),
				R.id.container_for_composition, R.id.compos_text_view);
		return mRootView;
	}

	/**
	 * Fills one LinearLayout with confort_item rows and skips empty strings, so an array such as
	 * {"", ""} leaves the container childless and hides the heading with textViewId. If the
	 * fragment loses its activity during the loop, the method returns at once, which also skips
	 * the heading check.
	 */
	private void setItems(String[] resources, int containerId, int textViewId) {
		LinearLayout container = (LinearLayout) mRootView
				.findViewById(containerId);
		for (int i = 0; i < resources.length; i++) {
			if (getActivity() == null)
				return;
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with a null parent, so its root layout params are not resolved
			// against a parent, and addView then gives it the container's default params.
			View v = inflater.inflate(R.layout.confort_item, null);
			if (resources[i].length() > 0) {
				((TextView) v.findViewById(R.id.value)).setText(normilizeWord(resources[i]
						.replace("-", " ")));
				container.addView(v);
			}
		}
		if (container.getChildCount() == 0) {
			mRootView.findViewById(textViewId).setVisibility(View.GONE);
		}

	}

	/**
	 * Upper-cases the first character of each word split on single whitespace characters and
	 * rejoins the words with one space, leaving the rest of each word as it is. For example,
	 * "piscine-chauffee" arrives as "piscine chauffee" after the dash replacement in setItems and
	 * comes out as "Piscine Chauffee".
	 */
	private String normilizeWord(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		for (String word : text.split("\\s")) {
			if (builder.length() > 0)
				builder.append(" ");
			builder.append(Character.toUpperCase(word.charAt(0)));
			builder.append(word.substring(1));
		}
		return builder.toString();
	}

	/**
	 * The cast requires the host activity to be MainActivity, and the path is tracked before the
	 * superclass call.
	 */
	@Override
	public void onResume() {
		((MainActivity) getActivity())
				.analyticsTrackAnnoncementPath("detail/confort");
		super.onResume();
	}
}
