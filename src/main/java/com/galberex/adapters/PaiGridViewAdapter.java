/*
 * Fills a GridView with pictures read from local files named by SDCardImageData items. Each cell
 * holds one ImageView, which is kept in a holder stored as the cell's tag so recycled cells skip
 * the lookup. On every bind the file is checked first. If it exists it is decoded from a stream;
 * otherwise a placeholder drawable is shown.
 */
package com.galberex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galberex.items.SDCardImageData;
import com.galberex.xxtv.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class PaiGridViewAdapter extends BaseAdapter{

	private Context context;
	private int itemViewResource;// 自定义项视图源
	private List<SDCardImageData> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器

	static class ListItemView{// 自定义视图
		public ImageView imageView1;
	}
	
	public PaiGridViewAdapter(Context context,List<SDCardImageData> data, int resource)
	{
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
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
	 * GridView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// 自定义视图
		ListItemView listItemView = null;
		if (convertView == null)
		{
			listItemView = new ListItemView();
		// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			// 获取控件对象
			listItemView.imageView1 = (ImageView) convertView.findViewById(R.id.ItemImage);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		}
		else
		{
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置图片
		SDCardImageData sdCardImageData = listItems.get(position);
		try
		{
			File file  =   new   File(sdCardImageData.getFile());
			// A path that does not exist shows ic_photo_normal in place of the photo.
			if(file.exists())
			{
		        FileInputStream fis = new FileInputStream(sdCardImageData.getFile());  
		        // decodeStream returns null for data it cannot decode, and setImageBitmap(null)
		        // then clears the cell.
		        Bitmap bitmap = BitmapFactory.decodeStream(fis);
		        fis.close();
				listItemView.imageView1.setImageBitmap(bitmap);
			}else
			{
				listItemView.imageView1.setImageResource(R.drawable.ic_photo_normal);
			}
			
		}catch (IOException e) {
			// If opening or closing the stream fails, the error is only printed and the image view
			// keeps whatever it showed before.
			e.printStackTrace();
		}

		return convertView;
	}


}
