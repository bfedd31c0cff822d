package com.dormevel.android.app;

/**
 * Stand-in for the ad banner of the company report: the same placeholder banner as AdFragment.
 */
public class AdFragment4 extends AdFragment {
}
