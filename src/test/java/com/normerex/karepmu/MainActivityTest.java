package com.normerex.karepmu;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.normerex.karepmu.activity.MainActivity;
import com.normerex.karepmu.pager.TabsPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Server.restart();
    }

    @Test
    public void launcherShowsFourTabsAndCategories() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Random", tabs.getTabAt(3).getText());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        final TabsPagerAdapter adapter = (TabsPagerAdapter) pager.getAdapter();
        Server.waitFor("categories", () -> list(adapter, 0, R.id.recyclerViewCategory).getAdapter().getItemCount() == 3);
    }

    static RecyclerView list(TabsPagerAdapter adapter, int tab, int id) {
        return adapter.getCachedFragment(tab).getView().findViewById(id);
    }
}
