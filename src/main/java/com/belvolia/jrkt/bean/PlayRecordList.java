package com.belvolia.jrkt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps play records, adding a record only when no stored record has the same course id by ==.
 */
public class PlayRecordList implements Serializable {
	
	private List<PlayRecordEntity> playlist = new ArrayList<PlayRecordEntity>();
	
	/**
	 * Returns false without changing the list on a duplicate course id; otherwise it appends the
	 * item at the end and returns true.
	 */
	public boolean addPlayListItem(PlayRecordEntity item)
	{
		for(PlayRecordEntity tmp: playlist)
		{
			if(item.getCourseId() == tmp.getCourseId())
				return false;
		}
		playlist.add(item);
		return true;
	}
	
	
	public List<PlayRecordEntity> getPlayRecordList()
	{
		return playlist;
	}
	
	
	public void setPlayRecordList(List<PlayRecordEntity> list)
	{
		this.playlist = list;
	}
}
