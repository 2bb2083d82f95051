/*
 * Shows a campsite's description screen: the opening text, an HTML long description, additional
 * information and a row of star icons for its rating. newInstance copies the caller's bundle into
 * new arguments, and onCreateView reads the keys declared here from them. A text block whose
 * string is empty is hidden, and the additional information is hidden together with its title.
 * onResume reports the screen to analytics through the host MainActivity.
 */
package com.pelvenor.papvacances.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;

public class DescriptionCampingFragment extends Fragment {
	
	public static final String FRAGMENT_TAG = "Description camping fragment";
	
	public static final String KEY_ADD_INFO = "key add info";
	public static final String KEY_DESCRIPTION_BIG = "key big";
	public static final String KEY_STARS_COUNT = "key stars";
	public static final String KEY_OPEN = "key open";

	/**
	 * Copies arg with putAll, so keys added to or removed from arg afterwards do not change the
	 * fragment's arguments.
	 */
	public static DescriptionCampingFragment newInstance(Bundle arg){
		DescriptionCampingFragment fragment = new DescriptionCampingFragment();
		Bundle args = new Bundle();
		args.putAll(arg);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_description_camping, container, false);
		Bundle args = getArguments();
		((TextView)rootView.findViewById(R.id.header_title)).setText(getResources().getString(R.string.description));
		((ImageView)rootView.findViewById(R.id.header_left_btn)).setImageResource(R.drawable.btn_int_masthead_back);
		rootView.findViewById(R.id.header_right_btn).setVisibility(View.GONE);
		rootView.findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();

			}
		});
		((TextView) rootView.findViewById(R.id.text_view_open)).setText(args.getString(KEY_OPEN));
		// KEY_DESCRIPTION_BIG and KEY_ADD_INFO must be present as strings, and an empty string is
		// the signal to hide the block.
		if (args.getString(KEY_DESCRIPTION_BIG).length() > 0) {
			((TextView)rootView.findViewById(R.id.description_big)).setText(Html.fromHtml(args.getString(KEY_DESCRIPTION_BIG)));
		} else {
			rootView.findViewById(R.id.description_big).setVisibility(View.GONE);
		}
		if (args.getString(KEY_ADD_INFO).length() > 0) {
			((TextView)rootView.findViewById(R.id.add_information)).setText(args.getString(KEY_ADD_INFO));
		} else {
			rootView.findViewById(R.id.add_information).setVisibility(View.GONE);
			rootView.findViewById(R.id.add_information_title).setVisibility(View.GONE);
		}
		LinearLayout container_for_stars = (LinearLayout)rootView.findViewById(R.id.container_for_stars);
		// A missing KEY_STARS_COUNT reads as 0 and adds no stars. A count of 3 adds three star
		// icons, each with a right margin of 5, which LayoutParams takes as pixels.
		for (int i = 0; i < args.getInt(KEY_STARS_COUNT); i ++) {
			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 5;
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.icon_fiche_camping_star);
			container_for_stars.addView(imageView);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		((MainActivity)getActivity()).analyticsTrackAnnoncementPath("detail/description");
		super.onResume();
	}

}
