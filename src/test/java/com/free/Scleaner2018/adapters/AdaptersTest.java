/*
 * Binds rows of the two app adapters against a real RecyclerView parent under Robolectric and
 * checks the text, visibility and colour of the bound views. The old cache adapter is checked for
 * its size formatting. The safelist adapter is checked to keep checked state by app name across
 * list replacement.
 */
package com.free.Scleaner2018.adapters;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.free.Scleaner2018.R;
import com.free.Scleaner2018.classes.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * Builds an AppInfo whose label equals its name, with both cache sizes given in bytes.
     */
    private static AppInfo app(String name, long cacheSize, long externalCacheSize) {
        AppInfo app = new AppInfo();
        app.name = name;
        app.label = name;
        app.cacheSize = cacheSize;
        app.externalCacheSize = externalCacheSize;
        return app;
    }

    /**
     * Supplies a RecyclerView with a linear layout manager as the parent for createViewHolder.
     */
    private static RecyclerView list() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        return list;
    }

    private static TextView internal(View row) {
        return row.findViewById(R.id.tvInternalSize);
    }

    private static TextView external(View row) {
        return row.findViewById(R.id.tvExternalSize);
    }

    @Test
    public void oldAdapterBindsInternalAndExternalSizes() {
        // Sizes traced: 3 << 20 is 3,145,728 bytes and shows as "3 MB +"; 1 << 20 is 1,048,576 and
        // shows as "1 MB"; 2048 gives "2 KB" and 4096 gives "4 KB"; a size of 0 hides that size
        // view.
        OldAppCacheAdapter adapter = new OldAppCacheAdapter(RuntimeEnvironment.getApplication(),
                List.of(app("both", 3 << 20, 1 << 20), app("internal", 2048, 0), app("external", 0, 4096)), null);
        RecyclerView parent = list();
        View[] rows = new View[3];
        // Each index gets a fresh holder with view type 0, so all three bound rows stay alive for
        // the checks below.
        for (int i = 0; i < rows.length; i++) {
            OldAppCacheAdapter.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            rows[i] = holder.itemView;
        }

        assertEquals("3 MB +", internal(rows[0]).getText().toString());
        assertEquals("1 MB", external(rows[0]).getText().toString());
        // Internal cache that cannot be cleaned without DELETE_CACHE_FILES shows in the hided colour.
        assertEquals(ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.hided_color),
                internal(rows[0]).getCurrentTextColor());
        assertEquals("2 KB", internal(rows[1]).getText().toString());
        assertEquals(View.GONE, external(rows[1]).getVisibility());
        assertEquals(View.GONE, internal(rows[2]).getVisibility());
        assertEquals("4 KB", external(rows[2]).getText().toString());
    }

    @Test
    public void safelistAdapterKeepsCheckedNamesAcrossReplaceAll() {
        AppInfo alpha = app("alpha", 0, 0);
        AppInfo beta = app("beta", 0, 0);
        AppSavelistAdapter adapter = new AppSavelistAdapter(RuntimeEnvironment.getApplication(),
                List.of(alpha, beta), null);
        AppSavelistAdapter.ViewHolder holder = adapter.createViewHolder(list(), 0);
        adapter.bindViewHolder(holder, 0);
        // Clicking the first bound row checks "alpha".
        holder.itemView.performClick();

        // With only beta listed, the count stays 1 because alpha's name is still held, but
        // getCheckedApps lists nothing since alpha is not in the current list; listing alpha again
        // brings it back, and clear drops all checked names.
        adapter.replaceAll(List.of(beta));
        assertEquals(1, adapter.getCheckedCount());
        assertEquals(List.of(), adapter.getCheckedApps());
        adapter.replaceAll(List.of(beta, alpha));
        assertEquals(List.of(alpha), adapter.getCheckedApps());
        adapter.clear();
        assertEquals(0, adapter.getCheckedCount());
    }
}
