/*
 * Feeds a pinned-section list with course media entries, each either a chapter header or a section
 * row. One layout serves both kinds: getView shows the chapter part or the section part according
 * to the entity's type. The list view pins rows whose view type is 1. Data comes from a
 * CourseMediaGroupList that refreshData can swap, after which the list redraws.
 */
package com.belvolia.jrkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.bean.CourseMediaEntity;
import com.belvolia.jrkt.bean.CourseMediaGroupList;
import com.belvolia.jrkt.tool.DateTools;
import com.belvolia.jrkt.view.PinnedSectionListView;

public class MediaSectionAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	private CourseMediaGroupList list = null;
	private Context mContext;

	public MediaSectionAdapter(Context context, CourseMediaGroupList list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Replaces the backing group list and calls notifyDataSetChanged so the list view requeries
	 * counts and rebuilds its visible rows.
	 */
	public void refreshData(CourseMediaGroupList alist) {
		this.list = alist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Requires both list and its media list to be non-null. The count covers headers and
		// sections together, since both live in the one list.
		return list.getMediaList().size();
	}

	@Override
	public Object getItem(int position) {
		return list.getMediaList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Android requires every value from getItemViewType to lie in 0 to getViewTypeCount() - 1, so
	 * each entity type must be 0 or 1 here.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		CourseMediaEntity model = (CourseMediaEntity) getItem(position);
		/* The entity type decides the item view type: 1 is a chapter header. */
		return model.getType();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		/* Chapter headers (type 1) are pinned. */
		return viewType == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.media_item_layout, null);
			holder.section_name = (TextView) convertView
					.findViewById(R.id.section_name);
			holder.chapter_name = (TextView) convertView
					.findViewById(R.id.chapter_name);
			holder.duration = (TextView) convertView
					.findViewById(R.id.section_size);
			holder.download_status = (ImageView) convertView
					.findViewById(R.id.download_checked);
			holder.chapter_layout = (RelativeLayout) convertView
					.findViewById(R.id.chapter_layout);
			holder.section_layout = (RelativeLayout) convertView
					.findViewById(R.id.section_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CourseMediaEntity model = (CourseMediaEntity) getItem(position);
		/* Set data for the view. */
		if (model.getType() == 1) {
			holder.chapter_layout.setVisibility(View.VISIBLE);
			holder.chapter_name.setText(model.getGroupName());
			holder.section_layout.setVisibility(View.GONE);
		} else {
			holder.section_layout.setVisibility(View.VISIBLE);
			holder.section_name.setText(model.getTitle());
			holder.duration.setText(DateTools.getMediaDisplayTime(model
					.getDuration()));
			holder.chapter_layout.setVisibility(View.GONE);
			holder.download_status.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class Holder {
		TextView section_name;
		TextView chapter_name;
		TextView duration;
		ImageView download_status;
		RelativeLayout chapter_layout;
		RelativeLayout section_layout;
	}
}
