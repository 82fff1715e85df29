/*
 * Supplies a fixed list of ten grade entries, with keys 0 to 9, to an Android AdapterView. Each
 * entry is a "key:label" string, and getView shows the label in a grid item view. Recycled views
 * are reused through a holder stored as the view's tag.
 */
package com.belvolia.jrkt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GradeAdapter extends BaseAdapter {
	
    LayoutInflater inflater = null;
    protected ImageLoader imageLoader=ImageLoader.getInstance();
    ArrayList<String> gradelist = new ArrayList<String>();
    DisplayImageOptions options;
 
    public GradeAdapter(Activity activity) {
        gradelist.add("0:"+"全    部");
        gradelist.add("1:"+"一年级");
        gradelist.add("2:"+"二年级");
        gradelist.add("3:"+"三年级");
        gradelist.add("4:"+"四年级");
        gradelist.add("5:"+"五年级");
        gradelist.add("6:"+"六年级");
        gradelist.add("7:"+"七年级");
        gradelist.add("8:"+"八年级");
        gradelist.add("9:"+"九年级");
        inflater= LayoutInflater.from(activity);
        options=Options.getListOptions();
    }
 
    public int getCount() {
    	return (null==gradelist)? 0:gradelist.size();
    }
 
    /**
     * Returns null only for an empty list. Otherwise a position outside 0..9 throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public String getItem(int position) {
        if(gradelist==null||gradelist.size()==0)
        	return null;
        return gradelist.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    static class ViewHolder{
    	TextView   gradename;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
    	final ViewHolder mHolder;
        // Only a freshly inflated view looks up its text view; a recycled view gets its holder
        // back from its tag.
        if(convertView==null){
            vi = inflater.inflate(R.layout.grade_gridview_item, null);
            mHolder=new ViewHolder();
            mHolder.gradename = (TextView)vi.findViewById(R.id.grade_text);
            vi.setTag(mHolder);
        }
        
       else{
            mHolder = (ViewHolder)vi.getTag();
        }
        
      	String strData = getItem(position);
    	// Splitting "3:三年级" gives ["3", "三年级"], and index 1 is the label, so every entry needs a
    	// colon or the next line's index throws.
    	String[] keyPair = strData.split(":");
    	
    	mHolder.gradename.setText(keyPair[1]);
    	
        return vi;
    }
}
