/*
 * Hosts three web pages in a ViewPager under three header tabs, each page a FraWeb built from a
 * URL kept in shared strings. Tapping a header moves the pager to its page, and a page change
 * moves the highlight drawable under the matching header while the others get the plain one.
 * onCreateView loads both drawables before InitViewPager registers the listener that uses them.
 */
package com.galberex.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galberex.adapters.MyFragmentPagerAdapter;
import com.galberex.classs.AppContext;
import com.galberex.xxtv.R;

import java.util.ArrayList;

public class FraMain extends Fragment{
	private ViewPager viewPager;
	/**
	 * Header tabs; their order 1 to 3 matches pager positions 0 to 2.
	 */
	private TextView textView1,textView2,textView3;
	private AppContext appContext;//获取系统变量
	private Drawable drawable,drawable2;
	private ArrayList<Fragment> fragmentsList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = new AppContext(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fra_main, container, false);
		viewPager=(ViewPager) view.findViewById(R.id.viewPager_1);
		textView1=(TextView) view.findViewById(R.id.textView_1);
		textView2=(TextView) view.findViewById(R.id.textView_2);
		textView3=(TextView) view.findViewById(R.id.textView_3);
		drawable = this.getResources().getDrawable(R.drawable.a);  
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
		// the drawable would not show.
		drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());  
		drawable2 = this.getResources().getDrawable(R.drawable.a1);  
		// Sized from the first drawable, so both underlines take the same space and the header
		// text does not shift when the highlight moves.
		drawable2.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());  
		
		InitTextView();
		InitViewPager();
		return view;
	}
	
	/**
	 * 初始化头标--three
	 */
	private void InitTextView() {
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
		textView3.setOnClickListener(new MyOnClickListener(2));
	}
	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager(){
		fragmentsList = new ArrayList<Fragment>();
		
		Fragment fraWeb_1= FraWeb.newInstance(appContext.GetSharedStr("url_index"));
		Fragment fraWeb_2= FraWeb.newInstance(appContext.GetSharedStr("url_zhibo_dianshi"));
		Fragment fraWeb_3= FraWeb.newInstance(appContext.GetSharedStr("url_zhibo_diantai"));
		
		fragmentsList.add(fraWeb_1);
		fragmentsList.add(fraWeb_2);
		fragmentsList.add(fraWeb_3);
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			// When the page actually changes, the pager calls onPageSelected, which then moves the
			// header highlight.
			viewPager.setCurrentItem(index);
		}
	};
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {}
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		/**
		 * Highlights the header at position with drawable and gives the other two drawable2; any
		 * other position leaves the headers unchanged.
		 */
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				textView1.setCompoundDrawables(null, null, null, drawable); 
				textView2.setCompoundDrawables(null, null, null, drawable2);  
				textView3.setCompoundDrawables(null, null, null, drawable2); 
				break;
			case 1:
				textView1.setCompoundDrawables(null, null, null, drawable2);  
				textView2.setCompoundDrawables(null, null, null, drawable); 
				textView3.setCompoundDrawables(null, null, null, drawable2); 
				break;
			case 2:
				textView1.setCompoundDrawables(null, null, null, drawable2);  
				textView2.setCompoundDrawables(null, null, null, drawable2); 
				textView3.setCompoundDrawables(null, null, null, drawable); 
				break;
			default:
				break;
			}
		}
	};
	
	//生命周期
	public void onDestroy() {
		super.onDestroy();
	}
}
