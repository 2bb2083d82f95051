/*
 * Shows a month grid for a listing, filled from JSON fetched at a link passed in the arguments.
 * onCreateView picks a display locale, inflates the layout, wires the back button and builds the
 * grid through initCalendarView. If a link is present, it then sends a GET request whose response
 * Gson parses into a Calendar, which is handed to the adapter along with the two price views. The
 * shared GregorianCalendar month is the displayed month: the arrows and clicks on days outside the
 * month move it with setNextMonth or setPreviousMonth, then refreshCalendar rebuilds the days and
 * the title. The previous arrow is hidden while the current month is shown, and the request queue
 * is released in onDestroyView.
 */
package com.pelvenor.papvacances.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.pelvenor.papvacances.adapter.CalendarAdapter;
import com.pelvenor.papvacances.gson.Calendar;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

public class CalendarFragment extends Fragment
{
	/**
	 * Argument key for the data URL; when it is missing, no request is sent and the progress bar
	 * is simply hidden.
	 */
	public static final String KEY_CALENDAR_LINK = "key calendar link";
	public static final String FRAGMENT_TAG = "Calendar fragment";
	private RequestQueue mRequestQueue;
	private GregorianCalendar month;
	private CalendarAdapter calendarAdapter;
	private Calendar calendar;
	private TextView title, priceNight, priceWeek;
	private LinearLayout rLayout;
	private RelativeLayout calendarPreviousArrow;
	private Gson mGson;
	private Locale local;
	
	
	/**
	 * putAll copies the entries into a new Bundle, so later puts or removes on the caller's bundle
	 * do not change this fragment's arguments.
	 */
	public static CalendarFragment newInstance(Bundle data)
	{
		CalendarFragment calendarFragment = new CalendarFragment();
		Bundle bundle = new Bundle();
		bundle.putAll(data);
		calendarFragment.setArguments(bundle);
		return calendarFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only fr_FR is kept; every other locale, French variants such as fr_CA included, falls
		// back to en_US month names in the title.
		local = getResources().getConfiguration().locale;
		if (!local.equals(Locale.FRANCE))
			local = Locale.US;
		View mRootView = inflater.inflate(R.layout.fragment_calendar, container, false);
		final String calendarLink = getArguments().getString(KEY_CALENDAR_LINK);
		// A new queue is created for each view and released in onDestroyView.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		final ProgressBar progressBar = (ProgressBar) mRootView.findViewById(R.id.progressBar);

		mGson = new GsonBuilder().create();

		((TextView) mRootView.findViewById(R.id.header_title)).setText(getResources().getString(R.string.calendar));
		((ImageView) mRootView.findViewById(R.id.header_left_btn)).setImageResource(R.drawable.btn_int_masthead_back);
		mRootView.findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});

		// Must run before the request is queued, because the response callback uses
		// calendarAdapter and the price views created here.
		initCalendarView(mRootView);

		if (calendarLink == null)
		{
			progressBar.setVisibility(View.GONE);
		}
		else
		{
			Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, calendarLink, null, new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					// The parsed Calendar is kept in a field and passed to the adapter with the
					// night and week price views for it to fill.
					calendar = mGson.fromJson(response.toString(), Calendar.class);
					calendarAdapter.setItems(calendar, priceNight, priceWeek);
					progressBar.setVisibility(View.GONE);
				}
			}, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					progressBar.setVisibility(View.GONE);
					((MainActivity) getActivity()).errorToast();
				}
			});
			// Uses a 10 s timeout with one retry. With a backoff multiplier of 1.0, the retry waits
			// 20 s.
			request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mRequestQueue.add(request);
		}
		return mRootView;
	}
	
	@Override
    public void onResume() {
        ((MainActivity) getActivity()).analyticsTrackAnnoncementPath("detail/calendrier");
        super.onResume();
    }

	private void initCalendarView(View mRootView)
	{
		title = (TextView) mRootView.findViewById(R.id.title);
		priceNight = (TextView) mRootView.findViewById(R.id.text_price_night);
		priceWeek = (TextView) mRootView.findViewById(R.id.text_price_week);
		rLayout = (LinearLayout) mRootView.findViewById(R.id.text);

		// Starts at the current date; the week rules come from Locale.FRANCE whatever display
		// locale local holds.
		month = (GregorianCalendar) GregorianCalendar.getInstance(Locale.FRANCE);

		calendarAdapter = new CalendarAdapter(getActivity(), month);

		GridView gridview = (GridView) mRootView.findViewById(R.id.gridview);
		gridview.setAdapter(calendarAdapter);

		TextView date = (TextView) mRootView.findViewById(R.id.title);
		String dateTitle = new SimpleDateFormat("MMMM yyyy", local).format(month.getTime());
		
		// Month names come lowercase in French, so the first character is upper-cased; for
		// example, a title beginning "mars" becomes "Mars".
		date.setText(dateTitle.substring(0,1).toUpperCase(local)+dateTitle.substring(1,dateTitle.length()));
		calendarPreviousArrow = (RelativeLayout) mRootView.findViewById(R.id.previous);
		calendarPreviousArrow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setPreviousMonth();
				refreshCalendar(null);
			}
		});
		// Sets the arrow's initial visibility; at first the current month is shown, so the arrow
		// starts hidden.
		checkPreviousMonthEnabled();

		RelativeLayout nextMonth = (RelativeLayout) mRootView.findViewById(R.id.next);
		nextMonth.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setNextMonth();
				refreshCalendar(null);
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{

				// Clears the detail container before the new selection is handled.
				if (rLayout.getChildCount() > 0)
					rLayout.removeAllViews();

				((CalendarAdapter) parent.getAdapter()).setSelected(v, position);
				String selectedGridDate = CalendarAdapter.dayString.get(position);
				String[] separatedTime = selectedGridDate.split("-");
				// The grid date string must have the day as its third dash-separated part; leading
				// zeros are stripped so that "07" parses as 7.
				String gridvalueString = separatedTime[2].replaceFirst("^0*", "");
				int gridValue = Integer.parseInt(gridvalueString);

				// Navigate to next or previous month on clicking offdays.
				if ((gridValue > 10) && (position < 8) && shouldDisplayPreviousMonth())
				{
					setPreviousMonth();
					refreshCalendar(selectedGridDate);
				}
				else if ((gridValue < 7) && (position > 28))
				{
					setNextMonth();
					refreshCalendar(selectedGridDate);
				}

				((CalendarAdapter) parent.getAdapter()).setSelected(v, position);

			}
		});
	}
	
	/**
	 * Returns false only when the displayed month is today's month in the same or an earlier year;
	 * for example, with today in June, the same June gives false, while July or the next year's
	 * June gives true.
	 */
	private boolean shouldDisplayPreviousMonth(){
		java.util.Calendar currentDate = java.util.Calendar.getInstance();
		int currentMonth = currentDate.get(java.util.Calendar.MONTH);
		return currentDate.get(java.util.Calendar.YEAR) < month.get(java.util.Calendar.YEAR) || month.get(java.util.Calendar.MONTH) != currentMonth;
	}
	
	private void checkPreviousMonthEnabled(){
		if(!shouldDisplayPreviousMonth()){
			calendarPreviousArrow.setVisibility(View.GONE);
		} else {
			calendarPreviousArrow.setVisibility(View.VISIBLE);
		}
	}

	private void setNextMonth()
	{
		// In the last month, moves to the first month of the next year on day 1; otherwise it
		// increments the month field and keeps the day of the month.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH))
		{
			month.set(month.get(GregorianCalendar.YEAR) + 1, month.getActualMinimum(GregorianCalendar.MONTH), 1);
		}
		else
		{
			month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) + 1);
		}
		// Every month change re-evaluates whether the previous arrow is shown.
		checkPreviousMonthEnabled();
	}

	private void setPreviousMonth()
	{
		// Mirror of setNextMonth: in the first month, moves to the last month of the previous year
		// on day 1.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH))
		{
			month.set(month.get(GregorianCalendar.YEAR) - 1, month.getActualMaximum(GregorianCalendar.MONTH), 1);
		}
		else
		{
			month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
		}
		checkPreviousMonthEnabled();
	}

	/**
	 * The arrows pass null; day clicks pass the clicked date so the adapter can rebuild around it.
	 * The title is re-formatted with the same capitalisation as in initCalendarView.
	 */
	public void refreshCalendar(String selectedDay)
	{
		calendarAdapter.refreshDays(selectedDay);
		calendarAdapter.notifyDataSetChanged();
		String dateTitle = new SimpleDateFormat("MMMM yyyy", local).format(month.getTime());
		String formatedDateTitle = dateTitle.substring(0,1).toUpperCase(local)+dateTitle.substring(1,dateTitle.length());
		title.setText(formatedDateTitle);
	}

	/**
	 * Releases the queue created in onCreateView before the view goes away.
	 */
	@Override
	public void onDestroyView() {
		PAPApplication.release(mRequestQueue);
		super.onDestroyView();
	}
}
