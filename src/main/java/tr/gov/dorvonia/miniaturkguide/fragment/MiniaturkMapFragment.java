/*
 * Shows a map of the entries in MainListActivity.arrayContents with a fixed image overlay, and on
 * request asks a remote service for a route from a beacon-derived source id to a tapped marker,
 * then draws it. onCreateView gets the GoogleMap (through getMapAsync on Lollipop and later,
 * synchronously otherwise), adds the markers and centers on DetailFragment.contentModel. A marker
 * tap stores the destination id in a static field and shows the route button; the button or an
 * info-window tap calls postParamsForRoute, which starts an AsyncClient and shows a blocking
 * progress dialog. apiTaskCompleted parses the reply into routeModelList and calls DrawRoute,
 * which needs map to be set. onDestroyView removes the nested map fragment and drops the map
 * objects.
 */
package tr.gov.dorvonia.miniaturkguide.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.dorvonia.miniaturkguide.R;
import tr.gov.dorvonia.miniaturkguide.activity.MainActivity;
import tr.gov.dorvonia.miniaturkguide.activity.MainListActivity;
import tr.gov.dorvonia.miniaturkguide.activity.SplashScreenActivity;
import tr.gov.dorvonia.miniaturkguide.model.RouteModel;
import tr.gov.dorvonia.miniaturkguide.service.ApiParam;
import tr.gov.dorvonia.miniaturkguide.service.ApiResponse;
import tr.gov.dorvonia.miniaturkguide.service.AsyncClient;
import tr.gov.dorvonia.miniaturkguide.service.AsyncListener;

public class MiniaturkMapFragment extends Fragment implements AsyncListener, OnClickListener {
	private GoogleMap map;
	/**
	 * Static, so shared by every instance. Holds the text before the first "-" of the tapped
	 * marker's title with spaces removed; for example, the title "12 - Bridge" gives "12". Both
	 * marker listeners write it and postParamsForRoute reads it.
	 */
	private static String destinationSourceId = "";
	private Polyline polyline;
	/**
	 * Rebuilt on every apiTaskCompleted call, including failed ones, and read only by DrawRoute.
	 */
	private static List<RouteModel> routeModelList;
	/**
	 * Endpoints of the drawn route. postParamsForRoute removes them before a new request, but only
	 * when a polyline exists.
	 */
	Marker markerStart, markerFinish;
	private Button getRouteButton;
	/**
	 * A new dialog is created for each request and cancelled in apiTaskCompleted on both success
	 * and failure.
	 */
	private ProgressDialog progress;

	public View onCreateView(LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.miniaturk_map_fragment, parentViewGroup, false);
		this.getRouteButton = (Button) rootView.findViewById(R.id.getRouteButton);
		this.getRouteButton.setOnClickListener(this);

		// On Lollipop and later, all map setup runs inside onMapReady, so map stays null until
		// that callback fires. The other branch gets the map at once from getFragmentManager
		// instead of the child manager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{// mapfragment
			com.google.android.gms.maps.MapFragment mapFragment = (com.google.android.gms.maps.MapFragment) getChildFragmentManager()
					.findFragmentById(R.id.mapMiniaturkMap);
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;
					map.setOnMapClickListener(getInfoMapClickListener());
					map.setOnMarkerClickListener(getInfoMarkerClickListener());
					map.setOnInfoWindowClickListener(getInfoWindowClickListener());

					// Every content except the one open in DetailFragment gets the custom icon, or
					// the visited icon if its id appears in visitedArray. The current content
					// keeps the default marker.
					for (int i = 0; i < MainListActivity.arrayContents.size(); i++) {
						if (MainListActivity.arrayContents.get(i).getId() != DetailFragment.contentModel.getId()) {
							Marker marker = map.addMarker(new MarkerOptions()
									.position(new LatLng(MainListActivity.arrayContents.get(i).getLattitude(), MainListActivity.arrayContents.get(i)
											.getLongtitude())).title(MainListActivity.arrayContents.get(i).getContentTitle())
									.snippet(MainListActivity.arrayContents.get(i).getMainLocationName()));
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker));

							// There is no break, so several matching visited entries just set the
							// same icon again.
							for (int j = 0; j < SplashScreenActivity.visitedArray.size(); j++) {
								if (SplashScreenActivity.visitedArray.get(j).getId() == MainListActivity.arrayContents.get(i).getId())// ziyaret edilmiş mekan ise
								{
									marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.visited_marker));
								}
							}
						} else {
							map.addMarker(new MarkerOptions()
									.position(new LatLng(MainListActivity.arrayContents.get(i).getLattitude(), MainListActivity.arrayContents.get(i)
											.getLongtitude())).title(MainListActivity.arrayContents.get(i).getContentTitle())
									.snippet(MainListActivity.arrayContents.get(i).getMainLocationName()));
						}
					}

					// Jumps at once to zoom 19 on the current content, then animates over 2000 ms
					// to that same zoom.
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(DetailFragment.contentModel.getLattitude(), DetailFragment.contentModel.getLongtitude()), 19F));
					map.animateCamera(CameraUpdateFactory.zoomTo(19F), 2000, null);

					try {
						// Stretches the drawable between a fixed southwest and northeast corner. A
						// failure here is only logged, and the markers stay on the map.
						LatLngBounds miniaturkMapBounds = new LatLngBounds(new LatLng(41.058247, 28.947139), new LatLng(41.061506, 28.950356));

						GroundOverlayOptions miniaturkMapOverlay = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromResource(R.drawable.miniaturk_map))
								.positionFromBounds(miniaturkMapBounds);

						map.addGroundOverlay(miniaturkMapOverlay);
					} catch (Exception ex) {
						Log.i("hata :", String.valueOf(ex.getMessage()));
					}
				}
			});
		} else {
			try {
				// Only runs when map is null, as it is after onDestroyView. The old map is cleared
				// first so markers from an earlier view are not added twice.
				if (map == null) {
					((com.google.android.gms.maps.MapFragment) getFragmentManager().findFragmentById(R.id.mapMiniaturkMap)).getMap().clear();
					map = ((com.google.android.gms.maps.MapFragment) getFragmentManager().findFragmentById(R.id.mapMiniaturkMap)).getMap();
				}

				// On this path the overlay is added only after the map has loaded, and
				// MapsInitializer is set up before BitmapDescriptorFactory is used.
				map.setOnMapLoadedCallback(new OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						MapsInitializer.initialize(getActivity().getApplicationContext());
						try {
							LatLngBounds miniaturkMapBounds = new LatLngBounds(new LatLng(41.058247, 28.947139), new LatLng(41.061506, 28.950356));

							GroundOverlayOptions miniaturkMapOverlay = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromResource(R.drawable.miniaturk_map))
									.positionFromBounds(miniaturkMapBounds);

							map.addGroundOverlay(miniaturkMapOverlay);
						} catch (Exception ex) {
							Log.i("hata :", String.valueOf(ex.getMessage()));
						}
					}
				});

				map.setOnMapClickListener(getInfoMapClickListener());
				map.setOnMarkerClickListener(getInfoMarkerClickListener());
				map.setOnInfoWindowClickListener(getInfoWindowClickListener());

				for (int i = 0; i < MainListActivity.arrayContents.size(); i++) {

					if (MainListActivity.arrayContents.get(i).getId() != DetailFragment.contentModel.getId()) {
						Marker marker = map.addMarker(new MarkerOptions()
								.position(new LatLng(MainListActivity.arrayContents.get(i).getLattitude(), MainListActivity.arrayContents.get(i).getLongtitude()))
								.title(MainListActivity.arrayContents.get(i).getContentTitle()).snippet(MainListActivity.arrayContents.get(i).getMainLocationName()));
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker));

						for (int j = 0; j < SplashScreenActivity.visitedArray.size(); j++) {
							if (SplashScreenActivity.visitedArray.get(j).getId() == MainListActivity.arrayContents.get(i).getId())// ziyaret edilmiş mekan ise
							{
								marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.visited_marker));
							}
						}
					} else {
						map.addMarker(new MarkerOptions()
								.position(new LatLng(MainListActivity.arrayContents.get(i).getLattitude(), MainListActivity.arrayContents.get(i).getLongtitude()))
								.title(MainListActivity.arrayContents.get(i).getContentTitle()).snippet(MainListActivity.arrayContents.get(i).getMainLocationName()));
					}
				}

				map.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(DetailFragment.contentModel.getLattitude(), DetailFragment.contentModel.getLongtitude()), 19F));
				map.animateCamera(CameraUpdateFactory.zoomTo(19F), 2000, null);
				map.animateCamera(CameraUpdateFactory.zoomTo(19F), 2000, null);

			} catch (Exception e) {
			}
		}

		// Returned even if the map setup above threw, since that exception is swallowed.
		return rootView;
	}

	public OnInfoWindowClickListener getInfoWindowClickListener() {
		return new OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Routing only happens for content type 1. An info-window tap requests the route
				// directly, without going through the button.
				if (DetailFragment.contentModel.getContentTypeId() == 1) {
					marker.showInfoWindow();
					destinationSourceId = marker.getTitle().split("-")[0].replace(" ", "");
					postParamsForRoute();
				}
			}
		};
	}

	public OnMapClickListener getInfoMapClickListener() {
		return new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				// Hides the button but leaves destinationSourceId as it was, so a later
				// info-window tap still routes to the last marker.
				getRouteButton.setVisibility(View.INVISIBLE);
			}
		};
	}

	public OnMarkerClickListener getInfoMarkerClickListener() {
		return new OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				// Returning true below consumes the tap, so the map's default camera move and info
				// window do not happen. Only content type 1 toggles the window here; other types
				// show nothing.
				if (DetailFragment.contentModel.getContentTypeId() == 1) {
					if (marker.isInfoWindowShown()) {
						marker.hideInfoWindow();
					} else {
						marker.showInfoWindow();
						destinationSourceId = marker.getTitle().split("-")[0].replace(" ", "");
						getRouteButton.setVisibility(View.VISIBLE);
					}
				}

				return true;
			}
		};
	}

	public void postParamsForRoute() {
		// The old route's line and markers are removed before the new request is sent.
		if (polyline != null) {
			polyline.remove();
			if (markerStart != null) {
				markerStart.remove();
			}
			if (markerFinish != null) {
				markerFinish.remove();
			}
		}

		ApiParam apiParam = new ApiParam("GetRouteResponse");
		apiParam.setActionType(2);

		String sourceId = "0";
		// Falls back to "0" when no beacon id is stored. Otherwise it takes the part before the
		// first "-", so "7-3" gives "7".
		if (!MainActivity.beaconIDs.isEmpty()) {
			sourceId = MainActivity.beaconIDs.split("-")[0];
		}
		// Builds a query such as SourceContentId=7&DestinationContentId=12&ApplicationKey=… from
		// the two ids.
		String paramsList = "SourceContentId=" + sourceId + "&DestinationContentId=" + destinationSourceId + "&ApplicationKey=" + "YOUR_APPLICATION_KEY";

		apiParam.setParams(paramsList);

		AsyncClient client = new AsyncClient(apiParam, this);
		client.execute();

		// beaconIDs is cleared once it has been read, so a second request without a new value
		// sends source "0".
		MainActivity.beaconIDs = "";
		MainActivity.getOnceBeaconId = true;
		// A non-cancelable dialog that blocks input until apiTaskCompleted cancels it.
		progress = new ProgressDialog(getActivity());
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage(getResources().getString(R.string.route_computing));
		progress.show();
	}

	@Override
	public void apiTaskCompleted(String action, ApiResponse result) {
		// A segment whose JSON is missing a key or has a bad type is logged and skipped, and the
		// rest are kept. Segments stay in reply order; SortOrder is stored but not used to sort.
		routeModelList = new ArrayList<RouteModel>();
		if (result.isSuccess()) {
			JSONArray contentComponents = result.getResponseObject();

			for (int i = 0; i < contentComponents.length(); i++) {
				try {
					RouteModel routeModel = new RouteModel();
					JSONObject contentComponent = (JSONObject) contentComponents.get(i);

					routeModel.setId(contentComponent.getInt("Id"));
					routeModel.setEndPoint(contentComponent.getString("EndPoint"));
					routeModel.setLength(contentComponent.getString("Length"));
					routeModel.setRoadId(contentComponent.getString("RoadId"));
					routeModel.setSortOrder(contentComponent.getInt("SortOrder"));
					routeModel.setStartPoint(contentComponent.getString("StartPoint"));

					routeModelList.add(routeModel);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			progress.cancel();
			DrawRoute();
		} else {
			// On failure, the whole hosting activity is finished, not just this fragment.
			progress.cancel();
			getActivity().finish();
		}
	}

	/**
	 * Each segment's StartPoint and EndPoint are "lat, lng" strings; for example, "10.5, 20.25"
	 * splits into 10.5 and 20.25. All pairs go into one polyline, so if one segment's end differs
	 * from the next one's start, a joining line is drawn between them. An empty list adds no
	 * markers and an empty polyline.
	 */
	public void DrawRoute() {
		PolylineOptions polylineOptions = new PolylineOptions();

		double latStart, lngStart, latFinish, lngFinish;
		int runCount = 0;
		for (int i = 0; i < routeModelList.size(); i++) {
			String[] latlng = routeModelList.get(i).getStartPoint().split(", ");
			// A string without ", " or with a non-numeric part throws here and stops the drawing,
			// because nothing catches the exception.
			latStart = new Double(latlng[0]);
			lngStart = new Double(latlng[1]);
			latlng = routeModelList.get(i).getEndPoint().split(", ");
			latFinish = new Double(latlng[0]);
			lngFinish = new Double(latlng[1]);

			polylineOptions.add(new LatLng(latStart, lngStart), new LatLng(latFinish, lngFinish)).color(Color.argb(255, 51, 103, 214));

			// The orange marker goes on the first segment's start and the green one on the last
			// segment's end; a single segment gets both.
			if (runCount == 0) {
				markerStart = map.addMarker(new MarkerOptions().position(new LatLng(latStart, lngStart)));
				markerStart.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
			}
			if (runCount == routeModelList.size() - 1) {
				markerFinish = map.addMarker(new MarkerOptions().position(new LatLng(latFinish, lngFinish)));
				markerFinish.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
			}

			runCount++;
		}
		// The line is kept so the next postParamsForRoute can remove it.
		polyline = map.addPolyline(polylineOptions);
	}

	public void onDestroyView() {
		// Removes the nested map fragment through the activity's manager unless the activity is
		// finishing. commitAllowingStateLoss lets this run even after state has been saved.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.mapMiniaturkMap);
		FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

		if (!getActivity().isFinishing()) {
			if (fragment != null) {
				ft.remove(fragment);
				ft.commitAllowingStateLoss();
			}
		}
		// Setting map to null lets the pre-Lollipop branch fetch the map again when the view is
		// recreated.
		polyline = null;
		markerFinish = null;
		markerStart = null;
		map = null;
		System.gc();

		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Only the route button is handled; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.getRouteButton:
			postParamsForRoute();
			break;
		}
	}
}
