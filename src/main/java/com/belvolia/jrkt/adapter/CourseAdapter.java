/*
 * Supplies a fixed list of six course entries to an Android AdapterView. Each entry is stored as
 * an "id:label" string and shown by its label in a grid item view. The list is filled once in the
 * constructor. getView splits each entry at the colon and reuses recycled item views through a
 * holder kept as the view's tag.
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

public class CourseAdapter extends BaseAdapter {
	
    LayoutInflater inflater = null;
    protected ImageLoader imageLoader=ImageLoader.getInstance();
    /**
     * Each entry is "id:label", and getView shows only the part after the colon. For example,
     * "10021:中数" splits to ["10021", "中数"] and "中数" is shown.
     */
    ArrayList<String> courselist = new ArrayList<String>();
    DisplayImageOptions options;
 
    public CourseAdapter(Activity activity) {
        courselist.add("0:"+"全部");
        courselist.add("1001:"+"英语");
        courselist.add("1002:"+"小数");
        courselist.add("10021:"+"中数");
        courselist.add("1003:"+"化学");
        courselist.add("1004:"+"生物");
        inflater= LayoutInflater.from(activity);
        options=Options.getListOptions();
    }
 
    public int getCount() {
    	return (null==courselist)? 0:courselist.size();
    }
 
    public String getItem(int position) {
        if(courselist==null||courselist.size()==0)
        	return null;
        return courselist.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    static class ViewHolder{
    	TextView   gradename;
    }
 
    /**
     * A recycled convertView already carries its holder as its tag, so the text view is looked up
     * only when a new view is inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
    	final ViewHolder mHolder;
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
    	String[] dataCols = strData.split(":");
    	
    	mHolder.gradename.setText(dataCols[1]);
    	
        return vi;
    }
}
