package com.belvolia.jrkt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.bean.CourseAttentionEntity;
import com.belvolia.jrkt.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The user's favourite courses: cover, name, description, the date it was added and the course's
 * counts. As the list's scroll listener it holds the image loads back while the list flings.
 */
public class MyAttentionAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	LayoutInflater inflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<CourseAttentionEntity> newsList;
	DisplayImageOptions options;

	public MyAttentionAdapter(Activity activity, List<CourseAttentionEntity> list) {
		newsList = list;
		inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
	}

	public void setNewsData(List<CourseAttentionEntity> list) {
		newsList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return (null == newsList) ? 0 : newsList.size();
	}

	public CourseAttentionEntity getItem(int position) {
		return newsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView cover;
		TextView name;
		TextView desc;
		TextView date;
		TextView count;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_list_item, null);
			mHolder = new ViewHolder();
			mHolder.cover = (ImageView) convertView.findViewById(R.id.item_cover);
			mHolder.name = (TextView) convertView.findViewById(R.id.item_name);
			mHolder.desc = (TextView) convertView.findViewById(R.id.item_desc);
			mHolder.date = (TextView) convertView.findViewById(R.id.item_date);
			mHolder.count = (TextView) convertView.findViewById(R.id.item_count);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		CourseAttentionEntity item = getItem(position);
		mHolder.name.setText(item.getName());
		mHolder.desc.setText(item.getDescription());
		mHolder.date.setText(item.getCreateDate());
		mHolder.count.setText("浏览 " + item.getClickCount() + "  评论 " + item.getCommentCount());
		imageLoader.displayImage(item.getCoverUrl(), mHolder.cover, options);
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			imageLoader.pause();
		} else {
			imageLoader.resume();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
