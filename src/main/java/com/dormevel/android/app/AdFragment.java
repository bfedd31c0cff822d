package com.dormevel.android.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad banner of the result list: no ad service is reached; the view is a plain
 * placeholder banner. AdFragment3 and AdFragment4 are the same banner in other places.
 */
public class AdFragment extends Fragment {

	/**
	 * Shows a placeholder banner inflated from fragment_ad; no ad request is made.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false leaves attaching to the fragment manager, which adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_ad, container, false);
	}
}
