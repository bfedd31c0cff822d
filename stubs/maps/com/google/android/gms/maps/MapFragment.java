// Stand-in for the Google Maps library (stubs/maps): no map is drawn, only the members the app calls.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain placeholder in the map's place; its GoogleMap shows markers as labels on it.
 */
public class MapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.rgb(200, 230, 201));
        TextView label = new TextView(inflater.getContext());
        label.setText("Mappa");
        label.setTextColor(Color.DKGRAY);
        view.addView(label);
        map = new GoogleMap(view);
        return view;
    }

    /** The map of this fragment's view, or null before the view exists. */
    public final GoogleMap getMap() {
        return map;
    }
}
