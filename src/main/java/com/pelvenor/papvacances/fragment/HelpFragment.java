/*
 * Walkthrough screen that pages through a fixed list of full-screen images with a dot indicator.
 * While it is shown it disables MainActivity's sliding menu. The HelpImageAdapter receives only
 * the image count and builds the pages as fragments in this fragment's manager. When the fragment
 * is destroyed it asks the adapter to remove those page fragments.
 */
package com.pelvenor.papvacances.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.adapter.HelpImageAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class HelpFragment extends BaseFragment {

	public static final String FRAGMENT_TAG = "HelpFragment";

	public static final int[] mImages = new int[]{
		R.drawable.walkthrough_01,
		R.drawable.walkthrough_02, 
		R.drawable.walkthrough_03, 
		R.drawable.walkthrough_04, 
		R.drawable.walkthrough_05, 
		R.drawable.walkthrough_06,
		R.drawable.walkthrough_07
	};

	private ViewPager mPager;
	private HelpImageAdapter mHelpImageAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_help, container, false);
		mPager = (ViewPager) v.findViewById(R.id.pager);
		// Keeps two pages on each side of the current one alive, so nearby images are ready while
		// swiping.
		mPager.setOffscreenPageLimit(2);
		mHelpImageAdapter = new HelpImageAdapter(getFragmentManager(), mImages.length);
		mPager.setAdapter(mHelpImageAdapter);
		((MainActivity)getActivity()).enableSlidingMenu(false);
		
		CirclePageIndicator titleIndicator = (CirclePageIndicator)v.findViewById(R.id.indicator);
		titleIndicator.setViewPager(mPager);
		super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	@Override
	public void onDestroy() {
		Log.d("On destroy", "ondestroy pap help f");
		// Page fragments live in the shared fragment manager, so they are removed here to avoid
		// leaving them behind after the walkthrough closes.
		mHelpImageAdapter.removeAllFragmentsFromFragmentManager();
		super.onDestroy();
	}
	
	
}
