/*
 * Shows a slideshow of the given image URLs in a ViewPager with a circle page indicator, starting
 * at a chosen page. newInstance stores the URLs and the start position in the arguments, and
 * onCreateView builds the pager and indicator from them. onResume reports the screen to analytics
 * through the host MainActivity.
 */
package com.pelvenor.papvacances.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.adapter.DiaporamaAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class DiaporamaFragment extends Fragment {

	public static final String FRAGMENT_TAG = "Diaporama fragment";

	public static final String KEY_IMAGES = "images";
	public static final String KEY_POSITION = "position";

	/**
	 * position is an index into imagesUrl, so 0 opens the first image.
	 */
	public static DiaporamaFragment newInstance(String[] imagesUrl,int position) {
		DiaporamaFragment fragment = new DiaporamaFragment();
		Bundle args = new Bundle();
		args.putStringArray(KEY_IMAGES, imagesUrl);
		args.putInt(KEY_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears the activity's requested orientation, so the system chooses the orientation while
		// this view is shown.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); 
		View rootView = inflater.inflate(R.layout.activity_diaporama, container,false);
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(new DiaporamaAdapter(getActivity(), getArguments().getStringArray(KEY_IMAGES)));
		CirclePageIndicator mIndicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
		mIndicator.setStrokeWidth(0);
		mIndicator.setFillColor(getResources().getColor(R.color.blue_color));
		mIndicator.setPageColor(getResources().getColor(R.color.gray_color));
		// The start page is set only after the indicator is bound, so the indicator, which follows
		// the pager's page changes, shows the same starting position.
		mIndicator.setViewPager((ViewPager) rootView.findViewById(R.id.pager));
		((ViewPager) rootView.findViewById(R.id.pager)).setCurrentItem(getArguments().getInt(KEY_POSITION));
		return rootView;
	}
	
	@Override
	public void onResume() {
		((MainActivity)getActivity()).analyticsTrackAnnoncementPath("detail/photos");
		super.onResume();
	}
}
