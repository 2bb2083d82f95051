/*
 * Watches the foreground activity from a background task and calls a listener once a named
 * activity stops being the top one. listenForFinish starts a loop that samples the top task every
 * 500 ms. The loop ends either when the weakly held context has been collected or after it
 * notifies the listener.
 */
package com.garvevo.mobilesdk.publisher.mediation;

import android.app.ActivityManager;
import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeAsyncTask;

import java.lang.ref.WeakReference;

public class ActivityFinishReporter {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(ActivityFinishReporter.class);
	
	/**
	 * Held weakly so the polling task does not keep the context alive; once it is collected, the
	 * loop returns without notifying.
	 */
	private WeakReference<Context> weakContext;
	
	public ActivityFinishReporter(Context context) {
		this.weakContext = new WeakReference<Context>(context);
	}
	
	public void listenForFinish(final String finishActivityName, final OnActivityFinishedListener listener) {
		new SafeAsyncTask<Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				LOGGER.d("Starting monitoring the activity state."); 
				String currentActivityName = null;
				// Poll the top activity until the watched one is replaced by another.
				while(true) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupted sleep is only logged; polling goes on.
						LOGGER.e("Sleep interrupted.", e);
					}
					Context context = weakContext.get();
					if (context==null) {
						return null;
					}
					ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					String longClassName = manager.getRunningTasks(1).get(0).topActivity.getClassName();
					
					// Fires only when the previous sample was the watched name and the current one
					// differs; e.g. samples A, X, X, B with X watched notify at B.
					if (finishActivityName.equals(currentActivityName) && !currentActivityName.equals(longClassName)) {
						LOGGER.d("Notifying activity dismiss."); 
						listener.finished();
						return null;
					}
					currentActivityName = longClassName;
				}
			}
		}.execute();
	}
	
	public static interface OnActivityFinishedListener {
		
		public void finished();
	}
}
