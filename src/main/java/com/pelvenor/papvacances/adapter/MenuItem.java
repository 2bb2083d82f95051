/*
 * Holds one menu entry: its title, the name of its drawable resource, which MainMenuListAdapter
 * resolves by name, and the MainActivity.Fragments value it stands for, with a getter and setter
 * for each.
 */
package com.pelvenor.papvacances.adapter;

import com.pelvenor.papvacances.activity.MainActivity;

public class MenuItem {
	private String title;
	private String imageResourceName;
	private MainActivity.Fragments type;

	public MenuItem(String title, String imageResourceName, MainActivity.Fragments type) {
		this.title = title;
		this.imageResourceName = imageResourceName;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageResourceName() {
		return imageResourceName;
	}

	public void setImageResourceName(String imageResourceName) {
		this.imageResourceName = imageResourceName;
	}

	public MainActivity.Fragments getType() {
		return type;
	}

	public void setType(MainActivity.Fragments type) {
		this.type = type;
	}
}
