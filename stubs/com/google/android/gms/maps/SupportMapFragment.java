/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps), not on Maven
 * Central. Only the members the app calls. Its view is a plain light surface on which the
 * fragment's GoogleMap draws its markers; getMapAsync hands that map over on the main thread.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Surface surface = new Surface(inflater.getContext());
		map = new GoogleMap(surface);
		surface.map = map;
		return surface;
	}

	/**
	 * Calls back once the view exists, never before this returns.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (map != null)
					callback.onMapReady(map);
				else if (isAdded())
					getMapAsync(callback);
			}
		});
	}

	private static class Surface extends FrameLayout {

		private GoogleMap map;
		private float downX, downY, lastX, lastY;
		private boolean dragging;

		Surface(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			post(new Runnable() {
				@Override
				public void run() {
					map.redraw();
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = lastX = event.getX();
					downY = lastY = event.getY();
					dragging = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					if (dragging || Math.hypot(event.getX() - downX, event.getY() - downY)
							> ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
						dragging = true;
						map.drag(event.getX() - lastX, event.getY() - lastY, false);
						lastX = event.getX();
						lastY = event.getY();
					}
					return true;
				case MotionEvent.ACTION_UP:
					if (dragging)
						map.drag(event.getX() - lastX, event.getY() - lastY, true);
					else
						map.tap(event.getX(), event.getY());
					return true;
				default:
					return true;
			}
		}
	}
}
