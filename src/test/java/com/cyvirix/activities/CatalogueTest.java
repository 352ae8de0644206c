/*
 * Checks that a service tapped in the catalogue while logged out survives the detour through
 * login. The login screen carries the chosen Service, and signing in opens that service's category
 * screen with its name and categories.
 */
package com.cyvirix.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.model.Service;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CatalogueTest extends AccountJobs {

    @Test
    public void aServiceChosenBeforeLoggingInOpensItsCategoriesAfterwards() throws Exception {
        register("catalogue@example.com", "2");
        ServiceListActivity list = Robolectric.buildActivity(ServiceListActivity.class).setup().get();
        final RecyclerView rows = list.findViewById(R.id.recyclerView1);
        // Waits for the catalogue rows to arrive from the server before touching them.
        await(() -> rows.getAdapter().getItemCount() == 4);
        rows.measure(0, 0);
        // Laying the list out at 1080 by 1920 makes it create row views; without this,
        // getChildAt(1) has no row to return.
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(1).performClick();

        LoginActivity login = next(LoginActivity.class);
        // Kept so it can be compared with what the category screen shows.
        Service chosen = (Service) login.getIntent().getSerializableExtra("service");
        type(login, R.id.etLoginEmail, "catalogue@example.com");
        type(login, R.id.etLoginPassword, "secret1");
        click(login, R.id.sign_in_btn);

        CategoryActivity categories = next(CategoryActivity.class);
        assertEquals(chosen.serviceName, ((TextView) categories.findViewById(R.id.tv_serviceName)).getText().toString());
        assertEquals(chosen.categories.size(), ((RecyclerView) categories.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
