package com.garvevo.mobilesdk.commons.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

/**
 * Monitors the current state of the external storage.
 *
 */
public class ExternalStorageMonitor extends BroadcastReceiver {

	/**
	 * Logger and state flags for this receiver; the flags guard registration.
	 */
	private static SDKLogger LOGGER = SDKLogger.getInstance(ExternalStorageMonitor.class);

	private StorageChangedCallback storageChangedCallback;

	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;
	 private Context context;
	 private boolean isRegistered = false;
	 private boolean isDestroyed = false;

	/**
	 * Package-private, so instances are only created inside this package.
	 */
	ExternalStorageMonitor(Context context) {
		this.context = context;
	}

	/**
	 * Maps the storage state to two flags: mounted gives both true, read-only gives only
	 * availability, any other state gives both false. The callback, if set, hears each update.
	 */
	private void updateExternalStorageState() {
		try {
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				mExternalStorageAvailable = mExternalStorageWriteable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
				mExternalStorageAvailable = true;
				mExternalStorageWriteable = false;
			} else {
				// Something else is wrong. It may be one of many other states,
				// but all we need
				// to know is we can neither read nor write
				mExternalStorageAvailable = mExternalStorageWriteable = false;
			}
			if (storageChangedCallback != null) {
				storageChangedCallback.onStorageChanged(mExternalStorageAvailable, mExternalStorageWriteable);
			}
		} catch(Exception e){
			LOGGER.w("Exception in ExternalStorageMonitor.", e);
		}
	}

	/**
	 * Returns the state of the external storage (availability).
	 *
	 * @return The state of the external storage (availability).
	 */
	public boolean ismExternalStorageAvailable() {
		return mExternalStorageAvailable;
	}

	/**
	 * Returns the state of the external storage (writeability).
	 *
	 * @return The state of the external storage (writeability).
	 */
	public boolean ismExternalStorageWriteable() {
		return mExternalStorageWriteable;
	}

	/**
	 * Starts monitoring the external storage. Should be called only from internal code.
	 */
    public synchronized void startWatchingExternalStorage() {
    	try {
    		if(!isRegistered && !isDestroyed){
    			IntentFilter intentFilter = new IntentFilter();
    	        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
    	        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
    	        intentFilter.addDataScheme("file");
    			context.registerReceiver(this, intentFilter);
    			updateExternalStorageState();

    			isRegistered = true;
    			LOGGER.d("ExternalStorageMonitor started.");
    		}
    	} catch(IllegalArgumentException e){
			LOGGER.w("Exception in ExternalStorageMonitor.", e);
		} catch(Exception e){
			LOGGER.w("Exception in ExternalStorageMonitor.", e);
		}
    }

    /**
	 * Stops monitoring the external storage. Should be called only from internal code.
	 */
    public synchronized void stopWatchingExternalStorage() {
    	try {
    		// Marked destroyed first, so the monitor can never be started again, even when it was
    		// never registered.
    		isDestroyed = true;
    		if(isRegistered){
    			context.unregisterReceiver(this);
    			isRegistered = false;
    			LOGGER.d("ExternalStorageMonitor stopped.");
    		}
    	} catch(IllegalArgumentException e){
			LOGGER.w("Exception in ExternalStorageMonitor.", e);
		} catch(Exception e){
			LOGGER.w("Exception in ExternalStorageMonitor.", e);
		}
    }

    /**
     * If the external storage state changes this method will be called automatically.
     */
	@Override
	public void onReceive(Context context, Intent intent) {
        LOGGER.i("Storage: " + intent.getData());
        updateExternalStorageState();
	}

	/**
	 * Sets a callback to be notified of changes of the storage (see interface @StorageChangedCallback)
	 *
	 * @param storageChangedCallback callback called with current status when status is changed
	 */
	public void setStorageChangedCallback(StorageChangedCallback storageChangedCallback) {
		// Watching starts before the callback is stored, so on first registration the initial
		// state update does not reach this callback. After stop, the callback is not set.
		if(!isDestroyed) {
			startWatchingExternalStorage();
			this.storageChangedCallback = storageChangedCallback;
		}
	}

	/**
	 * Callback informing about storage status.
	 */
	public interface StorageChangedCallback {
		/**
		 * Is called when Status of Storage changed.
		 *
		 * @param availability State of the external storage (availability).
		 * @param writeability State of the external storage (writeability).
		 */
		void onStorageChanged(boolean availability, boolean writeability);
	}

}
