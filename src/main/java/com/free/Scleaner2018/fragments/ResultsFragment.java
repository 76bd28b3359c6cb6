/*
 * Shows the outcome of a boost: the bytes cleaned and the percent faster, both taken from the
 * arguments. On the first view creation a worker thread counts both numbers up from zero and posts
 * each frame to the UI thread. A later view creation shows the final numbers at once. Tapping the
 * rate panel asks the controller to open the market page.
 */
package com.free.Scleaner2018.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.Scleaner2018.R;
import com.free.Scleaner2018.classes.Utils;
import com.free.Scleaner2018.interfaces.AppController;
import com.google.android.gms.ads.AdView;

public class ResultsFragment extends BaseFragment {

    private static final String ARG_CLEANED_SIZE = "ARG_CLEANED_SIZE";
    private static final String ARG_FASTER_PERCENT = "ARG_FASTER_PERCENT";
    /**
     * Length in ms of the count-up, which starts after a 500 ms pause.
     */
    private static final int RESULTS_ANIMATION_DURATION = 1000;

    private TextView mSizeText;
    private TextView mPercentText;
    private View mRatePanel;

    /**
     * Lets only the first view creation animate; later ones skip straight to the final numbers.
     */
    private boolean mShowed = false;

    public static ResultsFragment newInstance(long cleaned, int percent) {
        ResultsFragment fragment = new ResultsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_CLEANED_SIZE, cleaned);
        args.putInt(ARG_FASTER_PERCENT, percent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_results, container, false);
        mSizeText = v.findViewById(R.id.tvSize);
        mPercentText = v.findViewById(R.id.tvPercent);
        mRatePanel = v.findViewById(R.id.pnRate);
        AdView adView = v.findViewById(R.id.adView);

        long cleaned = getArguments().getLong(ARG_CLEANED_SIZE);
        int percent = getArguments().getInt(ARG_FASTER_PERCENT);

        mRatePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppController().gotoMarket();
            }
        });

        if (!mShowed) {
            animateResults(cleaned, percent);
            mShowed = true;
        }
        else {
            displayResults(cleaned, percent);
        }

        adView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_gradient_end));
        setAdView(adView);

        return v;
    }

    @Override
    protected AppController.ToolbarAction getToolbarAction() {

        return AppController.ToolbarAction.BACK;
    }

    /**
     * Shows zeros at once, then counts up. The thread posts a frame about every 25 ms, scaled by
     * the time elapsed over 1000 ms. For example, at 250 ms with cleaned 4,000,000 and percent 20,
     * the frame shows 1,000,000 and 5.
     */
    private void animateResults(final long cleaned, final int percent) {
        displayResults(0, 0);

        new Thread() {

            public void run() {
                // The activity is read once, before the pause; if it is null then, no frame is
                // posted at all.
                final Activity activity = getActivity();

                if (activity != null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long startTime = System.currentTimeMillis();
                    long curDuration = System.currentTimeMillis() - startTime;

                    // The last frame inside the loop is always below the full value, because the
                    // elapsed time is under the duration.
                    while (curDuration < RESULTS_ANIMATION_DURATION) {
                        final long finalCurDuration = curDuration;
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                displayResults(Math.round(cleaned * (float) finalCurDuration / RESULTS_ANIMATION_DURATION),
                                        Math.round(percent * (float)finalCurDuration / RESULTS_ANIMATION_DURATION));
                            }
                        });
                        try {
                            Thread.sleep(25);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        curDuration = System.currentTimeMillis() - startTime;
                    }

                    // This closing post shows the exact cleaned and percent values, which the
                    // scaled frames never reach.
                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            displayResults(cleaned, percent);
                        }
                    });
                }
            }
        }.start();
    }

    private void displayResults(long cleaned, int percent) {
        // Frames posted by the counting thread may arrive after the user has left this screen.
        if (!isAdded())
            return;

        String bytes = getString(R.string.bytes);
        String kb = getString(R.string.kb);
        String mb = getString(R.string.mb);
        String gb = getString(R.string.gb);

        mSizeText.setText(Html.fromHtml(getString(R.string.cleaned_size,
                Utils.getSizeText(cleaned, bytes, kb, mb, gb))));
        mPercentText.setText(Html.fromHtml(getString(R.string.faster_percent, percent)));
    }
}
