/*
 * Holds the title, speed, pause and check views of one download row and updates them. It also
 * offers a helper that packs a row's url, speed, progress and paused flag into a map keyed by the
 * KEY_ constants.
 */
package com.belvolia.jrkt.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolia.jrkt.R;

import java.util.HashMap;

public class ViewHolder 
{
	/** 用来控制的key */
	public static final int KEY_URL = 0;
	public static final int KEY_SPEED = 1;
	public static final int KEY_PROGRESS = 2;
	public static final int KEY_IS_PAUSED = 3;
	
	/** 记录数据是否已经被初始化了 */
	private boolean hasInited = false;
	
	public TextView titleText;
	public TextView speedText;
	public ImageView pauseButton;
	public ImageView check;
	
	public ViewHolder(View v)
	{
		if (v != null)
		{
			titleText = (TextView)v.findViewById(R.id.name);
			speedText = (TextView)v.findViewById(R.id.media_size);
			pauseButton = (ImageView)v.findViewById(R.id.download_controll);
			check=(ImageView)v.findViewById(R.id.check);
			hasInited = true;
		}
	}
	
	public static HashMap<Integer, String> getItemDataMap(String url, String speed, String progress, String isPaused)
	{
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(KEY_URL, url);
		map.put(KEY_SPEED, speed);
		map.put(KEY_PROGRESS, progress);
		map.put(KEY_IS_PAUSED, isPaused);
		return map;
	}
	
	public void setData(String title, String speed, String progress)
	{
		if (hasInited)
		{
			titleText.setText(title);
			speedText.setText(speed);
		}
	}
	
	/**
	 * INVISIBLE keeps the button's space in the row, whereas onPause uses GONE, which also removes
	 * it from layout.
	 */
	public void setFinish()
	{
		if (hasInited)
		{
			pauseButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void onPause()
	{
		if (hasInited)
		{
			pauseButton.setVisibility(View.GONE);
		}
	}
}
