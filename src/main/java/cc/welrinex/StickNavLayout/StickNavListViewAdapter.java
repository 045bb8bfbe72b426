/*
 * Binds rows of a list to the content maps that JsonContent returns for one type, and lets a row
 * start the download of its item's attachments. getView inflates each row once, sizes its areas,
 * caches its views and the bound tid in a ListItemViewHolder, and attaches two click listeners
 * that read the holder or view tag at click time rather than a captured position. A progress-bar
 * tap writes a status row to the MoestApp database, then a background thread fetches the
 * attachment list, records an item row per file, registers the task with DownLoadUtil, posts the
 * bar's maximum through FragmentMainNavLayout's handler and queues the files with the app. Each
 * bind reads the database status to restore the bar, and updateItem and updateItemDownloadState
 * refresh a row that is already bound.
 */
package cc.welrinex.StickNavLayout;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.welrinex.R;
import cc.welrinex.http.HttpUtil;
import cc.welrinex.picasso.transform.CircleTransform;
import cc.welrinex.toolkit.DownLoadUtil;
import cc.welrinex.toolkit.DownloadInfo;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.toolkit.JsonContent;
import cc.welrinex.toolkit.SQLiteDBHelperWrapper;
import cc.welrinex.toolkit.ViewUtil;
import cc.welrinex.welrinex.ActivityAuthor;
import cc.welrinex.welrinex.FragmentMainNavLayout;
import cc.welrinex.welrinex.MoestApp;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressStateBar;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class StickNavListViewAdapter extends BaseAdapter {
	
	/**
	 * Rows for this adapter, each a map read by keys such as "tid", "subject", "author",
	 * "authorid", "path_cover", "avator_icon" and the count fields; set once in the constructor,
	 * and every position lookup and getContent use this same list.
	 */
	ArrayList<HashMap<String, Object>> mContent;
	/**
	 * Content type passed to JsonContent, and stored on each DownloadInfo and item row created by
	 * a download tap.
	 */
	int mType;
	private LayoutInflater mInflater;
	Context mContext;
	FragmentMainNavLayout fragMain;
	/**
	 * Row width in pixels; the cover and info-strip heights come from it, while margins, avatar
	 * and bar sizes come from the app's default screen width.
	 */
	int listItemWidth = 0;
    private MoestApp moestApp;
	 
	/**
	 * The application context must be a MoestApp, since it is cast to one; the context is also
	 * used to start ActivityAuthor and to find the download directory.
	 */
	public StickNavListViewAdapter(Context context, int width, int type) {
        this.mContext = context;
        this.mType = type;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContent =	JsonContent.getInstance().getTypeContent(mType);
		
		this.listItemWidth = width;
		this.moestApp = (MoestApp)context.getApplicationContext();
	}
	
	/**
	 * Runs once per inflated row, so recycled rows keep these sizes. With a default screen width
	 * of 1080, the padding is 27 and the bar is 270 wide; an avatar side of 99 gives a bar height
	 * of 66, since 99 × 2 / 3 uses integer division.
	 */
	public void setLayoutParams(ListItemViewHolder holder){
		
		////// 设置文字区域边距 //////
		int padding = (int) (0.025f * moestApp.getDefaultScreenWidth());
		FrameLayout.LayoutParams paramsFrameLayout = (android.widget.FrameLayout.LayoutParams) holder.subject.getLayoutParams();  
		paramsFrameLayout.leftMargin = padding;
		paramsFrameLayout.topMargin = padding;
		holder.subject.setLayoutParams(paramsFrameLayout); 

		////// 设置作者头像 //////
		int author_icon_width = (int) (0.09259259f * moestApp.getDefaultScreenWidth());  
		RelativeLayout.LayoutParams authorParam = (RelativeLayout.LayoutParams)holder.author.getLayoutParams();
		authorParam.height = author_icon_width;
		authorParam.width = author_icon_width;
		holder.author.setLayoutParams(authorParam);
		
		////// 设置文字下载条区域 //////
		RelativeLayout.LayoutParams stateProgressParams = (RelativeLayout.LayoutParams) holder.stateProgress.getLayoutParams();
		stateProgressParams.width = moestApp.getDefaultScreenWidth() / 4;
		stateProgressParams.height = author_icon_width * 2 / 3;
		holder.stateProgress.setLayoutParams(stateProgressParams);
		
		// The y of the size ViewUtil returns for the views text sets the side of the three square
		// count icons; this runs before getView binds any text.
		Point size = ViewUtil.getMeasureSize(holder.views, 0, 0);
		int txtHeight = size.y;
			////// 设置阅读icon_views图片 //////
			RelativeLayout.LayoutParams layout_icon = (RelativeLayout.LayoutParams)holder.icon_views.getLayoutParams();
			layout_icon.height = txtHeight;
			layout_icon.width = txtHeight;
			holder.icon_views.setLayoutParams(layout_icon);
			// These images are only a starting point: getView replaces the praise and download
			// icons on each bind, while the views icon keeps this one.
			holder.icon_views.setImageResource(R.drawable.item_view_invalid);
			
			////// 使用软件绘制层  //////
			holder.icon_views.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
			////// 设置喜欢icon_praise图片 //////
			RelativeLayout.LayoutParams layout_icon1 = (RelativeLayout.LayoutParams)holder.icon_praise.getLayoutParams();
			layout_icon1.height = txtHeight;
			layout_icon1.width = txtHeight;
			holder.icon_praise.setLayoutParams(layout_icon1);
			holder.icon_praise.setImageResource(R.drawable.item_praise_invalid);
			
			////// 设置下载数icon_dl图片 //////
			RelativeLayout.LayoutParams layout_icon2 = (RelativeLayout.LayoutParams)holder.icon_DLs.getLayoutParams();
			layout_icon2.height = txtHeight;
			layout_icon2.width = txtHeight;
			holder.icon_DLs.setLayoutParams(layout_icon2);
			holder.icon_DLs.setImageResource(R.drawable.item_dl_invalid);
			
			////// 设定下载进度条样式 //////
			holder.stateProgress.setRadius(15);
	        holder.stateProgress.setProgressColor(mContext.getResources().getColor(R.color.skyblue), mContext.getResources().getColor(R.color.skyblue_30trans));
	        holder.stateProgress.setBackgroundColor(mContext.getResources().getColor(R.color.white_100trans));
	        TextView textView = holder.stateProgress.getTextView();
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
	        textView.setTextColor(Color.WHITE);
	}

	@Override
	public int getCount() {
		// One row per content map; getItem gives no object, and getItemId is the position itself.
		return mContent.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		ListItemViewHolder holder;
		if (convertView == null) 
		{
			convertView = mInflater.inflate(
					R.layout.fragment_main_bottom_listview_item, parent, false);
			////////////////// 设置 cover_area 图片高度， 占比0.72 //////////////////////////
			FrameLayout cover_area = (FrameLayout)convertView.findViewById(R.id.cover_area);
			android.widget.LinearLayout.LayoutParams linearParams =(android.widget.LinearLayout.LayoutParams) cover_area.getLayoutParams(); //取控件cover_area当前的布局参数
			// Cover height is the row width times FACTOR_COVER_WIDTH_TO_HEIGHT, truncated to an
			// int.
			linearParams.height = (int) (listItemWidth * MoestApp.FACTOR_COVER_WIDTH_TO_HEIGHT);
			cover_area.setLayoutParams(linearParams); //使设置好的布局参数应用到控件cover_area
			
			////////////////// 设置 info_area 的高， 占比64/720 //////////////////////////
			LinearLayout info_area  = (LinearLayout)convertView.findViewById(R.id.info_area);
			android.widget.LinearLayout.LayoutParams linearParams1 =(android.widget.LinearLayout.LayoutParams) info_area.getLayoutParams(); //取控件info_area当前的布局参数
			// Integer math: a 720-pixel row gives an info strip of 64, a 1080-pixel row gives 96.
			linearParams1.height = listItemWidth *64 /720;
			info_area.setLayoutParams(linearParams1); //使设置好的布局参数应用到控件info_area
			/////////////////////////////////////////////////////////////////////////////////////
			
			holder = new ListItemViewHolder();
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);

			holder.author = (ImageView) convertView.findViewById(R.id.image_author);
			
			///////////////// 作者图片添加点击事件 ///////////////////
			holder.author.setOnClickListener(new View.OnClickListener() {
		           public void onClick(View v) {
		        	   Intent intent = new Intent();
		        	   // 复用的视图需取当前绑定的位置
		        	   int itemPosition = (Integer) v.getTag(R.id.image_author);
		        	   // The item's "authorid" must be an integer string, or parseInt throws
		        	   // inside the click.
		        	   int authorId = Integer.parseInt(String.valueOf(mContent.get(itemPosition).get("authorid")));
		        	   String author_name = String.valueOf(mContent.get(itemPosition).get("author"));	
		        	   intent.putExtra(ActivityAuthor.KEY_AUTHORID, authorId);
		        	   intent.putExtra(ActivityAuthor.KEY_AUTHOR_NAME, author_name);
		        	   intent.setClass(mContext, ActivityAuthor.class);
		        	   mContext.startActivity(intent);
		           }
	        });
			holder.author_name = (TextView) convertView.findViewById(R.id.text_author);
			
			///////////////// 下载进度条  ///////////////////
			holder.stateProgress = (TextRoundCornerProgressStateBar) convertView.findViewById(R.id.stateprogress);
			
			holder.DLs = (TextView) convertView.findViewById(R.id.text_DLs);
			holder.views = (TextView) convertView.findViewById(R.id.text_views);
			holder.icon_views = (ImageView) convertView.findViewById(R.id.imageView_views);
			holder.bottom_info = (RelativeLayout) convertView.findViewById(R.id.bottom_info);

			holder.praise = (TextView) convertView.findViewById(R.id.text_favs);
			holder.icon_praise = (ImageView) convertView.findViewById(R.id.imageView_favs);
			
			holder.icon_DLs = (ImageView) convertView.findViewById(R.id.imageView_dls);

			convertView.setTag(holder);
			
			// Must follow the assignments above, because it reads subject, author, stateProgress,
			// views and all three icon fields.
			setLayoutParams(holder);

			// holder1 refers to the holder of this view, and its tid changes when the view is
			// recycled, so the tap reads the tid and subject bound at that moment for the thread.
			ListItemViewHolder holder1 = holder;
			holder.stateProgress.setOnClickListener(new View.OnClickListener() {
		           public void onClick(View v) {
		        	   int state = holder1.stateProgress.getCurrentState();
		        	   // 已完成(2)、下载中(1)或等待中(3)时不响应
		        	   if(state == 2 || state == 1 || state == 3)
		        		   return;
		        	   ((TextRoundCornerProgressStateBar)v).switchState(3);
						ContentValues cv = new ContentValues();
						cv.put("tid", holder1.tid);
						cv.put("status", SQLiteDBHelperWrapper.STATUS_DOWNLOADING);		// 1 为等待状态
						cv.put("updatetime", 0);
						// getView reads this status on every bind, so any row showing this tid is
						// drawn as downloading while the request runs.
						MoestApp.getDb().insertStatus(cv);
						Log.i("dddd", "111 tid="+holder1.tid+"status: "+MoestApp.getDb().queryStatusByTid(String.valueOf(holder1.tid)));

					// Copied on the UI thread before the thread starts, because holder1's tid and
					// subject text change if the row is rebound meanwhile.
					final int itemTid = holder1.tid;
					final String itemSubject = holder1.subject.getText().toString();
					new Thread() {
						// 请求失败：进度条与状态复位，可再次下载
						final Runnable reset = new Runnable() {
							// Runs on the UI handler: only a row still showing itemTid goes back
							// to state 0, and the status row is deleted in any case so that a
							// later tap can start over.
							public void run() {
								if (holder1.tid == itemTid)
									holder1.stateProgress.switchState(0);
								SQLiteDBHelperWrapper db = MoestApp.getDb();
								if (db != null)
									db.deleteStatus("tid=?", new String[] { String.valueOf(itemTid) });
							}
						};

						 public void run() {
							 // The tid is appended to the attachment URL prefix; for tid 42 the
							 // request goes to that prefix followed by "42".
							 String url = HttpUtil.getAttachmentUrl(moestApp) + itemTid;
								HttpGet get = new HttpGet(url);
								try {
										String strResponse = "";
										HttpResponse response = HttpUtil.getHttpClient().execute(get);
										// On a non-200 reply strResponse stays empty, which the
										// parser rejects.
										if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
											strResponse = EntityUtils.toString(response.getEntity());
										}
										
										try {
											ArrayList<HashMap<String, Object>> content = new ArrayList<HashMap<String, Object>>();
											JsonContent.getInstance().parseAttachmentsJson(strResponse, content);
											
											// A non-empty list queues downloads; an empty one
											// marks the bar done (state 2) and removes the status
											// row.
											if(content.size() != 0){
												// 下载附件，加入下载管理器
												String tid = String.valueOf(content.get(0).get("tid"));
												
												HashSet<Long> ids = new HashSet<Long>();
												ArrayList<DownloadInfo> downlist = new ArrayList<DownloadInfo>();	// 所有附件的下载信息
												// One DownloadInfo and one item row per attachment:
												// three attachments give three entries in downlist
												// and three insertItemData calls.
												for(int i=0; i < content.size(); i++){
													DownloadInfo downloadInfo = new DownloadInfo();
													
													// 设置下载路径
													String filename = String.valueOf(content.get(i).get("filename"));	// 文件名
													// Each file URL is the server address, a slash, then
													// the attachment's "href".
													String url2 = HttpUtil.getServerAddr(moestApp) + "/" +String.valueOf(content.get(i).get("href"));
													downloadInfo.url = url2;
													downloadInfo.userDir = tid;
													downloadInfo.fileName = filename;
													downloadInfo.tid = Integer.parseInt(tid);
													downloadInfo.type = mType;
													downlist.add(downloadInfo);
													
													// insert downloaditem
													SQLiteDBHelperWrapper db = MoestApp.getDb();
													// Without a database the thread returns here, before
													// registering the task, posting the maximum or
													// queueing any download.
													if (db == null)
														return;
													
													String filepath =  FileUtil.getExtPrivateStorageDownloadUserDir(mContext, String.valueOf(itemTid)).toString();
													db.insertItemData(itemTid, itemSubject, mType, filepath, String.valueOf(content.get(i).get("filename"))); 
												}
												
												DownLoadUtil.dlMap.put(tid, ids);
												DownLoadUtil.addDlTask(tid, content.size());
												final int size = content.size();
												// 设置进度条的最大值
												FragmentMainNavLayout.getHandler().post(new Runnable(){ 
											           public void run() { 
															Log.i("progress", "size: "+size);
															// a row rebound to another item keeps its own bar
															if (holder1.tid != itemTid)
																return;
											        	   holder1.stateProgress.setMax(size);
												        	holder1.stateProgress.setSecondaryProgress(size);
															holder1.stateProgress.setProgress(0);
											           }
											     });
												// queued last: the total and the bar's maximum are set
												// before the first file can report its progress
												moestApp.addDownloadTask(downlist);
											}else{
												// 下载列表为空，停止下载
												FragmentMainNavLayout.getHandler().post(new Runnable(){ 
											           public void run() { 
											        	   // The bar changes only if the row still shows this
											        	   // tid, but the status row for itemTid is deleted
											        	   // either way.
											        	   if (holder1.tid == itemTid)
											        		   holder1.stateProgress.switchState(2);
											        	   SQLiteDBHelperWrapper db = MoestApp.getDb();
															if (db == null)
																return;
															String where1 = "tid=?";
															String[] args1 = new String[] { String.valueOf(itemTid) };
															db.deleteStatus(where1, args1);
											           }
											     });
											}
										} catch (JSONException e) {
											e.printStackTrace();
											// A JSON, protocol or I/O failure posts the same
											// reset, so the bar and status return to their
											// untapped state.
											FragmentMainNavLayout.getHandler().post(reset);
										}
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									FragmentMainNavLayout.getHandler().post(reset);
								} catch (IOException e) {
									e.printStackTrace();
									FragmentMainNavLayout.getHandler().post(reset);
								}
						 }
					}.start();
		           }
			});
		} 
		else
		{
			holder = (ListItemViewHolder) convertView.getTag();
		}

		// Set on every bind, before the status queries below, because both listeners and the state
		// checks read the holder's tid rather than the position.
		holder.tid = Integer.parseInt(String.valueOf(mContent.get(position).get("tid")));
		// Stored under the image_author key so the author click reads the position this view is
		// bound to now.
		holder.author.setTag(R.id.image_author, position);
		holder.subject.setText(String.valueOf(mContent.get(position).get("subject")));
		
		///////////// 在异步线程加载图片 ////////////
		String url = HttpUtil.getServerAddr(moestApp) + "/" + mContent.get(position).get("path_cover");
		moestApp.getUrlImg(holder.cover, url);

		///////////// 在异步下载作者头像 ///////////////
		url = HttpUtil.getServerAddr(moestApp) + mContent.get(position).get("avator_icon");
		Picasso.with(mContext).load(url)
	            .transform(new CircleTransform()).into(holder.author);
		holder.author_name.setText(String.valueOf(mContent.get(position).get("author")));

		//////////// 下载状态   ////////
		Log.i("dddd", "tid="+holder.tid+"status: "+MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)));
		// 已经下载完成
		if(MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)) == SQLiteDBHelperWrapper.STATUS_COMPLETED){
			holder.stateProgress.switchState(2);
			Log.i("dddddd", "complete.");
		}
		// 下载中
		else if(MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)) == SQLiteDBHelperWrapper.STATUS_DOWNLOADING){
			if(DownLoadUtil.getNow(holder.tid) == 0){
				holder.stateProgress.switchState(3);
			}else{
				holder.stateProgress.setMax(DownLoadUtil.getTotal(holder.tid));
				holder.stateProgress.setProgress(DownLoadUtil.getNow(holder.tid));
				holder.stateProgress.setSecondaryProgress(DownLoadUtil.getTotal(holder.tid));
			
				holder.stateProgress.setTextProgress(DownLoadUtil.getNow(holder.tid) + "/" + DownLoadUtil.getTotal(holder.tid));
			}
			Log.i("dddddd", "downloading.");
		}
		// 未下载
		else if(MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)) == SQLiteDBHelperWrapper.STATUS_NON){
			holder.stateProgress.switchState(0);
			Log.i("dddddd", "non.");
		}

		// Counts are shown with String.valueOf, so a missing key shows "null".
		holder.views.setText(String.valueOf(mContent.get(position).get("mobile_view_count")));
		
		////////////// 设置是否被用户喜欢，连接列表     ////////////
		holder.praise.setText(String.valueOf(mContent.get(position).get("praise_count")));	
		// The praise icon follows the local database count for this tid, separately from the
		// "praise_count" text above.
		int praiseCount = MoestApp.getDb().queryPraiseCountByTid(String.valueOf(holder.tid));
		if(praiseCount > 0)
			holder.icon_praise.setImageResource(R.drawable.item_praise_valid);
		else
			holder.icon_praise.setImageResource(R.drawable.item_praise_invalid);
		
		////////////// 设置是否下载过 ////////////
		holder.DLs.setText(String.valueOf(mContent.get(position).get("mobile_download")));			
		// The download icon is valid only when the status is completed; a download in progress
		// still shows the invalid icon.
		if(MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)) == SQLiteDBHelperWrapper.STATUS_COMPLETED)
			holder.icon_DLs.setImageResource(R.drawable.item_dl_valid);
		else
			holder.icon_DLs.setImageResource(R.drawable.item_dl_invalid);

		return convertView;
	}
	
	/**
	 * Returns the adapter's own list, so changes made by the caller change what the adapter shows.
	 */
	public ArrayList<HashMap<String, Object>> getContent(){
		return mContent;
	}
	
	/**
	 * The position must be within the content, and "tid" must be an integer string, or this
	 * throws.
	 */
	public int getTid(int position){
		return Integer.parseInt(String.valueOf(mContent.get(position).get("tid")));
	}
	
	public String getTitle(int position){
		return String.valueOf(mContent.get(position).get("subject"));
	}
	
	public int getAuthorId(int position){
		return Integer.parseInt(String.valueOf(mContent.get(position).get("authorid")));
	}
	
	/**
	 * Refreshes counts and icons on a row that getView has already bound; the counts come from
	 * position but the icons from holder.tid, so position must be the item that view shows.
	 */
	public void updateItem(View convertView , int position){

		ListItemViewHolder holder;
		holder = (ListItemViewHolder) convertView.getTag();

		holder.views.setText(String.valueOf(mContent.get(position).get("mobile_view_count")));
		
		////////////// 设置是否被用户喜欢，连接列表     ////////////
		holder.praise.setText(String.valueOf(mContent.get(position).get("praise_count")));	
		int praiseCount = MoestApp.getDb().queryPraiseCountByTid(String.valueOf(holder.tid));
		if(praiseCount > 0)
			holder.icon_praise.setImageResource(R.drawable.item_praise_valid);
		else
			holder.icon_praise.setImageResource(R.drawable.item_praise_invalid);
		
		////////////// 设置是否下载过 ////////////
		holder.DLs.setText(String.valueOf(mContent.get(position).get("mobile_download")));			
		if(MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)) == SQLiteDBHelperWrapper.STATUS_COMPLETED)
			holder.icon_DLs.setImageResource(R.drawable.item_dl_valid);
		else
			holder.icon_DLs.setImageResource(R.drawable.item_dl_invalid);
	}
	
	/**
	 * The view must come from getView, so that its tag is a holder; the bar is reset to state 0
	 * whatever the status, and only the download icon follows the database.
	 */
	public void updateItemDownloadState(View convertView){

		ListItemViewHolder holder;
		holder = (ListItemViewHolder) convertView.getTag();

		holder.stateProgress.switchState(0);
		
		////////////// 设置是否下载过 ////////////
		if(MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)) == SQLiteDBHelperWrapper.STATUS_COMPLETED)
			holder.icon_DLs.setImageResource(R.drawable.item_dl_valid);
		else
			holder.icon_DLs.setImageResource(R.drawable.item_dl_invalid);
	}
}
