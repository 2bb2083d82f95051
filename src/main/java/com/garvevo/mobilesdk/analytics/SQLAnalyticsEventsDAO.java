package com.garvevo.mobilesdk.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.format.DateUtils;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Class used for saving analytics events in persistent storage
 */
class SQLAnalyticsEventsDAO {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(SQLAnalyticsEventsDAO.class);

	/**
	 * Once this many rows exist, new events are dropped and stored ones are kept.
	 */
	protected static final long MAXIMUM_NUMBER_OF_ELEMENTS = 2000;
	protected static final String TABLE_NAME = "analyticsEvents";
	protected static final String CONTENT_COLUMN_NAME = "json";
	protected static final String TIMESTAMP_COLUMN_NAME = "timestamp";

	private static final String BLANK_SEPARATOR = " ";
	private static final String DEFAULT_ORDER_BY = "ASC";
	private static final long DEFAULT_EXPIRATION_INTERVAL = DateUtils.WEEK_IN_MILLIS;

	private AnalyticsDatabase database;

	/**
	 * Instantiates a new SQL analytics events dao.
	 * 
	 * @param database the
	 *            database
	 */
	public SQLAnalyticsEventsDAO(AnalyticsDatabase database) {
		this.database = database;
	}

	/**
	 * Save event.
	 * 
	 * @param jsonObject
	 *            the event JSON object
	 */
	protected synchronized void saveEvent(JSONObject jsonObject) {
		try {
			if (getNumberOfStoredElements() >= MAXIMUM_NUMBER_OF_ELEMENTS) {
				if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.E.getLevel()) {
					LOGGER.e("Event not persisted. Persistence limit reached: " + MAXIMUM_NUMBER_OF_ELEMENTS);
				}
				return;
			}

			// The event must carry a "timestamp". Without it an exception is thrown and the event
			// is not stored. The value gets its own column for ordering, deletion and expiry.
			long timestamp = jsonObject.getLong("timestamp");

			ContentValues cv = new ContentValues();
			cv.put(CONTENT_COLUMN_NAME, jsonObject.toString());
			cv.put(TIMESTAMP_COLUMN_NAME, timestamp);

			database.getWritableDatabase().insertOrThrow(TABLE_NAME, null, cv);
		}
		catch (Throwable t) {
			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.E.getLevel()) {
				LOGGER.e("Could not persist the event.", t);
			}
		}
	}

	/**
	 * Gets the number of stored elements.
	 * 
	 * @return the number of stored elements
	 */
	protected synchronized long getNumberOfStoredElements() {
		try {
			return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), TABLE_NAME);
		}
		catch (Throwable t) {
			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.E.getLevel()) {
				LOGGER.e("Could not get the number of persisted events.", t);
			}
			// Returning 0 on failure lets saveEvent attempt the insert anyway.
			return 0;
		}
	}

	/**
	 * Removes the specified event.
	 * 
	 * @param jsonObject
	 *            the event JSON object
	 */
	protected synchronized void deleteEvent(JSONObject jsonObject) {
		try {
			long timestamp = jsonObject.getLong("timestamp");
			// The content is matched too, so another event stored in the same millisecond stays.
			database.getWritableDatabase().delete(TABLE_NAME, TIMESTAMP_COLUMN_NAME + "=" + timestamp + " AND " + CONTENT_COLUMN_NAME + "=?",
					new String[] { jsonObject.toString() });
		}
		catch (Exception e) {
			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.E.getLevel()) {
				LOGGER.e("Failed to delete analytics event.", e);
			}
		}
	}

	/**
	 * Removes the expired events.
	 */
	protected synchronized void deleteExpiredEvents() {
		try {
			// Removes rows older than now minus 7 days. Stored timestamps must be epoch
			// milliseconds for this comparison to hold.
			int numberOfDeletedEvents = database.getWritableDatabase().delete(TABLE_NAME, TIMESTAMP_COLUMN_NAME + "<" + calculateMinimumCreationTime(), null);
			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
				LOGGER.d(numberOfDeletedEvents + " analytics events have been deleted.");
			}
		}
		catch (Exception e) {
			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.E.getLevel()) {
				LOGGER.e("Failed to delete expired analytics events.", e);
			}
		}
	}

	/**
	 * Gets the events from the persistence.
	 * 
	 * @return the events or an empty list of events if there has been an error
	 */
	protected synchronized ArrayList<JSONObject> getEvents() {
		return getFirstEvents(0);
	}

	/**
	 * Gets first events.
	 * 
	 * @param numberOfEvents the number of events
	 * @return the first events or an empty list of events if there has been an
	 *         error or there are no events in the persistence
	 */
	protected synchronized ArrayList<JSONObject> getFirstEvents(int numberOfEvents) {
		ArrayList<JSONObject> events = new ArrayList<JSONObject>();

		Cursor c = null;
		try {
			try {
				// A count of 0 or less passes a null limit, which returns every row.
				String limit = numberOfEvents > 0 ? String.valueOf(numberOfEvents) : null;
				// Distinct rows, oldest timestamp first.
				c = database.getReadableDatabase().query(true, TABLE_NAME, null, null, null, null, null, TIMESTAMP_COLUMN_NAME + BLANK_SEPARATOR + DEFAULT_ORDER_BY, limit);

				if (c.moveToFirst()) {
					do {
						String jsonString = c.getString(c.getColumnIndex(CONTENT_COLUMN_NAME));
						// A row that fails to parse ends the read. Events gathered before it are
						// still returned.
						events.add(new JSONObject(jsonString));

					}
					while (c.moveToNext());
				}
			}
			finally {
				if (c != null) {
					c.close();
				}
			}
		}
		catch (Throwable t) {
			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.E.getLevel()) {
				LOGGER.e("Could not read analytics events.", t);
			}
		}

		return events;
	}

	/**
	 * Method for calculating the minimum creation time for persisted events
	 */
	protected long calculateMinimumCreationTime() {
		// For example, at 1000000000000 ms the cutoff is 999395200000.
		return System.currentTimeMillis() - DEFAULT_EXPIRATION_INTERVAL;
	}

}
