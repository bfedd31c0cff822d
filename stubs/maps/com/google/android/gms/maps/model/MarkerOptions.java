// Stand-in for the Google Maps library (stubs/maps): no map is drawn, only the members the app calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String title;

    /** Nothing is drawn at the position: the placeholder shows only the title. */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        // Ignored here, while the Maps library shows the snippet in the marker's info window.
        return this;
    }

    public String getTitle() {
        return title;
    }
}
