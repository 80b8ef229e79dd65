/*
 * Shows a paged list of reports with pull-to-refresh and load-on-scroll, and opens a news view for
 * a tapped row. loadData runs on a worker thread that reads a per-page cache file and fetches from
 * the server. It posts a Message whose what is 1 for success or -1 for failure, and whose arg1
 * carries the action: 0 for a first load or refresh, 3 for a next page. The handler parses the
 * JSON into newsListData, which the adapter shows. It keeps the paging state in the list view's
 * tag: 1 means more pages may follow, 2 means a page is loading, and 3 means the last page was
 * short.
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

import com.galberex.adapters.BaoliaoListAdapter;
import com.galberex.classs.AppContext;
import com.galberex.classs.FileUtils;
import com.galberex.classs.StringUtils;
import com.galberex.items.NewsListData;
import com.galberex.xxtv.AppBaoliaoAdd;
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

public class FraBaoliaoList  extends Fragment{

	private AppContext appContext;//获取系统变量
	private PullToRefreshListView listView;//刷新列表
	private BaoliaoListAdapter baoliaoListAdapter;//数据适配器
	private List<NewsListData> newsListData = new ArrayList<NewsListData>();//数据类
	
	private ProgressBar listview_foot_progress;//进度条
	private TextView listview_footer_more;//加载更多文字
	private View listview_footer;//加载更多
	/**
	 * Row count taken from the adapter after the last successful parse; the next page number is
	 * derived from it.
	 */
	private int lvNewsSumData;//加载到第几行
	private String url_getjson_baoliao;//获取数据地址
	
	private TextView textView_add;//提交内容
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = new AppContext(getActivity());
	}
	
	/**
	 * Builds the fragment with s stored in its arguments under the key fenleString.
	 */
	public static FraBaoliaoList newInstance(int s) {
		FraBaoliaoList newFragment = new FraBaoliaoList();
		Bundle bundle = new Bundle();
        bundle.putInt("fenleString", s);
        newFragment.setArguments(bundle);
        return newFragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_baoliao_list, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView_1);
		textView_add=(TextView) view.findViewById(R.id.textView_add);
		textView_add.setOnClickListener(new Myadd());
		// Read before the first load, since loadData posts to this address.
		url_getjson_baoliao = appContext.GetSharedStr("url_getjson_baoliao");
		initListView();//初始化列表
		// Action 0 marks a first load: on success the handler clears the list and completes the
		// refresh header.
		loadData(0,20,0);//获取数据
		return view;
	}

	/**
	 * 初始化列表
	 */
	@SuppressLint("InflateParams")
	public void initListView(){
		// The adapter holds the same newsListData list that the handler fills, so
		// notifyDataSetChanged shows new rows without a new adapter.
		baoliaoListAdapter = new BaoliaoListAdapter(getActivity(),newsListData,R.layout.listview_item_nopic,handler);
		listview_footer = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer,null);//加载更多初始化
		listview_footer_more=(TextView) listview_footer.findViewById(R.id.listview_foot_more);
		listview_foot_progress=(ProgressBar) listview_footer.findViewById(R.id.listview_foot_progress);
		// Added before setAdapter, which older ListView versions require for footer views.
		listView.addFooterView(listview_footer);//加载更多
		listView.setAdapter(baoliaoListAdapter);//设置适配器
		//点击跳转到新闻阅读页面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Skips position 0 and the footer row; other rows carry their link and title as
				// tags on the title view, and a row with an empty link opens nothing.
				if(position != 0 && view != listview_footer ){
					try {
						TextView txtView = (TextView)view.findViewById(R.id.textView_title);
						String urlString = (String) txtView.getTag(R.id.tag_first);
						String urlTitleString = (String) txtView.getTag(R.id.tag_second);
						if (!StringUtils.isEmpty(urlString)) {
							Intent newsViewIntent = new Intent(getActivity(),AppNewsView.class);
							newsViewIntent.putExtra("newsUrl", urlString);
							newsViewIntent.putExtra("newsTitle", urlTitleString);
							newsViewIntent.putExtra("laiyuan", "true");
							startActivity(newsViewIntent);
						}
					} catch (Exception e) {
						System.out.println("DingyueList-->Exception-->"+e.toString());
					}
				}
			}
		});
		//滚动监听，当滚动到最后一行时，自动加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Nothing is paged while the list is empty, so only a first load or refresh can
				// fill it.
				if(!newsListData.isEmpty()){
					boolean scrollEnd = false;
					try {
						// The end is reached when the footer is the last visible row; an exception
						// here simply leaves scrollEnd false.
						if(view.getPositionForView(listview_footer) == view.getLastVisiblePosition()){
							scrollEnd = true;
						}
					} catch (Exception e) {
					}
					int lvDataState = StringUtils.toInt(listView.getTag());
					// Only state 1 starts a load; setting 2 at once keeps later scroll events from
					// requesting the same page again.
					if(scrollEnd && lvDataState == 1){
						listView.setTag(2);
						listview_footer_more.setText(R.string.load_ing);
						listview_foot_progress.setVisibility(View.VISIBLE);
						// Pages are 20 rows, so with 40 rows counted the request asks for page 2.
						int page = lvNewsSumData /20;
						loadData(page,20,3);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}});
		//下拉刷新
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull restarts from page 0 with action 0, so the handler replaces the list
				// instead of appending.
				loadData(0,20,0);
			}
		});
	}
	/**
	 * 加载爆料列表
	 * @param page
	 * @param pagesize
	 */
	private void loadData(final int page,final int pagesize,final int action) {
		new Thread(){
			public void run() {
				Message msg= new Message();
				msg.arg1 = action;
				// Each page has its own cache file; a non-empty read is shown at once and then
				// refreshed from the server in the background.
				String reString = FileUtils.read(getActivity(), "xxtv-baoliao-list-"+page);//读取
				if ("".equals(reString)) {
					// ThreadTag lets only one network fetch run at a time across loader threads;
					// when it is taken or there is no network, an uncached page reports failure.
					if(appContext.isNetworkConnected() && ThreadTag){//网络连接
						ThreadTag=false;
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userDeviceid", appContext.getProvidersName()));
						params.add(new BasicNameValuePair("page", String.valueOf(page)));
						params.add(new BasicNameValuePair("pagesize", String.valueOf(pagesize)));
						final String result=appContext.GetUrlMessage(params, url_getjson_baoliao);
						if (!"".equals(result)) {//数据正常
							msg.what =1;
							msg.obj = result;
							handler.sendMessage(msg);
							// The cache is written after the message is posted, so the UI does not
							// wait on the file write.
							FileUtils.write(getActivity(), "xxtv-baoliao-list-"+page, result);
						}else {//数据异常
							msg.what =-1;
							handler.sendMessage(msg);
						}
						ThreadTag=true;
					}else{//网络未开
						msg.what =-1;
						handler.sendMessage(msg);
					}
				}else {
					// Cached data is posted as a success with the caller's action, so a cached
					// page 0 also clears and replaces the list.
					msg.what =1;
					msg.obj = reString;
					handler.sendMessage(msg);
					if(appContext.isNetworkConnected() && ThreadTag){//网络连接
						ThreadTag=false;
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userDeviceid", appContext.getProvidersName()));
						params.add(new BasicNameValuePair("page", String.valueOf(page)));
						params.add(new BasicNameValuePair("pagesize", String.valueOf(pagesize)));
						final String result=appContext.GetUrlMessage(params, url_getjson_baoliao);
						if (!"".equals(result)) {//数据正常
							// This fresh result only updates the cache and is not posted, so it
							// appears on the next load of this page.
							FileUtils.write(getActivity(), "xxtv-baoliao-list-"+page, result);
						}
						ThreadTag=true;
					}
				}
			};
		}.start();
	}
	//更新UI数据
	private boolean ThreadTag=true;
	/**
	 * Built without a looper argument, so it binds to the thread that constructs the fragment and
	 * handleMessage runs there, not on the loader threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// A failed refresh folds the header back; a failed next page may be tried again.
				listview_footer_more.setText(R.string.load_finish);
				listview_foot_progress.setVisibility(View.GONE);
				if(msg.arg1 == 1||msg.arg1 == 0){
					listView.onRefreshComplete();
				}else if(msg.arg1 == 3){
					listView.setTag(1);
				}
				break;
			case 1:
				// Actions 0 and 1 replace the list: it is cleared before parsing, and the view
				// scrolls back to the top.
				if(msg.arg1 == 1||msg.arg1 == 0){
					newsListData.clear();
					listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());  
					listView.setSelection(0);
				}
				try {
					// Expects a JSON array of objects with ntitle, ntime and linkurl strings; a
					// missing key throws into the catch, and rows parsed before it stay in the
					// list.
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					int jsonnum = jsonArray.length();
					for(int i=0;i<jsonnum;i++){
						NewsListData item = new NewsListData();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						item.SetNtitle(jsonObject.getString("ntitle"));
						item.SetNtime(jsonObject.getString("ntime"));
						item.SetLinkurl(jsonObject.getString("linkurl"));
						newsListData.add(item);
					}
					// A page shorter than the fixed 20 means no more data: 12 rows sets state 3
					// and stops scroll loading, while 20 rows sets 1.
					if (jsonnum < 20) {
						listView.setTag(3);
					}else {
						listView.setTag(1);
					}
					//更新UI
					baoliaoListAdapter.notifyDataSetChanged();
					// Taken after notifyDataSetChanged so it counts the rows just appended.
					lvNewsSumData = baoliaoListAdapter.getCount();
					listview_footer_more.setText(R.string.load_finish);
					listview_foot_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					// A parse failure ends the loading as a failed load does.
					System.out.println("Hander-case-1-"+e.toString());
					// For a refresh the list was already cleared above, so after this it stays
					// empty or partly filled; for action 3, state 1 is restored.
					msg.what = -1;
					handleMessage(msg);
				}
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
	
	private class Myadd implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Opens the submit screen behind textView_add.
			Intent mintent=new Intent(getActivity(),AppBaoliaoAdd.class);
			startActivity(mintent);
		}
	}
}
