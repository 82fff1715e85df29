/*
 * Counts seconds of video playback on its own thread: once a second the loop asks the given
 * VideoPlayCountInterface whether it is playing and, if so, adds one to a shared static count.
 * newInstance hands out one shared instance, startCount runs the loop, getCount reads the total
 * and stopCount zeroes it and ends the loop.
 */
package com.belvolia.jrkt.video;

/**
 * 视频播放时间统计类
 */
public class VideoPlayTimeCount extends Thread {
	
	private VideoPlayCountInterface mVideoFragment;//视频播放类即播放fragment 
	
	private static VideoPlayTimeCount mInstance;
	
	private static volatile int playtime = 0;
	
	private volatile boolean isStop = false;
	
	private VideoPlayTimeCount(VideoPlayCountInterface fragment){
		this.mVideoFragment = fragment;
	}
	
	/**
	 * 获得实例
	 * @param fragment
	 */
	public static VideoPlayTimeCount newInstance(VideoPlayCountInterface fragment){
		// A later call ignores its argument and returns the existing instance.
		if(mInstance == null){
			mInstance = new VideoPlayTimeCount(fragment);
		}
		return mInstance;
	}
	
	/**
	 * 开始计时任务
	 */
	public void startCount(){
		stopCount();
		isStop = false;
		// A thread starts once: one already counting goes on from 0.
		if(!isAlive())
			this.start();
		mInstance = this;
	}
	
	/**
	 * 返回当前播放时长
	 */
	public int getCount(){
		return playtime;
	}
	
	/**
	 * 
	 * 清空播放时间
	 */
	public void clearCount(){
		playtime = 0;
	}
	
	/**
	 * 
	 * 停止计时任务、时长清0单例置空
	 */
	public void stopCount(){
		playtime = 0;
		mInstance = null;
		isStop = true;
		this.interrupted();
	}
	
	@Override
	public void run() {
		super.run();
		
		while(!isStop){
			if(mVideoFragment != null&&mVideoFragment.isPlaying())
			playtime ++;
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
