package com.garvevo.mobilesdk.analytics;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class represents an {@code session} for logging events. The {@code start} and {@code stop} events will be triggered here.
 */
class AnalyticsSession {
    
    /**
     * The grace period after the last screen stops. A start within it keeps the session, so moving
     * between activities does not split it.
     */
    private static final int WAIT_TIME = 1000 * 10; // 10 seconds
    
    private static AnalyticsSession instance;
    
    /**
     * Count of started but not yet stopped activities across the process.
     */
    private static int activeScreens = 0;
    private Timer currentTimer;
    
    public static AnalyticsSession getInstance() {
        if (instance == null) {
            instance = new AnalyticsSession();
        }
        return instance;
    }
    
    private AnalyticsSession() {
    
    }
    
    protected synchronized void onActivityStarted(final AnalyticsSessionCallback callback) {
        // A pending timer means the previous session has not ended yet, so it is resumed without a
        // new start event.
        if (activeScreens == 0 && currentTimer == null) {
            callback.onSessionStarted();
        }
        
        // Cancels a pending session end.
        if (currentTimer != null) {
            currentTimer.cancel();
            currentTimer = null;
        }
        
        activeScreens++;
    }
    
    protected synchronized void onActivityStopped(final AnalyticsSessionCallback callback) {
        activeScreens--;
        
        if (activeScreens == 0) {
            // Only one end timer is kept; an older one is cancelled before being replaced.
            if (currentTimer != null) {
                currentTimer.cancel();
            }
            
            currentTimer = new Timer();
            currentTimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    // Checked again when the timer fires, under the session's lock, so the session
                    // does not end if a screen started meanwhile.
                    synchronized (AnalyticsSession.this) {
                        if (activeScreens == 0) {
                            callback.onSessionEnded();
                            // Cleared so the next onActivityStarted() reports a new session.
                            currentTimer = null;
                        }
                    }
                }
            }, WAIT_TIME);
        }
    }
    
    public interface AnalyticsSessionCallback {
        
        public void onSessionStarted();
        
        public void onSessionEnded();
    }
    
}
