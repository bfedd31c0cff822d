// Stand-in for the Google Maps library (stubs/maps): no map is drawn, only the members the app calls.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
