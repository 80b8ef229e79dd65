/*
 * Binds NewsListData items to ListView rows that show a title, a time string and a picture. Rows
 * are inflated only when none is recycled, and the looked-up views travel with the row as its tag.
 * Each bind rewrites the text and the picture, so nothing from the previous item stays on a reused
 * row. Pictures go to a BitmapManager that the constructor builds once with a loading image.
 */
package com.galberex.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberex.classs.BitmapManager;
import com.galberex.items.NewsListData;
import com.galberex.xxtv.R;

import java.util.List;

public class NewsListAdapter extends BaseAdapter
{
	private int itemViewResource;// 自定义项视图源
	private List<NewsListData> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private BitmapManager bmpManager;
	private Context context;

	static class ListItemView{// 自定义视图
		public ImageView imageView1;
		public TextView ntitle;
		public TextView ntime;
		public TextView ndes;
	}
	
	public NewsListAdapter(Context context,List<NewsListData> data, int resource, Handler handler)
	{
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;

		// The loading image is decoded once per adapter and handed to the BitmapManager that every
		// row's picture then goes through.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_dface_loading));
	}

	public int getCount()
	{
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
			listItemView.imageView1 = (ImageView) convertView.findViewById(R.id.imageView_1);
			listItemView.ntitle = (TextView) convertView.findViewById(R.id.textView_title);
			listItemView.ntime = (TextView) convertView.findViewById(R.id.textView_content);
		
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		}
		else
		{
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		NewsListData newsItemData = listItems.get(position);

		listItemView.ntitle.setText(newsItemData.GetNtitle());
		// Only the link URL is attached here, under tag_first; no title tag is set on this view.
		listItemView.ntitle.setTag(R.id.tag_first,newsItemData.GetLinkurl());
		listItemView.ntime.setText(newsItemData.GetNtime());

		// A null image URL is not equal to the empty string, so it also goes to loadBitmap. Only
		// an exact empty string clears the picture.
		if(!"".equals(newsItemData.GetimgUrl()))
		{
			bmpManager.loadBitmap(newsItemData.GetimgUrl(), listItemView.imageView1);
		}
		else
		{
			// A recycled row must not keep the picture of the row it showed before.
			listItemView.imageView1.setImageDrawable(null);
		}
		return convertView;
	}

}
