/*
 * Lists apps by label and name with a check box and tracks which ones the user has checked, so the
 * checked set can be read back as AppInfo objects. Checks are kept as names in a separate list
 * rather than in the AppInfo, and fillData both reads that list and flips entries in it on click.
 * getCheckedApps maps the names back to items in the current backing list. Only clear resets the
 * checked names; addAll and replaceAll keep them.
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
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("unused")
public class AppSavelistAdapter extends RecyclerView.Adapter<AppSavelistAdapter.ViewHolder> {
	private List<AppInfo> mDataset = new ArrayList<>();
	/**
	 * Names of checked apps in the order they were checked; a name is added only when absent, so
	 * the list holds no duplicates. Names survive replaceAll even when no item in the new list
	 * carries them.
	 */
	private List<String> mCheckedNames = new ArrayList<>();
	private AppSafelistAdapterListener mListener;

	public AppSavelistAdapter(Context context, Collection<AppInfo> data,
							  final AppSafelistAdapterListener onClickListener) {
		mListener = onClickListener;

		if (data != null) {
			mDataset.addAll(data);
		}
	}

	public AppSavelistAdapter(Context context,
							  final AppSafelistAdapterListener onClickListener) {
		this(context, null, onClickListener);
	}

	public static interface AppSafelistAdapterListener {
		void onAppCheck(AppInfo app, boolean isChecked);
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
		return position;
	}
	
	@Override
	public int getItemCount() {
		return mDataset.size();
	}
	
	/**
	 * Resets both lists so no earlier check carries over into new data.
	 */
	public void clear() {
		mDataset.clear();
		mCheckedNames.clear();
	}
	
	public void addAll(Collection<AppInfo> data) {
		mDataset.addAll(data);
	}

	public void replaceAll(Collection<AppInfo> data) {
		mDataset.clear();
		mDataset.addAll(data);
	}
	
	/**
	 * Counts names, which may include names with no matching item after replaceAll, so this can
	 * exceed getCheckedApps().size().
	 */
	public int getCheckedCount() {
		return mCheckedNames.size();
	}
	
	/**
	 * For each checked name, a linear search returns the first item with that name, and names with
	 * no match are skipped. For example, checked ["b","x"] over items [a, b] returns [b]. The cost
	 * grows as the checked count times the list size.
	 */
	public List<AppInfo> getCheckedApps() {
		List<AppInfo> res = new ArrayList<>();

		for (final String name : mCheckedNames) {
			AppInfo app = Iterators.find(mDataset.iterator(), new Predicate<AppInfo>() {
                @Override
                public boolean apply(AppInfo input) {
                    // Each item's name must be non-null, or equals is called on null and throws.
                    return input.name.equals(name);
                }
            }, null);

			if (app != null) {
				res.add(app);
			}
		}

		return res;
	}

	protected void fillData(final ViewHolder holder, final AppInfo app, int position) {
		if (app.icon != null) {
			holder.mIconImage.setImageDrawable(app.icon);
			holder.mIconImage.setVisibility(View.VISIBLE);
		}
		else {
			holder.mIconImage.setVisibility(View.INVISIBLE);
		}

		holder.mTitleText.setText(app.label);
		holder.mTitleText.setSelected(true);

		holder.mNameText.setText(app.name);
		holder.mNameText.setSelected(true);

		// Derived from the name list, so a recycled holder shows the right state for the app now
		// bound to it.
		holder.mCheckBox.setChecked(mCheckedNames.contains(app.name));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = false;

				// Toggle: an absent name is added and reported as checked, and a present one is
				// removed and reported as unchecked.
				if (!mCheckedNames.contains(app.name)) {
					mCheckedNames.add(app.name);
					checked = true;
				}
				else {
					mCheckedNames.remove(app.name);
				}

				holder.mCheckBox.setChecked(checked);
				if (mListener != null) {
					mListener.onAppCheck(app, checked);
				}
			}
		});
	}
}
