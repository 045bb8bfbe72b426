/*
 * Shows one tab's list. newInstance stores title, width and type as arguments; onCreate builds the
 * adapter and one HTTP response handler, and onCreateView inflates the list and wires it through
 * setListViewOpt. When the list asks for another page, the listener builds a URL from the type and
 * fetches it. The handler appends the parsed reply to the shared JsonContent data, refreshes the
 * adapter and ends the list's loading state. A tapped row opens ActivityTidDetail, whose result
 * adjusts view and praise counts in JsonContent before that row is redrawn.
 */
package cc.welrinex.StickNavLayout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cc.welrinex.R;
import cc.welrinex.base.MoestFragment;
import cc.welrinex.http.AsyncHttpUtil;
import cc.welrinex.http.HttpUtil;
import cc.welrinex.http.OnPageDataLoadListener;
import cc.welrinex.toolkit.JsonContent;
import cc.welrinex.welrinex.ActivityTidDetail;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class BottomViewPagerTabFragment extends MoestFragment
{
	public static final String TITLE = "title";
	public static final String WIDTH = "width";
	public static final String TYPE = "type";
	private StickNavListViewAdapter mListAdapter;
	/**
	 * One handler instance serves every page request this fragment makes.
	 */
	ResponseHandlerInterface mHttpResponseHandler;
	
	private BottomTabFragmentListView mListView;
	private int mWidth;
	private int mType;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, width and type stay 0.
		if (getArguments() != null){
			mWidth = getArguments().getInt(WIDTH);
			mType = getArguments().getInt(TYPE);
		}
		mListAdapter = new StickNavListViewAdapter(getActivity(), mWidth, mType);
		mHttpResponseHandler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
			}
		        
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The reply is decoded as GB2312; a JSON parse failure is only logged, and the
					// adapter is still refreshed.
					String str = new String(responseBody,"GB2312");
				    try {
						JsonContent.getInstance().parseJsonAppend(str, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mListAdapter.notifyDataSetChanged();	
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Also reached after either caught exception, so a bad reply still ends loading.
				mListView.setLoading(false);
			}
			
			@Override
			public void onRetry(int retryNo) {
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// a reply after the user left the screen has no activity to show the toast in
				if (isAdded())
					Toast.makeText(getActivity(), getResources().getString(R.string.msg_http_fail), Toast.LENGTH_SHORT).show();
				// Cleared on failure too, otherwise the app-wide refresh flag would block every
				// later page load.
				mListView.setLoading(false);
			}
		};
		Log.i("home", "BottomViewPagerTabFragment->onCreate");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("home", "BottomViewPagerTabFragment->onDestroy");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("home", "BottomViewPagerTabFragment->onDestroyView");
	}
	
	void setListViewOpt(LayoutInflater inflater){
		mListView.setOnPageDataLoadListener(new OnPageDataLoadListener() {
			
			@Override
			public void onHttpPageDataLoad(int type, int start, int number) {
				String strUrl = null;
				int picType = 0;
				// The list type is mapped to a picture type before the page URL is built from
				// start and count.
				picType = HttpUtil.listIndexToPicType(type);
				strUrl = HttpUtil.getPageDataUrl(getActivity(), 
						         picType, 
						         start, 
						         number);
				AsyncHttpUtil.getInstance().execute(getActivity(), strUrl, mHttpResponseHandler);
				
			}
		});
		// The list view listens to its own scrolling.
		mListView.setOnScrollListener(mListView);
		mListView.setListType(mType);
        // The footer starts hidden and is added before setAdapter, so the list counts it and
        // setLoading has a view to show.
        View moreView = inflater.inflate(R.layout.fragment_main_bottom_listview_footer, null);
        (moreView.findViewById(R.id.footer_container)).setVisibility(View.GONE);
        mListView.addFooterView(moreView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),ActivityTidDetail.class);
				intent.putExtra(ActivityTidDetail.KEY_TID_TYPE, mType);
				// The position indexes the adapter's content list directly; the footer row after
				// it opens nothing.
				if (position >= mListAdapter.getCount())
					return;
				// The tid is read from the item's map as text and parsed to an int; request code 1
				// is not checked in onActivityResult.
				intent.putExtra(ActivityTidDetail.KEY_TID, Integer.parseInt(mListAdapter.getContent().get(position).get("tid").toString()));
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Missing extras default to 0, so a result without count changes adds nothing; only the
		// visible row with that tid is redrawn.
		if (data != null) {
			int tid_type = data.getIntExtra(ActivityTidDetail.KEY_TID_TYPE, 0);
			int tid      = data.getIntExtra(ActivityTidDetail.KEY_TID, 0);
		    int praise_count = data.getIntExtra(ActivityTidDetail.KEY_PRAISE_COUNT_CHANGE, 0);
		    int view_count = data.getIntExtra(ActivityTidDetail.KEY_VIEW_COUNT_CHANGE, 0);
		    JsonContent.getInstance().addViewCount(tid_type, tid, view_count);
		    JsonContent.getInstance().addPraiseCount(tid_type, tid, praise_count);
			mListView.updateItem(mListAdapter, tid);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("home", "BottomViewPagerTabFragment->onCreateView");
		View view = inflater.inflate(R.layout.fragment_main_bottom_listview, container, false);
		// mListView must be assigned before setListViewOpt, which uses it throughout.
		mListView = ((BottomTabFragmentListView)view.findViewById(R.id.id_stickynavlayout_innerscrollview));
		setListViewOpt(inflater);
		return view;
	}

	/**
	 * The title is stored, but onCreate reads only width and type.
	 */
	public static BottomViewPagerTabFragment newInstance(String title, int width, int type) {
		BottomViewPagerTabFragment tabFragment = new BottomViewPagerTabFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putInt(WIDTH, width);
		bundle.putInt(TYPE, type);
		tabFragment.setArguments(bundle);
		return tabFragment;
	}

	/**
	 * getAdapter and getListAdapter return the same adapter.
	 */
	public StickNavListViewAdapter getAdapter(){
		return mListAdapter;
	}
	
	/**
	 * Null until onCreateView has run.
	 */
	public ListView getListView() {
		return mListView;
	}
	
	public StickNavListViewAdapter getListAdapter(){
		return mListAdapter;
	}

}
