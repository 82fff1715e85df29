/*
 * Keeps the download list and matches items by download URL, compared ignoring case, so an item
 * whose URL is already present is refused. The add, find and remove-by-item or by-URL methods walk
 * the list and act on the first match.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownLoadVideoList implements Serializable 
{
	private static final long serialVersionUID = 122L;
	/** 下载列表*/
	private List<DownloadVideoItem> downloadlist = new ArrayList<DownloadVideoItem>();
	
	public List<DownloadVideoItem> getDownLoadList()
	{
		return downloadlist;
	}
	
	public boolean addDownLoadItem(DownloadVideoItem item)
	{
		for(DownloadVideoItem tmp: downloadlist)
		{
			if(item.getDownloadUrl().compareToIgnoreCase(tmp.getDownloadUrl())==0)
				return false;
		}
		downloadlist.add(item);
		return true;
	}
	
	/**
	 * Returns right after removing, so the for-each loop never advances over the changed list and
	 * no ConcurrentModificationException arises.
	 */
	public boolean removeDownLoadItem(DownloadVideoItem item)
	{
		for(DownloadVideoItem tmp: downloadlist)
		{
			if(item.getDownloadUrl().compareToIgnoreCase(tmp.getDownloadUrl())==0)
			{
					downloadlist.remove(tmp);
					return true;
			}
		}
		return false;
	}
	
	public DownloadVideoItem findDownLoadItemByUrl(String strUrl)
	{
		for(DownloadVideoItem tmp: downloadlist)
		{
			if(strUrl.compareToIgnoreCase(tmp.getDownloadUrl())==0)
			{
					return tmp;
			}
		}
		return null;
	}
	
	/**\brief 根据列表，批量清除下载项
	 * \param[in] devlist 参与批量清除的列表
	 */
	public void removeAllDownLoadList(List<DownloadVideoItem> devlist){
		// List.removeAll matches elements by equals, not by the URL comparison the other methods
		// use.
		this.downloadlist.removeAll(devlist);
	}
	
	/**\brief 根据下载地址，清除下载项
	 * \param[in] strUrl 需要清除的下载地址
	 */
	public void removeDownLoadItemByUrl(String strUrl){
		for(DownloadVideoItem tmp: downloadlist)
		{
			if(strUrl.compareToIgnoreCase(tmp.getDownloadUrl())==0)
			{
					downloadlist.remove(tmp);
					break;
			}
		}
	}
}
