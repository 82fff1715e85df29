package com.belvolia.jrkt.adapter;

import android.app.Activity;
import android.view.View;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.bean.PlayRecordEntity;

import java.util.List;

/**
 * The played courses: cover, description, creation date and counts (a record keeps no course
 * name). As the list's scroll listener it holds the image loads back while the list flings.
 */
public class MyPlayRecordAdapter extends BaseListAdapter<PlayRecordEntity> {

	public MyPlayRecordAdapter(Activity activity, List<PlayRecordEntity> list) {
		super(activity, list, R.layout.course_list_item);
	}

	protected void bindView(RowHolder mHolder, PlayRecordEntity item) {
		mHolder.name.setText(item.getDescription());
		mHolder.desc.setVisibility(View.GONE);
		mHolder.date.setText(item.getCreateDate());
		mHolder.count.setText("浏览 " + item.getClickCount() + "  评论 " + item.getCommentCount());
		imageLoader.displayImage(item.getCoverUrl(), mHolder.cover, options);
	}
}
