/*
 * Declares an empty class with no fields or methods.
 */
package com.dormevel.android.app.libs;

public class RestClient {}
