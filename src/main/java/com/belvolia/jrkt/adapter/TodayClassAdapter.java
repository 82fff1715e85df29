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
import com.belvolia.jrkt.bean.CourseEntity;
import com.belvolia.jrkt.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of courses, each cell its cover and name. As the grid's scroll listener it holds the image
 * loads back while the grid flings.
 */
public class TodayClassAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	LayoutInflater inflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<CourseEntity> newsList;
	DisplayImageOptions options;

	public TodayClassAdapter(Activity activity, List<CourseEntity> list) {
		newsList = list;
		inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
	}

	/**
	 * Takes the list the screen now holds; a refresh may have replaced the list object.
	 */
	public void setNewsData(List<CourseEntity> list) {
		newsList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return (null == newsList) ? 0 : newsList.size();
	}

	public CourseEntity getItem(int position) {
		return newsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView cover;
		TextView name;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_grid_item, null);
			mHolder = new ViewHolder();
			mHolder.cover = (ImageView) convertView.findViewById(R.id.item_cover);
			mHolder.name = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		CourseEntity item = getItem(position);
		mHolder.name.setText(item.getCourseName());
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
