/*
 * Runs the account screen: one layout whose widgets are shown, hidden and relabelled for four
 * modes (sign up, log in, forgotten password, logged in). Button clicks go through onClick, which
 * either switches mode or starts one of three background HTTP tasks. Each task sends its request
 * off the main thread, then in onPostExecute parses the JSON reply with Gson into an Account and
 * shows a toast; on success it stores email and token through MainActivity and calls
 * toggleLoginState. The isProcessing flag is shared by the click handler and all three tasks, so
 * taps are ignored while a request is in flight. The host activity must be a MainActivity that
 * also implements ILogInFragmentListener.
 */
package com.pelvenor.papvacances.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.gson.Account;
import com.pelvenor.papvacances.utils.Encrypter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Used as the log tag for every Log call in this class.
	 */
	public static final String FRAGMENT_TAG = "Log in fragment";	

	/**
	 * Created in onCreateView, so the tasks' onPostExecute methods depend on the view having been
	 * built before a request finishes.
	 */
	private Gson mGson;

    /**
     * Selects which widgets setUpUserInterfaceForMode shows; the mode last applied is kept in
     * mCurrentMode.
     */
    public enum DisplayMode {
    	SIGN_UP, LOG_IN, FORGOTTEN_PASSWORD, LOGGED_IN
    }    
    
	private EditText email;
	private EditText pass;
	private TextView forgetPassword;
	private Button btnLogIn;
	private Button btnCreateAcc;
	private EditText mPasswordRepeatTextView;
	private View textNoAcc;
	private View imageLineSeparator;
	private TextView mLogInTitle;
	/**
	 * Written only at the end of setUpUserInterfaceForMode and read by onClick, onResume,
	 * onHiddenChanged and goBack to decide what the main button and back navigation do.
	 */
	private DisplayMode mCurrentMode;
	/**
	 * When true, a successful login pops the back stack instead of opening the main fragment, and
	 * the header menu is disabled.
	 */
	private boolean mFromPlace = false;
	public static final String FROM_PLACE_KEY = "is from place";
	
	private ILogInFragmentListener mLogInFragmentListener;
	private Request<?> mRequest;
	/**
	 * Set by onClick before any work; branches that start no request clear it at once, while
	 * request branches leave it set until the task's onPostExecute clears it.
	 */
	private boolean isProcessing;
	
	/**
	 * The flag goes into the arguments bundle rather than a field, so the framework keeps it when
	 * the fragment is recreated.
	 */
	public static LogInFragment newInstance(boolean isFromPlace) {
    	LogInFragment fragment = new LogInFragment();
    	
    	Bundle args = new Bundle();
    	args.putBoolean(FROM_PLACE_KEY, isFromPlace);
    	fragment.setArguments(args);
    	
    	return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_log_in, container, false);
		
		initHeader(rootView, BLUE_HEADER);
		
		mGson = new GsonBuilder().create();
		
                
        email = (EditText) rootView.findViewById(R.id.email);
        pass = (EditText) rootView.findViewById(R.id.password);
        
        mPasswordRepeatTextView = (EditText) rootView.findViewById(R.id.password_repeat);
        textNoAcc = rootView.findViewById(R.id.text_already_have_account);
        imageLineSeparator = rootView.findViewById(R.id.image_line_separator);
        
        mLogInTitle = (TextView) rootView.findViewById(R.id.login_section_title);
        
        btnLogIn = (Button) rootView.findViewById(R.id.btnLogIn);
        btnLogIn.setOnClickListener(this);
        
        btnCreateAcc = (Button) rootView.findViewById(R.id.btnCreateAccount);
        btnCreateAcc.setOnClickListener(this);
        
        forgetPassword = (TextView) rootView.findViewById(R.id.forgetPasswordTV);
        forgetPassword.setOnClickListener(this);
        
        // The screen starts as LOGGED_IN or SIGN_UP only; LOG_IN is reached by a later tap.
        MainActivity activity = ((MainActivity) getActivity());
        if(activity.isLogin()) {
        	mCurrentMode = DisplayMode.LOGGED_IN;
        } else {
        	mCurrentMode = DisplayMode.SIGN_UP;
        }
        
        // A fragment built without newInstance has no arguments and is treated as not opened from
        // a place.
        mFromPlace = getArguments() == null ? false : getArguments().getBoolean(FROM_PLACE_KEY, false);
        
        // Hides, detaches and disables the header menu button and turns off the sliding menu, so
        // the menu cannot be opened from this screen.
        if(mFromPlace) {
	        rootView.findViewById(R.id.header_menu_button_image).setVisibility(View.INVISIBLE);
	        rootView.findViewById(R.id.header_menu_button).setVisibility(View.INVISIBLE);
	        rootView.findViewById(R.id.header_menu_button).setOnClickListener(null);
	        rootView.findViewById(R.id.header_menu_button).setEnabled(false);
	        rootView.findViewById(R.id.header_menu_button).setFocusable(false);
	        ((MainActivity) getActivity()).enableSlidingMenu(false);
        }
        
        // Runs after every view is looked up, since each mode case touches most of these fields.
        setUpUserInterfaceForMode(mCurrentMode);
        
		return rootView;
	}

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so the listener is set before any click can reach
        // toggleLoginState; a host of the wrong type fails here with a ClassCastException.
        try {
            mLogInFragmentListener = (ILogInFragmentListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + "must implement ILogInFragmentListener interface!");
        }
        
        super.onAttach(activity);
    }
    
    // Hide keyboard whenever open this fragment.
    @Override
    public void onOpen() {
    	super.onOpen();
    	
    	// getCurrentFocus returns null when no view has focus; the resulting NullPointerException
    	// is swallowed.
    	try {
    		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 
                                           InputMethodManager.HIDE_NOT_ALWAYS);
    	} catch(NullPointerException e) {
    		// Keyboard was already closed.
    	}
    }
        
    /**
     * Each case sets labels and visibility for its mode, then the mode is recorded. For example,
     * SIGN_UP clears both fields and shows the repeat-password box and create-account button,
     * while LOG_IN clears the fields and hides those sign-up widgets.
     */
    private void setUpUserInterfaceForMode(DisplayMode displayMode) {

        switch (displayMode) {
        case SIGN_UP:

            btnLogIn.setText(R.string.log_in);

            mLogInTitle.setText(R.string.sign_up_title);

            forgetPassword.setVisibility(View.VISIBLE);
            email.setText("");
            email.setEnabled(true);
            pass.setText("");
            pass.setVisibility(View.VISIBLE);

            btnCreateAcc.setVisibility(View.VISIBLE);
            textNoAcc.setVisibility(View.VISIBLE);
            imageLineSeparator.setVisibility(View.VISIBLE);

            mPasswordRepeatTextView.setVisibility(View.VISIBLE);
            // This later GONE overrides the VISIBLE set above, so the forgotten-password link
            // stays hidden in sign-up mode.
            forgetPassword.setVisibility(View.GONE);

            break;

        case LOG_IN:

            btnLogIn.setText(R.string.log_in);

            mLogInTitle.setText(R.string.connect);

            forgetPassword.setVisibility(View.VISIBLE);
            email.setText("");
            email.setEnabled(true);
            pass.setText("");
            pass.setVisibility(View.VISIBLE);

            btnCreateAcc.setVisibility(View.GONE);
            textNoAcc.setVisibility(View.GONE);
            imageLineSeparator.setVisibility(View.GONE);

            mPasswordRepeatTextView.setVisibility(View.GONE);
            break;

        case FORGOTTEN_PASSWORD:

            // Email text is left untouched here, so an address already typed can be used for the
            // reminder request.
            pass.setVisibility(View.GONE);

            mLogInTitle.setText(R.string.forgotten_password_title);

            mPasswordRepeatTextView.setVisibility(View.GONE);
            btnCreateAcc.setVisibility(View.GONE);
            textNoAcc.setVisibility(View.GONE);
            imageLineSeparator.setVisibility(View.GONE);

            btnLogIn.setText(R.string.remind_password);
            forgetPassword.setVisibility(View.GONE);
            break;

        case LOGGED_IN:
            btnLogIn.setText(R.string.log_out);
            mLogInTitle.setText(R.string.connect);
            forgetPassword.setVisibility(View.GONE);
            // The email comes from MainActivity and the field is disabled, so it serves as a
            // read-only display of the logged-in account.
            email.setText(((MainActivity) getActivity()).getEmail());
            ((View)email.getParent()).invalidate();
            email.setEnabled(false);
            pass.setVisibility(View.GONE);
            btnCreateAcc.setVisibility(View.GONE);
            textNoAcc.setVisibility(View.GONE);
            imageLineSeparator.setVisibility(View.GONE);
            mPasswordRepeatTextView.setVisibility(View.GONE);
            break;

        default:
            break;
        };

        mCurrentMode = displayMode;
    }
    
    /**
     * Redraws the screen for the new state, navigates away after a login, and finally notifies the
     * listener in both directions.
     */
    private void toggleLoginState(boolean isLoggingIn) {
    	if(isLoggingIn) {
    		setUpUserInterfaceForMode(DisplayMode.LOGGED_IN);
    		if(mFromPlace) {
                // Returns to whichever screen pushed this fragment when it was opened from a
                // place.
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                ((MainActivity) getActivity()).setFragment(MainActivity.Fragments.MAIN);        			
    		}
    	} else {
    		setUpUserInterfaceForMode(DisplayMode.SIGN_UP);
    	}   
    	
        if(mLogInFragmentListener != null) {
        	mLogInFragmentListener.loginStateChanged(isLoggingIn);
        }
    }
    
    /**
     * Clears isProcessing because no request is started, so the next tap is accepted.
     */
    private void emptyFieldsNotification() {
    	showMessage(R.string.empty_fields_error);
    	isProcessing = false;
    }
    
    /**
     * True enters the forgotten-password form; false leaves it for the plain log-in form.
     */
    public void forgotPassword(boolean onActionButton) {
        if (onActionButton) {
            setUpUserInterfaceForMode(DisplayMode.FORGOTTEN_PASSWORD);
        } else {
            setUpUserInterfaceForMode(DisplayMode.LOG_IN);
        }
    }

	/**
	 * Field values are read before the guards so every branch sees the same text.
	 */
	@Override
	public void onClick(View v) {
		String emailStr = email.getText().toString();
        String passStr = pass.getText().toString();
        
        if(isProcessing) {return;}
        // A click made while the slide menu is open is dropped without setting isProcessing.
        if(((MainActivity) getActivity()).isSlideMenuOpened()) {return;}
        
        isProcessing = true;
        
        switch (v.getId()) {
        
        case R.id.btnLogIn:
            Log.d(FRAGMENT_TAG, "Log in was pressed");
            
            closeKeyboard();
            
            // In sign-up mode this button only switches to the log-in form. For example, the first
            // tap shows the form and a second tap with both fields filled sends the login request.
            if (mCurrentMode == DisplayMode.SIGN_UP) {
                
                setUpUserInterfaceForMode(DisplayMode.LOG_IN);
                isProcessing = false;
                
            } else {
            	MainActivity mainActivity = (MainActivity) getActivity();
            	
            	// A logged-in user sees this button labelled log out, so the same button ends the
            	// session and returns to sign-up mode.
            	if (mainActivity.isLogin()) {
                    // We log out.
                    isProcessing = false;
                    mainActivity.logout();
                    // We show a toast to warn the user
                    showMessage(R.string.account_logout);
                    // Toggle UI.
                    toggleLoginState(false);
                } else {
            		// Else, let's treat this action as simply a Log in.
            		if (mCurrentMode == DisplayMode.FORGOTTEN_PASSWORD) {
                        // The reminder needs only the email; the password field is hidden in this
                        // mode.
                        if (!emailStr.isEmpty()) {
                            // Launch the server request to retrieve pass
                            String url = PAPApplication.REMIND_PASSWORD_URL;
                            url = url.replace("#email", Uri.encode(emailStr));
                            Log.v(FRAGMENT_TAG, "url = " + url);
                            new ServerRequestPassword(url).execute();
                        } else {
                        	emptyFieldsNotification();
                        }

                    } else if (!emailStr.isEmpty() && !passStr.isEmpty()) {

                        // Get password encrypted to send to the server;
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // If encryption throws, params stays empty and the login request is still
                        // sent, just without a pass parameter.
                        try {
                            String passEncrypted = Encrypter.encrypt(
                                    "YOUR_16_BYTE_KEY", passStr);
                            params.add(new BasicNameValuePair("pass", passEncrypted));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // launch the server request to log in
                        String url = PAPApplication.LOGIN_URL;
                        url = url.replace("#email", Uri.encode(emailStr));
                        Log.v(FRAGMENT_TAG, "url = " + url);
                        // The task is started with no varargs; URL, parameters and email all
                        // travel through its constructor.
                        new ServerRequestLogin(url, params, emailStr).execute();
                    } else {
                    	emptyFieldsNotification();
                    }
                }
            }
            break;

        case R.id.btnCreateAccount:
            Log.d(FRAGMENT_TAG, "Create account was pressed");
            // compare first the 2 passwords
            
            if (emailStr.isEmpty() || passStr.isEmpty()) {
                emptyFieldsNotification();
            } else if (!pass.getText().toString()
                    .equals(mPasswordRepeatTextView.getText().toString())) {
                // Mismatched passwords stop here with a dialog; isProcessing is cleared because
                // nothing is sent.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(
                        getResources().getString(
                                R.string.password_error_title))
                        .setMessage(
                                getResources().getString(
                                        R.string.password_different))
                        .setPositiveButton(
                                getResources().getString(
                                        R.string.ok), null);
                builder.create().show();
                isProcessing = false;
            } else {

                // Create JSON with parameters
                JSONObject jsonParam = new JSONObject();
                // Email is put after encryption, so if encryption throws neither key is set and
                // the request body becomes "{}".
                try {
                    // Encrypt password
                    String passEncrypted = Encrypter.encrypt(
                            "YOUR_16_BYTE_KEY", passStr);

                    // Set parameters
                    jsonParam.put("email", emailStr);
                    jsonParam.put("pass", passEncrypted);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // launch the server request to create account
                new ServerRequestCreateAccount(PAPApplication.CREATE_ACCOUNT_URL, jsonParam, emailStr).execute();
            }

            break;

        case R.id.forgetPasswordTV:
            Log.d(FRAGMENT_TAG, "Forget password was pressd");
            forgotPassword(true);
            isProcessing = false;
            break;
            
        case R.id.header_menu_button:
        	// Cancels a pending request if one is held, then releases the flag before opening the
        	// menu.
        	if(mRequest != null) {
        		mRequest.cancel();
        	}
        	isProcessing = false;
        	((MainActivity) getActivity()).toggle();
            break;
        }
	}
	
	/**
	 * Hides the keyboard for both fields' windows, so it closes whichever one had focus.
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
    }
	
	/**
	 * Resets isProcessing so a task that never finished cannot lock the buttons, and leaves the
	 * forgotten-password form for the log-in form.
	 */
	@Override
    public void onResume() {	
		super.onResume();
		isProcessing = false;
		if(mCurrentMode == DisplayMode.FORGOTTEN_PASSWORD) {
			forgotPassword(false);
		}
	}
	
	/**
	 * Applies the same resets as onResume when the fragment is shown again after being hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			if(mCurrentMode == DisplayMode.FORGOTTEN_PASSWORD) {
				forgotPassword(false);
			}
			isProcessing = false;
		}
	}
	
    /**
     * Maps the server status to a toast: 0 means the account was created and logs the user in, 2
     * means the email exists with another password, 3 an invalid email, and 1 or any other code an
     * undefined error. A null account shows nothing.
     */
    public void setAccount(Account account) {
    	if(account != null) {
	        switch (account.getStatus()) {
	        case 0:
	            showMessage(R.string.account_created);
	            login(account);
	            break;
	        case 1:
	            showMessage(R.string.error_undefined_error);
	            break;
	        case 2:
	            showMessage(R.string.error_email_exist_erong_pass);
	            break;
	        case 3:
	            showMessage(R.string.error_not_valid_email);
	            break;
	        default:
	            showMessage(R.string.error_undefined_error);
	        }
    	}
    }
    
    /**
     * Saves email and token in MainActivity before toggleLoginState, so the LOGGED_IN layout can
     * read the email back from the activity.
     */
    private void login(Account account) {
    	((MainActivity) getActivity()).setEmailAndToken(account.getEmail(), account.getToken());
    	toggleLoginState(true);
    }
    
    /**
     * Sends a POST with no body to the reminder URL, which already carries the encoded email.
     */
    private class ServerRequestPassword extends AsyncTask<String, Void, String> {
        private String url;
        private boolean noNetwork;
        
        public ServerRequestPassword(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... params) {
            //default http client
            final HttpParams httpParams = new BasicHttpParams();
            // Connect and read timeouts are 10000 ms each, so an unreachable server ends the task
            // after about ten seconds per phase.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
        	
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            
            // prepare post request
            HttpPost httpPost = new HttpPost(url);
            
            // execute and retreive result
            HttpResponse httpResponse;
            String result = null;
			try {
				httpResponse = httpClient.execute(httpPost);
				HttpEntity resultEntity = httpResponse.getEntity();
            	
				result = EntityUtils.toString(resultEntity);
			} catch (IOException e) {
				e.printStackTrace();
				// Only an IOException sets noNetwork, which is what makes onPostExecute show the
				// activity's error toast.
				noNetwork = true;
			}
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	isProcessing = false;
        	if(result != null) {
                super.onPostExecute(result);
                
	            // The form returns to sign-up mode whatever status the server reports.
	            setUpUserInterfaceForMode(DisplayMode.SIGN_UP);
	
	            Account account = mGson.fromJson(result.toString(), Account.class);
	
	            // An empty body reads as the undefined error.
	            switch (account == null ? 1 : account.getStatus()) {
	            // Status codes other than 0, 1 and 3 produce no toast here.
	            case 0:
	                showMessage(R.string.account_password_sent);
	                break;
	            case 1:
	                showMessage(R.string.error_undefined_error);
	                break;
	            case 3:
	                showMessage(R.string.error_not_valid_email);
	                break;
                }
        	} else {
        		if(noNetwork) {
        			((MainActivity) getActivity()).errorToast();
        		}
        	}
        }
    }
    
    /**
     * Sends the login as a GET with the encrypted password in the query string.
     */
    private class ServerRequestLogin extends AsyncTask<String, Void, String> {
        private String url;
        private List<NameValuePair> parameters;
        private boolean noNetwork;
        private String email;

        public ServerRequestLogin(String url, List<NameValuePair> parameters, String email) {
            this.url = url;
            this.parameters = parameters;
            this.email = email;
        }

        @Override
        protected String doInBackground(String... params) {
        	//default http client
            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
        	
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            
            // append parameters to the url
            String paramString = URLEncodedUtils.format(parameters, "UTF-8");
            // Parameters are form-encoded and appended after '?', for example url + "?pass=abc".
            url += "?" + paramString;
            // Strips every encoded line feed from the whole URL, so "pass=ab%0Acd" is sent as
            // "pass=abcd".
            url = url.replace("%0A", "");
            
            // prepare get request
            HttpGet httpGet = new HttpGet(url);
            
            // execute and retreive result
            HttpResponse httpResponse;
            String result = null;
			try {
				httpResponse = httpClient.execute(httpGet);
				HttpEntity resultEntity = httpResponse.getEntity();
	            result = EntityUtils.toString(resultEntity);
			} catch (IOException e) {
				e.printStackTrace();
				noNetwork = true;
			}

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	isProcessing = false;
        	
        	if(result != null) {
                super.onPostExecute(result);
                
                Account account = mGson.fromJson(result.toString(), Account.class);
                // Success needs status 0 and a non-empty token; anything else, including an empty
                // reply, shows the login error.
                if (account == null || account.getStatus() != 0 || account.getToken().length() <= 0) {
                    showMessage(R.string.account_login_error);
                } else {
                    // The email the user typed is put on the account, since login stores it in
                    // MainActivity from this object.
                    account.setEmail(email);
                    showMessage(R.string.account_login);
                    login(account);
                }
        	} else {
        		if(noNetwork) {
        			((MainActivity) getActivity()).errorToast();
        		}
        	}
        }
    }
    
    /**
     * Sends the new account as a JSON POST body and passes the parsed reply to setAccount.
     */
    private class ServerRequestCreateAccount extends AsyncTask<String, Void, String> {
        private String url;
        private JSONObject parameters;
        private boolean noNetwork;
        
        private String email;

        public ServerRequestCreateAccount(String url, JSONObject parameters, String email) {
            this.url = url;
            this.parameters = parameters;
            this.email = email;
        }

        @Override
        protected String doInBackground(String... params) {
        	//default http client
            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
        	
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            
            String jsonString = parameters.toString();
            // JSONObject writes a newline inside a string as backslash plus n; removing that pair
            // turns a value like "ab\ncd" into "abcd" in the sent text.
            jsonString = jsonString.replace("\\n", "");
            
            // prepare post request
            HttpPost httpPost = new HttpPost(Uri.decode(url));
            
            // execute and retreive result
            HttpResponse httpResponse;
            String result = null;
			try {
				// getBytes can throw UnsupportedEncodingException, a subclass of IOException, so
				// that case is also reported as no network.
				httpPost.setEntity(new ByteArrayEntity(jsonString.getBytes("UTF8")));
				httpResponse = httpClient.execute(httpPost);
	            HttpEntity resultEntity = httpResponse.getEntity();
	            result = EntityUtils.toString(resultEntity);
			} catch (IOException e) {
				e.printStackTrace();
				noNetwork = true;
			}

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	isProcessing = false;
        	
        	if(result != null) {
                super.onPostExecute(result);
                
                Account account = mGson.fromJson(result.toString(), Account.class);
                // The typed email is copied onto the account because setAccount may log the user
                // in with it.
                if (account != null)
                    account.setEmail(email);
                setAccount(account);
        	} else {
        		if(noNetwork) {
        			((MainActivity) getActivity()).errorToast();
        		}
        	}
        }
    }
    
    /**
     * Task results that arrive while the fragment is hidden are dropped without a toast, although
     * login state changes still apply.
     */
    private void showMessage(int messageResourceID) {
    	// We avoid showing messages when the fragment is not visible anymore
    	if(!isHidden()) {
    		Toast.makeText(getActivity(), messageResourceID, Toast.LENGTH_SHORT).show();
    	}
    }
    
    public DisplayMode getCurrentMode() {
        return mCurrentMode;
    }

    /**
     * Steps back one form level, forgotten password to log in and log in to sign up; sign-up and
     * logged-in modes are left unchanged.
     */
    public void goBack() {
        if(mCurrentMode == DisplayMode.FORGOTTEN_PASSWORD) {
        setUpUserInterfaceForMode(DisplayMode.LOG_IN);
        } else if(mCurrentMode == DisplayMode.LOG_IN) {
            setUpUserInterfaceForMode(DisplayMode.SIGN_UP);
        }
    }
}
