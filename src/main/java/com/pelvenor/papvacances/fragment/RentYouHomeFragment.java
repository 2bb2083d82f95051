/*
 * Shows owner information with a back button, a call button and a link to a rental web page. The
 * header is configured directly here, and the sliding menu is turned off while the screen is
 * built. isProcessing admits one tap at a time and is reset in onResume, so returning from the
 * dialer or the browser makes the buttons usable again.
 */
package com.pelvenor.papvacances.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;

public class RentYouHomeFragment extends BaseFragment implements View.OnClickListener {

    private boolean isProcessing;

    public static final String FRAGMENT_TAG = "RentYouHomeFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rent_you_home, container, false);

        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.rent_you_home);
        ((TextView) rootView.findViewById(R.id.header_title)).setTextSize(18);
        // Only the left header button is used, and it goes back.
        rootView.findViewById(R.id.header_right_btn).setVisibility(View.GONE);
        rootView.findViewById(R.id.header_left_btn).setOnClickListener(this);

        rootView.findViewById(R.id.btn_call).setOnClickListener(this);
        rootView.findViewById(R.id.pap_link).setOnClickListener(this);

        ((MainActivity)getActivity()).enableSlidingMenu(false);

        // The base implementation is still called, but the view it returns is discarded in favour
        // of rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Every accepted tap closes the gate, whichever view it comes from; a view that matches no
        // case leaves it closed until the next resume.
        if (!isProcessing) {
            isProcessing = true;

            switch (v.getId()) {
                case R.id.header_left_btn:
                    getActivity().onBackPressed();
                    break;

                case R.id.btn_call:
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only puts the number in the dialer; the user still has to place
                    // the call.
                    callIntent.setData(Uri.parse("tel:" + PAPApplication.PAP_PHONE_NUMBER));
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        // Without a dialer the number is shown, and the buttons work again.
                        Toast.makeText(getActivity(), PAPApplication.PAP_PHONE_NUMBER, Toast.LENGTH_LONG).show();
                        isProcessing = false;
                    }
                    break;

                case R.id.pap_link:
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(PAPApplication.PAP_RENT_URL));
                    startActivity(browser);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).analyticsTrackPath("plus/infos-propriétaires");
        // Reopening the gate here is what re-enables the buttons after the back, call or link
        // action has taken the user elsewhere and returned.
        isProcessing = false;
    }
}
