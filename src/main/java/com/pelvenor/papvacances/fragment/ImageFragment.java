package com.pelvenor.papvacances.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;

/**
 * Fragment that displays a specified image. It is one "view" in the ViewPager.
 * 
 */
public class ImageFragment extends Fragment {

	private static final String KEY_IS_LAST = "key_is_last";
	
	private static final String IMAGE_DATA_EXTRA = "resId";
	private int mImageNum;
	private ImageView mImageView;
	private Button button;
	private boolean isLast;

	/**
	 * Factory method to generate a new instance of the fragment given an image number.
	 *
	 * @param isLast if this fragment is the last one in the pager
	 * @param resId resource id of the image
	 *
	 * @return A new instance of ImageFragment with resId and isLast in extras
	 */
	public static ImageFragment newInstance(boolean isLast, final int resId) {
		final ImageFragment f = new ImageFragment();
		final Bundle args = new Bundle();
		args.putBoolean(KEY_IS_LAST, isLast);
		args.putInt(IMAGE_DATA_EXTRA, resId);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// -1 is used when the fragment has no arguments.
		mImageNum = args != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
		isLast = args != null && args.getBoolean(KEY_IS_LAST, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate and locate the main ImageView
		final View v = inflater.inflate(getLayoutId(), container, false);
		mImageView = (ImageView) v.findViewById(R.id.image_place);

		// Only the last-page layout has this button. On other pages the field stays null.
		if(isLast){
			button = (Button) v.findViewById(R.id.btn_to_home);
		}
		return v;
	}
	
	@Override
	public void onDestroy() {
		Log.d("On destroy", "ondestroy pap image f");
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Use the parent activity to load the image into the ImageView
		final MainActivity activity = (MainActivity) getActivity();
		
		// The click listener is attached here, where the activity is available. Clicking leaves
		// the help pages and turns back on the sliding menu that HelpFragment turned off.
		if(button != null){
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.setMainFragment();
					activity.enableSlidingMenu(true);
				}
			});
		}
		
		// MainActivity does the image loading into the ImageView.
		activity.loadBitmap(mImageNum, mImageView);
	}


	private int getLayoutId() {
		if(isLast){
			return R.layout.image_pager_item_last;
		}else {
			return R.layout.image_pager_item;
		}
	}
}
