/*
 * Shows one author's thread list and contact header, using the author id and name taken from the
 * launching Intent. Two async requests start at the end of onCreate. Both responses are decoded as
 * GB2312 and parsed into the shared JsonContent singleton, and then the list adapter is told to
 * redraw. Later pages are requested by the list view through its page-load listener, which reuses
 * the same thread-list handler. Between onStart and onStop a download-progress listener is
 * registered with the app to update the matching visible row. Returning from a thread detail
 * writes view and praise changes back into JsonContent and redraws that row.
 */
package cc.welrinex.welrinex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.welrinex.R;
import cc.welrinex.StickNavLayout.ListItemViewHolder;
import cc.welrinex.author.AuthorListView;
import cc.welrinex.author.AuthorListAdapter;
import cc.welrinex.base.MoestFragmentActivity;
import cc.welrinex.download.OnDownloadProgressUpdatedListener;
import cc.welrinex.http.AsyncHttpUtil;
import cc.welrinex.http.HttpUtil;
import cc.welrinex.http.OnPageDataLoadListener;
import cc.welrinex.toolkit.DownLoadUtil;
import cc.welrinex.toolkit.JsonContent;
import cc.welrinex.toolkit.ViewUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ActivityAuthor extends MoestFragmentActivity {

	AuthorListView mThreadList;
	/**
	 * Stays TYPE_AUTHOR (-1) and is passed to the list view, the adapter and each detail Intent,
	 * so that they all read the author data set.
	 */
	int mType = TYPE_AUTHOR;
	boolean isRefreshing = false;
	/**
	 * Chooses the second argument of parseAuthorJsonAppend: the first parsed thread-list response
	 * passes false and every later one passes true.
	 */
	boolean isInit = true;
	public final static String KEY_AUTHORID = "key_authorid";
	public final static String KEY_AUTHOR_NAME = "key_author_name";
	public final static int TYPE_AUTHOR = -1;
	int mAuthorId;
	String mAuthorName;
	private OnDownloadProgressUpdatedListener mOnDownloadProgressUpdatedListener;
	AuthorListAdapter listAdapter;
	/**
	 * Static, and replaced on each onCreate; getHandler returns whichever instance was created
	 * last.
	 */
	public static Handler mHandler;
	private ResponseHandlerInterface mHttpResponseHandler;
	private ResponseHandlerInterface mHttpResponseHandlerHead;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_author);

		mOnDownloadProgressUpdatedListener = new OnDownloadProgressUpdatedListener() {

			@Override
			public void updateProgress(int tid, int now, boolean isfinished) {
				// Only visible children are scanned, so rows scrolled off screen get no update.
				// The scan stops at the first child without a tag, and it returns after the first
				// row whose tid matches. For example, now 3 with a total of 10 shows "3/10". A
				// finished download also switches the widget to state 2 and asks the list to
				// redraw that item.
				AuthorListView listView = (AuthorListView) findViewById(R.id.threadList);
				for (int i = 0; i < listView.getChildCount(); i++) {
					View v = listView.getChildAt(i);
					Object obj = v.getTag();
					if(obj == null) break;
					if (obj instanceof ListItemViewHolder) {
						ListItemViewHolder lvh = (ListItemViewHolder) obj;
						if (lvh.tid == tid) {
							if (isfinished) {
								lvh.stateProgress.setProgress(now);
								lvh.stateProgress.getTextView()
										.setText(now + "/" + DownLoadUtil.getTotal(lvh.tid));
								lvh.stateProgress
										.switchState(2);
								listView.updateItem(listAdapter, tid);
								return;
							} else {
								lvh.stateProgress.setProgress(now);
								lvh.stateProgress.getTextView()
										.setText(now + "/" + DownLoadUtil.getTotal(lvh.tid));
								Log.i("dddd", "now:" + now);
								return;
							}

						}
					}
				}

			}
		};
		mHandler = new Handler();
		// Must run before the requests below, because it creates listAdapter and mThreadList,
		// which both response handlers use.
		getViews();
		Intent data = getIntent();
		// A missing id falls back to 0, and a missing name leaves mAuthorName null.
		mAuthorId = data.getIntExtra(KEY_AUTHORID, 0);
		mAuthorName = data.getStringExtra(KEY_AUTHOR_NAME);
		initActionBar();

		// Handler for thread-list pages, used by both the first request and each paging request.
		mHttpResponseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String str = new String(responseBody, "GB2312");
					try {
						if (isInit)
							JsonContent.getInstance().parseAuthorJsonAppend(str, false);
						else
							JsonContent.getInstance().parseAuthorJsonAppend(str, true);
						// Reached only when parsing did not throw, so a first page that fails to
						// parse leaves the next response still treated as the first.
						isInit = false;
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ActivityAuthor.this, R.string.msg_http_fail, Toast.LENGTH_SHORT).show();
					}
					// The adapter refresh and the loading reset run even after a JSON error, so
					// the list does not stay stuck in its loading state.
					listAdapter.notifyDataSetChanged();
					mThreadList.setLoading(false);
					isRefreshing = false;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(ActivityAuthor.this, R.string.msg_http_fail,
						Toast.LENGTH_SHORT).show();
				mThreadList.setLoading(false);
				isRefreshing = false;
			}
		};
		// Handler for the author contact header. Parse errors are only logged, with no toast, and
		// the adapter is refreshed anyway. A failure shows a toast but leaves the list's loading
		// flags untouched.
		mHttpResponseHandlerHead = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String str = new String(responseBody, "GB2312");
					try {
						JsonContent.getInstance().parseAuthorContactInfoJson(str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(ActivityAuthor.this, R.string.msg_http_fail,
						Toast.LENGTH_SHORT).show();				
				
			}
		};

		// Initial page request: pn 0 and rn (page size) 4, matching the paging call below that
		// passes pn - 1 and rn.
		getHttpContent(HttpUtil.getAuthorThreadListUrl(mApp, mAuthorId, 0, 4),
				mHttpResponseHandler);
		// Both requests are in flight at the same time. getHttpContent sets isRefreshing for each
		// of them, but only the thread-list handler clears it.
		getHttpContent(HttpUtil.getAuthorContactUrl(mApp, mAuthorId),
				mHttpResponseHandlerHead);
	}

	/**
	 * Returns quietly when ViewUtil supplies no action bar view. Otherwise the title shows
	 * mAuthorName and the back arrow finishes the activity.
	 */
	void initActionBar() {
		View mActionBarView = ViewUtil.initActionBar(this);
		if (mActionBarView == null)
			return;

		TextView title = (TextView) mActionBarView
				.findViewById(R.id.actionbar_titile);
		title.setText(mAuthorName);

		ImageButton btnBack = (ImageButton) mActionBarView
				.findViewById(R.id.actionbar_left_arrow);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and cleared in onStop, so progress updates only reach the views while
		// the activity is visible.
		mApp.setAuthorUpdateProgressListener(mOnDownloadProgressUpdatedListener);
	}

	@Override
	protected void onStop() {
		mApp.setAuthorUpdateProgressListener(null);
		super.onStop();
	}

	public void getViews() {
		mThreadList = (AuthorListView) findViewById(R.id.threadList);
		setListViewOpt(LayoutInflater.from(this));
	}

	void setListViewOpt(LayoutInflater inflater) {

		mThreadList.setOnPageDataLoadListener(new OnPageDataLoadListener() {

			@Override
			public void onHttpPageDataLoad(int type, int pn, int rn) {
				// The listener's pn is shifted down by one before the URL is built, so pn 1
				// requests the same page index 0 as the first call in onCreate. This path calls
				// AsyncHttpUtil directly and does not set isRefreshing.
				String urlStr = HttpUtil.getAuthorThreadListUrl(mApp, mAuthorId,
						pn - 1, rn);
				AsyncHttpUtil.getInstance().execute(ActivityAuthor.this,
						urlStr, mHttpResponseHandler);
			}
		});

		// The list view acts as its own scroll listener, which is presumably how it decides when
		// to fire onHttpPageDataLoad.
		mThreadList.setOnScrollListener(mThreadList);
		mThreadList.setListType(mType);
		View footview = inflater.inflate(
				R.layout.fragment_main_bottom_listview_footer, null);
		// A footer is added with its container hidden.
		footview.findViewById(R.id.footer_container).setVisibility(View.GONE);
		mThreadList.addFooterView(footview);

		listAdapter = new AuthorListAdapter(this, mApp.getDefaultScreenWidth(),mType,mAuthorId);
		mThreadList.setAdapter(listAdapter);

		mThreadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position 0 (the head) and the footer row open nothing; other positions are mapped
				// to data indexes through getDataPosition before reading the "tid".
				if (position == 0 || position >= listAdapter.getCount())
					return;
				Intent intent = new Intent(ActivityAuthor.this,
						ActivityTidDetail.class);
				intent.putExtra(ActivityTidDetail.KEY_TID_TYPE, mType);
				// The list position is mapped to a data index through getDataPosition, and the
				// row's "tid" value is parsed from its string form.
				intent.putExtra(ActivityTidDetail.KEY_TID, Integer.parseInt(listAdapter.getContent().get(listAdapter.getDataPosition(position)).get("tid").toString()));
				intent.putExtra(ActivityTidDetail.KEY_IS_FROM_AUTHOR, true);
				// Request code 1. onActivityResult checks neither the request code nor the result
				// code.
				startActivityForResult(intent, 1);
			}

		});
	}

	public static Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Missing extras read as 0. The same tid is then used both to update JsonContent and to
		// find the row to redraw.
		int tid = data.getIntExtra(ActivityTidDetail.KEY_TID, 0);
		int praiseCountChange = data.getIntExtra(ActivityTidDetail.KEY_PRAISE_COUNT_CHANGE, 0);
		int viewCount = data.getIntExtra(ActivityTidDetail.KEY_VIEW_COUNT_CHANGE, 0);

		JsonContent.getInstance().addViewCount(TYPE_AUTHOR,tid, viewCount);

		JsonContent.getInstance().addPraiseCount(TYPE_AUTHOR,tid, praiseCountChange);

		mThreadList.updateItem(listAdapter, tid);
	}

	/**
	 * Marks a refresh as running before the request is issued.
	 */
	void getHttpContent(String urlStr, ResponseHandlerInterface responseHandler) {
		isRefreshing = true;
		AsyncHttpUtil.getInstance().execute(this, urlStr, responseHandler);
	}
}
