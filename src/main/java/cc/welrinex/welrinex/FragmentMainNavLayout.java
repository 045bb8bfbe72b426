/*
 * Runs the home screen: a looping cover carousel on top and a sticky, tabbed pager of list
 * fragments below, with pull-to-refresh. One shared HTTP handler serves the first load,
 * pull-to-refresh and page requests. On success it decodes the body, appends it to the JsonContent
 * singleton and notifies every tab list; the carousel and its dots are set up only on the first
 * success. Download progress and directory-deletion callbacks registered on the app in onCreate
 * find visible rows by tid, and onDestroy removes them. downLoadTidThread fetches a tid's
 * attachment list off the main thread, records each file in the database and queues the downloads.
 * onCreate must run before onCreateView, which builds rootView once and reuses it.
 */
package cc.welrinex.welrinex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.welrinex.R;
import cc.welrinex.StickNavLayout.BottomTabFragmentListView;
import cc.welrinex.StickNavLayout.ListItemViewHolder;
import cc.welrinex.StickNavLayout.OnIndicatorSelectedListener;
import cc.welrinex.StickNavLayout.SimpleViewPagerIndicator;
import cc.welrinex.StickNavLayout.TabFragmentPagerAdapter;
import cc.welrinex.base.MoestFragment;
import cc.welrinex.download.OnDownloadProgressUpdatedListener;
import cc.welrinex.http.AsyncHttpUtil;
import cc.welrinex.http.HttpUtil;
import cc.welrinex.http.OnPageDataLoadListener;
import cc.welrinex.progressdialog.CustomProgressDialog;
import cc.welrinex.toolkit.DownLoadUtil;
import cc.welrinex.toolkit.DownloadInfo;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.toolkit.FixedSpeedScroller;
import cc.welrinex.toolkit.JsonContent;
import cc.welrinex.toolkit.SQLiteDBHelperWrapper;
import cc.welrinex.toolkit.WelrinexCarouselHandler;
import cc.welrinex.toolkit.WelrinexFont;
import cc.welrinex.toolkit.WomoeCircleIndicator;
import cc.welrinex.toolkit.WomoeCircleIndicatorLayout;
import cc.welrinex.util.dragsortlistview.OnDeleteDirListener;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.yalantis.phoenix.PullToRefreshView;
import com.zhy.view.OnScrollListenerNav;
import com.zhy.view.StickyNavLayout;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class FragmentMainNavLayout extends MoestFragment implements
		OnPageDataLoadListener, OnIndicatorSelectedListener {

	/**
	 * Request code the carousel adapter passes to startActivityForResult; the result comes back
	 * through onActivityResult below.
	 */
	public static final int REQUEST_CODE = 1;
	public static final int NUM_OF_PAGE = 4;
	/**
	 * Stays true until the first successful response, so carousel positioning, dots and the first
	 * auto-advance happen only once.
	 */
	private boolean initFlag = true;
	private StickyNavLayout mStickyNavLayout;
	private SimpleViewPagerIndicator mIndicator;
	private ViewPager mViewPager;
	TabFragmentPagerAdapter tabFragmentPagerAdapter;
	private PullToRefreshView mPullToRefreshView;
	private ResponseHandlerInterface mHttpResponseHandler;
	private OnDownloadProgressUpdatedListener mOnDownloadProgressUpdatedListener;
	private OnDeleteDirListener mOnDeleteDirListener;
	/**
	 * Static and replaced on every onCreate; getHandler hands it to the download thread so
	 * database deletes run on the thread that created it.
	 */
	public static Handler mHandler;
	public ViewPager viewPagerTopListPager;
	FragmentMainTopListPagerAdapter topListPagerAdapter;

	WomoeCircleIndicatorLayout homoeIndicatorLayout;
	
	View rootView; //保存fragment视图

	/**
	 * Removes itself on the first global layout, so setViewSize runs once, after rootView has a
	 * real width; removeGlobalOnLayoutListener is the name below API 16.
	 */
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@SuppressLint("NewApi")
		@Override
		public void onGlobalLayout() {
			if (Build.VERSION.SDK_INT < 16) {
				rootView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			} else {
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			setViewSize();
		}
	};

	/**
	 * Gets the fragment only through a WeakReference and drives the carousel's auto-advance from
	 * the messages sent below.
	 */
	public WelrinexCarouselHandler carouselHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A Handler built with no looper argument binds to the current thread's looper, which here
		// is the thread running onCreate.
		mHandler = new Handler();
		carouselHandler = new WelrinexCarouselHandler(
				new WeakReference<>(this));
		// Wraps the top-content list from JsonContent; onSuccess calls notifyDataSetChanged on it
		// after new data is appended.
		topListPagerAdapter = new FragmentMainTopListPagerAdapter(getActivity(),
				this, JsonContent.getInstance().getTopContent());
		
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(
				getFragmentManager(), getActivity(), mApp.getDefaultScreenWidth());
		// The only response handler used, so a response from any request goes through the same
		// append-and-notify path and resets the same refresh state.
		mHttpResponseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				// 加载成功执行此代码
				try {
					// The body is decoded as GB2312; a JSON parse error is only printed, and the
					// steps below still run, so the dialog and refresh states are always cleared.
					String json = new String(res, "GB2312");
					try {
						JsonContent.getInstance().parseJsonAppend(json, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (initFlag){
						topListPagerAdapter.notifyDataSetChanged();
						// getCount is Integer.MAX_VALUE for non-empty content, so starting at the
						// real item count lands on data index 0 with pages on both sides; with 5
						// items, setCurrentItem(5) shows 5 % 5 = 0.
						viewPagerTopListPager.setCurrentItem(topListPagerAdapter
								.getItemCount());
						showIndicator();
						
						// MSG_UPDATE_IMAGE after MSG_DELAY schedules the next carousel advance. The
						// page listener sends the same message when scrolling goes idle.
						carouselHandler.sendEmptyMessageDelayed(
								WelrinexCarouselHandler.MSG_UPDATE_IMAGE,
								WelrinexCarouselHandler.MSG_DELAY);

						initFlag = false;
						
					}
					// Every tab list, index 0 up to INDEX_MAX_COUNT - 1, is notified whichever
					// request produced this response.
					for (int i = 0; i < MoestApp.INDEX_MAX_COUNT; i++) {
						tabFragmentPagerAdapter.notifyDataSetChanged(i);
						mPullToRefreshView.setRefreshing(false);
					}
					mApp.setRefresh(false);
					// pd is created in onCreateView right after the first request is sent; both
					// this path and onFailure dismiss it.
					pd.dismiss();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// On failure no data changes: a toast is shown and the refresh flags and dialog
				// are cleared.
				Toast.makeText(getActivity(),
						getResources().getString(R.string.msg_http_fail),
						Toast.LENGTH_SHORT).show();
				mPullToRefreshView.setRefreshing(false);
				mApp.setRefresh(false);
				pd.dismiss();
			}

			@Override
			public void onRetry(int retryNo) {
			}
		};

		// Finds the visible row whose holder tid matches and updates its progress as now/total.
		// isFinished true also switches the row state and refreshes the item through the list adapter.
		mOnDownloadProgressUpdatedListener = new OnDownloadProgressUpdatedListener() {

			@Override
			public void updateProgress(int tid, int now, boolean isFinished) {
				ListItemViewHolder holder;
				View child;
				// Only the child views currently attached to each list are scanned, so rows
				// scrolled off screen are not touched; the break stops at the first matching row
				// in each list. With now 3 and a total of 10 the text reads "3/10".
				for (int listType = 0; listType < MoestApp.INDEX_MAX_COUNT; listType++) {
					BottomTabFragmentListView listView = getBottomListView(listType);

					for (int childIndex = 0; childIndex < listView
							.getChildCount(); childIndex++) {
						child = listView.getChildAt(childIndex);
						holder = (ListItemViewHolder) child.getTag();
						if (holder != null && holder.tid == tid) {
							if (isFinished) {
								holder.stateProgress.setProgress(now);
								holder.stateProgress
										.getTextView()
										.setText(
												now
														+ "/"
														+ DownLoadUtil
																.getTotal(holder.tid));
								holder.stateProgress.switchState(2);
								listView.updateItem(
										tabFragmentPagerAdapter
												.getListAdapter(listType), tid);

							} else {
								holder.stateProgress.setProgress(now);
								holder.stateProgress
										.getTextView()
										.setText(
												now
														+ "/"
														+ DownLoadUtil
																.getTotal(holder.tid));
								Log.i("dddd", "tid:" + tid + ",now:" + now);
							}
							break;
						}
					}
				}
			}
		};

		// Same scan as updateProgress: in each list, the first visible row holding the deleted tid
		// has its download state refreshed through that tab's adapter.
		mOnDeleteDirListener = new OnDeleteDirListener() {
			@Override
			public void deleteDir(int tid) {
				ListItemViewHolder holder;
				View child;
				// Bounded by the adapter count rather than INDEX_MAX_COUNT, unlike updateProgress.
				for (int listType = 0; listType < tabFragmentPagerAdapter.getCount(); listType++) {
					BottomTabFragmentListView listView = getBottomListView(listType);
					for (int childIndex = 0; childIndex < listView
							.getChildCount(); childIndex++) {
						child = listView.getChildAt(childIndex);
						holder = (ListItemViewHolder) child.getTag();
						if (holder != null) {
							if (holder.tid == tid) {
								listView.updateItemDownloadState(
										tabFragmentPagerAdapter
												.getListAdapter(listType), tid);
								break;
							}
						}
					}
				}
			}
		};

		// The app calls these two listeners; onDestroy sets both back to null before
		// super.onDestroy.
		mApp.setListViewUpdateProgressListener(mOnDownloadProgressUpdatedListener);
		mApp.setListViewDeleteDirListener(mOnDeleteDirListener);
	}

	/**
	 * 保存指定的漫画
	 * 
	 * @param listType
	 *            分类类别
	 * @param tid
	 *            保存的漫画tid
	 * @param subject
	 *            保存漫画的名字
	 */
	void downLoadTidThread(final int listType, final int tid, final String subject) {
		// Network and JSON work run on a new thread; when there are no attachments, the database
		// delete is posted to getHandler instead.
		new Thread() {
			@Override
			public void run() {
				// The tid is appended directly to the attachment base URL, so tid 42 yields that
				// base followed by "42".
				String addr = HttpUtil.getAttachmentUrl(mApp) + tid;
				HttpGet request = new HttpGet(addr);

				try {
					// 连接服务器
					HttpResponse response = HttpUtil.getHttpClient().execute(
							request);
					String json = null;
					// For any status other than 200, json stays null and is passed as is to
					// parseAttachmentsJson.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						json = EntityUtils.toString(response.getEntity());
					}
					try {
						ArrayList<HashMap<String, Object>> attachments = new ArrayList<HashMap<String, Object>>();
						JsonContent.getInstance().parseAttachmentsJson(json, attachments);
						// Zero attachments: the tid's status rows are deleted and the thread ends
						// without queuing anything.
						if (attachments.size() == 0) {
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									// 没有附件，删除该tid的下载记录
									SQLiteDBHelperWrapper dbHelper = MoestApp.getDb();
									if (dbHelper == null) {
										return;
									}
									dbHelper.deleteStatus("tid=?", new String[]{String.valueOf(tid)});
								}
								
							});
							return;
						}
						// The first attachment's tid names the folder and is parsed back to an int
						// for every DownloadInfo, so all files of this request share one directory
						// and tid.
						String userDir = String.valueOf(attachments.get(0).get("tid"));
						
						HashSet<Long> dls = new HashSet<Long>();
						ArrayList<DownloadInfo> dlQueue = new ArrayList<DownloadInfo>();
						for (int t = 0; t < attachments.size(); ++t) {
							DownloadInfo info = new DownloadInfo();
							String filename = String.valueOf(attachments.get(t).get("filename"));
							// Each file URL is the server address, a slash, then the attachment's
							// href.
							info.url = HttpUtil.getServerAddr(mApp) + "/" + attachments.get(t).get("href");
							info.userDir = userDir;
							info.fileName = filename;
							info.tid = Integer.parseInt(userDir);
							info.type = listType;
							dlQueue.add(info);
							
							
							// One database row per attachment records tid, subject, list type, the
							// private download directory and the filename; if getDb returns null
							// the thread ends without queuing.
							SQLiteDBHelperWrapper db = MoestApp.getDb();
							if (db == null) {
								return;
							}
							db.insertItemData(
									Integer.parseInt(userDir), 
									subject, 
									listType,
									FileUtil.getExtPrivateStorageDownloadUserDir(
											mApp,
											userDir).toString(),
									String.valueOf(attachments.get(t).get("filename")));
							
							
						}
						// The tid key and file count go into DownLoadUtil before the queue is
						// handed over; updateProgress reads that count through getTotal to show
						// "now/total".
						DownLoadUtil.dlMap.put(userDir, dls);
						DownLoadUtil.addDlTask(userDir, attachments.size());// 加入任务
						// queued last: the total is set before the first file can report
						mApp.addDownloadTask(dlQueue);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		mApp.setListViewUpdateProgressListener(null);
		mApp.setListViewDeleteDirListener(null);
		super.onDestroy();
	}

	/**
	 * The top view's height becomes width * FACTOR_COVER_WIDTH_TO_HEIGHT, and StickyNavLayout gets
	 * the same height so its collapse distance matches; a width of 1080 with a factor of 0.5 gives
	 * 540. It needs a laid-out rootView, because getWidth is 0 before layout.
	 */
	void setViewSize() {
		int w = rootView.getWidth();
		int h = rootView.getHeight();
		Log.i("size", "fragmentHeight!!!!!!!!!!!" + " = " + h);
		FrameLayout topView = (FrameLayout) rootView
				.findViewById(R.id.id_stickynavlayout_topview);

		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) topView.getLayoutParams();
		layoutparams.height = (int) (w * MoestApp.FACTOR_COVER_WIDTH_TO_HEIGHT);
		topView.setLayoutParams(layoutparams);
		mStickyNavLayout.setTopViewHeight((int) (w * MoestApp.FACTOR_COVER_WIDTH_TO_HEIGHT));

	}

	/**
	 * Rebuilds the dots from scratch, one per real item rather than per virtual page, each with a
	 * 20 px left margin, then selects the pager's current position.
	 */
	void showIndicator() {
		homoeIndicatorLayout.removeAllViews();
		for (int i = 0; i < topListPagerAdapter.getItemCount(); ++i) {
			WomoeCircleIndicator homoeIndicator = new WomoeCircleIndicator(
					getActivity());
			homoeIndicator.setImageResource(R.drawable.zhishiqi_1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20, 0, 0, 0);
			homoeIndicator.setLayoutParams(layoutParams);
			homoeIndicatorLayout.addView(homoeIndicator);
		}
		homoeIndicatorLayout.select(viewPagerTopListPager.getCurrentItem());

	}

	private CustomProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A saved rootView is detached from its old parent and returned unchanged, so the setup in
		// the else branch runs once per fragment instance.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_main, container, false);
			
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
			homoeIndicatorLayout = (WomoeCircleIndicatorLayout) rootView
					.findViewById(R.id.indicator_layout_homoe);

			viewPagerTopListPager = (ViewPager) rootView
					.findViewById(R.id.pager_top);
			viewPagerTopListPager.setAdapter(topListPagerAdapter);
			
			// Draws dots for whatever top content exists now; onSuccess redraws them after the
			// first load.
			showIndicator();

			carouselHandler.sendEmptyMessageDelayed(WelrinexCarouselHandler.MSG_UPDATE_IMAGE,
					WelrinexCarouselHandler.MSG_DELAY);

			// 通过反射替换ViewPager的Scroller以控制翻页速度
			try {
				Field scrollerField;
				// Swaps ViewPager's private mScroller for FixedSpeedScroller by reflection; if any
				// step throws, the exception is printed and the default scroller stays.
				scrollerField = ViewPager.class.getDeclaredField("mScroller");
				scrollerField.setAccessible(true);
				FixedSpeedScroller mFixedSpeedScroller = new FixedSpeedScroller(
						viewPagerTopListPager.getContext());
				scrollerField.set(viewPagerTopListPager, mFixedSpeedScroller);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			viewPagerTopListPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							homoeIndicatorLayout.select(position);
							// Tells the carousel handler the newly selected virtual position in
							// arg1.
							carouselHandler.sendMessage(Message.obtain(
									carouselHandler,
									WelrinexCarouselHandler.MSG_PAGE_CHANGED,
									position, 0));
						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
							switch (state) {
							case ViewPager.SCROLL_STATE_IDLE:
								carouselHandler
										.sendEmptyMessageDelayed(
												WelrinexCarouselHandler.MSG_UPDATE_IMAGE,
												WelrinexCarouselHandler.MSG_DELAY);
								break;
							case ViewPager.SCROLL_STATE_DRAGGING:
								// MSG_KEEP_SILENT is sent when the user starts dragging, while idle
								// reschedules MSG_UPDATE_IMAGE. This keeps auto-scroll from fighting a
								// manual swipe.
								carouselHandler.sendEmptyMessage(WelrinexCarouselHandler.MSG_KEEP_SILENT);
								break;
							default:
								break;
							}
						}
					});

			// initViews must come first, because initDatas and initEvents use the views it looks
			// up.
			initViews();
			initDatas();
			initEvents();
			getHttpContent(HttpUtil.getInitUrl(mApp), mHttpResponseHandler);
			// The dialog stays up until the shared handler's onSuccess or onFailure dismisses it.
			pd = new CustomProgressDialog(getActivity(), getString(R.string.msg_loading));
			pd.show();			
		}
		return rootView;
	}
	
	
	private void initViews() {
		mIndicator = (SimpleViewPagerIndicator) rootView
				.findViewById(R.id.id_stickynavlayout_indicator);

		mViewPager = (ViewPager) rootView
				.findViewById(R.id.id_stickynavlayout_viewpager);

		mPullToRefreshView = (PullToRefreshView) rootView
				.findViewById(R.id.pull_to_refresh);

		mStickyNavLayout = (StickyNavLayout) rootView
				.findViewById(R.id.stickyNavLayout);
		mViewPager.setOffscreenPageLimit(NUM_OF_PAGE); // 设置缓存页数。。。
	}

	private void initDatas() {
		// Tab titles come from the pager adapter; the two typefaces are passed along with them.
		mIndicator.setTitles(tabFragmentPagerAdapter.getTitles(),
				WelrinexFont.fontTypefaces[WelrinexFont.NotoSansHans_r], WelrinexFont.fontTypefaces[WelrinexFont.NotoSansHans_l]);

		mIndicator
				.setIndicatorColor(getResources().getColor(R.color.skyblue));
		mIndicator.setTextFocus(0);
		mIndicator.setOnIndicatorSelectedListener(this);
		mViewPager.setAdapter(tabFragmentPagerAdapter);
		mViewPager.setCurrentItem(0);
	}

	private void initEvents() {
		// Keeps indicator focus and its scroll position in step with the tab pager; selected()
		// covers the other direction, tab tap to page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mIndicator.setTextFocus(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				mIndicator.scroll(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh re-requests the init URL through the shared handler, which
				// clears the refresh flag and spinner when the response arrives.
				mApp.setRefresh(true);
				AsyncHttpUtil.getInstance().execute(getActivity(),
						HttpUtil.getInitUrl(mApp), mHttpResponseHandler);
			}
		});

		mStickyNavLayout.setOnScrollListenerNav(new OnScrollListenerNav() {
			@Override
			public void currentScrollStatus(boolean isTop) {
				// Pulling to refresh is allowed only while the sticky layout reports it is at the
				// top, so a pull inside scrolled content does not trigger a reload.
				mPullToRefreshView.setRefreshEnable(isTop);
			}
		});
	}

	/**
	 * 获取显示的BottomTabFragmentListView
	 * 
	 * @param listType
	 *            分类类别
	 * @return BottomTabFragmentListView对象
	 */
	public BottomTabFragmentListView getBottomListView(int listType) {
		return (BottomTabFragmentListView) tabFragmentPagerAdapter.getListAt(listType);
	}

	public static Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onHttpPageDataLoad(int listType, int page, int count) {
		String url = HttpUtil.getPageDataUrl(getActivity(),
				HttpUtil.listIndexToPicType(listType), page, count);
		getHttpContent(url, mHttpResponseHandler);
	}

	void getHttpContent(String url, ResponseHandlerInterface res) {
		// Marks the app as refreshing; both callbacks of the shared handler set it back to false.
		mApp.setRefresh(true);
		AsyncHttpUtil.getInstance().execute(getActivity(),
				url, res);
	}

	@Override
	public void selected(int index) {
		mViewPager.setCurrentItem(index);
	}

	// A carousel item's detail returns its changes here; the row is on the page of its type.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the tab fragment at KEY_TID_TYPE, or tab 0 if the extra is missing; a
		// null Intent is ignored.
		if (data != null)
			tabFragmentPagerAdapter.getItem(data.getIntExtra(ActivityTidDetail.KEY_TID_TYPE, 0))
					.onActivityResult(requestCode, resultCode, data);
	}
}
