/*
 * Lists the apps that are currently ignored and lets the user take checked ones off the safelist.
 * Remove clears each app's ignored flag, removes its name through PrefManager and navigates back.
 * The add action in the menu asks the controller for the add screen. Because onResume filters
 * again each time, apps added there show up here on return.
 */
package com.free.Scleaner2018.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.free.Scleaner2018.R;
import com.free.Scleaner2018.adapters.AppSavelistAdapter;
import com.free.Scleaner2018.classes.AppInfo;
import com.free.Scleaner2018.classes.PrefManager;
import com.free.Scleaner2018.interfaces.AppController;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.List;

public class SafelistFragment extends BaseFragment {

    private RecyclerView mAppList;
    private Button mRemoveButton;
    private TextView mEmptyText;
    private AppSavelistAdapter mAppListAdapter;

    public static SafelistFragment newInstance() {
        return new SafelistFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_safelist, container, false);
        mAppList = v.findViewById(R.id.rvAppList);
        mRemoveButton = v.findViewById(R.id.btRemove);
        mEmptyText = v.findViewById(R.id.tvEmpty);

        mAppList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAppList.setHasFixedSize(true);

        mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the flag on the shared AppInfo makes the app eligible again for
                // MainScreenFragment's filter.
                List<AppInfo> toRemove = mAppListAdapter.getCheckedApps();
                for (AppInfo app : toRemove) {
                    app.ignored = false;
                    PrefManager.getInstance().removeFromSafelist(app.name);
                }

                getAppController().back();
            }
        });

        // The adapter outlives the view, so a recreated list keeps its items and checks.
        if (mAppListAdapter != null) {
            mAppList.setAdapter(mAppListAdapter);
        }

        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        List<AppInfo> apps = getAppController().getAppList();

        if (apps != null) {
            // Keeps only the ignored apps, the opposite of the filter in SafelistAddFragment.
            apps = Lists.newArrayList(Iterators.filter(apps.iterator(), new Predicate<AppInfo>() {
                @Override
                public boolean apply(AppInfo input) {
                    return input.ignored;
                }
            }));

            if (mAppListAdapter != null) {
                mAppListAdapter.replaceAll(apps);
                mAppListAdapter.notifyDataSetChanged();
            } else {
                mAppListAdapter = new AppSavelistAdapter(getContext(), apps,
                        new AppSavelistAdapter.AppSafelistAdapterListener() {

                    @Override
                    public void onAppCheck(AppInfo app, boolean check) {
                        updateUiByChecked();
                    }
                });

                mAppList.setAdapter(mAppListAdapter);
            }

            // The remove button hides when nothing is safelisted and otherwise starts disabled
            // until a check.
            mEmptyText.setVisibility(apps.size() == 0 ? View.VISIBLE : View.GONE);
            mRemoveButton.setVisibility(apps.size() == 0 ? View.GONE : View.VISIBLE);

            updateUiByChecked();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_safelist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles only the add item here; every other item goes to the superclass, and its result is
     * returned as is.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_add:
                getAppController().showSafelistAdd();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected AppController.ToolbarAction getToolbarAction() {
        return AppController.ToolbarAction.BACK;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.safelist);
    }

    /**
     * Reads from the adapter, so it must only run after onResume has created it.
     */
    private void updateUiByChecked() {
        int checked = mAppListAdapter.getCheckedCount();
        mRemoveButton.setEnabled(checked > 0);
    }
}
