/*
 * Lets the user pick apps that are not yet safelisted and add them. onResume keeps only the
 * controller's apps that are not ignored and feeds them to an adapter that survives view
 * re-creation. Each check event updates the selection text and the button. Add marks each checked
 * app as ignored, records its name through PrefManager and navigates back. MainScreenFragment
 * filters out ignored apps, so those apps drop off the main screen too.
 */
package com.free.Scleaner2018.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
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

public class SafelistAddFragment extends BaseFragment {

    private TextView mSelectedText;
    private RecyclerView mAppList;
    private Button mAddButton;
    private TextView mEmptyText;
    private AppSavelistAdapter mAppListAdapter;

    public static SafelistAddFragment newInstance() {
        return new SafelistAddFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_safelist_add, container, false);
        mSelectedText = v.findViewById(R.id.tvSelected);
        mAppList = v.findViewById(R.id.rvAppList);
        mAddButton = v.findViewById(R.id.btAdd);
        mEmptyText = v.findViewById(R.id.tvEmpty);

        mAppList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAppList.setHasFixedSize(true);

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is set on the shared AppInfo objects, so other screens that filter on
                // ignored see the change as soon as they resume.
                List<AppInfo> toAdd = mAppListAdapter.getCheckedApps();
                for (AppInfo app : toAdd) {
                    app.ignored = true;
                    PrefManager.getInstance().putToSafelist(app.name);
                }

                getAppController().back();
            }
        });

        // Reattaches the adapter kept from an earlier view, so checked items stay checked.
        if (mAppListAdapter != null) {
            mAppList.setAdapter(mAppListAdapter);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        List<AppInfo> apps = getAppController().getAppList();

        if (apps != null) {
            // The filtered list is a new list, so the controller's list is left as it was; the
            // AppInfo objects in it are still shared.
            apps = Lists.newArrayList(Iterators.filter(apps.iterator(), new Predicate<AppInfo>() {
                @Override
                public boolean apply(AppInfo input) {
                    return !input.ignored;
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

            // With nothing left to add, only the empty text shows.
            mEmptyText.setVisibility(apps.size() == 0 ? View.VISIBLE : View.GONE);
            mSelectedText.setVisibility(apps.size() == 0 ? View.GONE : View.VISIBLE);
            mAddButton.setVisibility(apps.size() == 0 ? View.GONE : View.VISIBLE);

            // Runs after the adapter is sure to exist, because updateUiByChecked reads from it.
            updateUiByChecked();
        }
    }

    @Override
    protected AppController.ToolbarAction getToolbarAction() {
        return AppController.ToolbarAction.BACK;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.add_to_safelist);
    }

    /**
     * With zero checked it shows a prompt; otherwise it shows the plural count, with the count
     * formatted in. The button is enabled only with one or more apps checked.
     */
    private void updateUiByChecked() {
        int checked = mAppListAdapter.getCheckedCount();

        mSelectedText.setText(checked == 0 ? getString(R.string.select_apps_to_add) :
                Html.fromHtml(getResources().getQuantityString(R.plurals.n_apps_selected,
                        checked, checked)));

        mAddButton.setEnabled(checked > 0);
    }
}
