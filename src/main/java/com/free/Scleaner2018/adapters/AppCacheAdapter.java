/*
 * Shows apps with their cache sizes as a checkable RecyclerView list and passes taps and long
 * presses to a listener. The constructor copies the starting items and resolves the unit labels,
 * the total-size format and the internal-cache permission once. onBindViewHolder then hands each
 * row to fillData, which reads those values. The list methods only change the backing list and
 * send no change notification, so the caller must notify the adapter afterwards.
 */
package com.free.Scleaner2018.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
public class AppCacheAdapter extends RecyclerView.Adapter<AppCacheAdapter.ViewHolder> {
	/**
	 * Backing list, filled by copying from the caller's collection, so later adds or removes on
	 * that collection do not reach the adapter.
	 */
	private List<AppInfo> mDataset = new ArrayList<>();
	private AppCacheAdapterListener mListener;
	private String mTotalSizeText;
	private final String mBytesText;
	private final String mKbText;
	private final String mMbText;
	private final String mGbText;
	/**
	 * Read once at construction; if the permission changes later, rows keep the old choice until a
	 * new adapter is built.
	 */
	private boolean mCanCleanInternalCache;

	public AppCacheAdapter(Context context, Collection<AppInfo> data,
						   AppCacheAdapterListener onClickListener) {
		mListener = onClickListener;

		if (data != null) {
			mDataset.addAll(data);
		}

		mCanCleanInternalCache = Permissions.canCleanInternalCache(context);

		mBytesText = context.getString(R.string.bytes);
		mKbText = context.getString(R.string.kb);
		mMbText = context.getString(R.string.mb);
		mGbText = context.getString(R.string.gb);
		// Used as a format string with one argument, the size text built in fillData.
		mTotalSizeText = context.getString(R.string.total_size);
	}

	public AppCacheAdapter(Context context,
						   AppCacheAdapterListener onClickListener) {
		this(context, null, onClickListener);
	}

	/**
	 * Callbacks from row interaction; each receives the AppInfo bound to the touched row.
	 */
	public static interface AppCacheAdapterListener {
		void onAppCheck(AppInfo app, boolean isChecked);
		void onAppLongClick(AppInfo app);
	}

	protected class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView mIconImage;
		private TextView mTitleText;
		private TextView mNameText;
		private CheckBox mCheckBox;

		public ViewHolder(View view) {
			super(view);

			mIconImage = view.findViewById(R.id.ivIcon);
			mTitleText = view.findViewById(R.id.tvTitle);
			mNameText = view.findViewById(R.id.tvName);
			mCheckBox = view.findViewById(R.id.cbCheck);
		}
	}

	/**
	 * Every row uses the same layout, so viewType is ignored.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {		
		final AppInfo app = mDataset.get(position);
		fillData(holder, app, position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes whenever items before it are
		// added or removed.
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

	/**
	 * The old items are cleared before the add, so a null collection throws from addAll after they
	 * are already gone.
	 */
	public void replaceAll(Collection<AppInfo> data) {
		mDataset.clear();
		mDataset.addAll(data);
	}

	protected void fillData(final ViewHolder holder, final AppInfo app, int position) {
		if (app.icon != null) {
			holder.mIconImage.setImageDrawable(app.icon);
			holder.mIconImage.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE rather than GONE keeps the icon's space in the row layout.
			holder.mIconImage.setVisibility(View.INVISIBLE);
		}

		holder.mTitleText.setText(app.label);
		// A TextView must be selected for marquee scrolling to run, if its layout uses marquee
		// ellipsizing.
		holder.mTitleText.setSelected(true);

		// Internal cache counts only when it can be cleaned; for example, cacheSize 3000 and
		// externalCacheSize 1000 give 4000 with the permission and 1000 without it.
		final long totalSize = mCanCleanInternalCache ? (app.cacheSize + app.externalCacheSize)
				: app.externalCacheSize;
		holder.mNameText.setText(String.format(mTotalSizeText,
				Utils.getSizeText(totalSize, mBytesText, mKbText, mMbText, mGbText)));
		holder.mNameText.setSelected(true);

		// Set on every bind because the holder may be recycled from another app's row.
		holder.mCheckBox.setChecked(app.doClear);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter never writes doClear; the listener must store the new state in the
				// AppInfo, or the next click computes the same value again.
				final boolean checked = !app.doClear;
				holder.mCheckBox.setChecked(checked);

				if (mListener != null) {
					mListener.onAppCheck(app, checked);
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Without a listener this stays false, so the long press is left unconsumed.
				boolean result = false;

				if (mListener != null) {
					mListener.onAppLongClick(app);
					result = true;
				}

				return result;
			}
		});
	}
}
