/*
 * Keeps a short history of recent searches in the app's default SharedPreferences. Each entry
 * fills one indexed slot with its id, title, count, link and a flattened filter Bundle, and a
 * count key says how many slots are valid. Reads rebuild the list from slot 0 up to count-1, so
 * list order is slot order and the newest entry is last. saveSearchInfo and deleteEntry each load
 * the whole list, change it in memory, then rewrite every slot through saveListLastSearches in one
 * commit. saveFiltersBundle spreads the filter fields over their own keys and getFiltersBundle
 * gathers them back, so both must use the same key scheme.
 */
package com.pelvenor.papvacances.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.pelvenor.papvacances.PAPApplication;

import java.util.ArrayList;
import java.util.Calendar;

public class LastSearchUtils {

	/**
	 * One stored search. Equality and hash use count, id, link and title only, so two entries that
	 * differ only in their filters compare equal.
	 */
	public static class SearchInfo {
		private long id;
		private String title;
		private int count;
		private String link;
		private Bundle filters;

		public SearchInfo(long id, String title, int count, String link, Bundle filters) {
			super();
			this.id = id;
			this.title = title;
			this.count = count;
			this.link = link;
			this.filters = filters;
		}


		/**
		 * @return the id
		 */
		public long getId() {
			return id;
		}


		/**
		 * @param id the id to set
		 */
		public void setId(long id) {
			this.id = id;
		}


		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * @return the count
		 */
		public int getCount() {
			return count;
		}

		/**
		 * @param count the count to set
		 */
		public void setCount(int count) {
			this.count = count;
		}

		/**
		 * @return the link
		 */
		public String getLink() {
			return link;
		}

		/**
		 * @param link the link to set
		 */
		public void setLink(String link) {
			this.link = link;
		}

		/**
		 * @return the filters
		 */
		public Bundle getFilters() {
			return filters;
		}

		/**
		 * @param filters the filters to set
		 */
		public void setFilters(Bundle filters) {
			this.filters = filters;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + count;
			// Folds the 64-bit id into 32 bits by xoring its high and low halves, the same mixing
			// Long.hashCode uses.
			result = prime * result + (int) (id ^ (id >>> 32));
			result = prime * result + ((link == null) ? 0 : link.hashCode());
			result = prime * result + ((title == null) ? 0 : title.hashCode());
			return result;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			SearchInfo other = (SearchInfo) obj;
			if (count != other.count) {
				return false;
			}
			if (id != other.id) {
				return false;
			}
			if (link == null) {
				if (other.link != null) {
					return false;
				}
			} else if (!link.equals(other.link)) {
				return false;
			}
			if (title == null) {
				if (other.title != null) {
					return false;
				}
			} else if (!title.equals(other.title)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Slot keys get "_" and the slot index appended, e.g. "SEARCH_ID_2" for the third entry. These
	 * literal values are what is on disk, so renaming them orphans the saved history.
	 */
	private static final String KEY_COUNT = "SEARCH_COUTN";
	private static final String KEY_LINK = "SEARCH_LINK";
	private static final String KEY_TITLE = "SEARCH_TITLE";
	private static final String KEY_FILTERS = "SEARCH_FILTERS";
	private static final String KEY_ID = "SEARCH_ID";
	private static final String KEY_CURRENT_COUNT = "CURRENT_COUNT";
	
	/**
	 * Size cap applied only when a new id is added; an entry whose id is already stored is moved
	 * to the end and does not grow the list.
	 */
	public static final int COUNT_LAST_SEARCHES = 5;
	

	/**
	 * Save search info
	 */
	public static void saveSearchInfo(Context ctx, SearchInfo info){
		// Loads the stored slots the same way getLastSearches does, then either moves an existing
		// entry or appends a new one.
		ArrayList<SearchInfo> mArrayListSearches = new ArrayList<SearchInfo>();
		SharedPreferences mSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
		int currentCount = mSharedPreferences.getInt(KEY_CURRENT_COUNT, 0);
		for(int i=0;i<currentCount;i++){
			mArrayListSearches.add(new SearchInfo(mSharedPreferences.getLong(KEY_ID+"_"+i, 0),mSharedPreferences.getString(KEY_TITLE+"_"+i,""),mSharedPreferences.getInt(KEY_COUNT+"_"+i,0),mSharedPreferences.getString(KEY_LINK+"_"+i,""), getFiltersBundle(mSharedPreferences, i)));
		}

		boolean elementAlrExist = false;
		for(int i=0;i<mArrayListSearches.size();i++){
			if(mArrayListSearches.get(i).getId() == info.getId()){
				elementAlrExist = true;
			}
		}
		// A repeat of a known id drops every slot with that id and appends the new info. The entry
		// thus moves to the newest position and takes the new title, count, link and filters.
		if(elementAlrExist){
			for(int i=0;i<mArrayListSearches.size();i++){
				if(mArrayListSearches.get(i).getId() == info.getId()){
					mArrayListSearches.remove(i);
					// Steps back so the element that shifted into index i is checked too.
					i--;
				}
			}
			mArrayListSearches.add(info);
			saveListLastSearches(ctx, mArrayListSearches);
		}else{
			// Number of oldest entries to drop so there is room for one more: with 5 stored and a
			// cap of 5 this is 5 - 5 + 1 = 1, and with 3 stored it is -1, so nothing is removed.
			int howMaInputExediCurrent = mArrayListSearches.size() - COUNT_LAST_SEARCHES+1;
			for(int i=0;i<howMaInputExediCurrent;i++){
				mArrayListSearches.remove(i);
			}

			mArrayListSearches.add(info);
			saveListLastSearches(ctx, mArrayListSearches);
		}
	}

	/**
	 * Reads size booleans from keys key+0 to key+size-1, reading missing keys as false. Returns
	 * null only when size is zero or less.
	 */
	private static boolean[] getBooleanArrayByKey(SharedPreferences sp, String key, int size) {
		if (size <= 0) {
			return null;
		}

		final boolean[] array = new boolean[size];
		for (int i = 0; i < size; i++) {
			array[i] = sp.getBoolean(key + i, false);
		}

		return array;
	}

	private static void removeBooleanArrayByKey(SharedPreferences.Editor editor, String key, int size) {
		for (int i = 0; i < size; i++) {
			editor.remove(key + i);
		}
	}

	/**
	 * A null array clears the slots instead of writing them. A length that doesn't match size
	 * throws before anything is written, and since the exception leaves saveListLastSearches
	 * before commit, none of that save reaches disk.
	 */
	private static void saveBooleanArrayByKey(SharedPreferences.Editor editor, String key, boolean[] array, int size) {
		if (array == null) {
			removeBooleanArrayByKey(editor, key, size);
			return;
		}

		if (size <= 0 || array.length != size) {
			throw new IllegalArgumentException("Array has different size than the size parameter");
		}

		for (int i = 0; i < size; i++) {
			editor.putBoolean(key + i, array[i]);
		}
	}

	/**
	 * No separator is added, so slot 2's comforts key is "SEARCH_FILTERScomforts2", and element 3
	 * of its array is then stored as "SEARCH_FILTERScomforts23".
	 */
	private static String getSharedPreferencesFiltersKeyForKey(String key, int suffix) {
		return KEY_FILTERS + key + suffix;
	}

	/**
	 * Rebuilds the filter Bundle for one slot. The four arrays are always put, sized by the
	 * PAPApplication key lists. Dates, persons and budget are put only when a usable value is
	 * stored.
	 */
	private static Bundle getFiltersBundle(final SharedPreferences sharedPreferences, final int position) {
		final Bundle bundle = new Bundle();

		bundle.putBooleanArray("type_of_stay", getBooleanArrayByKey(sharedPreferences, getSharedPreferencesFiltersKeyForKey("type_of_stay", position), PAPApplication.TYPE_OF_STAY_KEYS.length));
		bundle.putBooleanArray("comforts", getBooleanArrayByKey(sharedPreferences, getSharedPreferencesFiltersKeyForKey("comforts", position), PAPApplication.COMFORTS_KEYS.length));
		bundle.putBooleanArray("activities", getBooleanArrayByKey(sharedPreferences, getSharedPreferencesFiltersKeyForKey("activities", position), PAPApplication.ACTIVITIES_KEYS.length));
		bundle.putBooleanArray("promotions", getBooleanArrayByKey(sharedPreferences, getSharedPreferencesFiltersKeyForKey("promotions", position), PAPApplication.PROMOTIONS_KEYS.length));
		// Dates are stored as epoch milliseconds with -1 as the default for a missing key, so only
		// values of zero or more become a Calendar.
		final Long arrivalDate = sharedPreferences.getLong(getSharedPreferencesFiltersKeyForKey("arrival_date", position), -1);

		if (arrivalDate >= 0) {
			final Calendar arrivalCal = Calendar.getInstance();
			arrivalCal.setTimeInMillis(arrivalDate);
			bundle.putSerializable("arrival_date", arrivalCal);
		}

		final Long departureDate = sharedPreferences.getLong(getSharedPreferencesFiltersKeyForKey("departure_date", position), -1);
		if (departureDate >= 0) {

			final Calendar departureCal = Calendar.getInstance();
			departureCal.setTimeInMillis(departureDate);
			bundle.putSerializable("departure_date", departureCal);
		}

		// Zero or negative values are treated as unset and left out of the Bundle, matching
		// saveFiltersBundle, which never stores them.
		int numberOfPersons = sharedPreferences.getInt(getSharedPreferencesFiltersKeyForKey("number_of_persons", position), -1);
		if (numberOfPersons > 0) {
			bundle.putSerializable("number_of_persons", numberOfPersons);
		}

		int maxBudget = sharedPreferences.getInt(getSharedPreferencesFiltersKeyForKey("max_budget", position), -1);
		if (maxBudget > 0) {
			bundle.putSerializable("max_budget", maxBudget);
		}

		return bundle;
	}

	/**
	 * Writes or removes every filter key for the slot. Removal matters because slots are reused as
	 * entries shift, and a stale key would otherwise attach the previous occupant's filter to the
	 * new entry. A null Bundle clears all of them.
	 */
	private static void saveFiltersBundle(SharedPreferences.Editor editor, Bundle bundle, int position) {
		if (bundle == null) {
			bundle = new Bundle();
		}

		saveBooleanArrayByKey(editor, getSharedPreferencesFiltersKeyForKey("type_of_stay", position), bundle.getBooleanArray("type_of_stay"), PAPApplication.TYPE_OF_STAY_KEYS.length);
		saveBooleanArrayByKey(editor, getSharedPreferencesFiltersKeyForKey("comforts", position), bundle.getBooleanArray("comforts"), PAPApplication.COMFORTS_KEYS.length);
		saveBooleanArrayByKey(editor, getSharedPreferencesFiltersKeyForKey("activities", position), bundle.getBooleanArray("activities"), PAPApplication.ACTIVITIES_KEYS.length);
		saveBooleanArrayByKey(editor, getSharedPreferencesFiltersKeyForKey("promotions", position), bundle.getBooleanArray("promotions"), PAPApplication.PROMOTIONS_KEYS.length);
		// These casts require the Bundle values to be a Calendar and an Integer, which is how
		// getFiltersBundle puts them.
		final Calendar arrivalDate = (Calendar) bundle.getSerializable("arrival_date");
		if (arrivalDate == null) {
			editor.remove(getSharedPreferencesFiltersKeyForKey("arrival_date", position));
		} else {
			editor.putLong(getSharedPreferencesFiltersKeyForKey("arrival_date", position), arrivalDate.getTimeInMillis());
		}
		final Calendar departureDate = (Calendar) bundle.getSerializable("departure_date");
		if (departureDate == null) {
			editor.remove(getSharedPreferencesFiltersKeyForKey("departure_date", position));
		} else {
			editor.putLong(getSharedPreferencesFiltersKeyForKey("departure_date", position), departureDate.getTimeInMillis());
		}

		final Integer numberOfPersons = (Integer) bundle.getSerializable("number_of_persons");
		if (numberOfPersons != null && numberOfPersons > 0) {
			editor.putInt(getSharedPreferencesFiltersKeyForKey("number_of_persons", position), numberOfPersons);
		} else {
			editor.remove(getSharedPreferencesFiltersKeyForKey("number_of_persons", position));
		}

		final Integer maxBudget = (Integer) bundle.getSerializable("max_budget");
		if (maxBudget != null && maxBudget > 0) {
			editor.putInt(getSharedPreferencesFiltersKeyForKey("max_budget", position), maxBudget);
		} else {
			editor.remove(getSharedPreferencesFiltersKeyForKey("max_budget", position));
		}
	}

	/**
	 * Rewrites slots 0 to size-1 and then the count. Slots past the new count stay in place but
	 * are never read, since readers stop at the count.
	 */
	private static void saveListLastSearches(Context ctx, ArrayList<SearchInfo> listSearches){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		final SharedPreferences.Editor editor = mSharedPreferences.edit();
		for(int i=0;i<listSearches.size();i++){
			editor.putLong(KEY_ID+"_"+i, listSearches.get(i).getId());
			editor.putString(KEY_TITLE+"_"+i, listSearches.get(i).getTitle());
			editor.putInt(KEY_COUNT+"_"+i, listSearches.get(i).getCount());
			editor.putString(KEY_LINK+"_"+i, listSearches.get(i).getLink());
			saveFiltersBundle(editor, listSearches.get(i).getFilters(), i);
		}
		editor.putInt(KEY_CURRENT_COUNT, listSearches.size());
		// commit writes synchronously on the calling thread, so the new list is on disk when this
		// returns.
		editor.commit();
	}


	/**
	 * Get all lastsearches
	 */
	public static ArrayList<SearchInfo> getLastSearches(Context ctx){
		// Returns entries oldest first. Missing keys fall back to 0, empty strings and the filter
		// defaults, and an empty history yields an empty list rather than null.
		ArrayList<SearchInfo> mArrayListSearches = new ArrayList<SearchInfo>();
		SharedPreferences mSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
		int currentCount = mSharedPreferences.getInt(KEY_CURRENT_COUNT, 0);
		for(int i=0;i<currentCount;i++){

			mArrayListSearches.add(new SearchInfo(mSharedPreferences.getLong(KEY_ID+"_"+i, 0),mSharedPreferences.getString(KEY_TITLE+"_"+i,""),mSharedPreferences.getInt(KEY_COUNT+"_"+i,0),mSharedPreferences.getString(KEY_LINK+"_"+i,""), getFiltersBundle(mSharedPreferences, i)));
		}
		return mArrayListSearches;
	}

	/**
	 * Removes the first entry with the id and rewrites the list, which shifts later entries down
	 * one slot. An unknown id leaves storage untouched.
	 */
	public synchronized static void deleteEntry(Context ctx, long searchId) {
		final ArrayList<SearchInfo> searches = getLastSearches(ctx);
		SearchInfo toRemove = null;
		for (final SearchInfo searchInfo : searches) {
			if (searchInfo.getId() == searchId) {
				toRemove = searchInfo;
				break;
			}
		}
		
		if (toRemove != null) {
			searches.remove(toRemove);
			saveListLastSearches(ctx, searches);
		}
	}
}
