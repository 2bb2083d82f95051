/*
 * Lets a user write a contact message about the listing whose id is passed in the fragment
 * arguments, checks the form and posts it as JSON to the server. When the view is created, a
 * PAPMesssage draft is loaded from the activity's private preferences and copied into the fields.
 * Validation and the date pickers then update the draft, and it is written back when leaving
 * through the header back button or onBackPressed. setDate uses mCurrnetDatePickerClick, set by
 * the date container listeners, to decide which date it fills. MessageRequest posts off the main
 * thread, and a 201 reply sets messageIsSent, which makes later saves advance the rating counter
 * in ratingApp.
 */
package com.pelvenor.papvacances.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.PAPMesssage;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {

	/**
	 * Argument key under which newInstance stores the listing id; onCreateView reads it back to
	 * build the contact URL.
	 */
	public static final String KEY_ID = "key id";

	/**
	 * Zero-padded year-month-day pattern used for the two dates in the JSON body.
	 */
	public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Zero-padded day/month/year pattern shown in the two date fields on screen.
	 */
	public static final String DISPLAY_DATE_FORMAT = "dd/MM/yyyy";

	public static final String FRAGMENT_TAG = "Message fragment";

	private View mRootView;

	private PAPMesssage mPAPMessage;

	private EditText mEditTextEmail;

	private EditText mEditTextFirstName;

	private EditText mEditTextName;

	private EditText mEditTextPhone;

	private EditText mEditTextAdultsCount;

	private EditText mEditTextKidsCount;

	private EditText mEditTextMessage;

	/**
	 * Selects the field the next setDateFromCalendar call fills: 1 is the start date, 2 the end
	 * date, and any other value makes it do nothing.
	 */
	private int mCurrnetDatePickerClick;

	private String mId;

	/**
	 * Set true only after a 201 reply; while it is true, every saveMessageToSharedPreferences call
	 * runs ratingApp first.
	 */
	private boolean messageIsSent;

	public MessageFragment() {
	};

	/**
	 * The id goes into the arguments Bundle rather than a field, because the framework recreates
	 * fragments with the no-argument constructor and restores only their arguments.
	 */
	public static MessageFragment newInstance(String id) {
		MessageFragment frag = new MessageFragment();
		Bundle args = new Bundle();
		args.putString(KEY_ID, id);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reset on every new view, so a success from an earlier view does not trigger the rating
		// counter.
		messageIsSent = false;

		mRootView = inflater.inflate(R.layout.fragment_message, container,
				false);

		// Assumes the fragment came from newInstance; with the bare constructor getArguments
		// returns null and this line throws.
		mId = getArguments().getString(KEY_ID);

		mEditTextEmail = (EditText) mRootView.findViewById(R.id.edit_text_email);

		mEditTextFirstName = (EditText) mRootView.findViewById(R.id.edit_text_first_name);

		mEditTextName = (EditText) mRootView.findViewById(R.id.edit_text_name);

		mEditTextPhone = (EditText) mRootView.findViewById(R.id.edit_text_phone);

		mEditTextAdultsCount = (EditText) mRootView.findViewById(R.id.edit_text_adults_count);

		mEditTextKidsCount = (EditText) mRootView.findViewById(R.id.edit_text_kids_count);

		mEditTextMessage = (EditText) mRootView.findViewById(R.id.edit_text_message);

		// The draft is read from the activity's own preferences file, so the form keeps its
		// content across visits to this screen.
		mPAPMessage = PAPMesssage.getSavedMessageFromSharedPreferences(getActivity().getPreferences(Context.MODE_PRIVATE));

		// Must come after all seven EditTexts are bound, because restoreFields writes into them
		// and into both date views.
		restoreFields();

		((TextView) mRootView.findViewById(R.id.header_title)).setText(getResources().getString(R.string.message_fragment_title));

		((ImageView) mRootView.findViewById(R.id.header_left_btn)).setImageResource(R.drawable.btn_int_masthead_back);

		mRootView.findViewById(R.id.header_right_btn).setVisibility(View.GONE);

		mRootView.findViewById(R.id.header_left_btn).setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// When no view has focus, getCurrentFocus returns null and the
				// NullPointerException is swallowed, so going back still proceeds without hiding
				// the keyboard.
				try{
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (NullPointerException e) {
					
				}

				MainActivity mAcitvity = (MainActivity) getActivity();
 
				// The draft is saved before the back navigation, while the views still hold the
				// typed text.
				saveMessageToSharedPreferences();

				mAcitvity.onBackPressed();
			}
		});

		mRootView.findViewById(R.id.start_date_container).setOnClickListener(
				new Button.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Marks the start date as the target for the date the picker hands back
						// through setDate.
						mCurrnetDatePickerClick = 1;

						DialogFragment newFragment = new FilterFragment.DatePickerFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("from_main", true);
						newFragment.setArguments(bundle);

						newFragment.show(getActivity().getSupportFragmentManager(), "date_picker");
					}
				});

		mRootView.findViewById(R.id.end_date_container).setOnClickListener(
				new Button.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Marks the end date as the target for the picked date.
						mCurrnetDatePickerClick = 2;

						DialogFragment newFragment = new FilterFragment.DatePickerFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("from_main", true);
						newFragment.setArguments(bundle);

						newFragment.show(getActivity().getSupportFragmentManager(), "date_picker");
					}
				});

		mRootView.findViewById(R.id.button_send_message).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// checkTheInput also copies each valid field into mPAPMessage, so the JSON
						// built below is read from the draft rather than from the EditTexts.
						if (MessageFragment.this.checkTheInput()) {

							// The button is hidden to stop a second send while the request runs;
							// onPostExecute shows it again only on failure.
							v.setVisibility(View.GONE);

							mRootView.findViewById(R.id.progress_message).setVisibility(View.VISIBLE);

							JSONObject message = new JSONObject();
							try {
								message.put("email", mPAPMessage.getEmail());
								message.put("telephone", mPAPMessage.getPhoneNumber());
								message.put("nom", mPAPMessage.getName());
								message.put("prenom", mPAPMessage.getFirstname());
								message.put("date_debut",
										formatDate(mPAPMessage.getStartDate(), SERVER_DATE_FORMAT));
								message.put("date_fin",
										formatDate(mPAPMessage.getEndDate(), SERVER_DATE_FORMAT));
								message.put("message", mPAPMessage.getMessage());
								// The counts are sent as JSON numbers, parsed from the text that
								// checkTheInput stored in the draft.
								message.put("nb_adultes",
										Integer.parseInt(mPAPMessage.getAdultsCount()));
								message.put("nb_enfants", Integer.parseInt(mPAPMessage.getKidsCount()));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// send the user's message
							String url = PAPApplication.BASE_URL + PAPApplication.PLACE_DETAILS_URL + mId
									+ PAPApplication.PLACE_CONTACT_URL;

							// execute gets no arguments, so doInBackground's varargs are empty and
							// the request uses the url and JSON held in the task's fields.
							new MessageRequest(url, message).execute();
						}

					}
				});

		return mRootView;
	}

	@Override
	public void onResume() {
		((MainActivity) getActivity()).analyticsTrackAnnoncementPath("detail/contact");
		super.onResume();
	}
	 
	/**
	 * Locale.US keeps the digits ASCII whatever the device locale, so the server always gets the
	 * same yyyy-MM-dd form.
	 */
	public String formatDate(Calendar date, String dateFormat) {
		SimpleDateFormat myFormat = new SimpleDateFormat(dateFormat, Locale.US);
		return myFormat.format(date.getTime());
	}

	/**
	 * month is zero-based, as Calendar.set expects. Only the year, month and day are replaced, so
	 * the time of day stays at the moment of the call. A picked date equal to today therefore ends
	 * up earlier than the now used later in checkTheInput and fails the future check, while
	 * tomorrow passes.
	 */
	public void setDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		setDateFromCalendar(c);
	}

	/**
	 * The null check lets restoreFields pass a draft with no saved date without touching the
	 * views. Otherwise both the visible text and the draft are updated.
	 */
	private void setDateFromCalendar(Calendar c) {
		if (c != null) {

			if (mCurrnetDatePickerClick == 1) {

				((TextView) mRootView.findViewById(R.id.edit_text_start_date))
						.setText(formatDate(c, DISPLAY_DATE_FORMAT));

				mPAPMessage.setStartDate(c);
			} else if (mCurrnetDatePickerClick == 2) {
				((TextView) mRootView.findViewById(R.id.edit_text_end_date))
						.setText(formatDate(c, DISPLAY_DATE_FORMAT));

				mPAPMessage.setEndDate(c);
			}
		}
	}

	/**
	 * Every check runs even after an earlier one fails, so all bad fields get the wrong background
	 * at once. Each valid text value is stored in the draft on the way, and the method returns
	 * true only if all pass.
	 */
	private boolean checkTheInput() {
		boolean proceedToMessage = true;

		if (!isEmailValid(mEditTextEmail.getText().toString())) {
			mRootView.findViewById(R.id.email_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			proceedToMessage = false;
		} else {
			mPAPMessage.setEmail(mEditTextEmail.getText().toString());
			mRootView.findViewById(R.id.email_container).setBackgroundResource(
					R.drawable.textfield_default);
		}
		if (mEditTextFirstName.getText().length() == 0) {
			mRootView.findViewById(R.id.first_name_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			proceedToMessage = false;
		} else {
			mPAPMessage.setFirstname(mEditTextFirstName.getText().toString());
			mRootView.findViewById(R.id.first_name_container).setBackgroundResource(
					R.drawable.textfield_default);
		}
		if (mEditTextName.getText().length() == 0) {
			mRootView.findViewById(R.id.name_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			proceedToMessage = false;
		} else {
			mPAPMessage.setName(mEditTextName.getText().toString());
			mRootView.findViewById(R.id.name_container).setBackgroundResource(
					R.drawable.textfield_default);
		}
		if (mEditTextPhone.getText().length() == 0) {
			mRootView.findViewById(R.id.phone_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			proceedToMessage = false;
		} else {
			mPAPMessage.setPhoneNumber(mEditTextPhone.getText().toString());
			mRootView.findViewById(R.id.phone_container).setBackgroundResource(
					R.drawable.textfield_default);
		}
		// These two checks only flag missing dates; the combined check below sets the final
		// background of both date containers.
		if (mPAPMessage.getStartDate() == null) {
			mRootView.findViewById(R.id.start_date_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			proceedToMessage = false;
		} else {
			mRootView.findViewById(R.id.start_date_container).setBackgroundResource(
					R.drawable.textfield_default);
		}
		if (mPAPMessage.getEndDate() == null) {
			mRootView.findViewById(R.id.end_date_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			proceedToMessage = false;
		} else {
			mRootView.findViewById(R.id.end_date_container).setBackgroundResource(
					R.drawable.textfield_default);
		}
		// Both dates must lie strictly after the current moment; if either is missing or not in
		// the future, both containers are marked.
		if (mPAPMessage.getStartDate() == null || mPAPMessage.getEndDate() == null
				|| !mPAPMessage.getStartDate().getTime().after(Calendar.getInstance().getTime())
				|| !mPAPMessage.getEndDate().getTime().after(Calendar.getInstance().getTime())) {
			mRootView.findViewById(R.id.start_date_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			mRootView.findViewById(R.id.end_date_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			proceedToMessage = false;
		} else if (mPAPMessage.getStartDate().getTime().after(mPAPMessage.getEndDate().getTime())) {
			mRootView.findViewById(R.id.start_date_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			mRootView.findViewById(R.id.end_date_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			proceedToMessage = false;
		} else {
			mRootView.findViewById(R.id.start_date_container).setBackgroundResource(
					R.drawable.textfield_default);
			mRootView.findViewById(R.id.end_date_container).setBackgroundResource(
					R.drawable.textfield_default);
		}
		// Only emptiness is checked here, not whether the text is a number.
		if (mEditTextAdultsCount.getText().length() == 0) {
			mRootView.findViewById(R.id.adults_count_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			proceedToMessage = false;
		} else {
			mPAPMessage.setAdultsCount(mEditTextAdultsCount.getText().toString());
			mRootView.findViewById(R.id.adults_count_container).setBackgroundResource(
					R.drawable.textfield_default);
		}
		if (mEditTextKidsCount.getText().length() == 0) {
			mRootView.findViewById(R.id.kids_count_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			proceedToMessage = false;
		} else {
			mPAPMessage.setKidsCount(mEditTextKidsCount.getText().toString());
			mRootView.findViewById(R.id.kids_count_container).setBackgroundResource(
					R.drawable.textfield_default);
		}
		if (mEditTextMessage.getText().length() == 0) {
			mRootView.findViewById(R.id.message_container).setBackgroundResource(
					R.drawable.textfield_wrong);
			proceedToMessage = false;
		} else {
			mPAPMessage.setMessage(mEditTextMessage.getText().toString());
			mRootView.findViewById(R.id.message_container).setBackgroundResource(
					R.drawable.textfield_default);
		}
		return proceedToMessage;
	}

	private boolean isEmailValid(String email) {
		Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * The raw text is copied without validation, so a half-filled form is still kept as a draft.
	 * The dates are not touched because setDateFromCalendar already wrote them.
	 */
	private void saveMessage() {
	
		mPAPMessage.setEmail(mEditTextEmail.getText().toString());
		mPAPMessage.setFirstname(mEditTextFirstName.getText().toString());
		mPAPMessage.setName(mEditTextName.getText().toString());
		mPAPMessage.setPhoneNumber(mEditTextPhone.getText().toString());
		mPAPMessage.setAdultsCount(mEditTextAdultsCount.getText().toString());
		mPAPMessage.setKidsCount(mEditTextKidsCount.getText().toString());
		mPAPMessage.setMessage(mEditTextMessage.getText().toString());
	}

	/**
	 * mCurrnetDatePickerClick is set to 1 and then 2 to reuse setDateFromCalendar for both dates,
	 * which leaves it at 2 afterwards.
	 */
	private void restoreFields() {
		mEditTextEmail.setText(mPAPMessage.getEmail());
		mEditTextFirstName.setText(mPAPMessage.getFirstname());
		mEditTextName.setText(mPAPMessage.getName());
		mEditTextPhone.setText(mPAPMessage.getPhoneNumber());
		mEditTextAdultsCount.setText(mPAPMessage.getAdultsCount());
		mEditTextKidsCount.setText(mPAPMessage.getKidsCount());
		mEditTextMessage.setText(mPAPMessage.getMessage());
		mCurrnetDatePickerClick = 1;
		setDateFromCalendar(mPAPMessage.getStartDate());
		mCurrnetDatePickerClick = 2;
		setDateFromCalendar(mPAPMessage.getEndDate());
	}

	/**
	 * After a successful send, the rating step runs before the draft is saved, once per call.
	 */
	public void saveMessageToSharedPreferences() {
		
		if (messageIsSent)
			ratingApp();
		saveMessage();
		mPAPMessage.saveToSharedPreferences(getActivity().getPreferences(Context.MODE_PRIVATE)
				.edit());
	}

	/**
	 * Goes through the same save path as the header back button.
	 */
	public void onBackPressed() {
		saveMessageToSharedPreferences();
	}

	/**
	 * Posts the message JSON off the main thread; url and parameters are fixed by the constructor.
	 */
	private class MessageRequest extends AsyncTask<String, Void, String> {

		private String url;

		private JSONObject parameters;

		private int statusCode;

		/**
		 * Set on any IOException during the request, timeouts included, not only when there is no
		 * connection.
		 */
		private boolean noNetwork = false;

		public MessageRequest(String url, JSONObject parameters) {
			super();
			this.url = url;
			this.parameters = parameters;
		}

		@Override
		protected String doInBackground(String... uri) {
			String responseString = null;

			HttpParams httpParams = new BasicHttpParams();
			// 10 000 ms to connect and 10 000 ms of socket inactivity before the request fails
			// with an IOException.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
			HttpClient httpclient = new DefaultHttpClient(httpParams);

			String msgJSON = parameters.toString();

			// Uri.decode turns percent escapes in the built URL back into characters before
			// HttpPost parses it.
			HttpPost request = new HttpPost(Uri.decode(url));

			try {
				// The body is the JSON text encoded as UTF-8 bytes.
				request.setEntity(new ByteArrayEntity(msgJSON.getBytes("UTF8")));
				HttpResponse response = httpclient.execute(request);
				HttpEntity entity = response.getEntity();
				// If execute throws, statusCode keeps its default of 0, and onPostExecute handles
				// it through noNetwork.
				statusCode = response.getStatusLine().getStatusCode();
				responseString = EntityUtils.toString(entity);

			} catch (IOException e) {
				e.printStackTrace();
				noNetwork = true;
			} finally {
				// Runs on both the success and the IOException path, so the client's connections
				// are released either way.
				httpclient.getConnectionManager().shutdown();
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {

			// The fragment may have been detached by the time the request ends; returning here
			// avoids getResources and view updates without an activity.
			if (getActivity() == null)
				return;

			// Only 201 Created counts as success, so even a 200 reply shows the error text. The
			// send button is restored so the user can retry.
			if (noNetwork || statusCode != HttpURLConnection.HTTP_CREATED) {

				messageIsSent = false;

				// The send button comes back, so the message can be sent again.
				mRootView.findViewById(R.id.button_send_message).setVisibility(View.VISIBLE);
				mRootView.findViewById(R.id.progress_message).setVisibility(View.GONE);
				((TextView) mRootView.findViewById(R.id.text_view_result_message))
						.setText(getResources().getString(R.string.error_message));
				((TextView) mRootView.findViewById(R.id.text_view_result_message)).setVisibility(
						View.VISIBLE);

			} else if (!noNetwork) {
				// This branch is reached only when no IOException occurred and the status is 201.
				// The send button stays hidden, so the message cannot be sent twice from this
				// view.
				messageIsSent = true;
				if (statusCode == HttpURLConnection.HTTP_CREATED) {
					mRootView.findViewById(R.id.progress_message).setVisibility(View.GONE);
					((TextView) mRootView.findViewById(R.id.text_view_result_message))
							.setText(getResources().getString(R.string.success_message));
					((TextView) mRootView.findViewById(R.id.text_view_result_message))
							.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Keeps a counter in a preferences file named by fragment_message_sp_key, under a key with the
	 * same name, starting at 1. The first call sees 1, shows initiateDialog and stores 2. The
	 * second stores 3. The third sees 3, calls ratingDialogPositiveResponse only if the liked flag
	 * is true, and stores 4. From then on nothing is shown or written.
	 */
	private void ratingApp() {
		SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getString(R.string.fragment_message_sp_key), Context.MODE_PRIVATE);
		int msgCount = sharedpreferences.getInt(getString(R.string.fragment_message_sp_key), 1);
		if(msgCount == 1)
			((MainActivity)getActivity()).initiateDialog();

		if(msgCount == 3 && sharedpreferences.getBoolean(getString(R.string.rating_alert_dialog_positive_is_liked), false))
			((MainActivity)getActivity()).ratingDialogPositiveResponse();
		
		if(msgCount < 4){
			Editor editor = sharedpreferences.edit();
			editor.putInt(getString(R.string.fragment_message_sp_key), msgCount + 1);
			editor.apply();
		}
	}

}
