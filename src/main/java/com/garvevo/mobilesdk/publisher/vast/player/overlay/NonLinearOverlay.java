/*
 * Displays a VAST non-linear overlay ad and reports its lifecycle to a NonLinearOverlayCallback.
 * The constructor sizes and positions the view from the first NonLinear of the ad's first
 * creative, then starts loading the static resource. GIF resources are wrapped in a local HTML
 * page shown in a WebView; any other type is downloaded on a background thread and shown in an
 * ImageView. Once the content is attached, the overlay starts the duration clock, reports
 * creativeView and start, and may add a close button. Quartile, complete and close events,
 * failures and click-throughs all go to the callback, while the host drives pause, resume and
 * stop.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.bridge.controllers.HtmlFileRepository;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;

public class NonLinearOverlay extends RelativeLayout {

    /**
     * Shared logger used by the overlay, its clock, its web clients and the image loader thread.
     */
    private static final SDKLogger LOGGER = SDKLogger.getInstance(NonLinearOverlay.class);
    /**
     * MessageFormat template: {0} is the already HTML-encoded image URI; the transparent,
     * zero-margin body keeps the GIF centred and flush with the overlay.
     */
    private static final String GIF_AD_HTML = "<html><body leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" height=\"100%\" width=\"100%\" style=\"background-color: transparent;\"><center><img src=\"{0}\"/></center></body></html>";
    /**
     * Same page as above, but {1} wraps the image in a link to the click-through URL, so tapping
     * goes through shouldOverrideUrlLoading.
     */
    private static final String GIF_AD_WITH_CLICKTHROUGH_HTML = "<html><body leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" height=\"100%\" width=\"100%\" style=\"background-color: transparent;\"><center><a href=\"{1}\"><img src=\"{0}\"/></a></center></body></html>";
    private static final int DEFAULT_DURATION_TIME = 10;
    private static final int DEFAULT_START_TIME = 0;

    /**
     * Overlay size in physical pixels, derived in initOverlay; the image loader also scales the
     * downloaded bitmap to exactly this size.
     */
    private int width;
    private int height;
    private DisplayMetrics metrics;
    private WindowManager windowManager;
    /**
     * Receives every tracking, failure, close and click-through notification; it is dereferenced
     * without a null check everywhere it is used.
     */
    private NonLinearOverlayCallback nonLinearOverlayCallback;
    private Ad ad;
    private NonLinearAds nonLinearAds;
    private NonLinearCloseButton nonLinearCloseButton;
    private BaseVideoConfiguration videoConfiguration;
    private RelativeLayout.LayoutParams layoutInParent;
    private Controller.Dimensions videoViewDimensions;
    /**
     * Non-null only while a duration clock exists; startTimer, close and onFinish use it to ensure
     * a single clock per overlay.
     */
    private NonLinearOverlayClock closeTimer;

    /**
     * Casts the first creative of the InLine ad to NonLinearAds, so the ad is expected to carry a
     * non-linear creative first. Loading starts here, before any callback can be set.
     */
    public NonLinearOverlay(Context context, Ad ad, Controller.Dimensions videoViewDimensions, BaseVideoConfiguration videoConfiguration) {
        super(context);
        this.videoViewDimensions = videoViewDimensions;
        this.videoConfiguration = videoConfiguration;

        this.metrics = new DisplayMetrics();
        this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.ad = ad;

        nonLinearAds = (NonLinearAds) ad.getInLine().getCreatives().get(0);
        initOverlay();
    }

    /**
     * Must be called before content finishes loading, because the load and timer paths notify this
     * callback unconditionally.
     */
    public void setNonLinearOverlayCallback(NonLinearOverlayCallback nonLinearOverlayCallback) {
        this.nonLinearOverlayCallback = nonLinearOverlayCallback;
    }

    public Ad getAd() {
        return ad;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void startTimer() {
        // The configured duration is in seconds; for example 10 gives 10000 ms and a quarter unit
        // of 2500 ms.
        final long duration = this.nonLinearAds.getNonLinearConfig().getDuration() * 1000;

        final long durationUnit = duration / 4;

        // Quartiles not yet reported; reportEvent removes each one, so every quartile fires at
        // most once.
        final Set<TrackingEventType> events = new HashSet<TrackingEventType>();
        events.add(TrackingEventType.thirdQuartile);
        events.add(TrackingEventType.midpoint);
        events.add(TrackingEventType.firstQuartile);

        // Guards against a second clock if startTimer is reached again while one is already
        // running.
        if (closeTimer == null) {
            closeTimer = new NonLinearOverlayClock(duration) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Example with duration 10000 ms: a tick with 4800 ms left gives elapsed 5200,
                    // which passes 2 * 2500, so midpoint fires, preceded by firstQuartile if that
                    // was still pending.
                    long elapsed = duration - millisUntilFinished;
                    LOGGER.d("onTick: " + millisUntilFinished + "; elapsed: " + elapsed);
                    // Branches are checked from the latest quartile down, and earlier pending
                    // quartiles are flushed first, so events always arrive in order even when a
                    // slow tick skips past one.
                    if (elapsed >= durationUnit * 3 && events.contains(TrackingEventType.thirdQuartile)) {
                        if (events.contains(TrackingEventType.firstQuartile)) {
                            reportEvent(TrackingEventType.firstQuartile);
                        }
                        if (events.contains(TrackingEventType.midpoint)) {
                            reportEvent(TrackingEventType.midpoint);
                        }
                        reportEvent(TrackingEventType.thirdQuartile);
                    } else if (elapsed >= durationUnit * 2 && events.contains(TrackingEventType.midpoint)) {
                        if (events.contains(TrackingEventType.firstQuartile)) {
                            reportEvent(TrackingEventType.firstQuartile);
                        }
                        reportEvent(TrackingEventType.midpoint);
                    } else if (elapsed >= durationUnit && events.contains(TrackingEventType.firstQuartile)) {
                        reportEvent(TrackingEventType.firstQuartile);
                    }
                }

                private void reportEvent(TrackingEventType event) {
                    events.remove(event);
                    LOGGER.d("Reached: " + event);
                    nonLinearOverlayCallback.onTrackingEvent(event, NonLinearOverlay.this);
                }

                // On expiry, flushes any quartile a tick missed, then reports complete and closes
                // the overlay.
                @Override
                public void onFinish() {
                    if (events.contains(TrackingEventType.firstQuartile)) {
                        reportEvent(TrackingEventType.firstQuartile);
                    }
                    if (events.contains(TrackingEventType.midpoint)) {
                        reportEvent(TrackingEventType.midpoint);
                    }
                    if (events.contains(TrackingEventType.thirdQuartile)) {
                        reportEvent(TrackingEventType.thirdQuartile);
                    }

                    LOGGER.d("Reached: " + TrackingEventType.complete);
                    nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.complete, NonLinearOverlay.this);

                    // Cleared before close() so that close does not try to stop the clock that has
                    // just finished.
                    closeTimer = null;

                    close();
                }
            };

            closeTimer.start();
        }
    }

    /**
     * Stops the clock and close button and notifies onClose. Both the natural end (onFinish) and
     * the close button funnel through here.
     */
    private void close() {
        if (closeTimer != null) {
            closeTimer.stop();
            closeTimer = null;
        }
        if (nonLinearCloseButton != null) {
            nonLinearCloseButton.stop();
        }
        nonLinearOverlayCallback.onClose(this);
    }

    /**
     * Entry point for the host to dismiss the overlay; no close tracking event is sent on this
     * path.
     */
    public void stop() {
        LOGGER.d("stop called");
        close();
    }

    /**
     * Freezes both the dismiss countdown on the close button and the duration clock; either may be
     * absent yet.
     */
    public void pause() {
        LOGGER.d("pause called");
        if (nonLinearCloseButton != null) {
            nonLinearCloseButton.pause();
        }
        if (closeTimer != null) {
            closeTimer.pause();
        }
    }

    public void resume() {
        LOGGER.d("resume called");
        if (nonLinearCloseButton != null) {
            nonLinearCloseButton.resume();
        }
        if (closeTimer != null) {
            // The clock is restarted through start(), the same call used to launch it in
            // startTimer.
            closeTimer.start();
        }
    }

    private void initOverlay() {

        NonLinear nonLinear = nonLinearAds.getNonLinears().get(0);

        // Creative sizes are in dp; for example density 2.0 and a width of 300 give 600 px.
        width = (int) (metrics.density * nonLinear.getWidth());
        height = (int) (metrics.density * nonLinear.getHeight());

        layoutInParent = new LayoutParams(width, height);

        // Placement pins the overlay to one edge and centres it along that edge; unknown
        // placements get no alignment rules.
        switch (nonLinearAds.getNonLinearConfig().getPlacement()) {
        case BOTTOM:
            layoutInParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutInParent.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The margin is a percentage of the video view's matching dimension, for example 10
            // percent of a 720 px height gives 72 px. It is applied only when both the percentage
            // and the dimension are non-zero.
            if (nonLinearAds.getNonLinearConfig().getPercentOfMargin() != 0 && videoViewDimensions.height > 0) {
                layoutInParent.bottomMargin = nonLinearAds.getNonLinearConfig().getPercentOfMargin() * videoViewDimensions.height / 100;
            }
            break;
        case LEFT:
            layoutInParent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutInParent.addRule(RelativeLayout.CENTER_VERTICAL);
            if (nonLinearAds.getNonLinearConfig().getPercentOfMargin() != 0 && videoViewDimensions.width > 0) {
                layoutInParent.leftMargin = nonLinearAds.getNonLinearConfig().getPercentOfMargin() * videoViewDimensions.width / 100;
            }
            break;
        case RIGHT:
            layoutInParent.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutInParent.addRule(RelativeLayout.CENTER_VERTICAL);
            if (nonLinearAds.getNonLinearConfig().getPercentOfMargin() != 0 && videoViewDimensions.width > 0) {
                layoutInParent.rightMargin = nonLinearAds.getNonLinearConfig().getPercentOfMargin() * videoViewDimensions.width / 100;
            }
            break;
        case TOP:
            layoutInParent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutInParent.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (nonLinearAds.getNonLinearConfig().getPercentOfMargin() != 0 && videoViewDimensions.height > 0) {
                layoutInParent.topMargin = nonLinearAds.getNonLinearConfig().getPercentOfMargin() * videoViewDimensions.height / 100;
            }
            break;
        default:
            break;
        }

        setLayoutParams(layoutInParent);

        initStaticContent(nonLinear);
    }

    private void initCloseButton() {
        // A value of -1 means the ad cannot be dismissed, so no close button is created.
        if (this.nonLinearAds.getNonLinearConfig().getSecondsUntilDismissible() != -1) {
            this.nonLinearCloseButton = new NonLinearCloseButton(getContext(), this.nonLinearAds.getNonLinearConfig(), videoConfiguration);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // A user close first tears the overlay down through close(), then reports the close
            // tracking event.
            nonLinearCloseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LOGGER.d("Close button pressed");
                    close();
                    nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.close, NonLinearOverlay.this);
                }
            });
            addView(nonLinearCloseButton, params);
        }
    }

    private void initStaticContent(NonLinear nonLinear) {

        // Only static resources are handled; the cast assumes the NonLinear carries a
        // StaticResource.
        StaticResource resource = (StaticResource) nonLinear.getResource();

        // Gif resources are wrapped in a local html page and shown through a webview
        if (resource.getCreativeType().contains("gif")) {
            try {
                LOGGER.d("Loading gif into html.");
                String adClickThroughHtml;
                // The linked template is chosen only for a non-empty click-through URL; both
                // values are HTML-encoded before being placed in attributes.
                if (nonLinear.getNonLinearClickThrough() != null && nonLinear.getNonLinearClickThrough().length() > 0) {
                    adClickThroughHtml = MessageFormat.format(GIF_AD_WITH_CLICKTHROUGH_HTML, htmlAttribute(resource.getUri()),
                        htmlAttribute(nonLinear.getNonLinearClickThrough()));
                } else {
                    adClickThroughHtml = MessageFormat.format(GIF_AD_HTML, htmlAttribute(resource.getUri()));
                }
                // The page is written to a file named from this view's hashCode so the WebView can
                // load it with a file URL.
                File file = new HtmlFileRepository(getContext()).createFile(hashCode());
                FileWriter writer = new FileWriter(file);
                writer.write(adClickThroughHtml);
                writer.close();

                LOGGER.d("Saved ad locally as: " + file.getPath());
                final String webaddress = "file://" + file.getPath();

                final WebView webView = new WebView(getContext());
                webView.setScrollContainer(true);
                webView.setWebChromeClient(webChromeClient);
                webView.setWebViewClient(webViewClient);

                // File access is enabled because the page is loaded from local storage. Caching is
                // disabled so each load goes back to the source.
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setBlockNetworkImage(false);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setAppCacheEnabled(false);
                webView.getSettings().setAppCacheMaxSize(0);
                // The load is posted to the view's message queue rather than started inside the
                // constructor. The WebView is attached only later, in onPageFinished.
                post(new SafeRunnable() {

                    @Override
                    public void safeRun() {
                        webView.loadUrl(webaddress);
                    }
                });
            } catch (Exception ex) {
                nonLinearOverlayCallback.onFailed(this);
                LOGGER.e("Failed to load html ad.", ex);
            }
        } else {
            // Non-GIF images are fetched off the main thread; see ImageViewLoader.
            new Thread(new ImageViewLoader(nonLinear)).start();
        }
    }

    /**
     * Turns null into an empty string and escapes HTML special characters, so a URL cannot break
     * out of the quoted attribute.
     */
    private static String htmlAttribute(Object value) {
        return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
    }

    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LOGGER.e("Error loading: " + failingUrl + ", description: " + description);
            nonLinearOverlayCallback.onFailed(NonLinearOverlay.this);
        }

        // Any navigation, such as tapping the linked GIF, reports a click-through. Returning false
        // still lets the WebView itself load the URL.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LOGGER.d("Open url: " + url);
            launchNonLinearClickThrough();
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LOGGER.d("onPageFinished: " + url);
            // onPageFinished can fire again for later navigations; the parent check makes sure the
            // view is added, and the timer, impression and close button are set up, only once.
            if (view.getParent() == null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                startTimer();
                triggerImpression();
                initCloseButton();
                LOGGER.d("Added webview.");
            }
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            LOGGER.d("console: " + message);
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    };

    /**
     * Downloads the image on a worker thread, decodes and scales it to the overlay size, then
     * hands it to loadImageView on the UI thread through post.
     */
    private class ImageViewLoader extends SafeRunnable {

        NonLinear nonLinear;

        public ImageViewLoader(NonLinear nonLinear) {
            this.nonLinear = nonLinear;
        }

        @Override
        public void safeRun() {

            try {
                LOGGER.d("Downloading image.");
                StaticResource resource = (StaticResource) nonLinear.getResource();
                HttpResponse httpResponse = new HttpRequester().performHttpGet(resource.getUri(), null);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Any status outside 200 to 299 is treated as a failure and ends in onFailed via
                // the catch below.
                if (statusCode < 200 || statusCode >= 300) {
                    throw new Exception("Failed to download image: http response " + statusCode + ".");
                }
                InputStream content = httpResponse.getEntity().getContent();
                final BitmapDrawable bmpDrawable;
                // The stream is closed in finally, so it is released even when decoding or scaling
                // throws.
                try {
                    bmpDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(content), width, height, true));
                } finally {
                    content.close();
                }
                LOGGER.d("Downloaded bitmap: " + bmpDrawable.getBitmap().getWidth() + "x" + bmpDrawable.getBitmap().getHeight());
                post(new SafeRunnable() {

                    @Override
                    public void safeRun() {
                        LOGGER.d("Loading imageview.");
                        loadImageView(nonLinear, bmpDrawable);
                    }
                });
            } catch (Exception ex) {
                // This failure notification is made from the worker thread, not the UI thread.
                nonLinearOverlayCallback.onFailed(NonLinearOverlay.this);
                LOGGER.e("Failed to load image ad.", ex);
            }
        }
    }

    private void loadImageView(NonLinear nonLinear, Drawable drawable) {

        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawable);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The image is clickable only when a non-empty click-through URL exists.
        if (nonLinear.getNonLinearClickThrough() != null && nonLinear.getNonLinearClickThrough().length() > 0) {
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchNonLinearClickThrough();
                }
            });
        }
        addView(imageView, params);
        // The clock starts only once the image is actually shown, so quartiles measure display
        // time rather than download time.
        startTimer();

        imageView.bringToFront();
        triggerImpression();
        LOGGER.d("Imageview added to parent.");
        // The close button is added last, so it is drawn above the image that was just brought to
        // the front.
        initCloseButton();
    }

    private void launchNonLinearClickThrough() {
        nonLinearOverlayCallback.onExternalBrowserLaunched(NonLinearOverlay.this);
    }

    /**
     * An impression is reported as creativeView followed by start, once the content is attached.
     */
    private void triggerImpression() {
        this.nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.creativeView, NonLinearOverlay.this);
        this.nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.start, NonLinearOverlay.this);
    }

}
