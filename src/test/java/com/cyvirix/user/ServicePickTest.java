/*
 * Checks the service pick screens against the home screen. Picks made through a category screen
 * and through a sub category screen are both counted on home and show as ticked when the list is
 * opened again. A category tapped twice leaves nothing picked.
 */
package com.cyvirix.user;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.activities.CategoryActivity;
import com.cyvirix.activities.ServiceActivity;

import org.junit.Test;

public class ServicePickTest extends SearchJobs {

    @Test
    public void picksOfCategoriesAndSubCategoriesReachTheHomeScreen() throws Exception {
        UserMainActivity home = customerHome("pick@example.com");
        home = pickServices(home, new String[]{"Hair", "Blow dry"}, new String[]{"Hair", "Haircut", "Women's cut"});
        // One pick ends at a category and the other at a sub category, and both count, giving 2.
        assertEquals("2 Service", text(home, R.id.tv_service));
        click(home, R.id.tv_service);
        clickRow(next(ServiceActivity.class).findViewById(R.id.recyclerView), "Hair");
        RecyclerView list = next(CategoryActivity.class).findViewById(R.id.recyclerView);
        // The list is laid out by hand at 1080 by 5000 so that its rows exist before they are
        // searched.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        View row = find(list, TextView.class, "Blow dry");
        while (row.getParent() != list) row = (View) row.getParent();
        assertEquals("a saved pick shows ticked", View.VISIBLE, row.findViewById(R.id.iv_pointImageChecked).getVisibility());
    }

    @Test
    public void aCategoryTappedAgainIsDroppedForGood() throws Exception {
        UserMainActivity home = customerHome("drop@example.com");
        click(home, R.id.tv_service);
        ServiceActivity services = next(ServiceActivity.class);
        clickRow(services.findViewById(R.id.recyclerView), "Hair");
        CategoryActivity categories = next(CategoryActivity.class);
        clickRow(categories.findViewById(R.id.recyclerView), "Blow dry");
        assertEquals(View.VISIBLE, categories.findViewById(R.id.iv_done).getVisibility());
        clickRow(categories.findViewById(R.id.recyclerView), "Blow dry");
        // The second tap hides done again, and going back then leaves the home label at its
        // default text.
        assertEquals(View.GONE, categories.findViewById(R.id.iv_done).getVisibility());
        click(categories, R.id.iv_backBtn);
        click(next(ServiceActivity.class), R.id.iv_backBtn);
        assertEquals("Type of service", text(next(UserMainActivity.class), R.id.tv_service));
    }
}
