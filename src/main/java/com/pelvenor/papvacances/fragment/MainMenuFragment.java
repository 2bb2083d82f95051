/*
 * Builds the side menu: a list of entries from MainMenuListAdapter plus a separate login row. Taps
 * on list rows go to MainActivity.onMenuItemClick with the row's MenuItem type, and taps on the
 * login row go there with LOGIN. loginStateChanged relabels the login row and passes the state to
 * the adapter.
 */
package com.pelvenor.papvacances.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.adapter.MainMenuListAdapter;
import com.pelvenor.papvacances.adapter.MenuItem;

public class MainMenuFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, ILogInFragmentListener {

	private ListView menuList;
	private TextView loginItemTextView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/* Inflate the layout */
		View view = inflater.inflate(R.layout.main_menu, null);

		/* Get the menu list */
		menuList = (ListView) view.findViewById(R.id.main_menu_list);
		/* Init the login menu item */
		initMainMenuLoginItem(view);
		/* The list should have no divider */
		menuList.setDivider(null);
		/* Set the list adapter */
		menuList.setAdapter(new MainMenuListAdapter(getActivity(), 
				((MainActivity) getActivity()).isLogin()));
		/* Set on item click listener */
		menuList.setOnItemClickListener(this);

		return view;
	}
	
	private void initMainMenuLoginItem(View view) {
        // Must be set before loginStateChanged runs on the next line, which writes to it; menuList
        // must already be found too.
        loginItemTextView = (TextView) view.findViewById(R.id.menu_item_title);
        loginStateChanged(((MainActivity) getActivity()).isLogin());
        ((ImageView) view.findViewById(R.id.menu_item_image)).setImageResource(R.drawable.ic_menu_6);
        view.findViewById(R.id.menu_item_divider).setVisibility(View.VISIBLE);
        view.findViewById(R.id.main_menu_login_item).setOnClickListener(this);
    }

	@Override
	public void loginStateChanged(boolean isLoggedIn) {
		if (isLoggedIn)
			loginItemTextView.setText(R.string.menu_login_item_logout);
		else
			loginItemTextView.setText(R.string.menu_login_item_login);
		// When called from onCreateView, this runs before setAdapter, so the adapter is null and
		// only the label changes; the adapter gets the login state through its constructor
		// instead.
		MainMenuListAdapter menuAdapter = (MainMenuListAdapter) menuList.getAdapter();
		if (menuAdapter != null)
			menuAdapter.setLoggedIn(isLoggedIn);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Assumes the adapter's getItem returns a MenuItem; anything else throws
		// ClassCastException.
		MenuItem item = (MenuItem) parent.getAdapter().getItem(position);

		/* Call parent activity to do the action */
		((MainActivity) getActivity()).onMenuItemClick(item.getType());

	}

	/**
	 * Only the login row registers this listener, so every click here means the login entry.
	 */
	@Override
	public void onClick(View v) {
		((MainActivity) getActivity()).onMenuItemClick(MainActivity.Fragments.LOGIN);
	}

}
