/*
 * Hooks android.location.Geocoder into the web stand-in: a place name is looked up among the
 * places WebStandIn knows.
 */
package webstandin;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowStandInGeocoder {

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		return WebStandIn.geocode(locationName, maxResults);
	}
}
