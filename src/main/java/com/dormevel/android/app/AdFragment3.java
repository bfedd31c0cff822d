package com.dormevel.android.app;

/**
 * Stand-in for the ad banner of the waiting overlay of the result list: the same placeholder banner as AdFragment.
 */
public class AdFragment3 extends AdFragment {
}
