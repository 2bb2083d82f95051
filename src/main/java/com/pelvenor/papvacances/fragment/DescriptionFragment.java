/*
 * Shows a rental's description screen: a table of counts (persones, chambers, doubles, simples,
 * bebe, bains, eau and WC), then short and long HTML descriptions and additional information.
 * newInstance copies the caller's bundle into the arguments, and onCreateView reads each key from
 * them. A count row is shown only when its value is above zero. Each shown row gets its background
 * from setCurretnColor, which alternates white and tab_background through isCurrentColorWhite.
 * Text blocks with an empty string are hidden, and the additional information is hidden together
 * with its title.
 */
package com.pelvenor.papvacances.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;

public class DescriptionFragment extends Fragment {

	public static final String FRAGMENT_TAG = "Description fragment";

	public static final String KEY_PERSONES = "key persones";
	public static final String KEY_CHAMBERS = "key chambers";
	public static final String KEY_DOUBLES = "key doubles";
	public static final String KEY_SIMPLES = "key simples";
	public static final String KEY_BEBE = "key bebe";
	public static final String KEY_BAINS = "key bains";
	public static final String KEY_EAU = "key eau";
	public static final String KEY_WC = "key wc";

	public static final String KEY_ADD_INFO = "key add info";
	public static final String KEY_DESCRIPTION_SMALL = "key small";
	public static final String KEY_DESCRIPTION_BIG = "key big";

	/**
	 * Flipped by every visible row. It starts white, and onCreateView sets it white again, so the
	 * first shown row of every view is white.
	 */
	private boolean isCurrentColorWhite = true;

	public static DescriptionFragment newInstance(Bundle arg) {
		DescriptionFragment fragment = new DescriptionFragment();
		Bundle args = new Bundle();
		args.putAll(arg);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this reset, a view created again on the same fragment instance would start with
		// whatever colour the previous view's last row left.
		isCurrentColorWhite = true;
		View rootView = inflater.inflate(R.layout.fragment_description,
				container, false);
		Bundle args = getArguments();
		((TextView) rootView.findViewById(R.id.header_title)).setText(getResources().getString(R.string.description));
		((ImageView)rootView.findViewById(R.id.header_left_btn)).setImageResource(R.drawable.btn_int_masthead_back);
		rootView.findViewById(R.id.header_right_btn).setVisibility(View.GONE);
		rootView.findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// getInt returns 0 for a missing key, so an absent count hides its row just as zero does.
		// Hidden rows skip setCurretnColor, so the stripes alternate among visible rows only: with
		// persones 4, chambers 0 and doubles 2, the persones row is white and the doubles row
		// takes tab_background.
		if (args.getInt(KEY_PERSONES) > 0) {
			((TextView) rootView.findViewById(R.id.count_persones))
					.setText(args.getInt(KEY_PERSONES) + "");
			setCurretnColor(rootView.findViewById(R.id.percones_layout));
		} else {
			rootView.findViewById(R.id.percones_layout).setVisibility(View.GONE);
		}
		if (args.getInt(KEY_CHAMBERS) > 0) {
			((TextView) rootView.findViewById(R.id.count_chambres))
					.setText(args.getInt(KEY_CHAMBERS) + "");
			setCurretnColor(rootView.findViewById(R.id.chambers_layout));
		} else {
			rootView.findViewById(R.id.chambers_layout).setVisibility(View.GONE);
		}
		if (args.getInt(KEY_DOUBLES) > 0) {
			((TextView) rootView.findViewById(R.id.count_list_doubles))
					.setText(args.getInt(KEY_DOUBLES) + "");
			setCurretnColor(rootView.findViewById(R.id.doubles_layout));
		} else {
			rootView.findViewById(R.id.doubles_layout) .setVisibility(View.GONE);
		}
		if (args.getInt(KEY_SIMPLES) > 0) {
			((TextView) rootView.findViewById(R.id.count_list_simples))
					.setText(args.getInt(KEY_SIMPLES) + "");
			setCurretnColor(rootView.findViewById(R.id.simples_layout));
		} else {
			rootView.findViewById(R.id.simples_layout) .setVisibility(View.GONE);
		}
		if (args.getInt(KEY_BEBE) > 0) {
			((TextView) rootView.findViewById(R.id.count_list_bebe)).setText(args.getInt(KEY_BEBE)
					+ "");
			setCurretnColor(rootView.findViewById(R.id.bebe_layout));
		} else {
			rootView.findViewById(R.id.bebe_layout).setVisibility(View.GONE);
		}
		if (args.getInt(KEY_BAINS) > 0) {
			((TextView) rootView.findViewById(R.id.count_salles_de_bains))
					.setText(args.getInt(KEY_BAINS) + "");
			setCurretnColor(rootView.findViewById(R.id.salles_layout));
		} else {
			rootView.findViewById(R.id.salles_layout).setVisibility(View.GONE);
		}
		if (args.getInt(KEY_EAU) > 0) {
			((TextView) rootView.findViewById(R.id.count_salles_d_eau))
					.setText(args.getInt(KEY_EAU) + "");
			setCurretnColor(rootView.findViewById(R.id.eau_layout));
		} else {
			rootView.findViewById(R.id.eau_layout).setVisibility(View.GONE);
		}
		if (args.getInt(KEY_WC) > 0) {
			((TextView) rootView.findViewById(R.id.count_wc)).setText(args.getInt(KEY_WC) + "");
			setCurretnColor(rootView.findViewById(R.id.wc_layout));
		} else {
			rootView.findViewById(R.id.wc_layout).setVisibility(View.GONE);
		}
		// All three string keys must be present. An empty string hides the block; otherwise the
		// small and big descriptions are rendered from HTML, while the additional information is
		// set as plain text.
		if (args.getString(KEY_DESCRIPTION_SMALL).length() > 0) {
			((TextView) rootView.findViewById(R.id.description_small)).setText(Html
					.fromHtml(args.getString(KEY_DESCRIPTION_SMALL)));
		} else {
			rootView.findViewById(R.id.description_small).setVisibility(View.GONE);
		}
		if (args.getString(KEY_DESCRIPTION_BIG).length() > 0) {
			((TextView) rootView.findViewById(R.id.description_big)).setText(Html
					.fromHtml(args.getString(KEY_DESCRIPTION_BIG)));
		} else {
			rootView.findViewById(R.id.description_big).setVisibility(View.GONE);
		}
		if (args.getString(KEY_ADD_INFO).length() > 0) {
			((TextView) rootView.findViewById(R.id.add_information))
					.setText(args.getString(KEY_ADD_INFO));
		} else {
			rootView.findViewById(R.id.add_information).setVisibility(View.GONE);
			rootView.findViewById(R.id.add_information_title).setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * The cast requires the host activity to be MainActivity.
	 */
	@Override
	public void onResume() {
		((MainActivity) getActivity()).analyticsTrackAnnoncementPath("detail/description");
		super.onResume();
	}

	/**
	 * Paints one visible row and flips the flag, so successive calls alternate white,
	 * tab_background, white and so on. The order of the calls in onCreateView therefore decides
	 * which row gets which colour.
	 */
	private void setCurretnColor(View layout) {
		if (isCurrentColorWhite) {
			layout.setBackgroundColor(Color.WHITE);
			isCurrentColorWhite = false;
		} else {
			layout.setBackgroundColor(getResources().getColor(R.color.tab_background));
			isCurrentColorWhite = true;
		}
	}
}
