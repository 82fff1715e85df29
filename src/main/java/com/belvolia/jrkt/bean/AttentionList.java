/*
 * Keeps a list of followed items and adds only items whose id is not yet present.
 */
package com.belvolia.jrkt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttentionList implements Serializable 
{
	/** 关注列表*/
	private List<AttentionItem> attentionlist = new ArrayList<AttentionItem>();
	
	public List<AttentionItem> getAttentionList()
	{
		return attentionlist;
	}
	
	/**
	 * Returns false and leaves the list unchanged when the id is already present; otherwise it
	 * appends the item and returns true.
	 */
	public boolean addAttentionItem(AttentionItem item)
	{
		for(AttentionItem tmp: attentionlist)
		{
			if(item.getId() == tmp.getId())
				return false;
		}
		attentionlist.add(item);
		return true;
	}

}
