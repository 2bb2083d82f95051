/*
 * Pages through an array of image addresses, inflating one diaporama_image page per position and
 * loading its image with AQuery. The ViewPager calls instantiateItem to add a page and destroyItem
 * to remove it, and isViewFromObject matches them because the page view itself is the key object.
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
import com.pelvenor.papvacances.R;

public class DiaporamaAdapter extends PagerAdapter {
	private Context mContext;
	private AQuery mAquery;
	private String[] mImages;

	public DiaporamaAdapter(Context context, String[] images) {
		mContext = context;
		mImages = images;
		mAquery = new AQuery(mContext);
	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The cast needs the inflated layout's root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.diaporama_image, container, false);

		ImageView imageView = (ImageView) view.findViewById(R.id.image_view_display);
		AQuery aqueryImage = mAquery.id(imageView);

		// Loads without the memory cache but with the file cache.
		aqueryImage.image(mImages[position], false, true);

		((ViewPager) container).addView(view);

		return view;
	}

}
