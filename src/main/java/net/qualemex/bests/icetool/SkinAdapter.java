/*
 * Lists the skins of a SkinActivity, reading three parallel arrays from it by position:
 * selectionFlags, skinBackgrounds and skinNames. getView reuses a given row view when it can;
 * otherwise it inflates the row and stores a SkinViewHolder in its tag. A check mark is shown on a
 * row whose flag is 1.
 */
package net.qualemex.bests.icetool;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for SkinActivity.
 * 
 * 
 */
class SkinAdapter extends BaseAdapter {

	final SkinActivity activity;
	/**
	 * These hold the row being built and are overwritten on each getView call; they are not kept
	 * per position.
	 */
	private SkinViewHolder holder;
	private View view;

	SkinAdapter(SkinActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The row count comes from selectionFlags, so skinBackgrounds and skinNames must be at
		// least as long.
		return activity.selectionFlags.length;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are given; the data is read straight from the activity's arrays.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row already has its holder in its tag, so only a new row inflates the layout
		// and looks up its views.
		if (convertView == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.skin_infor_inner, null);
			ImageView iconView = (ImageView) view.findViewById(R.id.skin_img);
			ImageView selectedMarkView = (ImageView) view.findViewById(R.id.skin_flag);
			TextView titleView = (TextView) view.findViewById(R.id.skin_name);

			holder = new SkinViewHolder(activity);
			holder.iconView = iconView;
			holder.selectedMarkView = selectedMarkView;
			holder.titleView = titleView;

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SkinViewHolder) view.getTag();
		}
		// Only the value 1 marks a row as selected; any other value hides the mark with GONE.
		if (1 == activity.selectionFlags[position])
			holder.selectedMarkView.setVisibility(View.VISIBLE);
		else
			holder.selectedMarkView.setVisibility(View.GONE);
		holder.iconView.setImageResource(activity.skinBackgrounds[position]);
		holder.titleView.setText(activity.skinNames[position]);
		return view;

	}

}
