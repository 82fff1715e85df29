/*
 * Fills one text_list_item row per message with the sender's nickname, the content and the send
 * date.
 */
package com.belvolia.jrkt.adapter;

import android.app.Activity;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.bean.CourseMessageEntity;

import java.util.List;

/**
 * The user's messages: sender's nickname, content and date.
 */
public class MyMessageAdapter extends BaseListAdapter<CourseMessageEntity> {

	public MyMessageAdapter(Activity activity, List<CourseMessageEntity> list) {
		super(activity, list, R.layout.text_list_item);
	}

	/**
	 * Only name, content and date are set, so the row layout must have these three views; the
	 * cover and count views stay untouched.
	 */
	protected void bindView(RowHolder mHolder, CourseMessageEntity item) {
		mHolder.name.setText(item.getNickName());
		mHolder.content.setText(item.getContent());
		mHolder.date.setText(item.getCreateDate());
	}
}
