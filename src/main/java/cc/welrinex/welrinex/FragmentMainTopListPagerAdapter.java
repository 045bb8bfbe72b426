/*
 * Feeds the home carousel pager. When content is non-empty it reports Integer.MAX_VALUE pages and
 * maps each page position back into the content list by modulo, so swiping appears endless. Each
 * page is an ImageView that loads its cover through the app's Volley ImageLoader and keeps its
 * content map as a tag. A tap opens ActivityTidDetail for a result through the host fragment,
 * passing the tab index and tid.
 */
package cc.welrinex.welrinex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.welrinex.http.HttpUtil;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentMainTopListPagerAdapter extends PagerAdapter{
	ArrayList<HashMap<String, Object>> mContent;
	private Context mContext;
	private LayoutInflater mInflater;
	private MoestApp mMoestApp;
	Fragment mFragment;

	public FragmentMainTopListPagerAdapter(Context context, Fragment fragment,
			ArrayList<HashMap<String, Object>> content) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContent = content;
		mMoestApp = (MoestApp) context.getApplicationContext();
		mFragment = fragment;

	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// 无限轮播：把位置映射回实际数据下标
		position = position % mContent.size();
		if (position < 0) {
			position += mContent.size();
		}
		String imageurl = HttpUtil.getServerAddr(mMoestApp)+"/"+mContent.get(position).get("path_cover");
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv, android.R.drawable.spinner_background,
				android.R.drawable.ic_dialog_alert);
		mMoestApp.getImageLoader().get(imageurl,imageListener);
		// The click handler reads the content map from this tag, so each page opens its own item.
		iv.setTag(mContent.get(position));
		iv.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				HashMap<String, Object> content = (HashMap<String, Object>) v
						.getTag();
				Intent intent = new Intent(mContext, ActivityTidDetail.class);
				// Converting pictype to a list index lets the host's onActivityResult route the
				// result to the matching tab.
				int picType = Integer.parseInt(String.valueOf(content
						.get("pictype")));
				int listIndex = HttpUtil.picTypeToListIndex(picType);
				intent.putExtra(ActivityTidDetail.KEY_TID_TYPE, listIndex);
				intent.putExtra(ActivityTidDetail.KEY_TID,
						Integer.parseInt(content.get("tid").toString()));
				mFragment.startActivityForResult(intent,
						FragmentMainNavLayout.REQUEST_CODE);
			}
		});

		container.addView(iv, layoutparams);

		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// Reports zero pages for empty content, so instantiateItem never takes a modulo by zero.
		return mContent.size() != 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Real item count, used by the host for its dot count and starting position.
	 */
	int getItemCount() {
		return mContent.size();
	}

}
