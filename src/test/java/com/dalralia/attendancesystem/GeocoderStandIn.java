package com.dalralia.attendancesystem;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test stand-in for the device's geocoder: knows the places the tests add, for every Geocoder the
 * app creates.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {

    /**
     * The list is shared by all instances and by every test in the JVM, and entries stay until a
     * test clears it, as HomeTest does to make lookups fail.
     */
    static final List<Address> places = new ArrayList<>();

    static void add(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        places.add(address);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : places)
            if (address.getAddressLine(0).equalsIgnoreCase(name))
                found.add(address);
        return found;
    }

    /** The known place nearest to the point. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        float[] best = {Float.MAX_VALUE}, distance = new float[1];
        for (Address address : places) {
            Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), distance);
            // best starts at Float.MAX_VALUE, so the first place always wins. distanceBetween
            // writes metres into distance[0], and the strict comparison keeps the earlier-added
            // place on a tie. For example, a fix at -23.5616 against a place at -23.5614 on the
            // same longitude is about 22 m away.
            if (distance[0] < best[0]) {
                best[0] = distance[0];
                found.clear();
                found.add(address);
            }
        }
        return found;
    }
}
