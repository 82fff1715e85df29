package com.belvolia.jrkt.adapter;

import android.app.Activity;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.bean.CourseCommentEntity;

import java.util.List;

/**
 * Comments: the writer's nickname, the comment, its date and the course it is on.
 */
public class MyCommentAdapter extends BaseListAdapter<CourseCommentEntity> {

	public MyCommentAdapter(Activity activity, List<CourseCommentEntity> list) {
		super(activity, list, R.layout.text_list_item);
	}

	protected void bindView(RowHolder mHolder, CourseCommentEntity item) {
		mHolder.name.setText(item.getUserName());
		mHolder.content.setText(item.getComment());
		// The course name is left out when the reply carried none.
		mHolder.date.setText(item.getCreateDate()
				+ (item.getCourseName() == null ? "" : "  《" + item.getCourseName() + "》"));
	}
}
