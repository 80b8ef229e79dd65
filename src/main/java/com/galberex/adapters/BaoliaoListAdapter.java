/*
 * Binds a list of NewsListData items to ListView rows, each row showing a title and a time string.
 * getView inflates the row layout only when no recycled view is offered, keeps the two TextViews
 * in a ListItemView stored as the row's tag, and takes them back from that tag when a row is
 * reused. The title view also carries the item's link URL and its title as keyed tags.
 */
package com.galberex.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galberex.items.NewsListData;
import com.galberex.xxtv.R;

import java.util.List;

public class BaoliaoListAdapter extends BaseAdapter
{
	private int itemViewResource;// 自定义项视图源
	private List<NewsListData> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private Context context;

	/**
	 * Holds the row's views so that findViewById runs once for each inflated row rather than on
	 * every bind.
	 */
	static class ListItemView{// 自定义视图
		public TextView ntitle;
		public TextView ntime;
	}
	
	public BaoliaoListAdapter(Context context,List<NewsListData> data, int resource, Handler handler)
	{
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount()
	{
		// The row count comes straight from the list given to the constructor, so that list must
		// not be null.
		return listItems.size();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 自定义视图
		ListItemView listItemView = null;
		
		if (convertView == null)
		{
		// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
		
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.ntitle = (TextView) convertView.findViewById(R.id.textView_title);
			listItemView.ntime = (TextView) convertView.findViewById(R.id.textView_content);
		
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		}
		else
		{
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		NewsListData newsItemData = listItems.get(position);

		listItemView.ntitle.setText(newsItemData.GetNtitle());
		listItemView.ntitle.setTag(R.id.tag_first,newsItemData.GetLinkurl());
		listItemView.ntitle.setTag(R.id.tag_second,newsItemData.GetNtitle());
		listItemView.ntime.setText(newsItemData.GetNtime());
		return convertView;
	}

}
