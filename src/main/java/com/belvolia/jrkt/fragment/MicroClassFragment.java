package com.belvolia.jrkt.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.ShowDetailActivity;
import com.belvolia.jrkt.adapter.MediaSectionAdapter;
import com.belvolia.jrkt.bean.CourseMediaEntity;
import com.belvolia.jrkt.bean.CourseMediaGroupList;
import com.belvolia.jrkt.view.PinnedSectionListView;

/**
 * The micro-class tab of the course detail: section groups under pinned headers. A tapped section
 * is played by ShowDetailActivity.
 */
public class MicroClassFragment extends Fragment {

	private PinnedSectionListView mListView;
	private MediaSectionAdapter mAdapter;
	private CourseMediaGroupList mData;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media_list, container, false);
		mListView = (PinnedSectionListView) view.findViewById(R.id.media_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CourseMediaEntity section = (CourseMediaEntity) mAdapter.getItem(position);
				// Group headers (type 1) are not played.
				if (section.getType() == 0) {
					((ShowDetailActivity) getActivity()).play(section);
				}
			}
		});
		// When the detail loaded before this view, the data is taken from the activity.
		if (mData == null) {
			mData = getDetailData((ShowDetailActivity) getActivity());
		}
		if (activity == null) {
			activity = getActivity();
		}
		showData();
		return view;
	}

	/**
	 * This tab's list out of the loaded detail; null while it is not loaded.
	 */
	protected CourseMediaGroupList getDetailData(ShowDetailActivity detail) {
		return detail.getMicroClassData();
	}

	public void refreshData(Activity activity, CourseMediaGroupList list) {
		this.activity = activity;
		mData = list;
		showData();
	}

	private void showData() {
		if (mListView == null || mData == null) {
			return;
		}
		if (mAdapter == null) {
			mAdapter = new MediaSectionAdapter(activity, mData);
		} else {
			mAdapter.refreshData(mData);
		}
		// The pager may make a new view for this tab, which then needs the adapter again.
		if (mListView.getAdapter() != mAdapter) {
			mListView.setAdapter(mAdapter);
		}
	}
}
