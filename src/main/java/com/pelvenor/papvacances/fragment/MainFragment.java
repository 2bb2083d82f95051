package com.pelvenor.papvacances.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.gson.Thematiques;

import org.json.JSONObject;

/**
 * Home screen that shows one tappable image per thematique. The container stays hidden until every
 * image callback has run, so the list appears all at once.
 */
public class MainFragment extends BaseFragment {

	public static final String FRAGMENT_TAG = "Main Fragment";

	private View mRootView;
	private LinearLayout mMainContainer;
	private ProgressBar mProgressView;
	private RequestQueue mRequestQueue;
	private Request<?> mRequest;
	private Gson mGson;
	private Thematiques mTheme;
	private AQuery mAquery;
	private int mCountDownloaded;
	private float mDensity;
	private boolean reloadOnNextHiddenChanged;
	private boolean isProcessing;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/* Inflate the layout for this fragment */
		mRootView = inflater.inflate(R.layout.fragment_main, container, false);
		/* Init header */
		initHeader(mRootView, BLUE_HEADER);
		/* Get the RequestQueue */
		mRequestQueue = Volley.newRequestQueue(getActivity());
		/* Get the AQuery */
		mAquery = new AQuery(getActivity());
		/* Get the Gson builder */
		mGson = new GsonBuilder().create();
		/* Get the density */
		mDensity = getResources().getDisplayMetrics().density;
		/* Get the container */
		mMainContainer = (LinearLayout) mRootView
				.findViewById(R.id.main_container);
		// Kept invisible until the last image callback makes it visible again; only the progress
		// bar shows meanwhile.
		mMainContainer.setVisibility(View.INVISIBLE);
		/* Get the progress view */
		mProgressView = (ProgressBar) mRootView
				.findViewById(R.id.main_progress);

		// The thematiques are loaded by onResume, which always follows.
		return mRootView;
	}

	/**
	 * Rebuilds the screen from scratch: old views are removed and the download counter goes back
	 * to 0 before any new callback can increment it.
	 */
	private void loadThematiques() {

		/* Delete existing display */
		mMainContainer.removeAllViews();
		/* Print progress bar */
		mProgressView.setVisibility(View.VISIBLE);
		/* Init mCountDownloaded to 0 */
		mCountDownloaded = 0;

		/* Create new requests with listener and error listener */
		mRequest = new JsonObjectRequest(Request.Method.GET,
				PAPApplication.BASE_URL + PAPApplication.THEME_URL,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						/* Map the Json with the gson object */
						mTheme = mGson.fromJson(response.toString(),
								Thematiques.class);
						/* Load the images */
						setImages(mMainContainer);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("MAIN", error.toString());
						/* Stop progress bar */
						mProgressView.setVisibility(View.GONE);
						/* Call parent activity to show toast */
						if (getActivity() != null)
							((MainActivity) getActivity()).errorToast();

					}
				});
		/* Set a retry policy */
		mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		/* Send the request to the queue */
		mRequestQueue.add(mRequest);

		Log.d("MAIN", mRequest.getUrl());
	}

	/**
	 * Keeps the bitmap's aspect ratio at the given width. Example: 400x200 bitmap, width 1080
	 * gives ratio 2.7 and height 540. A width of 0 gives height 0.
	 */
	private float getCorrectHeight(Bitmap image, float width) {

		// Calculate height according to width and ratio
		float ratio = width / image.getWidth();
		return image.getHeight() * ratio;

	}

	private void setImages(LinearLayout container) {

		/* Log */
		Log.d("MAIN - IMAGES", mTheme.getThematiques().length + "");

		/* Loop on main categories */
		for (int i = 0; i < mTheme.getThematiques().length; i++) {

			/* Inflate an image */
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so its layout params come from container.addView as
			// LinearLayout.LayoutParams, which the image callback casts to.
			View image = inflater.inflate(R.layout.main_image_include, null);

			/* Choose the correct url according to device density */
			String url = "";
			// Density buckets: up to 1 uses mdpi, above 1 up to 1.5 uses hdpi, and anything above
			// 1.5 uses xhdpi. Example: density 0.75 takes mdpi and 3.0 takes xhdpi.
			if (mDensity <= 1)
				url = mTheme.getThematiques()[i].getImages().getAndroid_mdpi();
			else if (mDensity > 1 && mDensity <= 1.5)
				url = mTheme.getThematiques()[i].getImages().getAndroid_hdpi();
			else if (mDensity > 1.5)
				url = mTheme.getThematiques()[i].getImages().getAndroid_xhdpi();

			/* Use aquery to get image */
			Log.d("MAIN - IMAGES", url);
			mAquery.id((ImageView) image.findViewById(R.id.main_first_image))
					.image(url, false, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv,
								final Bitmap bm, AjaxStatus status) {
							// Posted so the view update and the shared counter run on the UI
							// thread through the view's queue.
							iv.post(new Runnable() {
								public void run() {
									/* Log the http status */
									Log.d("MAIN - IMAGES",
											status.getCode() + "");
									Log.d("MAIN - IMAGES",
											status.getMessage() + "");

									// Every callback is counted, with or without a bitmap, so a
									// failed image leaves an empty slot but still lets the screen
									// appear. With zero thematiques no callback runs, and the
									// progress bar stays visible.
									if (bm != null) {
										Log.d("MAIN - IMAGES", "bitmap received");
										/* Get the linear layout params */
										LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv
												.getLayoutParams();
										/* Adjust the height to keep the image ratio */
										params.height = (int) getCorrectHeight(
												bm, iv.getWidth());
										/* Set new params */
										iv.setLayoutParams(params);
										/* Add the image to the view */
										iv.setImageBitmap(bm);
									}
									/* Finish downloading an image */
									mCountDownloaded++;
									/* Check if all the images have been downloaded */
									if (mCountDownloaded == mTheme
											.getThematiques().length) {
										/* Stop progress bar */
										mProgressView
												.setVisibility(View.GONE);
										/* Sroll scrollview to top */
										((ScrollView) mRootView
												.findViewById(R.id.main_scroll))
												.scrollTo(0, 0);
										/* Show images */
										mMainContainer
												.setVisibility(View.VISIBLE);
										Log.d("MAIN - IMAGES",
												"Linear Visible");
									}
								}
							});
						}
					});
			// Final copy of the loop index, so each listener opens its own thematique.
			final int ind = i;

			/* Set on click listener */
			image.findViewById(R.id.main_first_image).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {					
							// Ignores taps while the slide menu is open, or after one tap has
							// already started opening a theme. The flag is cleared again in
							// onResume and when the fragment is shown.
							if (! isProcessing && !((MainActivity) getActivity()).isSlideMenuOpened()) {
								isProcessing = true;
								((MainActivity) getActivity()).setThemeFragment(mTheme.getThematiques()[ind]
										.get_links().getSelf().getHref());
							}
						}
					});

			/* Add view to the container */
			container.addView(image);
		}
	}

	/**
	 * Cancels only the thematiques request; image downloads are not cancelled here.
	 */
	@Override
	public void onDestroy() {
		/* Stop request */
		if (mRequest != null)
			mRequest.cancel();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables taps and reloads the list every time the fragment resumes.
		isProcessing = false;
		loadThematiques();
	}
	

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs only when shown again. It reloads once if a reload was requested, then clears the
		// request.
		if (!hidden) {
			isProcessing = false;
			if (reloadOnNextHiddenChanged) {
				loadThematiques();
				reloadOnNextHiddenChanged = false;
			}
		}
	}
	
	public boolean isReloadOnNextHiddenChanged() {
		return reloadOnNextHiddenChanged;
	}

	/**
	 * One-shot request, consumed by the next onHiddenChanged(false).
	 */
	public void setReloadOnNextHiddenChanged(boolean reloadOnNextHiddenChanged) {
		this.reloadOnNextHiddenChanged = reloadOnNextHiddenChanged;
	}

	@Override
	public void onDestroyView() {
		PAPApplication.release(mRequestQueue);
		super.onDestroyView();
	}
}
