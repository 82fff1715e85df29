package com.belvolia.jrkt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.bean.CourseCommentEntity;

import java.util.List;

/**
 * Comments: the writer's nickname, the comment, its date and the course it is on.
 */
public class MyCommentAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	LayoutInflater inflater = null;
	private List<CourseCommentEntity> newsList;

	public MyCommentAdapter(Activity activity, List<CourseCommentEntity> list) {
		newsList = list;
		inflater = LayoutInflater.from(activity);
	}

	public void setNewsData(List<CourseCommentEntity> list) {
		newsList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return (null == newsList) ? 0 : newsList.size();
	}

	public CourseCommentEntity getItem(int position) {
		return newsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView name;
		TextView content;
		TextView date;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_list_item, null);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) convertView.findViewById(R.id.item_name);
			mHolder.content = (TextView) convertView.findViewById(R.id.item_content);
			mHolder.date = (TextView) convertView.findViewById(R.id.item_date);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		CourseCommentEntity item = getItem(position);
		mHolder.name.setText(item.getUserName());
		mHolder.content.setText(item.getComment());
		// The course name is left out when the reply carried none.
		mHolder.date.setText(item.getCreateDate()
				+ (item.getCourseName() == null ? "" : "  《" + item.getCourseName() + "》"));
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
