/*
 * Shows the close control of a fullscreen video inside a RelativeLayout, anchored to the parent's
 * right edge. It has two modes: a square close image, or a transparent square with no image. In
 * image mode it picks a bitmap size from the display size and density, copies the normal and
 * pressed bitmaps out of the jar, and combines them so the pressed image shows while the button is
 * held. Each constructor and setCloseIndicatorVisible run init again. init re-reads the display
 * metrics and replaces the drawable and layout params. If loading the bitmaps throws IOException,
 * the button is made invisible.
 */
package com.garvevo.mobilesdk.publisher.vast.internal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.utils.AssetsUtils;
import com.garvevo.mobilesdk.publisher.compatibility.ScreenSizeStandards;
import com.garvevo.mobilesdk.publisher.view.internal.ScreenSize;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Fullscreen close button
 */
public class FullscreenCloseButton extends ImageButton {


	private static final SDKLogger log = SDKLogger.getInstance(FullscreenCloseButton.class);
	private int displayHeightInPixels;
	private int displayWidthInPixels;
	private float displayDensity;
	private AssetsUtils assetsUtils;
	/**
	 * Defaults to false, so the two AttributeSet constructors show the image-less area until
	 * setCloseIndicatorVisible(true) is called.
	 */
	private boolean showIndicator;



	/**
	 * Constructs a new instance of close button with specified context, attribute set and style
	 * @param context application context
	 * @param attrs attribute set
	 * @param defStyle style
	 */
	public FullscreenCloseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}



	/**
	 * Constructs a new instance of close button with specified context and attribute set
	 * @param context application context
	 * @param attrs attribute set
	 */
	public FullscreenCloseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}



	/**
	 * Constructs a new instance of close button with specified context
	 * @param context application context
	 * @param showCloseIndicator close indicator view flag
	 */
	public FullscreenCloseButton(Context context, boolean showCloseIndicator) {
		super(context);
		// Must be set before init, which reads it to choose between the image and the plain area.
		this.showIndicator = showCloseIndicator;
		init();
	}



	/**
	 * Changes close indicator visibility
	 * @param visible new close indicator visibility
	 */
	public void setCloseIndicatorVisible(boolean visible) {
		this.showIndicator =visible;
		init();
	}



	/**
	 * Clearing the drawable removes any image left from an earlier call in image mode.
	 */
	private void showArea() {
		this.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		this.setImageDrawable(null);
		// Converts 50 dp to pixels by truncation, e.g. density 1.5 gives 75 px. The area has no
		// image and is anchored to the parent's right edge, where the indicator sits.
		int sizeInPixels = (int)(50*this.displayDensity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeInPixels, sizeInPixels);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		this.setLayoutParams(params);
	}

	private enum ButtonResource {
		/**
		 * Each size is the pixel edge of the square bitmap named in the file path.
		 */
		SIZE_18(18), SIZE_25(25), SIZE_33(33), SIZE_50(50), SIZE_100(100), SIZE_200(200);


		/**
		 * The pressed patterns hold the same text as the normal ones, so both drawable states load
		 * the same file name. Alias and source differ only by the leading slash.
		 */
		private static final String MRAID_CLOSE_IMG_SOURCE_PRESSED = "garvevo_bitmaps/fullscreen_exit_{0}x{1}.png";
		private static final String MRAID_CLOSE_IMG_ALIAS_PRESSED = "/garvevo_bitmaps/fullscreen_exit_{0}x{1}.png";
		private static final String MRAID_CLOSE_IMG_ALIAS = "/garvevo_bitmaps/fullscreen_exit_{0}x{1}.png";
		private static final String MRAID_CLOSE_IMG_SOURCE = "garvevo_bitmaps/fullscreen_exit_{0}x{1}.png";

		private int size;
		
		/**
		 * The size fills both {0} and {1}, e.g. SIZE_25 gives
		 * "garvevo_bitmaps/fullscreen_exit_25x25.png".
		 */
		ButtonResource(int size){
			this.size = size;
		}
		public String getSimpleResourceSource() {
			return MessageFormat.format(MRAID_CLOSE_IMG_SOURCE, size, size);
		}

		public String getSimpleResourceAlias() {
			return MessageFormat.format(MRAID_CLOSE_IMG_ALIAS, size, size);
		}

		public String getPressedResourceSource() {
			return MessageFormat.format(MRAID_CLOSE_IMG_SOURCE_PRESSED,size, size);
		}

		public String getPressedResourceAlias() {
			return MessageFormat.format(MRAID_CLOSE_IMG_ALIAS_PRESSED,size, size);
		}
	}

	private void showIndicator() throws IOException {
		ScreenSize screenSize = new ScreenSize(displayHeightInPixels, displayWidthInPixels);
		ButtonResource buttonResources;
		// Only the XLARGE branch depends on density. For example, an XLARGE display at density 3.0
		// gets SIZE_200, while a LARGE display at density 3.0 still gets SIZE_50.
		if(screenSize.compareTo(ScreenSizeStandards.XLARGE) >= 0) {
			buttonResources = ButtonResource.SIZE_100;
			if (displayDensity > 2.5) {
				buttonResources = ButtonResource.SIZE_200;
			}
			// Densities of exactly 1.5 or 2.5 keep SIZE_100.
			if (displayDensity < 1.5)
				buttonResources = ButtonResource.SIZE_50;
		} else if (screenSize.compareTo(ScreenSizeStandards.LARGE) >= 0) {
			buttonResources = ButtonResource.SIZE_50;
		} else if (screenSize.compareTo(ScreenSizeStandards.NORMAL) >= 0) {
			buttonResources = ButtonResource.SIZE_25;
		} else if (screenSize.compareTo(ScreenSizeStandards.SMALL) >= 0) {
			buttonResources = ButtonResource.SIZE_25;
		} else {
			buttonResources = ButtonResource.SIZE_18;
		}
		log.d("Button size: " + buttonResources.size);

		// Returns the path of the copied file, which is then decoded. An IOException here goes to
		// init's catch block.
		String basicPath = assetsUtils.copyTextFromJarIntoAssetDir(buttonResources.getSimpleResourceAlias(), buttonResources.getSimpleResourceSource());
		BitmapDrawable basicDrawable = new BitmapDrawable(BitmapFactory.decodeFile(basicPath));

		String pressedPath = assetsUtils.copyTextFromJarIntoAssetDir(buttonResources.getPressedResourceAlias(), buttonResources.getPressedResourceSource());
		BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapFactory.decodeFile(pressedPath));

		StateListDrawable stateListDrawable = new StateListDrawable();
		// StateListDrawable uses the first state set that matches. The pressed entry must come
		// before the enabled one, or the enabled entry would also match a pressed button.
		stateListDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
		stateListDrawable.addState(ENABLED_STATE_SET, basicDrawable);

		this.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		this.setImageDrawable(stateListDrawable);
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel, e.g. density 1.33 gives 66.5 + 0.5 = 67 px. Here density
		// comes from the resources, while showArea uses the window metrics and truncates.
		int sizeInPixels = (int) (50 * scale + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeInPixels, sizeInPixels);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// These margins are raw pixels and are not scaled by density.
		params.topMargin = 5;
		params.rightMargin = 5;
		this.setLayoutParams(params);
	}

	private void init() {
		try {
			assetsUtils = new AssetsUtils(getContext());
			// The metrics describe the whole default display, not the parent view, so the size
			// class reflects the device screen.
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			displayHeightInPixels = metrics.heightPixels;
			displayWidthInPixels = metrics.widthPixels;
			displayDensity = metrics.density;

			log.d(displayHeightInPixels + "x" + displayWidthInPixels + ", dpi: " + metrics.densityDpi);

			if (showIndicator) {
				showIndicator();
			} else {
				showArea();
			}
		} catch (IOException e) {
			log.e("Failed to load close btn.", e);
			this.setVisibility(View.INVISIBLE);
		}
	}
}
