package com.belvolia.jrkt.fragment;

import com.belvolia.jrkt.ShowDetailActivity;
import com.belvolia.jrkt.bean.CourseMediaGroupList;

/**
 * The animation tab of the course detail: the same section list as the micro-class tab, over the
 * course's animation groups.
 */
public class AnimationFragment extends MicroClassFragment {

	@Override
	protected CourseMediaGroupList getDetailData(ShowDetailActivity detail) {
		return detail.getAnimationData();
	}
}
