/*
 * Stores analytics events in a SQLite store and posts them one at a time as JSON to a server URL,
 * dropping each one the server answers with 200 or a 4xx. deliver saves an event on a background
 * thread and calls notifyMonitor, which, when no send task is pending, reads the oldest 20 stored
 * events and queues one task per event on a single-thread executor. Each task that finishes while
 * that executor is running calls notifyMonitor again, so the next batch starts once the current
 * one drains. A failed request, any other status, or a future Retry-After header shuts the
 * executor down and arms a retry timer that rebuilds it after a randomized, doubling delay or at
 * the header's date. retry, stop and reinit let callers restart, halt or rebuild delivery.
 */
package com.garvevo.mobilesdk.analytics;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides functionality for:
 * <ul>
 * <li>Sending events to analytics server,</li>
 * <li>Reading and removing events from persistence,</li>
 * <li>Resending events to analytics server in custom timings.</li>
 * </ul>
 */
class EventDelivery {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(EventDelivery.class);
	/**
	 * Number of stored events read per batch by notifyMonitor.
	 */
	private static final int DEFAULT_BATCH_SIZE = 20;
	/**
	 * Base retry delay in milliseconds; restored after a successful delete and by retry.
	 */
	private static final long DEFAULT_RESEND_TIME_MILLISECONDS = 120000;
	/**
	 * Milliseconds after which the timeout timer disconnects a request that is still open.
	 */
	private static final long DEFAULT_CONNECTION_TIMEOUT_DURATION = 20000;

	/**
	 * Exclusive bound of the random percentage added to a retry delay, so a delay is 100 to 119
	 * percent of the base.
	 */
	private static final int DURATION_INTERVAL_PERCENT = 20;
	/**
	 * Static, so every instance shares one backoff; doubled each time the retry timer fires.
	 */
	private static long durationBetweenRetries;
	/**
	 * Static sequence number used only to tag the log lines of a request.
	 */
	private static int requestCounter;

	private SQLAnalyticsEventsDAO analyticsEventsPersistence;
	private String url;

	/**
	 * Static and shared by all instances; replaced each time a retry is scheduled.
	 */
	private static Timer retryTimer;
	private Timer connectionTimeoutTimer;
	/**
	 * Tasks queued but not finished; notifyMonitor reads a new batch only while this is zero.
	 */
	private AtomicInteger numberOfScheduledRequests;
	private ExecutorService requestThreadPool;

	static {
		requestCounter = 0;
		durationBetweenRetries = DEFAULT_RESEND_TIME_MILLISECONDS;
	}

	/**
	 * Instantiates a new delivery.
	 * 
	 * @param context
	 *            The application context
	 * @param url
	 *            The URL of the analytics server
	 */
	public EventDelivery(Context context, String url) {
		this.url = url;
		analyticsEventsPersistence = new SQLAnalyticsEventsDAO(new AnalyticsDatabase(context));
		initThreadPool();
		// Runs on its own thread so the constructor does not wait on the database.
		removeExpiredEvents();
	}

	private void removeExpiredEvents() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
					LOGGER.d("Trying to remove expired events.");
				}
				analyticsEventsPersistence.deleteExpiredEvents();
			}

		}, "DeleteExpiredEventsThread").start();
	}

	private void initThreadPool() {
		if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
			LOGGER.d("Thread pool initialized.");
		}
		// One worker sends events in the order they were queued; creating the executor and zeroing
		// the count together lets notifyMonitor start a fresh batch.
		requestThreadPool = Executors.newSingleThreadExecutor();
		numberOfScheduledRequests = new AtomicInteger(0);
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	protected void retry() {
		if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
			LOGGER.d("Retry called.");
		}
		// The next failure then waits about two minutes again instead of the doubled delay.
		durationBetweenRetries = DEFAULT_RESEND_TIME_MILLISECONDS;
		stopRetryTimer();
		if (requestThreadPool.isShutdown()) {
			initThreadPool();
		}
		// Starts sending now rather than when the cancelled timer would have fired.
		notifyMonitor();
	}

	/**
	 * Saves the event to persistence and triggers sending of the persisted
	 * events to the analytics server.
	 * 
	 * @param event
	 *            the event to deliver
	 */
	protected void deliver(final AnalyticsEvent event) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject eventAsJson = event.toJSONObject();

					if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
						LOGGER.d("Trying to save event " + eventAsJson);
					}
					// The event is stored before any send, so it stays until a 200 or 4xx response
					// deletes it.
					analyticsEventsPersistence.saveEvent(eventAsJson);
					notifyMonitor();
				}
				catch (JSONException e) {
					if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.E.getLevel()) {
						LOGGER.e("Error delivering: " + event);
					}
				}

			}
		}).start();
	}

	private void reportAndRemoveEvent(final JSONObject jsonObject) {
		execute(new SafeRunnable() {
			@Override
			public void safeRun() {
				if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.V.getLevel()) {
					LOGGER.v("Trying to send event " + jsonObject);
				}
				try {
					int statusCode = sendRequest(jsonObject, url);
					// A 200 or any 4xx removes the event, so requests the server rejects are not
					// resent. Every other code keeps the event and pauses delivery until the retry
					// timer fires; a Retry-After header has already paused it and set that timer.
					if (statusCode == HttpURLConnection.HTTP_OK || (statusCode >= 400 && statusCode < 500)) {
						if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.V.getLevel()) {
							LOGGER.v("Trying to remove event " + jsonObject + " from persistence.");
						}

						analyticsEventsPersistence.deleteEvent(jsonObject);
						durationBetweenRetries = DEFAULT_RESEND_TIME_MILLISECONDS;
					}
					else if (!requestThreadPool.isShutdown()) {
						// The shutdown check keeps a Retry-After pause, which has already shut the
						// pool and set its own timer, from being replaced by the random backoff.
						stopThreadPoolAndSchedule(null);
					}
				}
				catch (IOException e) {
					if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.E.getLevel()) {
						LOGGER.e("Error sending event " + jsonObject);
					}
					// Any IOException, including one from the timeout timer's disconnect, pauses
					// delivery with the backoff delay.
					stopThreadPoolAndSchedule(null);
				}
			}
		});
	}

	private int sendRequest(JSONObject jsonObject, String serverURL) throws IOException {
		int requestNumber = ++requestCounter;
		String methodDescription = "HTTP POST @ " + serverURL + (jsonObject != null ? " content: " + jsonObject : "");

		if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
			LOGGER.d("RQ" + requestNumber + " - Executing http request: " + methodDescription);
		}

		final HttpURLConnection connection = (HttpURLConnection) new URL(serverURL).openConnection();
		
		// Kept in a field so stop can cancel it while a request is running.
		connectionTimeoutTimer = new Timer();
		connectionTimeoutTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
					LOGGER.d("Connection timeout timer triggered.");
				}
				closeConnection(connection);
			}
		}, DEFAULT_CONNECTION_TIMEOUT_DURATION);
		
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);

		OutputStream os = null;
		try {
			os = connection.getOutputStream();
			os.write(jsonObject.toString().getBytes());
		}
		finally {
			if (os != null) {
				try {
					os.close();
				}
				catch (Exception e) {

				}
			}
		}

		connection.connect();

		int responseCode = connection.getResponseCode();
		if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
			LOGGER.d("RQ" + requestNumber + " - Received response: HTTP" + responseCode);
		}

		// check for retry-after header and try to extract the date
		Date retryDate = getRetryAfterHeaderValue(connection.getHeaderFields());

		// Status and headers are read before the timer is cancelled, so the timeout also covers
		// waiting for the response.
		connectionTimeoutTimer.cancel();
		closeConnection(connection);

		if (retryDate != null) {
			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
				LOGGER.d("Obtained retry-after header: " + retryDate);
			}
			// Runs inside the send task: it shuts the executor and schedules the retry at the
			// server's date, and the caller then sees the pool shut and does not schedule again.
			stopThreadPoolAndSchedule(retryDate);
		}
		return responseCode;
	}
	
	private void closeConnection(final HttpURLConnection connection) {
		if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
			LOGGER.d("Connection closed.");
		}
		
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void stopThreadPoolAndSchedule(Date date) {
		stop();
		TimerTask scheduler = new TimerTask() {
			@Override
			public void run() {
				// Doubling when the timer fires makes successive failures wait about 2, 4, 8
				// minutes and so on, until a delete or retry resets the base.
				durationBetweenRetries *= 2;
				initThreadPool();
				notifyMonitor();
			}
		};

		retryTimer = new Timer();
		if (date != null) {
			retryTimer.schedule(scheduler, date);
			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
				LOGGER.d("Timer scheduled for date: " + date);
			}
		}
		else {
			// Example: with the base at 120000 ms, d falls between 120000 and 142800 ms.
			long d = getRandomDuration(durationBetweenRetries);
			retryTimer.schedule(scheduler, d);
			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
				LOGGER.d("Timer scheduled to start after: " + d);
			}
		}
	}

	private long getRandomDuration(long baseDuration) {
		Random rand = new Random();
		// nextInt(20) returns 0 to 19, so percent is 100 to 119.
		float percent = 100 + rand.nextInt(DURATION_INTERVAL_PERCENT);
		// Example: base 240000 with percent 110 gives 264000.
		return (long) ((baseDuration) * (percent / 100f));
	}

	/**
	 * Returns null when no Retry-After header is present, its list is empty, or createDate rejects
	 * the first value.
	 */
	private Date getRetryAfterHeaderValue(Map<String, List<String>> headers) {
		for (String header : headers.keySet()) {
			// Header names match in any case, and equalsIgnoreCase tolerates the null key that
			// holds the status line. Only the first value is used.
			if ("Retry-After".equalsIgnoreCase(header)) {
				List<String> headerValueList = headers.get(header);
				if (headerValueList.size() > 0) {
					return (createDate(headerValueList.get(0), System.currentTimeMillis()));
				}
			}
		}
		return null;
	}

	/**
	 * currentTime is the base only for the seconds form; the past check compares against the clock
	 * at the moment of the check.
	 */
	protected Date createDate(String retryAfterValue, long currentTime) {
		if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.V.getLevel()) {
			LOGGER.v("Trying to parse: " + retryAfterValue);
		}
		Date retryAfterDate = null;
		try {
			try {
				// Tries the HTTP-date form first; a parse failure leaves the date null.
				retryAfterDate = (DateUtils.parseDate(retryAfterValue));
			}
			catch (DateParseException parseError) {
			}

			if (retryAfterDate == null) // if parsing as a date failed, parse
										// the header value as a delay in
										// seconds
			{
				// Example: "120" with currentTime 1000000 gives 1120000. A value that is neither a
				// date nor a number throws NumberFormatException, which the outer catch turns into
				// null.
				retryAfterDate = new Date(currentTime + Long.parseLong(retryAfterValue) * 1000);
			}

			// A past date, such as from a negative delay, gives null, so sendRequest does not
			// pause on it.
			if (retryAfterDate.before(new Date())) {
				if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.V.getLevel()) {
					LOGGER.v("Obtained date " + DateFormat.getInstance().format(retryAfterDate)
							+ " is before current date.");
				}
				return null;
			}
			else {
				if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.V.getLevel()) {
					LOGGER.v("Obtained date" + DateFormat.getInstance().format(retryAfterDate));
				}
				return retryAfterDate;
			}
		}
		catch (Exception e) {
			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.V.getLevel()) {
				LOGGER.v("Error parsing " + retryAfterValue);
			}
			return null;
		}
	}

	/**
	 * Cancels both timers and shuts the executor with shutdownNow, which interrupts the running
	 * send and drops queued ones; their events stay stored because only a 200 or 4xx deletes them.
	 */
	protected void stop() {
		stopRetryTimer();
		stopThreadPool();
		stopConnectionTimeoutTimer();
	}
	
	/**
	 * Does not call notifyMonitor, so stored events wait for the next deliver, retry or retry
	 * timer.
	 */
	protected void reinit() {
		initThreadPool();
		removeExpiredEvents();
	}

	private void stopThreadPool() {
		requestThreadPool.shutdownNow();
		if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
			LOGGER.d("Delivery stopped with " + numberOfScheduledRequests.get() + " tasks incomplete.");
		}
		// The shut pool's tasks never decrement the count, so zeroing it lets notifyMonitor read a
		// batch once a pool runs again.
		numberOfScheduledRequests.set(0);
	}

	private void stopRetryTimer() {
		if (retryTimer != null) {
			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
				LOGGER.d("Retry timer stopped.");
			}
			retryTimer.cancel();
		}
	}
	
	private void stopConnectionTimeoutTimer() {
		if (connectionTimeoutTimer != null) {
			LOGGER.d("Connection timeout timer stopped.");
			connectionTimeoutTimer.cancel();
		}
	}

	private void execute(final Runnable runnable) {
		// Counted before submission, so a following notifyMonitor sees a task pending; a task not
		// submitted because the pool is shut stays counted until initThreadPool or stopThreadPool
		// resets the count.
		numberOfScheduledRequests.addAndGet(1);
		if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.V.getLevel()) {
			LOGGER.v("Execute method called. Current number of tasks: " + numberOfScheduledRequests.get());
		}

		Runnable r = new Runnable() {

			@Override
			public void run() {
				runnable.run();
				// Skipped once the pool is shut, since stopThreadPool has already zeroed the count
				// and the retry timer calls notifyMonitor itself.
				if (!requestThreadPool.isShutdown()) {
					numberOfScheduledRequests.addAndGet(-1);
					// After the last task of a batch the count is zero and this reads the next
					// batch; otherwise the call does nothing.
					notifyMonitor();
				}
			}
		};

		if (!requestThreadPool.isShutdown()) {
			try {
				requestThreadPool.execute(r);
			}
			catch (RejectedExecutionException e) {
				// The pool can still shut down between the check and this call.
				LOGGER.d("The request thread pool is in a shut down state. No events will be sent to the server until the state changes.");
			}
		}
	}

	/**
	 * Synchronized, and execute raises the count before returning, so two threads calling at once
	 * cannot both see zero and queue the same batch twice.
	 */
	private synchronized void notifyMonitor() {
		if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.V.getLevel()) {
			LOGGER.v("Monitor notified with running threads: " + numberOfScheduledRequests.get() + "; threadPool stopped: "
					+ requestThreadPool.isShutdown());
		}

		if (!isTaskRunning() && !requestThreadPool.isShutdown()) {
			// Events stay stored while they are sent, so failed ones return in a later batch and
			// only deleted ones drop out.
			ArrayList<JSONObject> events = analyticsEventsPersistence.getFirstEvents(DEFAULT_BATCH_SIZE);

			if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
				LOGGER.d("Obtained " + events.size() + " events from persistence.");
			}

			for (JSONObject json : events) {
				reportAndRemoveEvent(json);
			}
		}
	}

	private synchronized boolean isTaskRunning() {
		if (numberOfScheduledRequests.get() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
}
