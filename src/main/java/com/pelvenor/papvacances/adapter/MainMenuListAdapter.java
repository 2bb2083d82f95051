/*
 * Feeds the side menu list from two fixed lists: four entries when logged in and three, without
 * the selection entry, when not. getCount and getItem choose the list from loggedIn, and
 * setLoggedIn switches it and redraws only when the value changes. getView resolves each entry's
 * drawable by name and its background color by row position.
 */
package com.pelvenor.papvacances.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;

import java.util.ArrayList;

public class MainMenuListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MenuItem> menuItems;
	private ArrayList<MenuItem> menuOfflineItems;

	private boolean loggedIn;

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView text;
		public ImageView image;
		public LinearLayout layout;
	}

	public MainMenuListAdapter(Context context, boolean loggedIn) {
		this.context = context;
		this.loggedIn = loggedIn;
		menuItems = new ArrayList<MenuItem>();
		menuOfflineItems = new ArrayList<MenuItem>();

		// The same MenuItem objects sit in both lists, so a change through a setter shows in
		// either mode.
		MenuItem main = new MenuItem(itemNameForId(R.string.menu_welcome), "ic_menu_0", MainActivity.Fragments.MAIN);
		MenuItem search = new MenuItem(itemNameForId(R.string.menu_search), "ic_menu_1", MainActivity.Fragments.SEARCH);
		MenuItem selection = new MenuItem(itemNameForId(R.string.menu_my_selection), "ic_menu_2", MainActivity.Fragments.SELECTION);
		// the promotions entry is built but not shown in the menu
		MenuItem promotions = new MenuItem(itemNameForId(R.string.menu_promotions), "ic_menu_3", MainActivity.Fragments.PROMOTION);
		MenuItem more = new MenuItem(itemNameForId(R.string.menu_more), "ic_menu_5", MainActivity.Fragments.MORE);

		menuItems.add(main);
		menuItems.add(search);
		menuItems.add(selection);
		menuItems.add(more);

		menuOfflineItems.add(main);
		menuOfflineItems.add(search);
		menuOfflineItems.add(more);
	}

	String itemNameForId(int id) {
		return context.getResources().getString(id);
	}

	public int getCount() {
		if (loggedIn) {
			return menuItems.size();
		}
		return menuOfflineItems.size();
	}

	public Object getItem(int position) {
		if (loggedIn) {
			return menuItems.get(position);
		}
		return menuOfflineItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// create a new view for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) { // if it's not recycled, initialize some
			// attributes
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root's layout parameters from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.main_menu_item, null);

			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.menu_item_title);
			holder.image = (ImageView) convertView.findViewById(R.id.menu_item_image);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.menu_item_layout);

			convertView.setTag(holder);
		}

		MenuItem menuItem = (MenuItem) getItem(position);

		int imageResId = context.getResources().getIdentifier(menuItem.getImageResourceName(), "drawable", context.getPackageName());
		// Colors come from resources named main_menu_item_0, main_menu_item_1 and so on by row
		// position, so the third row takes main_menu_item_2 whether it is selection or more; a
		// missing name yields 0, which getColor rejects with an exception.
		int color = context.getResources().getIdentifier("main_menu_item_" + position, "color", context.getPackageName());
		color = context.getResources().getColor(color);

		// Read from the tag for both new and recycled rows, since the new-row branch stored it
		// there.
		holder = (ViewHolder) convertView.getTag();
		holder.text.setText(menuItem.getTitle());
		holder.image.setImageResource(imageResId);
		holder.layout.setBackgroundColor(color);

		return convertView;
	}

	public void setLoggedIn(boolean loggedIn) {
		if (this.loggedIn != loggedIn) {
			this.loggedIn = loggedIn;
			notifyDataSetChanged();
		}
	}
}
