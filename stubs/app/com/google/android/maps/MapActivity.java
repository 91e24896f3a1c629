/* Stand-in for the maps add-on's MapActivity (com.google.android.maps), which no registry serves. */
package com.google.android.maps;

import android.app.Activity;

/**
 * Unlike the add-on's MapActivity, this one requires no abstract isRouteDisplayed().
 */
public abstract class MapActivity extends Activity {
}
