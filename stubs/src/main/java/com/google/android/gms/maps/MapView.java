// Stand-in for Google Maps (com.google.android.gms.maps): a plain renderer with no map tiles. It draws each marker's
// icon (bottom centre at its position, Web Mercator projection around the camera target) on a plain background, and
// the last known location when my-location is on. Tapping a marker shows its info window from the InfoWindowAdapter;
// tapping the info window calls the OnInfoWindowClickListener; tapping elsewhere hides it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final SparseArray<Drawable> icons = new SparseArray<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private Marker shownMarker;
    private View infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    // The lifecycle calls have nothing to do: the stand-in loads no tiles.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xE6, 0xDF));
        Rect bounds = new Rect();
        for (Marker marker : map.markers) {
            Drawable icon = icon(marker, bounds);
            icon.setBounds(bounds);
            icon.draw(canvas);
        }
        // Unlike the real my-location layer, which follows location updates, this reads the last
        // known fix only when the view redraws.
        Location location = map.myLocationEnabled ? lastKnownLocation() : null;
        if (location != null) {
            float[] p = toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], 8 * density, paint);
            paint.setColor(Color.rgb(0x42, 0x85, 0xF4));
            canvas.drawCircle(p[0], p[1], 6 * density, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            Rect bounds = new Rect();
            icon(shownMarker, bounds);
            int w = infoWindow.getMeasuredWidth();
            int h = infoWindow.getMeasuredHeight();
            infoWindow.layout(bounds.centerX() - w / 2, bounds.top - h, bounds.centerX() - w / 2 + w, bounds.top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a finger is acted on, so unlike the real map, dragging or pinching
        // never moves the camera.
        if (event.getActionMasked() != MotionEvent.ACTION_UP)
            return true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (infoWindow != null && x >= infoWindow.getLeft() && x < infoWindow.getRight()
                && y >= infoWindow.getTop() && y < infoWindow.getBottom()) {
            if (map.onInfoWindowClickListener != null)
                map.onInfoWindowClickListener.onInfoWindowClick(shownMarker);
            return true;
        }
        Rect bounds = new Rect();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            icon(map.markers.get(i), bounds);
            if (bounds.contains(x, y)) {
                // Unlike the real map, which by default also moves the camera to a tapped marker,
                // this stub only opens its info window.
                showInfoWindow(map.markers.get(i));
                return true;
            }
        }
        hideInfoWindow();
        return true;
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View window = adapter == null ? null : adapter.getInfoWindow(marker);
        if (window == null) {
            // The default window: the adapter's contents, or the title and snippet, in a white frame.
            View contents = adapter == null ? null : adapter.getInfoContents(marker);
            if (contents == null) {
                TextView text = new TextView(getContext());
                text.setTextColor(Color.BLACK);
                text.setText(marker.getSnippet() == null ? marker.getTitle()
                        : marker.getTitle() + "\n" + marker.getSnippet());
                contents = text;
            }
            detach(contents);
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(Color.WHITE);
            int pad = (int) (8 * density);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            window = frame;
        }
        detach(window);
        shownMarker = marker;
        infoWindow = window;
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow() {
        if (infoWindow != null)
            removeView(infoWindow);
        infoWindow = null;
        shownMarker = null;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * The marker's icon, and in bounds where it is drawn: its bottom centre at the marker's position.
     */
    private Drawable icon(Marker marker, Rect bounds) {
        int id = marker.getIcon() == null ? 0 : marker.getIcon().getResourceId();
        Drawable icon = icons.get(id);
        if (icon == null) {
            if (id != 0) {
                icon = getContext().getResources().getDrawable(id, getContext().getTheme());
            } else {
                ShapeDrawable dot = new ShapeDrawable(new OvalShape());
                dot.getPaint().setColor(Color.RED);
                dot.setIntrinsicWidth((int) (16 * density));
                dot.setIntrinsicHeight((int) (16 * density));
                icon = dot;
            }
            icons.put(id, icon);
        }
        float[] p = toScreen(marker.getPosition());
        int w = icon.getIntrinsicWidth();
        int h = icon.getIntrinsicHeight();
        bounds.set((int) p[0] - w / 2, (int) p[1] - h, (int) p[0] - w / 2 + w, (int) p[1]);
        return icon;
    }

    /**
     * Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level.
     */
    private float[] toScreen(LatLng position) {
        double scale = 256 * density * Math.pow(2, map.zoom);
        return new float[]{
                (float) (getWidth() / 2.0 + (x(position) - x(map.target)) * scale),
                (float) (getHeight() / 2.0 + (y(position) - y(map.target)) * scale)};
    }

    private static double x(LatLng position) {
        return (position.longitude + 180) / 360;
    }

    private static double y(LatLng position) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(position.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * The newest last known fix of the enabled providers; the caller enabled my-location only with permission.
     */
    @SuppressWarnings("MissingPermission")
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }
}
