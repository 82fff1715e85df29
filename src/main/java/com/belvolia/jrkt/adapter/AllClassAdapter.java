package com.belvolia.jrkt.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.bean.CourseEntity;

import java.util.List;

/**
 * List of courses: cover, name, grade and subject, creation date and counts. As the list's scroll
 * listener it holds the image loads back while the list flings.
 */
public class AllClassAdapter extends BaseListAdapter<CourseEntity> {

	/** 年级和学科的 "id:名称" 表, 用来显示课程的年级和学科名称 */
	private GradeAdapter gradeAdapter;
	private CourseAdapter courseAdapter;

	public AllClassAdapter(Activity activity, List<CourseEntity> list) {
		super(activity, list, R.layout.course_list_item);
		gradeAdapter = new GradeAdapter(activity);
		courseAdapter = new CourseAdapter(activity);
	}

	protected void bindView(RowHolder mHolder, CourseEntity item) {
		mHolder.name.setText(item.getCourseName());
		mHolder.desc.setText(getLabel(gradeAdapter, item.getGradeType()) + " "
				+ getLabel(courseAdapter, item.getSubjectType()));
		mHolder.date.setText(item.getCreateDate());
		mHolder.count.setText("浏览 " + item.getClickCount() + "  收藏 " + item.getFavoriteCount());
		imageLoader.displayImage(item.getCoverUrl(), mHolder.cover, options);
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
}
