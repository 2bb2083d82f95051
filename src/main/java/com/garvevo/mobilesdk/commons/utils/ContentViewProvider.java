/*
 * Keeps one shared holder for the activity's content frame, found from any view in the ad's
 * hierarchy; getContentView returns null until init has run.
 */
package com.garvevo.mobilesdk.commons.utils;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ContentViewProvider {

    private static ContentViewProvider INSTANCE;

    private FrameLayout contentView;

    private ContentViewProvider() {}

    public static ContentViewProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ContentViewProvider();
        }
        return INSTANCE;
    }

    @SuppressWarnings("ConstantConditions")
    public void init(Context context, View adView) {
        // Climbs to the root of the ad view's window and looks up the platform content frame, cast
        // to FrameLayout.
        contentView = (FrameLayout) adView.getRootView().findViewById(android.R.id.content);
    }

    public FrameLayout getContentView() {
        return contentView;
    }
}
