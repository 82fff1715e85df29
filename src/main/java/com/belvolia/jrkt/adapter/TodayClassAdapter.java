package com.belvolia.jrkt.adapter;

import android.app.Activity;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.bean.CourseEntity;

import java.util.List;

/**
 * Grid of courses, each cell its cover and name. As the grid's scroll listener it holds the image
 * loads back while the grid flings.
 */
public class TodayClassAdapter extends BaseListAdapter<CourseEntity> {

	public TodayClassAdapter(Activity activity, List<CourseEntity> list) {
		super(activity, list, R.layout.course_grid_item);
	}

	protected void bindView(RowHolder mHolder, CourseEntity item) {
		mHolder.name.setText(item.getCourseName());
		imageLoader.displayImage(item.getCoverUrl(), mHolder.cover, options);
	}
}
