package com.cyvirix.user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.AppTest;
import com.cyvirix.FakeGeocoder;
import com.cyvirix.R;
import com.cyvirix.activities.CategoryActivity;
import com.cyvirix.activities.ServiceActivity;
import com.cyvirix.activities.SubCategoryActivity;
import com.cyvirix.utilities.MySnackBar;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the search and booking jobs: artists set up on the server, the customer's home screen. */
abstract class SearchJobs extends AppTest {

    protected JSONObject customer;

    /** An artist with a package, one address covering 20 km around (lat, lng) at perKm a km, free on date, and prices (id, price, ...). */
    protected JSONObject artist(String name, double lat, double lng, String perKm, String date, String... prices) throws Exception {
        String email = name.replace(" ", ".") + "@example.com";
        JSONObject a = readyArtist(email, 1, perKm, "20", date, prices);
        post("user/updateArtistProfile", a.getString("authToken"), "fullName", name);
        post("user/editArtistAddress", a.getString("authToken"), "addressId", a.getString("addressId"), "address", email + " place", "latitude", "" + lat, "longitude", "" + lng);
        return a;
    }

    /** A customer at 1 Main St (40.0, -74.0), location granted, logged in: the home screen once the address is found. */
    protected UserMainActivity customerHome(String email) throws Exception {
        customer = register(email, "2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FakeGeocoder.add("1 Main St, Springfield", 40.0, -74.0);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.0);
        here.setLongitude(-74.0);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        final UserMainActivity home = logIn(email, false, UserMainActivity.class);
        await(() -> !text(home, R.id.tv_address).equals(home.getString(R.string.text_address_postel_code)));
        return home;
    }

    /** Picks the services through the service screens: each pick is {service, category} or {service, category, sub category}. */
    protected UserMainActivity pickServices(UserMainActivity home, String[]... picks) throws Exception {
        for (String[] pick : picks) {
            click(home, R.id.tv_service);
            final ServiceActivity services = next(ServiceActivity.class);
            clickRow(services.findViewById(R.id.recyclerView), pick[0]);
            CategoryActivity categories = next(CategoryActivity.class);
            clickRow(categories.findViewById(R.id.recyclerView), pick[1]);
            if (pick.length > 2) {
                SubCategoryActivity subs = next(SubCategoryActivity.class);
                clickRow(subs.findViewById(R.id.recyclerView), pick[2]);
                click(subs, R.id.iv_done);
            }
            click(categories, R.id.iv_backBtn);
            click(next(ServiceActivity.class), R.id.iv_backBtn);
            home = next(UserMainActivity.class);
        }
        return home;
    }

    /** Picks the first day after today in the date picker, at the time it offers; returns the chosen text. */
    protected String pickTomorrow(UserMainActivity home) {
        click(home, R.id.tv_dateTime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker days = find(dialog.getWindow().getDecorView(), NumberPicker.class, null);
        days.setValue(days.getValue() + 1);
        find(dialog.getWindow().getDecorView(), TextView.class, home.getString(android.R.string.ok)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text(home, R.id.tv_dateTime);
    }

    /** The fragment of that class once the activity shows it. */
    protected static <T extends Fragment> T fragment(final FragmentActivity a, final Class<T> type) throws Exception {
        await(() -> a.getSupportFragmentManager().findFragmentByTag(type.getName()) != null
                && a.getSupportFragmentManager().findFragmentByTag(type.getName()).getView() != null);
        return type.cast(a.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** Lays the list out and clicks the row that shows the text. */
    protected static void clickRow(final RecyclerView list, final String text) throws Exception {
        await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            return find(list, TextView.class, text) != null;
        });
        View v = find(list, TextView.class, text);
        while (v.getParent() != list) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree (with that text, for a non-null text). */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    /** The message MySnackBar shows: in a snackbar, or in a toast when it finds no screen in front. */
    protected static String message(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t != null ? t.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
