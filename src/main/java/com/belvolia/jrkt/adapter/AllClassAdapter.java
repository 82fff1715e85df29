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
 * List of courses: cover, name, grade and subject, creation date and counts. As the list's scroll
 * listener it holds the image loads back while the list flings.
 */
public class AllClassAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	LayoutInflater inflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<CourseEntity> newsList;
	DisplayImageOptions options;
	/** 年级和学科的 "id:名称" 表, 用来显示课程的年级和学科名称 */
	private GradeAdapter gradeAdapter;
	private CourseAdapter courseAdapter;

	public AllClassAdapter(Activity activity, List<CourseEntity> list) {
		newsList = list;
		inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
		gradeAdapter = new GradeAdapter(activity);
		courseAdapter = new CourseAdapter(activity);
	}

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
		CourseEntity item = getItem(position);
		mHolder.name.setText(item.getCourseName());
		mHolder.desc.setText(getLabel(gradeAdapter, item.getGradeType()) + " "
				+ getLabel(courseAdapter, item.getSubjectType()));
		mHolder.date.setText(item.getCreateDate());
		mHolder.count.setText("浏览 " + item.getClickCount() + "  收藏 " + item.getFavoriteCount());
		imageLoader.displayImage(item.getCoverUrl(), mHolder.cover, options);
		return convertView;
	}

	/**
	 * The name of an id in an "id:名称" table; row 0 ("全部") is skipped, an unknown id gives "".
	 */
	private static String getLabel(BaseAdapter table, String id) {
		for (int i = 1; i < table.getCount(); i++) {
			String[] cols = ((String) table.getItem(i)).split(":");
			if (cols[0].equals(id)) {
				return cols[1];
			}
		}
		return "";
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
