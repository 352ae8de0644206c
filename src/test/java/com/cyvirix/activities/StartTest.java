package com.cyvirix.activities;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.AppTest;
import com.cyvirix.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.TextView;

public class StartTest extends AppTest {

    @Test
    public void loggedOutStartLeadsToTheCatalogue() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        final ServiceListActivity list = next(ServiceListActivity.class);
        final RecyclerView rows = list.findViewById(R.id.recyclerView1);
        await(() -> rows.getAdapter().getItemCount() == 4);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("Hair", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_serviceName)).getText().toString());
    }
}
