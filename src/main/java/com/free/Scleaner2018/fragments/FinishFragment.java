/*
 * Shows the closing screen after cleaning: a white gauge arc, a button to add apps to the
 * safelist, a button to leave the app and a banner ad. Button clicks go to the shared controller.
 * The toolbar gets the options action, no elevation and a menu with the gift item made visible.
 */
package com.free.Scleaner2018.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.free.Scleaner2018.R;
import com.free.Scleaner2018.interfaces.AppController;
import com.google.android.gms.ads.AdView;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;

public class FinishFragment extends BaseFragment {
    private DecoView mGaugeView;
    private Button mAddButon;
    private Button mFinishButton;

    public FinishFragment() {
        // Required empty public constructor
    }

    public static FinishFragment newInstance() {
        return new FinishFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finish, container, false);

        mGaugeView = view.findViewById(R.id.dvGauge);
        mAddButon = view.findViewById(R.id.btAdd);
        mFinishButton = view.findViewById(R.id.btFinish);
        AdView adView = view.findViewById(R.id.adView);

        // The gauge is rebuilt each time the view is created; it is a single full series with no
        // animation events.
        showGauge();

        mAddButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppController().showSafelistAdd();
            }
        });

        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppController().finishApp();
            }
        });

        // The ad view's background is set first; setAdView then starts the load, and BaseFragment
        // pauses, resumes and destroys the ad with the fragment.
        adView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_gradient_end));
        setAdView(adView);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_screen, menu);

        MenuItem giftItem = menu.findItem(R.id.action_gift);
        // The menu resource is inflated here and the gift item is then switched on for this
        // screen.
        giftItem.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected AppController.ToolbarAction getToolbarAction() {
        return AppController.ToolbarAction.OPTIONS;
    }

    @Override
    protected float getToolbarTargetElevation() {
        return 0f;
    }

    private void showGauge() {
        mGaugeView.deleteAll();
        // A 100 degree sweep with no rotation, filled to the full 100 of its 0 to 100 range, so it
        // draws as a fixed white arc 48 wide.
        mGaugeView.configureAngles(100, 0);

        SeriesItem seriesItem = new SeriesItem.Builder(Color.WHITE)
                .setRange(0, 100, 100)
                .setLineWidth(48)
                .build();
        mGaugeView.addSeries(seriesItem);
    }
}
