// Stand-in for the map SDK: not the real library. It keeps the centre and zoom level of its map view.
package com.baidu.mapapi;

public class MapController {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 18;

	private final MapView mapView;
	private GeoPoint center;
	private int zoom;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
	}

	/** Picks the closest zoom level at which the map view shows both spans (256-pixel tiles). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int level = MAX_ZOOM;
		while (level > MIN_ZOOM && (latSpanE6 > visibleSpanE6(mapView.getHeight(), level) || lonSpanE6 > visibleSpanE6(mapView.getWidth(), level))) {
			level--;
		}
		setZoom(level);
	}

	private static long visibleSpanE6(int pixels, int level) {
		return 360000000L * pixels / (256L << level);
	}

	public GeoPoint getCenter() {
		return center;
	}

	public int getZoom() {
		return zoom;
	}
}
