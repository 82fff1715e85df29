package com.belvolia.jrkt.adapter;

import android.app.Activity;

import com.belvolia.jrkt.bean.CourseEntity;

import java.util.List;

/**
 * The search results: the same course rows as the all-classes list.
 */
public class SearchAdapter extends AllClassAdapter {

	public SearchAdapter(Activity activity, List<CourseEntity> list) {
		super(activity, list);
	}
}
