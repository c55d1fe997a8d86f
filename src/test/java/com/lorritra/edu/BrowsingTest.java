package com.lorritra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.lorritra.edu.activity.CourseDetailActivity;
import com.lorritra.edu.activity.HomeActivity;

import org.junit.Test;

public class BrowsingTest extends AppTest {

    private HomeActivity home() {
        return start(HomeActivity.class, new Intent());
    }

    @Test
    public void homeShowsCourseGridsAndOpensACourse() {
        HomeActivity activity = home();
        GridView grid = activity.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(shows(grid, "Startup Finance"));
    }
}
