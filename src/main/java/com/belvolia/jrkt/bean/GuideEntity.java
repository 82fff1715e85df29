/*
 * Stores launch-page state: a first-open flag that starts true, a version code and the list of
 * guide page items.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuideEntity implements Serializable
{
	/**  是否首次打开 */
	private boolean bfirstopen;
	/**  广告更新版本号 */
	private String versionCode;
	/**  启动页列表 */
	public List<GuideItemEntity> adsItemList;
	
	public GuideEntity()
	{
		bfirstopen = true;
		adsItemList = new ArrayList<GuideItemEntity>();
	}
	
	/** \brief 是否为首次打开
	 */
	public boolean getFirstOpen()
	{
		return bfirstopen;
	}
	
	/**  \brief 设置是否首次打开
	 */
	public void setFirstOpen(boolean bfristopen)
	{
		this.bfirstopen = bfristopen;
	}
	
	/**  \brief 获取版本号
	 */
	public String getVersionCode()
	{
		return versionCode;
	}
	
	/**\brief 设置版本号
	 */
	public void setVersionCode(String code)
	{
		this.versionCode = code;
	}
	
	/**\brief 图片预览是否加载成功
	 */
	public void UpdateGuidePageItem(String strWeb, boolean isSuc)
	{
		if(this.adsItemList!=null&&this.adsItemList.size()>0)
		{
			for(int i = 0; i<adsItemList.size(); i++)
			{
				GuideItemEntity tmpitem = adsItemList.get(i);
				// Null items are skipped. A match is the first item whose download URL equals
				// strWeb ignoring case, and only that item is marked. For example, if two items
				// share a URL, the second stays untouched.
				if(tmpitem!=null&&(tmpitem.getDownloadUrl().compareToIgnoreCase(strWeb)==0))
				{
					tmpitem.setDownloadSuc(isSuc);
					break;
				}
			}
		}
	}
	
}
