/*
 * Lists reviews for a place whose id arrives in the arguments. onCreateView builds a GET URL from
 * the application's base path, the place-details path, the id and the comments path, and Gson
 * parses the JSON response into Comments. setItems then inflates one comments_element row per
 * appreciation into main_container, hides the progress bar and reveals the scroll view. On a
 * request error, only the progress bar is hidden and a toast is shown, so the scroll view stays
 * hidden. The queue created for each view is released in onDestroyView.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.gson.Comments;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CommentsFragment extends Fragment
{
	public static final String KEY_ID = "key id";
	public static final String FRAGMENT_TAG = "Comments fragment";
	private View mRootView;
	private Comments mComments;
	private RequestQueue mRequestQueue;
	private Gson mGson;

	public static CommentsFragment newInstance(String id)
	{

		CommentsFragment commentsFragment = new CommentsFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_ID, id);
		commentsFragment.setArguments(bundle);
		return commentsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRequestQueue = Volley.newRequestQueue(getActivity());
		mGson = new GsonBuilder().create();
		Bundle data = getArguments();
		mRootView = inflater.inflate(R.layout.fragment_comments, container, false);

		((TextView) mRootView.findViewById(R.id.header_title)).setText(getResources().getString(R.string.comments));
		((ImageView) mRootView.findViewById(R.id.header_left_btn)).setImageResource(R.drawable.btn_int_masthead_back);
		mRootView.findViewById(R.id.header_right_btn).setVisibility(View.GONE);
		mRootView.findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});

		// The URL is plain string concatenation of the base URL, the details path, the id argument
		// and the comments path.
		Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, PAPApplication.BASE_URL + PAPApplication.PLACE_DETAILS_URL + data.getString(KEY_ID) + PAPApplication.COMMENTS_URL,
				null, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						mComments = mGson.fromJson(response.toString(), Comments.class);
						setItems();
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						// The scroll view is not revealed here, so a failed load shows only the
						// toast.
						mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
						((MainActivity) getActivity()).errorToast();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(request);
		return mRootView;
	}

	private void setItems()
	{
		// When the embedded object or the array is null or empty, no rows are added, but the
		// scroll view is still revealed below.
		if (mComments.get_embedded() != null && mComments.get_embedded().getAppreciation() != null && mComments.get_embedded().getAppreciation().length > 0)
		{
			LinearLayout mainContainer = (LinearLayout) mRootView.findViewById(R.id.main_container);
			for (int i = 0; i < mComments.get_embedded().getAppreciation().length; i++)
			{
				// Stops if the fragment is detached mid-loop; the return also skips hiding the
				// progress bar.
				if (getActivity() == null)
					return;
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View commentOrAnswer = inflater.inflate(R.layout.comments_element, null);
				// Inflating with a null root drops the layout params from the XML, so they are set
				// here; the 30 top margin is in raw pixels.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = 30;
				commentOrAnswer.setLayoutParams(layoutParams);

				// Parses the leading yyyy-MM-dd part of the date and reformats it in the device
				// locale's MEDIUM style; on a parse failure, dateOfPosted stays empty and the
				// field shows nothing.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String dateOfPosted = "";
				try
				{
					// getResources() needs an attached activity, so formatting is skipped when
					// detached.
					if(getActivity()!=null){
					Date date = formatter.parse(mComments.get_embedded().getAppreciation()[i].getDate());
					dateOfPosted = DateFormat.getDateInstance(DateFormat.MEDIUM, getResources().getConfiguration().locale).format(date);}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				((TextView) commentOrAnswer.findViewById(R.id.posted_date)).setText(dateOfPosted);
				// Only the label is hidden when there is no stay date; setText with null on
				// stay_date shows empty text.
				if (mComments.get_embedded().getAppreciation()[i].getDate_sejour() == null)
					((TextView) commentOrAnswer.findViewById(R.id.stay_label)).setVisibility(View.GONE);
				else
					((TextView) commentOrAnswer.findViewById(R.id.stay_label)).setVisibility(View.VISIBLE);
				((TextView) commentOrAnswer.findViewById(R.id.stay_date)).setText(mComments.get_embedded().getAppreciation()[i].getDate_sejour());
				((TextView) commentOrAnswer.findViewById(R.id.nickname)).setText(mComments.get_embedded().getAppreciation()[i].getPseudo());
				((TextView) commentOrAnswer.findViewById(R.id.comment_text)).setText(mComments.get_embedded().getAppreciation()[i].getMessage());
				// The answer block is shown only for a non-empty reply; otherwise the whole
				// container is hidden.
				if (mComments.get_embedded().getAppreciation()[i].getReponse() != null && mComments.get_embedded().getAppreciation()[i].getReponse().length() > 0)
					((TextView) commentOrAnswer.findViewById(R.id.answer_text)).setText(mComments.get_embedded().getAppreciation()[i].getReponse());
				else
					commentOrAnswer.findViewById(R.id.container_answer).setVisibility(View.GONE);
				mainContainer.addView(commentOrAnswer);
			}

		}
		// Runs after all rows are added, whether or not any comments exist.
		mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		mRootView.findViewById(R.id.main_scroll).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reports a fixed analytics path each time the screen resumes.
	 */
	@Override
    public void onResume() {
        ((MainActivity) getActivity()).analyticsTrackAnnoncementPath("detail/appreciations");
        super.onResume();
    }

	@Override
	public void onDestroyView() {
		PAPApplication.release(mRequestQueue);
		super.onDestroyView();
	}
}
