/*
 * Serves one ImageFragment per help page from HelpFragment.mImages, flagging the last page. Each
 * created fragment is tracked by position through a weak reference, so
 * removeAllFragmentsFromFragmentManager can remove those still alive from the FragmentManager;
 * destroyItem drops the entry.
 */
package com.pelvenor.papvacances.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.pelvenor.papvacances.fragment.HelpFragment;
import com.pelvenor.papvacances.fragment.ImageFragment;

import java.lang.ref.WeakReference;

public class HelpImageAdapter extends FragmentStatePagerAdapter {

	private final int mSize;
	/**
	 * Weak references let fragments the pager released be collected; a cleared reference is then
	 * skipped.
	 */
	private SparseArray<WeakReference<Fragment>> imageFragments = new SparseArray<WeakReference<Fragment>>();
	private FragmentManager mFragmentManager;

	public HelpImageAdapter(FragmentManager fm, int size) {
		super(fm);
		this.mSize = size;
		this.mFragmentManager = fm;
	}

	@Override
	public int getCount() {
		return mSize;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		imageFragments.remove(position);
	}

	@Override
	public Fragment getItem(int position) {
		// position == mSize - 1 marks the last page; mSize must not exceed the length of
		// HelpFragment.mImages.
		ImageFragment imageFragment = ImageFragment.newInstance(position == (mSize - 1), HelpFragment.mImages[position]);

		imageFragments.put(position, new WeakReference<Fragment>(imageFragment));

		return imageFragment;
	}

	public void removeAllFragmentsFromFragmentManager() {

		for (int i = 0, length = imageFragments.size(); i < length; i++) {

			WeakReference<Fragment> weakRef = imageFragments.get(imageFragments.keyAt(i));

			if (weakRef != null) {
				Fragment fragment = weakRef.get();
				if (fragment != null) {
					// Each removal is committed in its own transaction.
					mFragmentManager.beginTransaction().remove(fragment).commit();
				}
			}
		}
	}

}
