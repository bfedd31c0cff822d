// Stand-in for the Google Maps library (stubs/maps): no map is drawn, only the members the app calls.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows each marker as a clickable label (its title) on the placeholder; the camera calls do
 * nothing.
 */
public final class GoogleMap {

    private final ViewGroup view;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(ViewGroup view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker();
        TextView label = new TextView(view.getContext());
        label.setText(options.getTitle());
        label.setTextColor(Color.RED);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(label);
        return marker;
    }

    public final void moveCamera(CameraUpdate update) {
    }

    /**
     * Never calls the callback, unlike the Maps library, which calls onFinish or onCancel when the
     * animation ends.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
