package com.belvolia.jrkt.video;

/**
 * 视频播放类 通过实现该接口监听视频是否在播放
 */
public interface VideoPlayCountInterface {
	
	/**
	 * 判断视频是否在播放
	 */
	public boolean isPlaying();
	
	
}
