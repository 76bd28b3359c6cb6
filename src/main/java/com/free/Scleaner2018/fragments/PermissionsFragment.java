/*
 * Explains the permission the app needs, with text rendered from an HTML string resource, and
 * offers one button that asks the app controller to request permissions. isNeedToolbar returns
 * false for this screen.
 */
package com.free.Scleaner2018.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.free.Scleaner2018.R;

public class PermissionsFragment extends BaseFragment {

    private TextView mPermissionsText;
    private Button mAgreeButton;

    public static PermissionsFragment newInstance() {
        return new PermissionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_permissions, container, false);
        mPermissionsText = v.findViewById(R.id.tvPermissions);
        mAgreeButton = v.findViewById(R.id.btAgree);

        // Html.fromHtml turns the markup in the string resource into styled text.
        mPermissionsText.setText(Html.fromHtml(getString(R.string.needs_permission)));
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppController().requestPermissions();
            }
        });

        return v;
    }

    @Override
    protected boolean isNeedToolbar() {
        return false;
    }
}
