package com.pelvenor.papvacances.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvenor.papvacances.PAPApplication;
import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.gson.Link;
import com.pelvenor.papvacances.gson.Locations;
import com.pelvenor.papvacances.gson.Place;
import com.pelvenor.papvacances.gson.Places;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Map of listings around a place. Nearby locations load page by page from the coordinates endpoint
 * and are kept as markers, at most CACHE_SIZE of them.
 */
public class MapFragment extends BaseFragment implements  
	GoogleMap.OnMarkerClickListener, 
	GoogleMap.OnCameraChangeListener,
	GoogleMap.OnInfoWindowClickListener {
	
	public static final String KEY_SHOW_BUBBLE_ON_MARKER_CLICK = "show_marker_bubble";
	public static final String KEY_FILTER_BUNDLE = "key_filter_bundle";
	public static final String FRAGMENT_TAG = "MapFragment";
	
	private long annonceId;
	private Long currId;
	private String currTitle, currLink;
	
	/* Keep track of first launch in order to init listeners */
	private boolean firstRunFlag;
	private boolean isProcessing;
	
	/* Markers counter */
	private static int counter;
	/* Show / hide markers flag */
	private boolean visibilityFlag;
	
	private  boolean onMarkerClickFlag;

	private final int DEFAULT_START_RADIUS = 5;
	private final int REQUEST_SIZE = 50;
	private final String DEFAULT_SIZE = "&size=" + REQUEST_SIZE;

	/* Maximum markers count */
	private final int CACHE_SIZE = 3000;
	
	private boolean isFromPlaceFragment;
	private long lastMarkerId;
	private Marker lastMarker;
	/* Only every n-th marker remains visible */
	private int markersPart;	
	private boolean isMarkersPartShown;
	
	private GoogleMap mMap;
	private RequestQueue mRequestQueue;
	private Request<?> mRequest;
	private Gson mGson;
	/* Contains markers locations */
    private Set<Long> markersIdSet; 
    /* Contains <Marker, Locations> */   
    private Map<Marker, Locations> markersMap; 
    
    private boolean mShowBubbleOnMarkerClick;

    
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        
        /* Inflate root view */
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        
        /* Init header */
        initHeaderTwoBtn(rootView, R.string.map);
        
		/* Add action to left btn */
        rootView.findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	if (! isProcessing) {
	    			isProcessing = true;
	            	getActivity().getSupportFragmentManager().popBackStack();
            	}
            }
        });


    	/* Hide the right btn */
    	rootView.findViewById(R.id.header_right_btn).setVisibility(View.INVISIBLE);

        
        /* Add custom text in header */
		((TextView) rootView.findViewById(R.id.subheader_text))
			.setText(R.string.zoom_for_datail);
        
        /* Disable sliding menu */
        ((MainActivity) getActivity()).enableSlidingMenu(false);

        /* Get args */
    	final Bundle bundle = getArguments();
        // Arguments are required; a fragment created without a bundle fails here.
        final String link = bundle.getString("LINK_KEY");
        mShowBubbleOnMarkerClick = bundle.getBoolean(KEY_SHOW_BUBBLE_ON_MARKER_CLICK, true);
        /* Check, if MapFragment is launched from PlaceFragment */
        isFromPlaceFragment = bundle.getBoolean("KEY_IS_FROM_PLACE", false);
       
        /* Create new request queue */
        mRequestQueue = Volley.newRequestQueue(getActivity());
        /* Init gson */
        mGson = new GsonBuilder().create();

        /* Init Set<> & Map<> */
        // Synchronized: the marker threads read it while the UI thread adds and removes ids.
        markersIdSet = Collections.synchronizedSet(new HashSet<Long>());
        // Insertion-ordered map, so the eldest entry is the first marker added. When the 3001st
        // marker is put, the oldest one is removed from the map view and from markersIdSet. The
        // size never exceeds 3000, and the evicted place can be added again by a later response.
        markersMap = new LinkedHashMap<Marker, Locations>(CACHE_SIZE) {

			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(
					java.util.Map.Entry<Marker, Locations> eldest) {
				
		    	/* Marker collection memory clean up */
				if (size() > CACHE_SIZE) {
					
		    		final long id = eldest.getValue().getId();
		    		final Marker marker = eldest.getKey();
		    		
		    		/* Remove marker from Set<> */
		    		if (markersIdSet.contains(id)) {
		        		markersIdSet.remove(id);
		    		}   
		    		
		    		/* Remove marker from map */
		    		marker.remove();
		    		
		    		return true;
		    	}
				
				return false;
			};

        };
        
        /* Init googleMap and set callback when map is ready */
        SupportMapFragment mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Requests start only once the map is ready, because the response handlers use mMap.
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
			
			@Override
			public void onMapReady(GoogleMap map) {
				/* Get google map */
				mMap = map;
				/* Obtain coords by the link */
				getLatLngByLink(link);
			}
		});
        
        /* Return view */
        return rootView;
    }

    /** 
     * Obtain coords by the link.
     */
	private void getLatLngByLink(String link) {
		
		/* Create new requests with listener and error listener */
        mRequest  = mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, 
    			link,
    			null, 
    			new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
			
						/* Map the Json with the gson object */
						Place place = mGson.fromJson(response.toString(), Place.class);

						float zoom;
						double lat = 0;
						double lng = 0;
						
						/* Determine place coordinates and zoom */
						if (place.getLat() != 0 && place.getLng() != 0) {
							lat = place.getLat();
							lng = place.getLng();
							zoom = place.getZoom();
						} else if (place.getCoords() == null) {
							zoom = 12;
						} else {
							lat = place.getCoords().getLat();
							lng = place.getCoords().getLng();
							zoom = place.getCoords().getZoom();
						}
						
						/* If lat & lng != 0 */
						if (lat != 0 && lng != 0) {
							
				            /* Center camera to specified location using coordinates and desired zoom level */
				            mMap.moveCamera(
				                    CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
	
				            // Coming from a place shows only that place. Its count of -1 makes
				            // onMarkerClick label it as the current place, and no nearby search is
				            // made.
				            if (isFromPlaceFragment) {
				            	/* Add a marker for the current place */
								Marker marker = mMap.addMarker(new MarkerOptions()
					        		.position(new LatLng(lat, lng))
					        		.title(place.getLocalisation())
					        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.btn_map_mapmarker)));
								   
					        	/* Add marker to map and markersIdSet */
					            markersMap.put(marker, new Locations(
					            		place.getId(), 
					            		place.getTitle(),
					            		place.getLat(),
					            		place.getLng(), 
					            		-1,
					            		place.get_links().getSelf().getHref()));
					            // Remembered so that onInfoWindowClick does not reopen the place
					            // the map was opened from.
					            markersIdSet.add(place.getId());
					            
					            /* Save the current id */
					            annonceId = place.getId();
				            } else {
					            // The first search uses a 5 km radius around the place.
					            String url = createRequest(lat, lng, DEFAULT_START_RADIUS);
					            /* Get locations list */
					            getLocationsList(url);
				            }	           
						}
					}
				},
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
	}
	
	/**
	 * Builds the coordinates URL. Example: 48.85, 2.35, 10 gives
	 * ".../coordonnees/48.85,2.35.json?radius=10&size=50".
	 */
	private String createRequest(double lat, double lng, int dist) {

		/* /coordonnees/[latitude],[longitude].json?radius=[round_in_km]&size=50 */
		String url = PAPApplication.LOCATONS_URL + DEFAULT_SIZE;

		url = url.replace("#lat", String.valueOf(lat))
				 .replace("#lng", String.valueOf(lng))
				 .replace("#radius", String.valueOf(dist));

		return url;
	}
	

	private void getLocationsList(String url) {
		
		/* Create new requests with listener and error listener */
		mRequest  = mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, 
    			url,
    			null, 
    			new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
			
						/* Map the Json with the gson object */
						final Places placeResponse = mGson.fromJson(response.toString(), Places.class);

						/* Add markers if map is visible */
						if (isVisible() && placeResponse.getLocalisations() != null
								&& placeResponse.getLocalisations().length > 0) {
						
							/* Get next link and load markers list */
							final Link nextLink = placeResponse.get_links().getNext();
							// The next page is requested before this page's markers are added. The
							// chain stops at a page with no next link or no locations, or once the
							// fragment is not visible. mRequest holds only the latest page
							// request.
							if (nextLink != null) {
								getLocationsList(nextLink.getHref());
							}		
							
							/* Add markers to map */
							addMarkers(placeResponse.getLocalisations());
						}
					}
				},
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
	
	}
    
	/**
	 * Listeners are attached with the first batch, so camera moves only trigger searches once
	 * mRequest exists and markers are coming in.
	 */
	private void addMarkers(final Locations[] arr) {
        if (!firstRunFlag) {
	        /* Init listeners */
	        firstRunFlag = true;
	        mMap.setOnMarkerClickListener(this);
	        mMap.setOnCameraChangeListener(this);
	        mMap.setOnInfoWindowClickListener(this);
        }
        
        // Taken on the UI thread: once the map is left, getActivity() gives null.
        final Activity activity = getActivity();
        /* Start separate thread */
        new Thread(new Runnable() {
        	
			@Override
    		public void run() {
    			/* Reset markers counter */
    			counter = 1;
    			/* Init marker visibility */
    			visibilityFlag = true;
    			
    			/* Add markers on the map */
    			for (int i = 0; i < arr.length; i++) {

    				// Places already on the map and places with a count of 0 are skipped. Each
    				// marker is created on the UI thread, while this thread only walks the array.
    				final Locations place = arr[i];

    				if (!markersIdSet.contains(place.getId()) && place.getCount() > 0) {
    					/* Add marker on the UI thread */
	    				activity.runOnUiThread(new Runnable() {
	        	    		
	        	    		@Override
	        	    		public void run() {
	        	    			// A batch handled at the same time may have added this place already.
	        	    			if (markersIdSet.contains(place.getId()))
	        	    				return;
	        	    			
	        	    			// While thinning is on, only every markersPart-th new marker of
	        	    			// this batch is visible. Example: with 3, the 3rd, 6th and 9th are
	        	    			// shown.
	        	    			if (isMarkersPartShown) {
	        	    				/* Determine marker visibility according to counter / markersPart */
	        	    				visibilityFlag = (counter++ % markersPart) == 0;
	        	    			} 
	        	    			
	        	    			/* Add marker on the map */
							    final Marker marker = mMap.addMarker(new MarkerOptions()
					        		.position(new LatLng(place.getLat(), place.getLng()))
					        		.title(place.getTitle())
					        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.btn_map_mapmarker))
					        		.visible(visibilityFlag));
								   
					        	/* Add marker to map and markersIdSet */
					            markersMap.put(marker, place);
					            markersIdSet.add(place.getId());

					            if (lastMarker != null && lastMarkerId == place.getId()) {
					            	/* Set last marker to null */
					            	lastMarker = null;
					            	/* Initiate onMarkerClick() */
					            	onMarkerClick(marker);
					            }
	        	    		}		   					    					
	        	    	});
    			    }

    			}
    		}
    	}).start();       
	}

	@Override
	public void onStop() {
		/* Stop request if exists */
		if (mRequest != null)
			mRequest.cancel();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		PAPApplication.release(mRequestQueue);
		super.onDestroyView();
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// With bubbles on, returning false lets the map also run its default marker handling. The
		// flag stops the next onCameraChange, the map centring on the marker, from starting a new
		// search.
		if (mShowBubbleOnMarkerClick) {
			
			onMarkerClickFlag = true;
			
			/* if Map markersMap contains marker, it will get the id & title from markersMap */
			currId = markersMap.get(marker).getId();
			currTitle = markersMap.get(marker).getTitle();
			currLink  = markersMap.get(marker).getHref();
			
			/* Show snippet on info window */
			if (markersMap.get(marker).getCount() == -1) {
				marker.setSnippet(getResources().getString(R.string.current_place));
			} else {
				marker.setSnippet(markersMap.get(marker).getCount() + " " +  
						getString(R.string.annonces2));
			}
			
			/* Show info window */
			marker.showInfoWindow();
			
			return false;
		} else {
			/* Center camera on current marker */
			mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
			return true;
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		
		/* Recall locations list when moving around the map */
		Log.d("MapFragment", "onCameraChange new position");
		
		final float zoom = cameraPosition.zoom;	
		final LatLng target = cameraPosition.target; 
		
		/* Dynamically calculate radius according to zoom level */			
		int radius = DEFAULT_START_RADIUS;
		// Search radius in km by zoom. Above 12 it stays 5. (11.5,12] gives 10, (11,11.5] gives
		// 20, (10,11] gives 30, (9.5,10] gives 40, and 9.5 or below gives 50. Example: zoom 10.7
		// gives 30.
		if (zoom <= 12 && 11.5 < zoom) {
			radius = 10;
		} else if (11 < zoom && zoom <= 11.5) {
			radius = 20;
		} else if (10 < zoom && zoom <= 11) {
			radius = 30;
		} else if (9.5 < zoom && zoom <= 10) {
			radius = 40;
		} else if (zoom <= 9.5) {
			radius = 50;
		}
		
		/* Check if marker was clicked */
		if (!onMarkerClickFlag) {
			// Stops the latest pending page before the new area is searched.
			mRequest.cancel();	
			
			/* Determine how many markers should be shown on map based on zoom level. 
			 *  e.g. markersPart = 3 means only each third marker will be shown on map */
			if (zoom < 9) {
				// Below zoom 9 only every third marker is visible.
				showMarkersPart(3);
			} else {
				showMarkersPart(1);
			}
			
			/* Get new locations */
			String url = createRequest(target.latitude, target.longitude, radius);
            getLocationsList(url);
		}
		// Only the camera move that follows a marker tap is skipped; later moves search again.
		onMarkerClickFlag = false;
	}

	/**
	 *  Determine how many markers should be shown on map
	 */
	private void showMarkersPart(int markersPart) {
		
		// Applied only when the value changes; the field starts at 0, so the first call always
		// applies. Visibility is recomputed over all stored markers in insertion order, and 1
		// shows every marker.
		if (markersPart != this.markersPart) {
			this.markersPart = markersPart;
			
			/* Update markers visibility flag */
			if (markersPart > 1) {
				isMarkersPartShown = true;
			} else {
				isMarkersPartShown = false;
			}
			
			// Local counter, separate from the static one used for new markers, so the pattern
			// restarts at the oldest marker.
			int counter = 1;
			for (Map.Entry<Marker, Locations> entry: markersMap.entrySet()) {
				
				/* show / hide markers according to markersPart */
				if (counter++ % markersPart == 0) {
					entry.getKey().setVisible(true);
				} else {
					entry.getKey().setVisible(false);
				}
			}
		}
	}
    
	@Override
	public void onInfoWindowClick(Marker marker) {
		/* Check if info window is open */
		if (marker.isInfoWindowShown() && ! isProcessing) {
			
			// Blocks repeated clicks until onResume. The map closes before the new results are
			// opened.
			isProcessing = true;
			
			/* Close current fragment */
        	getActivity().getSupportFragmentManager().popBackStack();
			
			/* If user re-clicks on current id, nothing shoould happen */
        	if (currId != null && currId != annonceId) {					
				((MainActivity) getActivity()).setNewResults(
						currId, 
						currTitle, 
						currLink,
						isFromPlaceFragment, 
						getArguments().getBundle(KEY_FILTER_BUNDLE));
			} 
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("MapFragment", "onLowMemory");
		
		/* Clear the map */
		mMap.clear();
		/* Clear the current data from heap */
		markersIdSet = null;
		markersMap = null;
		
        /* Init Set<> & Map<> */
        markersIdSet = Collections.synchronizedSet(new HashSet<Long>());
        markersMap = new LinkedHashMap<Marker, Locations>(CACHE_SIZE) {

			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(
					java.util.Map.Entry<Marker, Locations> eldest) {
				
				if (size() > CACHE_SIZE) {
					
		    		final long id = eldest.getValue().getId();
		    		final Marker marker = eldest.getKey();
		    		
		    		/* Remove marker from Set<> */
		    		if (markersIdSet.contains(id)) {
		        		markersIdSet.remove(id);
		    		}   
		    		
		    		/* Remove marker from map */
		    		marker.remove();
		    		
		    		return true;
		    	}
				
				return false;
			};
        };

	}

	@Override
	public void onResume() {

		/* Google analytics */
		((MainActivity) getActivity()).analyticsTrackAnnoncementPath(
				(isFromPlaceFragment ? "detail/" : "liste/") + "carte");
		
		// Re-enables the back button and info-window clicks after returning to this fragment.
		isProcessing = false;
		super.onResume();

	}

}
