/*
 * Pages through a place's images, loading each with AQuery into a place_result_image_layout page.
 * Tapping a page asks the hosting MainActivity to open the diaporama with the same images at the
 * pager's current item, but only while the PlaceFragment's buttons are enabled. The buttons are
 * disabled first, so further taps do nothing until the fragment enables them again.
 */
package com.pelvenor.papvacances.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.pelvenor.papvacances.PAPViewPager;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.fragment.PlaceFragment;

public class ImageAdapter extends PagerAdapter {
	private Context mContext;
	private AQuery mAquery;
	private String[] mImages;
	private PAPViewPager mPager;
	private PlaceFragment fragment;

	public ImageAdapter(Context context, String[] images, PAPViewPager pager, PlaceFragment fragment) {
		mContext = context;
		mImages = images;
		mPager = pager;
		this.fragment = fragment;
		mAquery = new AQuery(mContext);
	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((RelativeLayout) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.place_result_image_layout, container, false);

		ImageView imageView = (ImageView) view.findViewById(R.id.image_view_display);
		AQuery aqueryImage = mAquery.id(imageView);

		// Loads without the memory cache but with the file cache.
		aqueryImage.image(mImages[position], false, true);

		((ViewPager) container).addView(view);

		// The listener casts the context to MainActivity, so this adapter needs that activity as
		// its context.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragment.isButtonsEnabled()) {
					fragment.setButtonsEnabled(false);
					((MainActivity) mContext).setDiaporamaFragment(mImages, mPager.getCurrentItem());
				}
			}

		});

		return view;
	}

}
