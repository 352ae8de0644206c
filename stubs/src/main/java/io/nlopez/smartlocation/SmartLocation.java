// Stand-in for SmartLocation: one fix from the platform LocationManager and reverse geocoding with the
// platform Geocoder, both answered on the main thread. stop() cancels what was started with the same Context.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SmartLocation {
    private static final Map<Context, List<Object>> pending = new WeakHashMap<>();
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public GeocodingControl geocoding() {
        return new GeocodingControl();
    }

    private static void add(Context context, Object request) {
        synchronized (pending) {
            if (!pending.containsKey(context)) pending.put(context, new ArrayList<>());
            pending.get(context).add(request);
        }
    }

    /** True if the request was still pending (not answered or stopped), and ends it. */
    private static boolean end(Context context, Object request) {
        synchronized (pending) {
            List<Object> requests = pending.get(context);
            return requests != null && requests.remove(request);
        }
    }

    /** Ends the context's pending requests of the given kind. */
    private static <T> List<T> endAll(Context context, Class<T> kind) {
        List<T> ended = new ArrayList<>();
        synchronized (pending) {
            List<Object> requests = pending.get(context);
            for (int i = requests == null ? -1 : requests.size() - 1; i >= 0; i--) {
                if (kind.isInstance(requests.get(i))) ended.add(kind.cast(requests.remove(i)));
            }
        }
        return ended;
    }

    public class LocationControl {

        /**
         * oneFix changes nothing in this stub: start always stops after its first answer, unlike
         * SmartLocation, where updates keep coming unless oneFix was called.
         */
        public LocationControl oneFix() {
            return this;
        }

        /** Answers with the newest last known fix if there is one, else with the first fix that comes. */
        public void start(final OnLocationUpdatedListener listener) {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            final LocationListener request = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (end(context, this)) {
                        manager.removeUpdates(this);
                        listener.onLocationUpdated(location);
                    }
                }
            };
            add(context, request);
            try {
                Location last = null;
                for (String provider : manager.getProviders(true)) {
                    manager.requestLocationUpdates(provider, 0, 0, request, Looper.getMainLooper());
                    Location known = manager.getLastKnownLocation(provider);
                    if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
                }
                if (last != null) {
                    final Location fix = last;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            request.onLocationChanged(fix);
                        }
                    });
                }
            } catch (SecurityException e) {
                end(context, request);
                manager.removeUpdates(request);
            }
        }

        public void stop() {
            for (LocationListener request : endAll(context, LocationListener.class)) {
                ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(request);
            }
        }
    }

    public class GeocodingControl {

        /** Looks the place up off the main thread (the Geocoder blocks) and answers on the main thread. */
        public void reverse(final Location location, final OnReverseGeocodingListener listener) {
            final Thread lookup = new Thread() {
                @Override
                public void run() {
                    List<Address> found = null;
                    try {
                        found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 5);
                    } catch (Exception e) {
                        // no service or no network: answered with no address
                    }
                    final List<Address> results = found != null ? found : new ArrayList<Address>();
                    final Thread self = this;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (end(context, self)) listener.onAddressResolved(location, results);
                        }
                    });
                }
            };
            add(context, lookup);
            lookup.start();
        }

        public void stop() {
            endAll(context, Thread.class);
        }
    }
}
