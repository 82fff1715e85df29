package com.belvolia.jrkt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolia.jrkt.R;
import com.belvolia.jrkt.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A list of entities shown one row layout per entity; a subclass only fills a row from its item.
 * As the list's scroll listener it holds the image loads back while the list flings.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

	LayoutInflater inflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<T> newsList;
	DisplayImageOptions options;
	private final int layout;

	protected BaseListAdapter(Activity activity, List<T> list, int layout) {
		newsList = list;
		inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
		this.layout = layout;
	}

	/**
	 * Takes the list the screen now holds; a refresh may have replaced the list object.
	 */
	public void setNewsData(List<T> list) {
		newsList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return (null == newsList) ? 0 : newsList.size();
	}

	public T getItem(int position) {
		return newsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** The views of one row; a view the row layout lacks stays null. */
	static class RowHolder {
		ImageView cover;
		TextView name;
		TextView desc;
		TextView content;
		TextView date;
		TextView count;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder mHolder;
		if (convertView == null) {
			convertView = inflater.inflate(layout, null);
			mHolder = new RowHolder();
			mHolder.cover = (ImageView) convertView.findViewById(R.id.item_cover);
			mHolder.name = (TextView) convertView.findViewById(R.id.item_name);
			mHolder.desc = (TextView) convertView.findViewById(R.id.item_desc);
			mHolder.content = (TextView) convertView.findViewById(R.id.item_content);
			mHolder.date = (TextView) convertView.findViewById(R.id.item_date);
			mHolder.count = (TextView) convertView.findViewById(R.id.item_count);
			convertView.setTag(mHolder);
		} else {
			mHolder = (RowHolder) convertView.getTag();
		}
		bindView(mHolder, getItem(position));
		return convertView;
	}

	/** Shows the item in the row's views. */
	protected abstract void bindView(RowHolder mHolder, T item);

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			imageLoader.pause();
		} else {
			imageLoader.resume();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
