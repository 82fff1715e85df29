package com.belvolia.jrkt.adapter;

import android.app.Activity;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.bean.CourseAttentionEntity;

import java.util.List;

/**
 * The user's favourite courses: cover, name, description, the date it was added and the course's
 * counts. As the list's scroll listener it holds the image loads back while the list flings.
 */
public class MyAttentionAdapter extends BaseListAdapter<CourseAttentionEntity> {

	public MyAttentionAdapter(Activity activity, List<CourseAttentionEntity> list) {
		super(activity, list, R.layout.course_list_item);
	}

	protected void bindView(RowHolder mHolder, CourseAttentionEntity item) {
		mHolder.name.setText(item.getName());
		mHolder.desc.setText(item.getDescription());
		mHolder.date.setText(item.getCreateDate());
		mHolder.count.setText("浏览 " + item.getClickCount() + "  评论 " + item.getCommentCount());
		imageLoader.displayImage(item.getCoverUrl(), mHolder.cover, options);
	}
}
