/* Stand-in for the maps add-on's Overlay (com.google.android.maps): a layer of a MapView. */
package com.google.android.maps;

/**
 * Empty here; the add-on's Overlay has draw and onTap callbacks.
 */
public abstract class Overlay {
}
