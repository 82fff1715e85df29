package com.belvolia.jrkt.adapter;

import android.app.Activity;

import com.belvolia.jrkt.bean.CourseEntity;

import java.util.List;

/**
 * The course grid of the user's grade: the same cells as today's classes.
 */
public class MyClassAdapter extends TodayClassAdapter {

	public MyClassAdapter(Activity activity, List<CourseEntity> list) {
		super(activity, list);
	}
}
