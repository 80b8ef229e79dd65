/*
 * Shows a paged list of news rows for one category in a pull-to-refresh list, loading each page on
 * a worker thread and drawing it on the handler's thread. loadData reads a file cache keyed by
 * category and page, posts the cached or fetched JSON to handler as what=1 (or what=-1 on
 * failure), and writes fresh network results back to that cache. handler parses the JSON into
 * newsListData, clearing it first for actions 0 and 1, and sets the list's tag to 1 or 3 to record
 * whether another page may exist. The scroll listener reads that tag, sets it to 2 while loading,
 * and requests page lvNewsSumData/20 with action 3.
 */
package com.galberex.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galberex.adapters.NewsListAdapter;
import com.galberex.classs.AppContext;
import com.galberex.classs.FileUtils;
import com.galberex.classs.StringUtils;
import com.galberex.items.NewsListData;
import com.galberex.xxtv.AppNewsView;
import com.galberex.xxtv.R;
import com.galberex.zikongjian.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FraShipinList extends Fragment {
	private AppContext appContext;
	/**
	 * Category sent as the fenlei request parameter and joined into the cache file name; onCreate
	 * overwrites it from the arguments.
	 */
	private int fenlei = 1;
	private int defaultvalue = 1;
	private PullToRefreshListView listView;
	private NewsListAdapter ListviewAdapter;
	private List<NewsListData> newsListData = new ArrayList<NewsListData>();
	
	private View listview_footer;
	private TextView listview_footer_more;
	private ProgressBar listview_foot_progress;
	/**
	 * Adapter row count taken after each successful parse; the scroll listener derives the next
	 * page number from it.
	 */
	private int lvNewsSumData;
	/**
	 * Set to false just before a request and back to true after it, on the worker thread; while
	 * false, loadData reports failure if there is no cache, and skips the background refresh if
	 * there is one.
	 */
	private boolean ThreadTag=true;//用于开关线程的标记，防止同时发起多个网络请求
	
	private String url_getjson_shipin;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView_1);
		
		// appContext is built in onCreate, which the fragment lifecycle runs before onCreateView,
		// so it already exists here.
		url_getjson_shipin = appContext.GetSharedStr("url_getjson_shipin");
		
		//初始化列表视图
		initListView();
		
		//加载首次数据
		loadData(fenlei, 0, 20, 0);
				
       return view;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = getArguments();
        // Without an arguments bundle the category falls back to defaultvalue; a bundle lacking
        // the key makes getInt return 0.
        fenlei = args != null ? args.getInt("fenleString") : defaultvalue;
        appContext = new AppContext(getActivity());
        
    }
	 
	/**
	 * Stores the category under the same key onCreate reads, so a fragment rebuilt from its
	 * arguments keeps its category.
	 */
	public static FraShipinList newInstance(int s) {
		FraShipinList newFragment = new FraShipinList();
        Bundle bundle = new Bundle();
        bundle.putInt("fenleString", s);
        newFragment.setArguments(bundle);
        return newFragment;
    }
	
	@SuppressLint("InflateParams")
	public void initListView(){
		
		//新建适配器
		ListviewAdapter = new NewsListAdapter(getActivity(), newsListData, R.layout.listview_item_pic_news, handler);
		//为listView添加页脚
		listview_footer = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
		listview_footer_more = (TextView) listview_footer.findViewById(R.id.listview_foot_more);
		listview_foot_progress = (ProgressBar) listview_footer.findViewById(R.id.listview_foot_progress);
		//为listview设置页脚
		listView.addFooterView(listview_footer);
		
		//设置listview适配器
		listView.setAdapter(ListviewAdapter);
		
		//设置listview监听器
		//点击一条新闻，去新闻详细页
       	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	if(position != 0 && view !=listview_footer){//如果点击的不是页脚和头部
	        		try{
		            	//从保存好的tag里读取tag，这样返回的值和原始数据就没差异了
		            	String urlString = (String)((TextView)view.findViewById(R.id.textView_title)).getTag(R.id.tag_first);
		            	if(!StringUtils.isEmpty(urlString)){
		            		
			    			//启动 信息明细页 Activity
		 		        	Intent intent = new Intent(getActivity(), AppNewsView.class);
		 			        intent.putExtra("newsUrl", urlString);
		 			        intent.putExtra("laiyuan", "true");
		 			        startActivity(intent);
		    			}
	                 } catch (Exception e) {
	                	 System.out.println("DingyueList-->Exception-->"+e.toString());
	                 }
	             }
	        }
       	});
		
     	//设置列表视图滚动监听，用于下拉数据
     	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// The list gets the state change first so its pull-to-refresh header keeps working,
			// and only then is the next-page check made.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//给列表视图的滚动状态发生改变时增加一个监听
				listView.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
	            if(newsListData.isEmpty()){
	                return;
	            }
	            
	            //判断是否滚动到底部
	            boolean scrollEnd = false;
	            // Any exception while locating the footer counts as not having reached the end.
	            try {
	                if(view.getPositionForView(listview_footer) == view.getLastVisiblePosition()){
	                    scrollEnd = true;
	                }
	            } catch (Exception e) {
	                scrollEnd = false;
	            }
	            
	            //得到刚才页面的状态值，1 表示还有下一页
	            int lvDataState = StringUtils.toInt(listView.getTag());
	            // Only tag 1 starts a load, and the tag becomes 2 at once, so further scrolling
	            // during the load starts no second request.
	            if(scrollEnd && (lvDataState==1)){
	            	listView.setTag(2); //--正在加载
	            	listview_footer_more.setText(R.string.load_ing);
	            	listview_foot_progress.setVisibility(View.VISIBLE);
	            	//根据当前已有的新闻条数计算下一页的页码
	            	int page = lvNewsSumData/20;
	            	// Action 3 makes handler append rows instead of clearing them, and makes a
	            	// failure restore tag 1.
	            	loadData(fenlei, page, 20, 3);
	            }
			} 
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//给列表视图滚动时增加一个监听
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			} 
		});
		
		//添加下拉刷新监听方法
     	listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// Action 0 reloads page 0, so handler clears the list and folds the header; if page 0
			// is cached, the cached copy is what shows.
			public void onRefresh() {
				//从第一页重新加载
				loadData(fenlei, 0, 20, 0);
			}
		});
	}
	
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that builds the
	 * fragment; arg1 carries the action that loadData was given.
	 */
	private Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1://更新数据
				// Actions 0 and 1 replace the list; action 3 keeps the old rows and appends the
				// new page after them.
				if(msg.arg1 == 1
                		|| msg.arg1 == 0){
                    //先清除原有数据
                    newsListData.clear();
                
                    listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                
                    listView.setSelection(0);//刷新后回到顶部
                }
				
				try {
					// msg.obj must be a JSON array string. If an entry lacks any of the four keys,
					// the loop stops there. Rows already added stay, and the catch ends the loading.
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					int jsonnum = jsonArray.length();
					for(int i = 0;i<jsonnum;i++){
						NewsListData item = new NewsListData();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						item.SetNtitle(jsonObject.getString("ntitle"));
						
						item.SetNtime(jsonObject.getString("ntime"));
						
						item.SetimgUrl(jsonObject.getString("imgurl"));
						
						item.SetLinkurl(jsonObject.getString("linkurl"));
						
						newsListData.add(item);
					}
					//将当前读取到的数据和计数器赋值
					if(jsonnum < 20){
		            	listView.setTag(3); //--已经没有更多数据
		            }else{
		            	listView.setTag(1); //--有下一页
		            }
					ListviewAdapter.notifyDataSetChanged();
		            // Read after the notify call, so the count includes the rows just added.
		            lvNewsSumData = ListviewAdapter.getCount();
					listview_footer_more.setText(R.string.load_finish);
					listview_foot_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					System.out.println("Hander-case-1-"+e.toString());
					// A page that is no list ends the loading as a failed load does.
					msg.what = -1;
					// The re-entered call keeps the same arg1, so the failure branch still knows
					// which kind of load failed.
					handleMessage(msg);
				}
				
				break;
			// A failed refresh folds the header back. After a failed next-page load the tag goes
			// back to 1, so scrolling to the footer again tries that page again.
			case -1://数据访问异常
				listview_footer_more.setText(R.string.load_finish);
				listview_foot_progress.setVisibility(View.GONE);
				if(msg.arg1 == 1 || msg.arg1 == 0){
					listView.onRefreshComplete();
				}else if(msg.arg1 == 3){
					listView.setTag(1);
				}
				break;
			default:
				break;
			}
        }
	};
	
	//采用线程去加载列表数据
	private void loadData(final int fenlei, final int page, final int pagesize,final int action){
		// The thread only reads files, talks to the network and sends messages; every view change
		// is left to handler.
		new Thread(){
			public void run(){
				Message msg = new Message();
				// arg1 tells handler whether to clear the list (0 or 1) or append to it (3).
				msg.arg1 = action;
				
				// Category 2, page 1 reads the file xxtv-shipin-list-2-1; the code treats an empty
				// string as no cache.
				String reString = FileUtils.read(getActivity(),"xxtv-shipin-list-"+fenlei+"-"+page);
				if("".equals(reString)){
					// With no cache nothing is shown until the network answers; when offline or
					// when another request is running, handler gets what=-1 at once.
					if(appContext.isNetworkConnected()&&ThreadTag){
						//异步请求与获取数据
						ThreadTag = false;
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						NameValuePair  nameValuePair = new BasicNameValuePair("userDeviceid",appContext.getProvidersName()); 
						nameValuePairs.add(nameValuePair);
						nameValuePair = new BasicNameValuePair("fenlei",String.valueOf(fenlei)); 
						nameValuePairs.add(nameValuePair);
						nameValuePair = new BasicNameValuePair("page",String.valueOf(page)); 
						nameValuePairs.add(nameValuePair);
						nameValuePair = new BasicNameValuePair("pagesize",String.valueOf(pagesize)); 
						nameValuePairs.add(nameValuePair);
						
						String result= appContext.GetUrlMessage(nameValuePairs, url_getjson_shipin);

						// The message goes out before the cache write, so the list updates without
						// waiting on file I/O.
						if(!"".equals(result)){
							msg.what = 1; //成功标志
							msg.obj = result;
							handler.sendMessage(msg);
							FileUtils.write(getActivity(),"xxtv-shipin-list-"+fenlei+"-"+page, result);
						}else{
							msg.what = -1; //异常访问标志
							handler.sendMessage(msg);
						}
						
						ThreadTag =true;
					}else{//没有联网
						msg.what = -1; //异常访问标志
						handler.sendMessage(msg);
					}
				}else{
					// Cached rows are shown at once; the network result below only rewrites the
					// cache file, so it appears the next time this page is loaded.
					msg.what = 1; //成功标志
					msg.obj = reString;
					handler.sendMessage(msg);
					if(appContext.isNetworkConnected()&&ThreadTag){//读取本地缓存成功后，仍然要从网络读取数据
						//异步请求与获取数据
						ThreadTag = false;
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						NameValuePair  nameValuePair = new BasicNameValuePair("userDeviceid",appContext.getProvidersName()); 
						nameValuePairs.add(nameValuePair);
						nameValuePair = new BasicNameValuePair("fenlei",String.valueOf(fenlei)); 
						nameValuePairs.add(nameValuePair);
						nameValuePair = new BasicNameValuePair("page",String.valueOf(page)); 
						nameValuePairs.add(nameValuePair);
						nameValuePair = new BasicNameValuePair("pagesize",String.valueOf(pagesize)); 
						nameValuePairs.add(nameValuePair);
						
						String result= appContext.GetUrlMessage(nameValuePairs, url_getjson_shipin);
						if(!"".equals(result)){
							FileUtils.write(getActivity(),"xxtv-shipin-list-"+fenlei+"-"+page, result);
						}
						ThreadTag =true;
					}
				}
			}
		}.start(); 
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
}
