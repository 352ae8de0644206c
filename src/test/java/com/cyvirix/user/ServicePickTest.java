package com.cyvirix.user;

import static org.junit.Assert.assertEquals;

import com.cyvirix.R;
import com.cyvirix.activities.CategoryActivity;
import com.cyvirix.activities.ServiceActivity;

import org.junit.Test;

public class ServicePickTest extends SearchJobs {

    @Test
    public void picksOfCategoriesAndSubCategoriesReachTheHomeScreen() throws Exception {
        UserMainActivity home = customerHome("pick@example.com");
        home = pickServices(home, new String[]{"Hair", "Blow dry"}, new String[]{"Hair", "Haircut", "Women's cut"});
        assertEquals("2 Service", text(home, R.id.tv_service));
    }

    @Test
    public void aCategoryTappedAgainIsDroppedForGood() throws Exception {
        UserMainActivity home = customerHome("drop@example.com");
        click(home, R.id.tv_service);
        ServiceActivity services = next(ServiceActivity.class);
        clickRow(services.findViewById(R.id.recyclerView), "Hair");
        CategoryActivity categories = next(CategoryActivity.class);
        clickRow(categories.findViewById(R.id.recyclerView), "Blow dry");
        clickRow(categories.findViewById(R.id.recyclerView), "Blow dry");
        click(categories, R.id.iv_backBtn);
        click(next(ServiceActivity.class), R.id.iv_backBtn);
        assertEquals("Type of service", text(next(UserMainActivity.class), R.id.tv_service));
    }
}
