/*
 * Shows a fixed, non-interactive map centred on one point with a single custom marker. newInstance
 * records longitude, latitude and zoom in the fragment's arguments. onCreateView reads them back
 * and asks for the map asynchronously; once the map is ready, initializeMap positions the camera,
 * places the marker and attaches whichever click listeners were set by then. Listeners must
 * therefore be set before the map becomes ready, because later setter calls only change the
 * fields.
 */
package com.pelvenor.papvacances.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvenor.papvacances.R;

public class PlaceMapFragment extends SupportMapFragment {

    private double longitude;
    private double latitude;
    private float zoom;
    /**
     * Both listeners are handed to the map only once, inside initializeMap, so changing them
     * afterwards does not reach the map.
     */
    private GoogleMap.OnMarkerClickListener onMarkerClickListener;
    private GoogleMap.OnMapClickListener onMapClickListener;

    public PlaceMapFragment() {
    }

    public static PlaceMapFragment newInstance(double longitude, double latitude, float zoom) {
        PlaceMapFragment mapFragment = new PlaceMapFragment();
        mapFragment.longitude = longitude;
        mapFragment.latitude = latitude;
        mapFragment.zoom = zoom;
        // Kept in the arguments too, which survive the fragment being rebuilt through the empty
        // constructor.
        Bundle args = new Bundle();
        // The order is longitude, latitude, zoom, and zoom is widened to double to fit the array;
        // for example, newInstance(2.35, 48.85, 14f) stores {2.35, 48.85, 14.0}.
        args.putDoubleArray("position", new double[] {longitude, latitude, zoom});
        mapFragment.setArguments(args);
        return mapFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState ) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The arguments are read unconditionally, so the fragment has to be created through
        // newInstance; the fields set there are overwritten here with the same values.
        double[] position = getArguments().getDoubleArray("position");
        longitude = position[0];
        latitude = position[1];
        // Narrowing back to float restores the zoom passed in, since a float widened to double
        // converts back exactly.
        zoom = (float) position[2];

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                initializeMap(googleMap);
            }
        });

        return view;
    }

    private void initializeMap(GoogleMap map) {
        if (map != null) {
            map.getUiSettings().setAllGesturesEnabled(false);
            // LatLng takes latitude first, the reverse of the stored order, so the example above
            // centres on (48.85, 2.35) at zoom 14.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(latitude,longitude), zoom));
            map.addMarker(new MarkerOptions().position(new LatLng(latitude,longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.btn_map_mapmarker)));
            map.setOnMapClickListener(onMapClickListener);
            map.setOnMarkerClickListener(onMarkerClickListener);
        }
    }

    public GoogleMap.OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public void setOnMapClickListener(GoogleMap.OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    public GoogleMap.OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }
}
