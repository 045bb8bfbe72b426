/*
 * Shows the detail page of one item, whose data map is taken from JsonContent's author list or
 * type list depending on the intent extras, and reports one view for it on creation. Every resume
 * rebuilds the page in showContent, which stores a fresh ViewHolder as the scrollView's tag. The
 * progress bar doubles as the download button: a background thread fetches the attachment list,
 * records download status and item rows in the database, registers the file count with
 * DownLoadUtil and queues the files with the app. Progress comes back through the listener
 * registered in onCreate and cleared in onDestroy. Both exit paths set a result carrying the
 * praise and view count changes.
 */
package cc.welrinex.welrinex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.welrinex.R;
import cc.welrinex.base.MoestActivity;
import cc.welrinex.download.OnDownloadProgressUpdatedListener;
import cc.welrinex.http.HttpUtil;
import cc.welrinex.picasso.transform.BitmapHeightTransform;
import cc.welrinex.picasso.transform.CircleTransform;
import cc.welrinex.toolkit.DownLoadUtil;
import cc.welrinex.toolkit.DownloadInfo;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.toolkit.JsonContent;
import cc.welrinex.toolkit.SQLiteDBHelperWrapper;
import cc.welrinex.toolkit.ViewUtil;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressStateBar;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ActivityTidDetail extends MoestActivity {
	public static final String KEY_TID = "tid_data";
	public static final String KEY_TID_TYPE = "tid_type";
	public static final String KEY_IS_FROM_AUTHOR = "is_from_authro";
	public static final String KEY_PRAISE_COUNT_CHANGE = "praise_count_change";
	public static final String KEY_DL_COUNT_CHANGE = "dl_count_change";
    public static final String KEY_VIEW_COUNT_CHANGE = "view_count_change";
	int mTid;
	/**
	 * Index of the list the item belongs to; when opened from the author list it is derived from
	 * the item's pictype instead of the intent extra.
	 */
	int mListType;
	/**
	 * Net praise change during this visit, +1 per praise and -1 per unpraise, so praising and then
	 * unpraising returns 0 in the result.
	 */
	int mPraiseCount;
	boolean mIsFromAuthor = false;
	HashMap<String, Object> mContent;
	private OnDownloadProgressUpdatedListener	mOnDownloadProgressUpdatedListener;
	/**
	 * Static, so getHandler returns the Handler of the most recently created instance; it is
	 * created on the main thread in onCreate, and the download thread posts its UI updates to it.
	 */
	static Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_tid_detail);

		initActionBar();
		
		Intent intent = getIntent();
		mListType = intent.getIntExtra(KEY_TID_TYPE, 0);
		
		mTid = intent.getIntExtra(KEY_TID, 0);
		mIsFromAuthor = intent.getBooleanExtra(KEY_IS_FROM_AUTHOR, false);
		if(mIsFromAuthor){
			mContent = JsonContent.getInstance().getAuthorContent(mTid);
			// The author list stores a pictype, which picTypeToListIndex turns into the same list
			// index the type list uses.
			mListType = Integer.parseInt(String.valueOf(mContent.get("pictype")));
			mListType = HttpUtil.picTypeToListIndex(mListType);
		}else{
			mContent = JsonContent.getInstance().getTypeContent(mListType, mTid);
		}
		// Runs once per creation, not on every resume.
		addViewCount();
		mOnDownloadProgressUpdatedListener = new OnDownloadProgressUpdatedListener(){
			@Override
			public void updateProgress(int tid, int now, boolean isfinished) {
				// Reads the holder that showContent stored as the scrollView's tag, so updates go
				// to the views built on the latest resume.
				final ViewGroup v = (ViewGroup) findViewById(R.id.scrollView);
				final ViewHolder holder = (ViewHolder) v.getTag();

				// The app reports every download, so progress is drawn only for the tid shown
				// here.
				if(holder.tid == tid){
					// State 2 is the finished state that the bar's click handler treats as ready
					// to open.
					if(isfinished){
						holder.stateProgress.setProgress(now);
						holder.stateProgress.getTextView().setText(now+"/"+DownLoadUtil.getTotal(holder.tid));
						holder.stateProgress.switchState(2);
					}else{					
						holder.stateProgress.setProgress(now);
						holder.stateProgress.getTextView().setText(now+"/"+DownLoadUtil.getTotal(holder.tid));
						Log.i("dddd","now:"+now);
					}				
				}
			}
		};
		handler=new Handler();
		// Author-opened and normal detail pages use separate listener slots in the app; onDestroy
		// clears the same slot that was set here.
		if (mIsFromAuthor) {
			mApp.setAuthorDetailUpdateProgressListener(mOnDownloadProgressUpdatedListener);
		} else {
			mApp.setDetailUpdateProgressListener(mOnDownloadProgressUpdatedListener);
		}
	}
	
	/*
	 * 初始化 actionbar
	 */
	void initActionBar() {
		View view = ViewUtil.initActionBar(this);
		if (null != view) {
			TextView title = (TextView) view.findViewById(R.id.actionbar_titile);
	    	title.setText("吐槽素材");
	    	
	    	//set left button
	    	final ImageButton left = (ImageButton) view.findViewById(R.id.actionbar_left_arrow);
	    	left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The result must be set before finish, otherwise the caller would not receive
					// the praise and view changes.
					closeProcess();
					finish();
				}	    		
			});
		}
	}
	@Override
	protected void onDestroy() {
		if (mIsFromAuthor) {
			mApp.setAuthorDetailUpdateProgressListener(null);
		} else {
			mApp.setDetailUpdateProgressListener(null);
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		Log.i("downlaod","Detail:onResume");
		super.onResume();
		showContent();
	}
	@Override
	public void onBackPressed() {
		closeProcess();
		super.onBackPressed();
	}
	
	/**
	 * Always reports a view change of 1 together with the net praise change; called from both the
	 * back key and the action bar arrow.
	 */
	void closeProcess() {
		Intent i = new Intent();
		i.putExtra(KEY_TID_TYPE, mListType);
		i.putExtra(KEY_TID, mTid);
		i.putExtra(KEY_PRAISE_COUNT_CHANGE, mPraiseCount);
		i.putExtra(KEY_VIEW_COUNT_CHANGE, 1);
		setResult(Activity.RESULT_OK, i);
	}
	
	void addViewCount() {
		HttpUtil.addViewCount(mApp, mTid);
	}

	/**
	 * Built anew on every showContent call and kept as the scrollView's tag.
	 */
	static class ViewHolder {
		ImageView cover;
		ImageView overView;
		ImageView author;
		TextView copyright;
		TextView author_name;
		ImageView gender;
		Button praise;
		TextView subject;
		TextView detail;
		int tid;
		
		ImageView icon_views;
		TextView views;
		ImageView icon_DLs;
		TextView DLs;
		ImageView icon_favs;
		TextView favs;
		ImageView title;
		TextRoundCornerProgressStateBar stateProgress;
	}
	public void setLayoutParams(final ViewHolder holder){
		// The author icon is square, about 1/10.8 of the screen width, so a 1080 px wide screen
		// gives an icon of about 100 px.
		int author_icon_width = (int)(0.09259259f * mApp.getDefaultScreenWidth());
		RelativeLayout.LayoutParams author_param = (RelativeLayout.LayoutParams) holder.author.getLayoutParams();
		author_param.height = author_icon_width;
		author_param.width = author_icon_width;
		holder.author.setLayoutParams(author_param);

		holder.stateProgress.setRadius(15);
		holder.stateProgress.setProgressColor(getResources().getColor(R.color.progress),getResources().getColor(R.color.skyblue));
		holder.stateProgress.setBackgroundColor(getResources().getColor(R.color.white_100trans));
		TextView tv = holder.stateProgress.getTextView();
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		tv.setTextColor(Color.WHITE);
	}
	/**
	 * Binds the item data to the views, wires the praise and download handlers, and restores the
	 * bar's state from the database; runs on every resume.
	 */
	void showContent() {
		ViewGroup sv = (ViewGroup) findViewById(R.id.scrollView);

		final ViewHolder holder = new ViewHolder();
		holder.cover = (ImageView) sv.findViewById(R.id.cover);
		holder.author = (ImageView) sv.findViewById(R.id.image_author);
		// The author link is only set up when the page was not opened from the author list.
		if(!mIsFromAuthor){
			holder.author.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					int authorid = Integer.parseInt(String.valueOf(mContent.get("authorid")));
					String author = String.valueOf(mContent.get("author"));
					intent.putExtra(ActivityAuthor.KEY_AUTHORID, authorid);
					intent.putExtra(ActivityAuthor.KEY_AUTHOR_NAME, author);
					intent.setClass(ActivityTidDetail.this, ActivityAuthor.class);
					startActivity(intent);
				}		
			});
		}

		holder.author_name = (TextView) sv.findViewById(R.id.text_author);
		holder.praise = (Button) sv.findViewById(R.id.btn_praise);

		holder.subject = (TextView) sv.findViewById(R.id.subject);
		holder.detail = (TextView) sv.findViewById(R.id.detail);
		holder.stateProgress=(TextRoundCornerProgressStateBar) sv.findViewById(R.id.stateprogress);

		holder.overView = (ImageView) sv.findViewById(R.id.overView);
		holder.copyright = (TextView) sv.findViewById(R.id.copyright);
        
		// 设置cover的layoutparams
		FrameLayout layout= (FrameLayout) sv.findViewById(R.id.cover_area);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
		// The cover area's height follows the screen width through the app's width-to-height
		// factor.
		params.height = (int)(mApp.getDefaultScreenWidth() * MoestApp.FACTOR_COVER_WIDTH_TO_HEIGHT);
		layout.setLayoutParams(params);

		// 封面和预览图
		String server = HttpUtil.getServerAddr(mApp);
		String url = server + "/" + mContent.get("path_cover");
		mApp.getUrlImg(holder.cover, url);
		url = server + mContent.get("avator_icon");
		Picasso.with(this).load(url).transform(new CircleTransform()).into(holder.author);
		
		// Content
		
		holder.author_name.setText(String.valueOf(mContent.get("author")));
		
		setPraiseView(holder.praise, mTid);
		holder.praise.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The praise state is read from the database on each tap rather than from a field,
				// so the server call, the local row and the counter all follow the stored value;
				// the button is then redrawn from that same row.
				int praised = getPraiseStatus(mTid);
				ContentValues values = new ContentValues();
				if (praised > 0) {
					values.put("praised", 0);
					HttpUtil.subPraiseCount(mApp, mTid);
					mPraiseCount --;
				} else {
					values.put("praised", 1);
	                HttpUtil.addPraiseCount(mApp, mTid);
	                mPraiseCount ++;
				}
	            MoestApp.getDb().updatePraiseStatusByTid(String.valueOf(mTid), values);
	            setPraiseView((Button)v, mTid);
			}
		});

		holder.subject.setText(String.valueOf(mContent.get("subject")));
		holder.detail.setText(String.valueOf(mContent.get("introduce")));

		String copyright = String.valueOf(mContent.get("copyright"));
		if(!copyright.equals("")){
		 holder.copyright.setText(copyright);
		}

		url = HttpUtil.getServerAddr(mApp) + "/"
				+ mContent.get("path_preview");
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.overView.getLayoutParams();
		// The preview's width is the screen width minus twice the left margin (already in px). The
		// height is capped at five times that width.
		int displayWidth = mApp.getDefaultScreenWidth()- p.leftMargin*2;

		holder.overView.setMaxWidth(displayWidth);
		holder.overView.setMaxHeight(displayWidth*5);

		Picasso.with(this)
		.load(url)
		.transform(new BitmapHeightTransform(displayWidth))
		.into(holder.overView);

		// The holder's tid comes from the content map, and the listener, status queries and
		// downloads key on it.
		holder.tid = Integer.parseInt(String.valueOf(mContent.get("tid")));
		setLayoutParams(holder);
		holder.stateProgress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			TextRoundCornerProgressStateBar state_progress=(TextRoundCornerProgressStateBar)v;
			int status=state_progress.getCurrentState();
			// 2: download finished, 1 and 3: still downloading, otherwise start the download
			if (status == 2) {
				Intent i = new Intent();

				if(mListType != MoestApp.INDEX_PAIPAI){
					i.setClass(ActivityTidDetail.this, ActivityEdit.class);
					Bundle bundle = new Bundle();
					bundle.putInt(MoestApp.ACTIVITYEDIT_START_TYPE, MoestApp.START_TYPE_MENGTIETU);
					i.putExtra(MoestApp.ACTIVITYEDIT_START_TYPE, bundle);
				} else {
					i.setClass(ActivityTidDetail.this, ActivityImageCameraSelector.class);
				}
				startActivity(i);
			} else if (status == 1) {
				Toast.makeText(ActivityTidDetail.this, R.string.msg_downloading, Toast.LENGTH_SHORT).show();
			} else if (status == 3) {
				Toast.makeText(ActivityTidDetail.this, R.string.msg_downloading, Toast.LENGTH_SHORT).show();
			} else {
				// The holder is read from the tag rather than the captured one, so the views of
				// the latest showContent are updated.
				final ViewGroup v_root = (ViewGroup) findViewById(R.id.scrollView);
				final ViewHolder holder = (ViewHolder) v_root.getTag();
				// The bar enters state 3 and a downloading status row is stored before the network
				// call, so a resume during the request shows the waiting state.
				holder.stateProgress.switchState(3);
				ContentValues values = new ContentValues();
				values.put("tid", holder.tid);
	            values.put("status", SQLiteDBHelperWrapper.STATUS_DOWNLOADING);
	            values.put("updatetime", 0);
	            MoestApp.getDb().insertStatus(values);
	            Log.i("dddd", "111 tid="+holder.tid+"status: "+MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)));
				new Thread(){
					// 请求失败：进度条与状态复位，可再次下载
					final Runnable reset = new Runnable() {
						@Override
						public void run() {
							holder.stateProgress.switchState(0);
							SQLiteDBHelperWrapper sql = MoestApp.getDb();
							if (sql != null)
								sql.deleteStatus("tid=?", new String[] { String.valueOf(holder.tid) });
						}
					};

					// Requests the attachment list for the tid; any failure posts reset, so the
					// bar can be tapped again.
					public void run(){
						HttpResponse	response = null;
						HttpGet				httpGet;
						HttpClient		httpClient=HttpUtil.getHttpClient();
						String url=HttpUtil.getAttachmentUrl(mApp)+holder.tid;
						String _response = "";
						httpGet = new HttpGet(url);
						try {
							response = httpClient.execute(httpGet);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								// On a non-200 response _response stays empty, which the parser
								// rejects.
								_response = EntityUtils.toString(response.getEntity());
							}
							try {
	    							ArrayList<HashMap<String, Object>> mTidContent = new ArrayList<HashMap<String, Object>>();
	    							JsonContent.getInstance().parseAttachmentsJson(_response, mTidContent);
	    							// An item with no attachments counts as finished: the bar
	    							// shows state 2 and its status row is removed.
	    							if(mTidContent.size()==0)
	    							{
	    								FragmentMainNavLayout.getHandler().post(new Runnable() {
											
											@Override
											public void run() {
												holder.stateProgress.switchState(2);
												SQLiteDBHelperWrapper sql = MoestApp.getDb();
			    								if(sql==null){
			    									return;
			    								}

			    								String whereClause = "tid=?";
			    								String[] whereArgs = {String.valueOf(holder.tid)};
			    								sql.deleteStatus(whereClause, whereArgs);
											}
										});
	    								return;
	    							}
	    							// The first attachment's tid names the download directory and
	    							// keys the DownLoadUtil entries.
	    							String tid = String.valueOf(mTidContent.get(0).get("tid"));
	    							HashSet<Long> mDownLoadIds = new HashSet<Long>();
	    							ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
	    							// Each attachment gets one DownloadInfo and one item row in
	    							// the database pointing at the tid's private download
	    							// directory.
	    							for(int i=0;i<mTidContent.size();i++){
	    								DownloadInfo info = new DownloadInfo();
	    								String fileName = String.valueOf(mTidContent.get(i).get("filename"));
	    								info.url = HttpUtil.getServerAddr(mApp)+"/"+mTidContent.get(i).get("href");
	    								info.userDir = tid;
	    								info.fileName = fileName;
	    								info.tid = Integer.parseInt(tid);
	    								info.type = mListType;
	    								list.add(info);
	    								SQLiteDBHelperWrapper sql = MoestApp.getDb();
	    								if(sql==null){
	    									return;
	    								}
	    								sql.insertItemData(holder.tid, holder.subject.getText().toString(), mListType, FileUtil.getExtPrivateStorageDownloadUserDir(ActivityTidDetail.this,String.valueOf(holder.tid)).toString(), String.valueOf(mTidContent.get(i).get("filename")));
	    							}

	    							// Registers an empty id set for this tid.
	    							DownLoadUtil.dlMap.put(tid, mDownLoadIds);
	    							// Records the file count, which getTotal returns to the
	    							// listener and to showContent.
	    							DownLoadUtil.addDlTask(tid, mTidContent.size());
	    							final int size = mTidContent.size();
	    							getHandler().post(new Runnable(){

										@Override
										public void run() {
												Log.i("abc","size: "+size);
												// With three files, for example, the bar runs from 0
												// up to 3 and the listener's text reads 0/3, 1/3 and
												// so on.
												holder.stateProgress.setMax(size);
												holder.stateProgress.setSecondaryProgress(size);
												holder.stateProgress.setProgress(0);
										}
	    								
	    							});
	    							// queued last: the total and the bar's maximum are set before
	    							// the first file can report its progress
	    							mApp.addDownloadTask(list);
	    						} catch (JSONException e) {
	    							e.printStackTrace();
	    							getHandler().post(reset);
	    						}

	    					} catch (ClientProtocolException e) {
	    						e.printStackTrace();
	    						getHandler().post(reset);
	    					} catch (IOException e) {
	    						e.printStackTrace();
	    						getHandler().post(reset);
	    					}

						}
	    			}.start();		
				}
			}
		});
		
		// Restores the bar from the stored status: completed shows state 2, downloading with no
		// file done yet shows the waiting state 3, a partial download shows now/total, and no
		// status shows the start state 0.
		if(MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid))==SQLiteDBHelperWrapper.STATUS_COMPLETED){
			holder.stateProgress.switchState(2);
		}else if(MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid))==SQLiteDBHelperWrapper.STATUS_DOWNLOADING){
			if(DownLoadUtil.getNow(holder.tid)==0){
				holder.stateProgress.setMax(DownLoadUtil.getTotal(holder.tid));
				holder.stateProgress.setProgress(DownLoadUtil.getNow(holder.tid));
				holder.stateProgress.setSecondaryProgress(DownLoadUtil.getTotal(holder.tid));
				holder.stateProgress.switchState(3);	
				Log.i("abc", "show wait:"+DownLoadUtil.getTotal(holder.tid));
			}else{
				holder.stateProgress.setMax(DownLoadUtil.getTotal(holder.tid));
				holder.stateProgress.setProgress(DownLoadUtil.getNow(holder.tid));
				holder.stateProgress.setSecondaryProgress(DownLoadUtil.getTotal(holder.tid));
				Log.i("abc", "show progress:"+DownLoadUtil.getTotal(holder.tid));
				holder.stateProgress.setTextProgress(DownLoadUtil.getNow(holder.tid)+"/"+DownLoadUtil.getTotal(holder.tid));
			}
		}else if(MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid))==SQLiteDBHelperWrapper.STATUS_NON){
			holder.stateProgress.switchState(0);
		}
		// Set last, after every view is bound; the progress listener and the download click
		// handler read the holder from this tag.
		sv.setTag(holder);
	}

	/**
	 * Shows the praised or unpraised label and background, depending on the stored praise value.
	 */
	void setPraiseView(Button praise, int tid) {
		int praised = getPraiseStatus(tid);
		if (praised > 0) {
			praise.setText("已 赞");
			praise.setBackgroundResource(R.drawable.btn_praise_red);
		} else {
			praise.setText("点 赞");
			praise.setBackgroundResource(R.drawable.btn_praise_gray);
		}
	}
	/**
	 * Any value above 0 counts as praised.
	 */
	int getPraiseStatus(int tid) {
		return MoestApp.getDb().queryPraiseCountByTid(String.valueOf(tid));
	}
	public static Handler getHandler(){
		return handler;
	}
}
