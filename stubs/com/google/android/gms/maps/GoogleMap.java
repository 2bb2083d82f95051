/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), not on Maven Central. Only
 * the members the app calls. It keeps the camera, the markers and the listeners; no tiles are
 * drawn. The map's view shows each visible marker as its icon at its place around the camera
 * centre (equirectangular, 256 px per 360 degrees at zoom 0) and the open info window as text.
 * A tap on a marker calls the marker listener (default: open its info window and centre on it), a
 * tap on the info window the info-window listener, a tap elsewhere the map-click listener; a drag
 * moves the camera when gestures are on. Every camera move then calls the camera-change listener.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Host {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final FrameLayout surface;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private Marker infoWindowMarker;
	private OnMarkerClickListener markerClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapClickListener mapClickListener;

	GoogleMap(FrameLayout surface) {
		this.surface = surface;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, update.zoom != null ? update.zoom : camera.zoom);
		redraw();
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(camera);
	}

	/**
	 * Moves at once, like moveCamera.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		redraw();
		return marker;
	}

	public void clear() {
		markers.clear();
		infoWindowMarker = null;
		redraw();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	@Override
	public void onMarkerChanged(Marker marker) {
		redraw();
	}

	@Override
	public void onMarkerRemoved(Marker marker) {
		markers.remove(marker);
		if (infoWindowMarker == marker)
			infoWindowMarker = null;
		redraw();
	}

	@Override
	public void showInfoWindow(Marker marker) {
		infoWindowMarker = marker;
		redraw();
	}

	@Override
	public boolean isInfoWindowShown(Marker marker) {
		return infoWindowMarker == marker;
	}

	/** Pixels per degree at the current zoom. */
	private double scale() {
		return 256 * surface.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom) / 360;
	}

	LatLng pointAt(float x, float y) {
		return new LatLng(camera.target.latitude - (y - surface.getHeight() / 2f) / scale(),
				camera.target.longitude + (x - surface.getWidth() / 2f) / scale());
	}

	/** A drag of (dx, dy) pixels: the map follows the finger, so the centre moves the other way. */
	void drag(float dx, float dy, boolean done) {
		if (!uiSettings.gesturesEnabled)
			return;
		LatLng target = new LatLng(camera.target.latitude + dy / scale(), camera.target.longitude - dx / scale());
		if (done)
			moveCamera(CameraUpdateFactory.newLatLng(target));
		else {
			camera = new CameraPosition(target, camera.zoom);
			redraw();
		}
	}

	void tap(float x, float y) {
		infoWindowMarker = null;
		redraw();
		if (mapClickListener != null)
			mapClickListener.onMapClick(pointAt(x, y));
	}

	private void tapMarker(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		}
	}

	void redraw() {
		surface.removeAllViews();
		for (final Marker marker : new ArrayList<Marker>(markers)) {
			if (!marker.isVisible())
				continue;
			float x = (float) (surface.getWidth() / 2f + (marker.getPosition().longitude - camera.target.longitude) * scale());
			float y = (float) (surface.getHeight() / 2f - (marker.getPosition().latitude - camera.target.latitude) * scale());
			ImageView icon = new ImageView(surface.getContext());
			int size = (int) (24 * surface.getResources().getDisplayMetrics().density);
			if (marker.getIconResId() != 0)
				icon.setImageResource(marker.getIconResId());
			else
				icon.setBackgroundColor(Color.RED);
			icon.setContentDescription(marker.getTitle());
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tapMarker(marker);
				}
			});
			surface.addView(icon, new FrameLayout.LayoutParams(size, size));
			icon.setTranslationX(x - size / 2f);
			icon.setTranslationY(y - size);
			if (marker == infoWindowMarker) {
				TextView bubble = new TextView(surface.getContext());
				bubble.setBackgroundColor(Color.WHITE);
				bubble.setTextColor(Color.BLACK);
				bubble.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
				bubble.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (infoWindowClickListener != null)
							infoWindowClickListener.onInfoWindowClick(marker);
					}
				});
				surface.addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				bubble.setTranslationX(x - size);
				bubble.setTranslationY(y - 3 * size);
			}
		}
	}
}
