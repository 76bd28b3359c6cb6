/*
 * Lists apps with their internal and external cache sizes shown on separate lines and reports row
 * taps to a listener. The constructor copies the starting items and looks up unit labels, colors
 * and the internal-cache permission once. fillData uses these to decide, row by row, which size
 * lines appear and how the internal one is colored. The list methods only change the backing list
 * and send no change notification.
 */
package com.free.Scleaner2018.adapters;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.Scleaner2018.R;
import com.free.Scleaner2018.classes.AppInfo;
import com.free.Scleaner2018.classes.Permissions;
import com.free.Scleaner2018.classes.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("unused")
public class OldAppCacheAdapter extends RecyclerView.Adapter<OldAppCacheAdapter.ViewHolder> {
	private List<AppInfo> mDataset = new ArrayList<>();
	private OldAppCacheAdapterListener mListener;
	/**
	 * Built from a zero-saturation color matrix, which renders colors in grayscale.
	 */
	private ColorFilter mSaturationFilter;
	private final String mBytesText;
	private final String mKbText;
	private final String mMbText;
	private final String mGbText;
	/**
	 * Text color for the internal size when internal cache cannot be cleaned.
	 */
	private int mHiddedColor;
	private int mPrimaryColor;
	private int mSecondaryColor;
	/**
	 * Read once at construction; in fillData it picks the color of the internal size text.
	 */
	private boolean mCanCleanInternalCache;

	public OldAppCacheAdapter(Context context, Collection<AppInfo> data, OldAppCacheAdapterListener onClickListener) {
		mListener = onClickListener;

		if (data != null) {
			mDataset.addAll(data);
		}

		mBytesText = context.getString(R.string.bytes);
		mKbText = context.getString(R.string.kb);
		mMbText = context.getString(R.string.mb);
		mGbText = context.getString(R.string.gb);

		mCanCleanInternalCache = Permissions.canCleanInternalCache(context);

		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		mSaturationFilter = new ColorMatrixColorFilter(matrix);

		mPrimaryColor = ContextCompat.getColor(context, R.color.primary_color);
		mSecondaryColor = ContextCompat.getColor(context, R.color.secondary_color);
		mHiddedColor = ContextCompat.getColor(context, R.color.hided_color);
	}

	public OldAppCacheAdapter(Context context, OldAppCacheAdapterListener onClickListener) {
		this(context, null, onClickListener);
	}

	public static interface OldAppCacheAdapterListener {
		void onAppClick(AppInfo app);
	}

	protected class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView mIconImage;
		private TextView mTitleText;
		private TextView mInternalSizeText;
		private TextView mExternalSizeText;

		public ViewHolder(View view) {
			super(view);

			mIconImage = view.findViewById(R.id.ivIcon);
			mTitleText = view.findViewById(R.id.tvTitle);
			mInternalSizeText = view.findViewById(R.id.tvInternalSize);
			mExternalSizeText = view.findViewById(R.id.tvExternalSize);
		}
	}

	@Override
	public OldAppCacheAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app_cache, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final OldAppCacheAdapter.ViewHolder holder, int position) {
		final AppInfo app = mDataset.get(position);
		fillData(holder, app, position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemCount() {
		return mDataset.size();
	}
	
	public void clear() {
		mDataset.clear();
	}
	
	public void addAll(Collection<AppInfo> data) {
		mDataset.addAll(data);
	}

	public void replaceAll(Collection<AppInfo> data) {
		mDataset.clear();
		mDataset.addAll(data);
	}

	protected void fillData(final OldAppCacheAdapter.ViewHolder holder, final AppInfo app, int position) {
		// Computed first because it drives both the " +" suffix on the internal size and whether
		// the external line is shown.
		boolean hasExternalCache = app.externalCacheSize > 0;

		if (app.icon != null) {
			holder.mIconImage.setImageDrawable(app.icon);
            // Clears any color filter left on a recycled ImageView, so the icon draws in its own
            // colors.
            holder.mIconImage.setColorFilter(null);
			holder.mIconImage.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE keeps the icon's space in the row, unlike the GONE used for the size
			// lines.
			holder.mIconImage.setVisibility(View.INVISIBLE);
		}

		holder.mTitleText.setText(app.label);
		holder.mTitleText.setSelected(true);

		// A zero or negative size hides the line with GONE, which removes its space. For example,
		// cacheSize 2048 with externalCacheSize 512 shows the internal size followed by " +" plus
		// the external line, while cacheSize 0 with external 512 shows only the external line.
		if (app.cacheSize > 0) {
			String text = String.format("%s%s",
					Utils.getSizeText(app.cacheSize, mBytesText, mKbText, mMbText, mGbText), hasExternalCache ? " +" : "");

			holder.mInternalSizeText.setText(text);
			// Internal cache is still listed when it cannot be cleaned, but it is drawn in the
			// hidden color instead of the secondary one.
			holder.mInternalSizeText.setTextColor(mCanCleanInternalCache ? mSecondaryColor : mHiddedColor);
			holder.mInternalSizeText.setVisibility(View.VISIBLE);
		}
		else {
			holder.mInternalSizeText.setVisibility(View.GONE);
		}

		// Both branches set visibility because a recycled holder may still show the previous app's
		// state.
		if (hasExternalCache) {
			holder.mExternalSizeText.setText(Utils.getSizeText(app.externalCacheSize, mBytesText, mKbText, mMbText, mGbText));
			holder.mExternalSizeText.setVisibility(View.VISIBLE);
		}
		else {
			holder.mExternalSizeText.setVisibility(View.GONE);
		}

		// Rebound on every bind, so the listener receives the app now shown in this row rather
		// than one from an earlier binding.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAppClick(app);
                }
			}
		});
	}
}
