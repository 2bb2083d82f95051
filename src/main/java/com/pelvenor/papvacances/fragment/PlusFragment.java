/*
 * Builds the "plus" screen: rows that each forward to MainActivity or open the app's store page,
 * plus the installed version name. MainActivity opens the rent-your-home, data protection and help
 * screens, or a report form with a bug or proposition subject. The isProcessing flag lets only one
 * tap through. It is cleared when the fragment is resumed or shown again, and after a 700 ms delay
 * for the menu button. Every handler casts the host to MainActivity, so the fragment works only
 * inside that activity.
 */
package com.pelvenor.papvacances.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;

public class PlusFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set by the first accepted tap, it blocks further taps until it is reset in onResume, in
     * onHiddenChanged or by the delayed menu-button runnable.
     */
    private boolean isProcessing;

    public static final String FRAGMENT_TAG = "PlusFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plus, container, false);
        Activity activity = getActivity();
        initHeader(rootView, WHITE_HEADER);

        rootView.findViewById(R.id.rent_you_home).setOnClickListener(this);
        rootView.findViewById(R.id.report_bug).setOnClickListener(this);
        rootView.findViewById(R.id.to_estimate).setOnClickListener(this);
        rootView.findViewById(R.id.rate_application).setOnClickListener(this);
        rootView.findViewById(R.id.data_protection).setOnClickListener(this);
        rootView.findViewById(R.id.help).setOnClickListener(this);

        TextView versionName = (TextView) rootView.findViewById(R.id.fragment_plus_app_version);
        try {
            // If the package lookup fails, the stack trace is printed and the text view keeps
            // whatever the layout gave it.
            String appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            versionName.setText(appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        isProcessing = false;

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the slide menu is open or while a previous tap is still being
        // handled.
        if (!isProcessing && !((MainActivity)getActivity()).isSlideMenuOpened()) {
            isProcessing = true;

            if (((MainActivity)getActivity()).isSlideMenuOpened()) {
                ((MainActivity)getActivity()).toggle();
            }

            switch (v.getId()) {
                case R.id.rent_you_home:
                    ((MainActivity) getActivity()).setRentYouHomeFragment();
                    break;
                case R.id.report_bug:
                    ((MainActivity)getActivity()).startReportActivity(getResources().getString(R.string.report_bug_subject));
                    break;
                case R.id.to_estimate:
                    ((MainActivity)getActivity()).startReportActivity(getResources().getString(R.string.proposition_subject));
                    break;
                case R.id.rate_application:
                    try {
                        // The #packageName placeholder in the store URL is replaced by this app's
                        // package name. If no installed app can handle that URI, the same page is
                        // opened through the HTTP URL instead.
                        Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse(PAPApplication.PLAY_STORE_URL.replace("#packageName",getActivity().getPackageName())));
                        startActivity(rateApp);
                    } catch (ActivityNotFoundException e) {
                        Intent rateApp = new Intent(Intent.ACTION_VIEW,Uri.parse(PAPApplication.PLAY_STORE_HTTP_URL.replace("#packageName",getActivity().getPackageName())));
                        startActivity(rateApp);
                    }
                    break;
                case R.id.data_protection:
                    ((MainActivity)getActivity()).setDataProtectionFragment();
                    break;
                case R.id.help:
                    ((MainActivity) getActivity()).setHelpFragment();
                    break;
                case R.id.header_menu_button:
                    ((MainActivity)getActivity()).toggle();
                    // The menu toggle leaves this fragment on screen, so the gate is reopened
                    // after 700 ms rather than waiting for the next resume.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isProcessing=false;
                        }
                    }, 700);
                    break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden) {
            sendAnalyticsPath();
            ((MainActivity)getActivity()).enableSlidingMenu(true);
            // Showing a hidden instance again reports the path, re-enables the sliding menu and
            // reopens the tap gate.
            isProcessing = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendAnalyticsPath();
        isProcessing = false;
    }

    private void sendAnalyticsPath() {
        ((MainActivity)getActivity()).analyticsTrackPath("plus");
    }
}
