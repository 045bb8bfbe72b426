/*
 * Drives a list of one author's works: row 0 is a header with the author's counts, intro and
 * copyable contact rows, and every later row shows one work from JsonContent's author list at
 * index position-1. getView inflates or reuses a row, builds the matching holder, sizes it with
 * setLayoutParams, then binds it with setHeadViewHolderData or setItemViewHolderData. Tapping a
 * row's progress bar either opens an editing activity, shows a toast, or writes a downloading
 * status to MoestApp's database and starts DownLoadThread. That thread fetches the work's
 * attachment list, records each file and queues the downloads, and posts every view change to
 * ActivityAuthor's handler. Row state on screen is rebuilt from that database status and
 * DownLoadUtil's counters each time a row is bound.
 */
package cc.welrinex.author;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.welrinex.R;
import cc.welrinex.StickNavLayout.ListItemViewHolder;
import cc.welrinex.http.HttpUtil;
import cc.welrinex.picasso.transform.CircleTransform;
import cc.welrinex.toolkit.AuthorInfo;
import cc.welrinex.toolkit.DownLoadUtil;
import cc.welrinex.toolkit.DownloadInfo;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.toolkit.JsonContent;
import cc.welrinex.toolkit.SQLiteDBHelperWrapper;
import cc.welrinex.toolkit.ViewUtil;
import cc.welrinex.welrinex.ActivityAuthor;
import cc.welrinex.welrinex.ActivityEdit;
import cc.welrinex.welrinex.ActivityImageCameraSelector;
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

public class AuthorListAdapter extends BaseAdapter
{
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Rows of the author's works taken from JsonContent when the adapter is built; each map is
	 * read by key, such as tid, subject, pictype, path_cover, avator_icon and the count fields.
	 */
	ArrayList<HashMap<String, Object>> mContent;
	/**
	 * Width in pixels given by the caller; the cover and info-area heights of every item row are
	 * derived from it.
	 */
	int listItemWidth;
	int mType;
	/**
	 * Handed back by getAid; nothing else in this adapter reads it.
	 */
	int mAuthorId = 0;
	private MoestApp moestApp;

	/**
	 * Returns the same list object the rows are bound from.
	 */
	public ArrayList<HashMap<String, Object>> getContent() {
		return mContent;
	}

	/**
	 * Position 0 is the header and yields -1; any other position is shifted by one, so position 3
	 * reads the tid of mContent index 2. The tid goes through String.valueOf before parsing, so an
	 * Integer or a numeric String both work, while any other text throws NumberFormatException.
	 */
	public int getTid(int position){
		if(position==0){
			return -1;
		}else {
			return Integer.parseInt(String.valueOf(mContent.get(getDataPosition(position)).get("tid")));
		}
	}

	public int getAid(){
		return mAuthorId;
	}

	/**
	 * Refreshes only the counts and the praise and download icons of a row that is already bound,
	 * leaving cover, avatar and progress bar alone. The view's tag must be a ListItemViewHolder
	 * set by getView. position indexes mContent directly, while the icon checks use the tid
	 * already stored in the holder.
	 */
	public void updateItem( View convertView, int position){

		ListItemViewHolder holder= (ListItemViewHolder) convertView.getTag();
		{
			holder.views.setText(String.valueOf(mContent.get(position).get("mobile_view_count")));

			holder.praise.setText(String.valueOf(mContent.get(position).get("praise_count")));
			int praiseCount = MoestApp.getDb().queryPraiseCountByTid(String.valueOf(holder.tid));
			if (praiseCount > 0) {
				holder.icon_praise.setImageResource(R.drawable.item_praise_valid);
			} else {
				holder.icon_praise.setImageResource(R.drawable.item_praise_invalid);
			}

			holder.DLs.setText(String.valueOf(mContent.get(position).get("mobile_download")));
			if (MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)) == SQLiteDBHelperWrapper.STATUS_COMPLETED) {//is downloaded
				holder.icon_DLs.setImageResource(R.drawable.item_dl_valid);
			} else {
				holder.icon_DLs.setImageResource(R.drawable.item_dl_invalid);
			}
		}
	}

	/**
	 * The context's application must be a MoestApp, or the cast below throws ClassCastException.
	 */
	public AuthorListAdapter(Context context, int width, int type, int authorId)
	{
		mContext = context;
		mType = type;
		mAuthorId = authorId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContent = JsonContent.getInstance().getAuthorContent();
		listItemWidth = width;
		moestApp = (MoestApp)context.getApplicationContext();
	}

	@Override
	public int getCount() {
		// One extra row for the header, so an empty list still shows the header alone.
		return mContent.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Finds the header's views and attaches one shared listener to each copy button and to each
	 * whole contact row, so a tap anywhere on a row copies that row's text.
	 */
	ListHeadViewHolder getHeadViewHolder(View convertView) {
		final ListHeadViewHolder holder= new ListHeadViewHolder();

		holder.img_author = (ImageView) convertView.findViewById(R.id.imageView_author);
		holder.txt_praise = (TextView) convertView.findViewById(R.id.txt_praise);
		holder.txt_DLs = (TextView) convertView.findViewById(R.id.txt_dl);
		holder.txt_introduce = (TextView) convertView.findViewById(R.id.txt_introduce);
		holder.txt_product_count = (TextView) convertView.findViewById(R.id.txt_product_count);
		holder.txt_weixin = (TextView) convertView.findViewById(R.id.textWeixin);
		holder.txt_sinaweibo = (TextView) convertView.findViewById(R.id.textSinaweibo);
		holder.txt_qq = (TextView) convertView.findViewById(R.id.textQQ);
		holder.txt_zhanku = (TextView) convertView.findViewById(R.id.textZhanku);
		holder.txt_taobao = (TextView) convertView.findViewById(R.id.textTaobao);
		holder.btn_copy_weixin = (Button) convertView.findViewById(R.id.btnCopyWeixin);
		holder.btn_copy_sinaweibo = (Button) convertView.findViewById(R.id.btnCopySinaweibo);
		holder.btn_copy_qq = (Button) convertView.findViewById(R.id.btnCopyQQ);
		holder.btn_copy_zhanku = (Button) convertView.findViewById(R.id.btnCopyZhanku);
		holder.btn_copy_taobao = (Button) convertView.findViewById(R.id.btnCopyTaobao);
		holder.viewgroup_weixin = (ViewGroup) convertView.findViewById(R.id.relative_designer_weixin);
		holder.viewgroup_sinaweibo = (ViewGroup) convertView.findViewById(R.id.relative_designer_sinaweibo);
		holder.viewgroup_qq = (ViewGroup) convertView.findViewById(R.id.relative_designer_qq);
		holder.viewgroup_zhanku = (ViewGroup) convertView.findViewById(R.id.relative_designer_zhanku);
		holder.viewgroup_taobao = (ViewGroup) convertView.findViewById(R.id.relative_designer_taobao);

		// Both the button id and the row id map to the same TextView. The text is read at tap
		// time, so it matches whatever setHeadViewHolderData last bound.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence data = "";
				switch (v.getId()) {
				case R.id.btnCopyTaobao:
				case R.id.relative_designer_taobao:
					data = holder.txt_taobao.getText();
					break;
				case R.id.btnCopyZhanku:
				case R.id.relative_designer_zhanku:
					data = holder.txt_zhanku.getText();
					break;
				case R.id.btnCopySinaweibo:
				case R.id.relative_designer_sinaweibo:
					data = holder.txt_sinaweibo.getText();
					break;
				case R.id.btnCopyQQ:
				case R.id.relative_designer_qq:
					data = holder.txt_qq.getText();
					break;
				case R.id.btnCopyWeixin:
				case R.id.relative_designer_weixin:
					data = holder.txt_weixin.getText();
					break;
				}

				// Places the chosen text on the clipboard through ViewUtil, then confirms with a
				// short toast.
				ViewUtil.setClipData(mContext, data);
				Toast.makeText(mContext, R.string.msg_copy_success, Toast.LENGTH_SHORT).show();
			}
		};
		holder.btn_copy_weixin.setOnClickListener(listener);
		holder.btn_copy_sinaweibo.setOnClickListener(listener);
		holder.btn_copy_qq.setOnClickListener(listener);
		holder.btn_copy_zhanku.setOnClickListener(listener);
		holder.btn_copy_taobao.setOnClickListener(listener);

		holder.viewgroup_weixin.setOnClickListener(listener);
		holder.viewgroup_sinaweibo.setOnClickListener(listener);
		holder.viewgroup_qq.setOnClickListener(listener);
		holder.viewgroup_zhanku.setOnClickListener(listener);
		holder.viewgroup_taobao.setOnClickListener(listener);

		return holder;
	}
    /**
     * Sizes the cover and info areas, collects the row's views and wires the progress-bar tap. The
     * listener reads holder.tid at tap time, so it follows whichever item the recycled row is
     * bound to now.
     */
    ListItemViewHolder getItemViewHolder(final int position, View convertView, ViewGroup parent) {

		ListItemViewHolder holder = new ListItemViewHolder();

		FrameLayout cover_area = (FrameLayout) convertView.findViewById(R.id.cover_area);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cover_area.getLayoutParams();
		// Cover height follows listItemWidth through MoestApp's ratio, so covers keep one shape at
		// any width.
		linearParams.height = (int) (listItemWidth * MoestApp.FACTOR_COVER_WIDTH_TO_HEIGHT);
		cover_area.setLayoutParams(linearParams);

		LinearLayout info_area = (LinearLayout) convertView.findViewById(R.id.info_area);
		LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) info_area.getLayoutParams();
		// Integer math: a width of 720 gives 64 pixels and 1080 gives 96.
		linearParams1.height = listItemWidth * 64 / 720;
		info_area.setLayoutParams(linearParams1);

		holder.subject = (TextView) convertView.findViewById(R.id.subject);
		holder.cover = (ImageView) convertView.findViewById(R.id.cover);
		holder.author = (ImageView) convertView.findViewById(R.id.image_author);
		holder.author_name = (TextView) convertView.findViewById(R.id.text_author);
		holder.stateProgress = (TextRoundCornerProgressStateBar) convertView.findViewById(R.id.stateprogress);
		holder.DLs = (TextView) convertView.findViewById(R.id.text_DLs);
		holder.views = (TextView) convertView.findViewById(R.id.text_views);
		holder.icon_views = (ImageView) convertView.findViewById(R.id.imageView_views);
		holder.bottom_info = (RelativeLayout) convertView.findViewById(R.id.bottom_info);
		holder.praise = (TextView) convertView.findViewById(R.id.text_favs);
		holder.icon_praise = (ImageView) convertView.findViewById(R.id.imageView_favs);
		holder.icon_DLs = (ImageView) convertView.findViewById(R.id.imageView_dls);

		holder.stateProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The cast holds because this listener is attached only to the progress bar.
				TextRoundCornerProgressStateBar pro = (TextRoundCornerProgressStateBar)v;
				int state = pro.getCurrentState();
				// State 2 opens the editor, or the camera selector when the work's pictype maps to
				// INDEX_PAIPAI. States 1 and 3 only show the downloading toast. Any other state
				// starts a download.
				if (state == 2) {
					Intent intent = new Intent();
					// by the bound tid: a recycled row no longer shows the item at position
					int picType = Integer.parseInt(String.valueOf(JsonContent.getInstance().getAuthorContent(holder.tid).get("pictype")));
					int typeDB = HttpUtil.picTypeToListIndex(picType);
					if (typeDB != MoestApp.INDEX_PAIPAI) {//显示到编辑
						intent.setClass(mContext, ActivityEdit.class);
						Bundle bundle = new Bundle();
						// The bundle is stored as an extra under the same key as the int it holds.
						bundle.putInt(MoestApp.ACTIVITYEDIT_START_TYPE, MoestApp.START_TYPE_MENGTIETU);
						intent.putExtra(MoestApp.ACTIVITYEDIT_START_TYPE, bundle);
					} else {
						intent.setClass(mContext, ActivityImageCameraSelector.class);
					}
					mContext.startActivity(intent);
				} else if (state == 1) {
					Toast.makeText(moestApp, R.string.msg_downloading, Toast.LENGTH_SHORT).show();
				} else if(state!=3) {
					// Switching to state 3 before the thread starts makes repeated taps land in
					// the toast branch.
					pro.switchState(3);

					// The downloading status lets setItemViewHolderData restore the progress
					// display when this row is rebound during the download.
					ContentValues cv = new ContentValues();
					cv.put("tid",holder.tid);
					cv.put("status", SQLiteDBHelperWrapper.STATUS_DOWNLOADING);  //0:none, 1:downloading, 2:downloaded
					cv.put("updatetime",0);
					MoestApp.getDb().insertStatus(cv);
					Log.i("dddd", "111 tid="+holder.tid+"status: "+MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)));

					// Looks up the work's list type by tid; if no row matches, type_db stays 0.
					int type_db = 0;
					for(int i=0; i<mContent.size(); i++){
						if(Integer.parseInt(String.valueOf(mContent.get(i).get("tid")))==holder.tid){
							type_db = HttpUtil.picTypeToListIndex(Integer.parseInt(String.valueOf(mContent.get(i).get("pictype"))));
							break;
						}
					}
					// The thread copies tid and subject in its constructor, so a later rebind of
					// this holder cannot change what it downloads.
					new DownLoadThread(holder, type_db).start();
				}
				else {
					Toast.makeText(moestApp, R.string.msg_downloading, Toast.LENGTH_SHORT).show();
				}
			}
		});

		return holder;
	}

	/**
	 * Fills the header from JsonContent's AuthorInfo. Each contact row is hidden when its string
	 * is empty and shown with the text otherwise, so a null contact field would throw
	 * NullPointerException.
	 */
	void setHeadViewHolderData(ListHeadViewHolder holder) {

		AuthorInfo info = JsonContent.getInstance().getAuthorInfo();
		holder.txt_DLs.setText(String.valueOf(info.download_cnt));
		holder.txt_praise.setText(String.valueOf(info.praise_cnt));
		holder.txt_product_count.setText(String.valueOf(info.product_cnt));
		holder.txt_introduce.setText(info.introduce);

		if(mContent != null && mContent.size() > 0){
			// The header avatar is taken from the first work's avator_icon; with no works no image
			// is loaded.
			String url_avator = HttpUtil.getServerAddr(mContext)
					+ mContent.get(0).get("avator_icon");
			Picasso.with(mContext).load(url_avator).transform(new CircleTransform()).into(holder.img_author);
		}

		if (info.weixin.equals("")) {
			holder.viewgroup_weixin.setVisibility(View.GONE);
		} else {
			holder.viewgroup_weixin.setVisibility(View.VISIBLE);
			holder.txt_weixin.setText(info.weixin);
		}

		if (info.sinaweibo.equals("")) {
			holder.viewgroup_sinaweibo.setVisibility(View.GONE);
		} else {
			holder.viewgroup_sinaweibo.setVisibility(View.VISIBLE);
			holder.txt_sinaweibo.setText(info.sinaweibo);
		}

		if (info.qq.equals("")) {
			holder.viewgroup_qq.setVisibility(View.GONE);
		} else {
			holder.viewgroup_qq.setVisibility(View.VISIBLE);
			holder.txt_qq.setText(info.qq);
		}

		if (info.zhanku.equals("")) {
			holder.viewgroup_zhanku.setVisibility(View.GONE);
		} else {
			holder.viewgroup_zhanku.setVisibility(View.VISIBLE);
			holder.txt_zhanku.setText(info.zhanku);
		}

		if (info.taobao.equals("")) {
			holder.viewgroup_taobao.setVisibility(View.GONE);
		} else {
			holder.viewgroup_taobao.setVisibility(View.VISIBLE);
			holder.txt_taobao.setText(info.taobao);
		}
	}

	void setItemViewHolderData(ListItemViewHolder holder, int position) {

		// Set first because every database query, the tap listener and DownLoadThread's guards all
		// key on holder.tid.
		holder.tid = Integer.parseInt(String.valueOf(mContent.get(position).get("tid")));
		holder.subject.setText(String.valueOf(mContent.get(position).get("subject")));

		// The cover path is joined to the server address with "/" and loaded through MoestApp,
		// while the avatar URL below is appended with no separator.
		String url_downloadImg = HttpUtil.getServerAddr(moestApp) + "/" + mContent.get(position).get("path_cover");
		moestApp.getUrlImg(holder.cover, url_downloadImg);

		url_downloadImg = HttpUtil.getServerAddr(moestApp) + mContent.get(position).get("avator_icon");
		Picasso.with(mContext).load(url_downloadImg).transform(new CircleTransform()).into(holder.author);
		holder.author_name.setText(String.valueOf(mContent.get(position).get("author")));

		Log.i("dddd", "tid=" + holder.tid + "status: " + MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)));
		// Completed status shows state 2, downloading status restores the bar from DownLoadUtil's
		// counters, and none shows state 0. Any other value leaves the bar as the recycled view
		// had it.
		if (MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)) == SQLiteDBHelperWrapper.STATUS_COMPLETED) {
			holder.stateProgress.switchState(2);
		} else if (MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)) == SQLiteDBHelperWrapper.STATUS_DOWNLOADING) {
			// With nothing received yet the bar switches to state 3. Otherwise it keeps its state
			// and shows text such as "2/5" for two of five files.
			if (DownLoadUtil.getNow(holder.tid) == 0) {
				holder.stateProgress.setMax(DownLoadUtil.getTotal(holder.tid));
				holder.stateProgress.setProgress(DownLoadUtil.getNow(holder.tid));
				holder.stateProgress.setSecondaryProgress(DownLoadUtil.getTotal(holder.tid));
				holder.stateProgress.switchState(3);
			} else {
				holder.stateProgress.setMax(DownLoadUtil.getTotal(holder.tid));
				holder.stateProgress.setProgress(DownLoadUtil.getNow(holder.tid));
				holder.stateProgress.setSecondaryProgress(DownLoadUtil.getTotal(holder.tid));
				holder.stateProgress.setTextProgress(DownLoadUtil.getNow(holder.tid) + "/" + DownLoadUtil.getTotal(holder.tid));
			}
		} else if (MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)) == SQLiteDBHelperWrapper.STATUS_NON) {
			holder.stateProgress.switchState(0);
		}

		holder.views.setText(String.valueOf(mContent.get(position).get("mobile_view_count")));
		holder.praise.setText(String.valueOf(mContent.get(position).get("praise_count")));
		int praiseCount = MoestApp.getDb().queryPraiseCountByTid(String.valueOf(holder.tid));
		if (praiseCount > 0) {
			holder.icon_praise.setImageResource(R.drawable.item_praise_valid);
		} else {
			holder.icon_praise.setImageResource(R.drawable.item_praise_invalid);
		}
		// The download icon marks whether this tid's status is completed, separate from the
		// server's count shown beside it.
		holder.DLs.setText(String.valueOf(mContent.get(position).get("mobile_download")));
		if (MoestApp.getDb().queryStatusByTid(String.valueOf(holder.tid)) == SQLiteDBHelperWrapper.STATUS_COMPLETED) {//is downloaded
			holder.icon_DLs.setImageResource(R.drawable.item_dl_valid);
		} else {
			holder.icon_DLs.setImageResource(R.drawable.item_dl_invalid);
		}
	}

	/**
	 * Turns a list position into an mContent index by skipping the header: position 1 becomes 0.
	 */
	public int getDataPosition(int position) {
		return position - 1;
	}
	/**
	 * Header and item rows use different layouts, so a recycled view's tag is checked with
	 * instanceof. A view of the wrong kind is dropped and a fresh one is inflated. Both branches
	 * bind data every time, so reused views never keep the previous item's contents.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Object holder;
		if (convertView == null) {
			if (position == 0) {
				convertView = mInflater.inflate(R.layout.list_item_author_head, parent, false);

				holder = getHeadViewHolder(convertView);
				setHeadViewHolderData((ListHeadViewHolder) holder);
			} else {
				convertView = mInflater.inflate(R.layout.fragment_main_bottom_listview_item, parent, false);

				holder = getItemViewHolder(getDataPosition(position), convertView, parent);
				// setLayoutParams runs before the data is bound, because it resets the three count
				// icons to their invalid images and binding then sets the real ones.
				setLayoutParams((ListItemViewHolder) holder);
				setItemViewHolderData((ListItemViewHolder) holder, getDataPosition(position));
			}
		} else {

			if (position == 0) {

				Object tag = convertView.getTag();
				if (tag instanceof ListHeadViewHolder) {
					holder = tag;
				} else {
					convertView = mInflater.inflate(R.layout.list_item_author_head, parent, false);

					holder = getHeadViewHolder(convertView);
				}
				setHeadViewHolderData((ListHeadViewHolder) holder);
			} else {
				Object tag = convertView.getTag();
				if (tag instanceof ListItemViewHolder) {
					holder = tag;
				} else {
					convertView = mInflater.inflate(R.layout.fragment_main_bottom_listview_item, parent, false);

					holder = getItemViewHolder(getDataPosition(position), convertView, parent);
				}

				setLayoutParams((ListItemViewHolder) holder);
				setItemViewHolderData((ListItemViewHolder) holder, getDataPosition(position));
			}
		}
		// Stored on every call so the next recycle of this view finds its holder.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Sizes spacing, the author icon, the progress bar and the count icons from MoestApp's default
	 * screen width. A 720-pixel width gives 18 padding, a 66 icon, and a 180 by 44 progress bar.
	 */
	public void setLayoutParams(ListItemViewHolder holder)
	{
		int infoAreaPadding = (int)(moestApp.getDefaultScreenWidth() * 0.025f);
		FrameLayout.LayoutParams paramsFrameLayout = (FrameLayout.LayoutParams) holder.subject.getLayoutParams();
		paramsFrameLayout.leftMargin = infoAreaPadding;
		paramsFrameLayout.topMargin = infoAreaPadding;
		holder.subject.setLayoutParams(paramsFrameLayout);

		holder.bottom_info.setPadding(infoAreaPadding, infoAreaPadding, infoAreaPadding, infoAreaPadding);

		// The float product is truncated: 720 times this factor is just under 66.67 and becomes
		// 66.
		int author_icon_width = (int)(moestApp.getDefaultScreenWidth() * 0.09259259f);

		RelativeLayout.LayoutParams authorParam = (RelativeLayout.LayoutParams) holder.author.getLayoutParams();
		authorParam.height = author_icon_width;
		authorParam.width = author_icon_width;
		holder.author.setLayoutParams(authorParam);

		RelativeLayout.LayoutParams stateProgressParams = (RelativeLayout.LayoutParams) holder.stateProgress.getLayoutParams();
		stateProgressParams.width = moestApp.getDefaultScreenWidth() / 4;
		stateProgressParams.height = author_icon_width * 2 / 3;
		holder.stateProgress.setLayoutParams(stateProgressParams);

		// The views count text is measured, and its height becomes the side of all three square
		// icons, so each icon lines up with its count.
		Point size = ViewUtil.getMeasureSize(holder.views, 0, 0);
		int txtHeight = size.y;
		RelativeLayout.LayoutParams layout_icon = (RelativeLayout.LayoutParams) holder.icon_views.getLayoutParams();
		layout_icon.height = txtHeight;
		layout_icon.width = txtHeight;
		holder.icon_views.setLayoutParams(layout_icon);
		holder.icon_views.setImageResource(R.drawable.item_view_invalid);
		holder.icon_views.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		RelativeLayout.LayoutParams layout_icon1 = (RelativeLayout.LayoutParams) holder.icon_praise.getLayoutParams();
		layout_icon1.height = txtHeight;
		layout_icon1.width = txtHeight;
		holder.icon_praise.setLayoutParams(layout_icon1);
		holder.icon_praise.setImageResource(R.drawable.item_praise_invalid);

		RelativeLayout.LayoutParams layout_icon2 = (RelativeLayout.LayoutParams) holder.icon_DLs.getLayoutParams();
		layout_icon2.height = txtHeight;
		layout_icon2.width = txtHeight;
		holder.icon_DLs.setLayoutParams(layout_icon2);
		holder.icon_DLs.setImageResource(R.drawable.item_dl_invalid);

		// Styles the bar: radius 15, sky-blue progress over a translucent secondary, and white
		// 10sp text.
		holder.stateProgress.setRadius(15);
		holder.stateProgress.setProgressColor(mContext.getResources().getColor(R.color.skyblue),
				mContext.getResources().getColor(R.color.skyblue_30trans));
		holder.stateProgress.setBackgroundColor(mContext.getResources().getColor(R.color.white_100trans));
		TextView progressBarTextView = holder.stateProgress.getTextView();
		progressBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		progressBarTextView.setTextColor(Color.WHITE);
	}

	/**
	 * Fetches the attachment list for one tid off the UI thread. It records each file in the
	 * database and queues the downloads. All view changes are posted to ActivityAuthor's handler.
	 * The tid and subject are read at the tap: a scroll may rebind the holder to another item.
	 */
	class DownLoadThread extends Thread {

		/**
		 * The shared row holder, which the list may rebind to another item while this thread runs;
		 * every posted change first compares its tid with mTid.
		 */
		ListItemViewHolder mHolder;
		int mTypeDb;
		int mTid;
		String mSubject;
		public DownLoadThread(ListItemViewHolder holder, int type) {
			mHolder = holder;
			mTypeDb = type;
			mTid = holder.tid;
			mSubject = holder.subject.getText().toString();
		}

		// 请求失败：进度条与状态复位，可再次下载
		final Runnable reset = new Runnable() {
			// Clears the bar only if the row still shows this tid, and deletes the status row
			// written at the tap, whether or not the row still shows it.
			@Override
			public void run() {
				if (mHolder.tid == mTid)
					mHolder.stateProgress.switchState(0);
				SQLiteDBHelperWrapper db = MoestApp.getDb();
				if (db != null)
					db.deleteStatus("tid=?", new String[] { String.valueOf(mTid) });
			}
		};

		@Override
		public void run() {
			// The tid is appended directly to the attachment URL from HttpUtil.
			String url = HttpUtil.getAttachmentUrl(moestApp)+mTid;
			HttpGet get = new HttpGet(url);
			try {
				HttpResponse response = HttpUtil.getHttpClient().execute(get);
				String contentDownload = "";
				// On a non-200 reply, contentDownload stays empty, which the parser rejects.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					contentDownload = EntityUtils.toString(response.getEntity());
				}
				try {
					ArrayList<HashMap<String, Object>> contentRows = new ArrayList<>();
					// Fills contentRows with one map per attachment; a malformed reply raises
					// JSONException, which posts reset.
					JsonContent.getInstance().parseAttachmentsJson(contentDownload, contentRows);
					if(contentRows.size()!=0) {//存在资源包
						// The first attachment's tid names the download folder, keys
						// DownLoadUtil's maps and is parsed into each task's tid.
						String userDir = String.valueOf(contentRows.get(0).get("tid"));

						HashSet<Long> set = new HashSet<>();
						ArrayList<DownloadInfo> listTask = new ArrayList<>();
						for (int i = 0; i < contentRows.size(); i++) {

							DownloadInfo info = new DownloadInfo();
							String fileName = String.valueOf(contentRows.get(i).get("filename"));
							String urlFile = HttpUtil.getServerAddr(moestApp) + "/"
									+ contentRows.get(i).get("href");
							info.url = urlFile;
							info.userDir = userDir;
							info.fileName = fileName;
							info.tid = Integer.parseInt(userDir);
							info.type = mTypeDb;
							listTask.add(info);

							{   //插入数据库
								SQLiteDBHelperWrapper db = MoestApp.getDb();
								// With no database the thread ends here, and nothing is queued or
								// posted.
								if(db==null)
									return;

								// Adds one database row per file, all under the private download
								// folder that FileUtil gives for this tid.
								db.insertItemData(mTid,
									mSubject,
									mTypeDb,
									FileUtil.getExtPrivateStorageDownloadUserDir(mContext, String.valueOf(mTid))
											.toString(),
									String.valueOf(contentRows.get(i).get("filename")));
							}
						}

						{//任务添加进队列
							// Puts an empty set under the folder key and registers the file count
							// with DownLoadUtil before any task is queued.
							DownLoadUtil.dlMap.put(userDir, set);
							DownLoadUtil.addDlTask(userDir, contentRows.size());

							// A final copy of the count for the posted runnable: three attachments
							// set the bar's maximum and secondary progress to 3 and its progress
							// to 0.
							final int size = contentRows.size();
							ActivityAuthor.getHandler().post(new Runnable() {
								@Override
								public void run() {

									Log.i("progress", "size: " + size);
									// a row rebound to another item keeps its own bar
									if (mHolder.tid != mTid)
										return;
									mHolder.stateProgress.setMax(size);
									mHolder.stateProgress.setSecondaryProgress(size);
									mHolder.stateProgress.setProgress(0.0f);   //进度复位
								}
							});
							// queued last: the total and the bar's maximum are set before the
							// first file can report its progress
							moestApp.addDownloadTask(listTask);
						}
					}
					else { //没有任何附件资源，直接显示到编辑
						// With no attachments the work counts as ready: the bar shows state 2 if
						// the row still holds this tid, and the downloading status from the tap is
						// deleted.
						ActivityAuthor.getHandler().post(new Runnable() {
							@Override
							public void run() {

								if (mHolder.tid == mTid)
									mHolder.stateProgress.switchState(2);

								{
									SQLiteDBHelperWrapper db = MoestApp.getDb();
									if(db==null)
										return;

									//del status
									String where="tid=?";
									String[] whereValue={String.valueOf(mTid)};
									db.deleteStatus(where, whereValue);
								}
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();//json格式，服务器返回问题,json错误
					ActivityAuthor.getHandler().post(reset);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// A protocol failure resets the bar and status, the same as a JSON error.
				ActivityAuthor.getHandler().post(reset);
			} catch (IOException e) {
				//无法连接服务器
				e.printStackTrace();
				// An I/O failure also posts reset, so the row can be tapped again.
				ActivityAuthor.getHandler().post(reset);
			}

		}

	}
}
