/*
 * Application subclass holding process-wide state: a static instance, the database helper, a
 * Volley image loader, the screen size, bitmaps handed between screens, and a serial download
 * queue. Screens register through addActivity and removeActivity; the first registration runs
 * initApp and emptying the map runs uninitApp. Downloads are lists of DownloadInfo run one at a
 * time by AsyncTaskDownload. When a task ends, onFinishDownloadTask marks its tid completed in the
 * database and starts the next. The database connection is counted through openDb and closeDb,
 * with per-thread references via getDbForThread and releaseDbForThread.
 */
package cc.welrinex.welrinex;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import cc.welrinex.R;
import cc.welrinex.bitmapadjust.MaskInfo;
import cc.welrinex.download.AsyncTaskDownload;
import cc.welrinex.download.OnDownloadProgressUpdatedListener;
import cc.welrinex.toolkit.DownLoadUtil;
import cc.welrinex.toolkit.DownloadInfo;
import cc.welrinex.toolkit.LruCacheSample;
import cc.welrinex.toolkit.SQLiteDBHelperWrapper;
import cc.welrinex.toolkit.WelrinexFont;
import cc.welrinex.util.dragsortlistview.OnDeleteDirListener;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoestApp extends Application {
	public static final float FACTOR_COVER_WIDTH_TO_HEIGHT = 0.7222222f;

	public static final String TAG = "MoestApp";
	public static final String ACTIVITYEDIT_START_TYPE = "start_type";
	public static final int START_TYPE_MENGTIETU = 0;
	public static final int START_TYPE_MENGPAIPAI = 1;

	private static MoestApp instance;

	public static final boolean IS_DBG = false;

	/**
	 * Each constant carries an int code, negative for the DEFAULT_* entries and 0 to 4 for the
	 * rest; toString returns that code, so BG.toString() gives "2", not "BG".
	 */
	public static enum ItemType implements Serializable {
		DEFAULT_DLG_TID(-4), DEFAULT_BG_TID(-3), DEFAULT_PAIPAI_TID(-2), DEFAULT_TUCAO_TID(
				-1), PIC(0), PAIPAI(1), BG(2), DIALOG(3), TRICK(4);

		private int type;// constants the type

		private static final long serialVersionUID = 1L;

		ItemType(int t) {
			type = t;
		}

		public String toString() {
			return String.valueOf(type);
		}
	}

	/**
	 * Indexes run 0 to 4 with INDEX_MAX_COUNT as their count, matching the PIC..TRICK codes of
	 * ItemType.
	 */
	public static final int INDEX_TIETU = 0;
	public static final int INDEX_PAIPAI = 1;
	public static final int INDEX_BACKGROUND = 2;
	public static final int INDEX_DIALOG = 3;
	public static final int INDEX_TRICK = 4;
	public static final int INDEX_MAX_COUNT = 5;
	
	static MaskInfo mMaskInfo = null;

	static SQLiteDBHelperWrapper sqlDb;
	static int verifymode = 0;

	/**
	 * Number of openDb calls not yet matched by closeDb; the helper is closed only when this
	 * returns to 0.
	 */
	int connCount;
	/**
	 * Each inner list is one task, and the head at index 0 is the one running. Its first element's
	 * tid identifies the task, so inner lists must be non-empty.
	 */
	ArrayList<ArrayList<DownloadInfo>> downloadQueue;
	AsyncTaskDownload downloadTask;
	boolean isDownloading;
	ImageLoader mImageLoader;
	RequestQueue mQueue;

	static OnDownloadProgressUpdatedListener mListenerListView = null;
	static OnDownloadProgressUpdatedListener mListenerDetailActivity = null;
	static OnDownloadProgressUpdatedListener mListenerAuthorDetailActivity = null;
	static OnDownloadProgressUpdatedListener mListenerAuthorActivity = null;
	static OnDeleteDirListener mListenerDeleteDirListView = null;

	static Drawable checkBorder;
	Drawable drawable_views, drawable_favs, drawable_DLs, drawable_download,
			drawable_jump;
	Bitmap faceBitmap;
	Bitmap maskBitmap;
	Bitmap mSharePic;
	Point outSize;
	private boolean isRefreshing;
	
	/**
	 * Used as a set: values are always null, and adding an equal key twice leaves the size
	 * unchanged.
	 */
	Map<Object, Object> mActivities = new HashMap<Object, Object>();

	public void addActivity(Object a) {
		// Only the first registration, into an empty map, triggers initApp.
		if(mActivities.size() == 0)
			initApp();
		
		mActivities.put(a, null);
		Log.i(TAG, "add count = " + mActivities.size());
	}
	
	public void removeActivity(Object a) {
		mActivities.remove(a);
		// uninitApp runs whenever the map is empty after removal, including when the removed
		// object was never registered.
		if(mActivities.size() == 0)
			uninitApp();
		
		Log.i(TAG, "remove count = " + mActivities.size());
	}
	
	/**
	 * initDb must precede openDb. initDb closes and nulls sqlDb after its cleanup, so openDb then
	 * creates the helper that stays open and moves connCount from 0 to 1.
	 */
	public void initApp() {
		initImageLoader();
		initAppDrawables();
		initSizes();
		initDb(); // 初始化数据库
		initDownloadQueue();// 初始化下载任务
		openDb();

		new WelrinexFont(this);
		DownLoadUtil.init(this);
		MobclickAgent.openActivityDurationTrack(false);
		AnalyticsConfig.enableEncrypt(true);
	}
	
	/**
	 * Cancels the running task with interruption allowed and drops queued tasks. closeDb then
	 * balances the openDb from initApp.
	 */
	void uninitApp() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
			isDownloading = false;
		}
		downloadQueue.clear();
		closeDb();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		connCount = 0;

		// getAppContext returns null until this has run.
		instance = this;
	}

	public void initDownloadQueue() {
		downloadQueue = new ArrayList<ArrayList<DownloadInfo>>();
	}

	/**
	 * Synchronized with onFinishDownloadTask so the queue and isDownloading change together. For
	 * example, adding A to an empty queue starts A; adding B while A runs only queues B; A's
	 * finish then starts B.
	 */
	public synchronized void addDownloadTask(ArrayList<DownloadInfo> t) {
		downloadQueue.add(t);
		if (!isDownloading) {
			if (downloadQueue.size() > 0) {
				isDownloading = true;
				downloadTask = new AsyncTaskDownload(this,
						downloadQueue.get(0).get(0).tid,
						mListenerListView, mListenerDetailActivity, mListenerAuthorActivity);
				downloadTask.execute(downloadQueue.get(0));
			}
		}
	}
	
	/**
	 * Stored statically so tasks created later receive it, and also forwarded to the task already
	 * running.
	 */
	public void setListViewUpdateProgressListener(
			OnDownloadProgressUpdatedListener l) {
		mListenerListView = l;
		if (downloadTask != null)
			downloadTask.setListenerListView(l);
	}
	
	public void setListViewDeleteDirListener(OnDeleteDirListener l) {
		mListenerDeleteDirListView = l;
	}
	
	public OnDeleteDirListener getListViewDeleteDirListener() {
		return mListenerDeleteDirListView;
	}
	
	public void setDetailUpdateProgressListener(
			OnDownloadProgressUpdatedListener l) {
		mListenerDetailActivity = l;
		if (downloadTask != null)
			downloadTask.setListenerDetail(l);
	}
	
	public void setAuthorDetailUpdateProgressListener(
			OnDownloadProgressUpdatedListener l) {
		mListenerDetailActivity = l;
		if (downloadTask != null)
			downloadTask.setListenerAuthorDetail(l);
	}

	public void setAuthorUpdateProgressListener(
			OnDownloadProgressUpdatedListener l) {
		mListenerAuthorActivity = l;
		if (downloadTask != null)
			downloadTask.setListenerAuthor(l);
	}

	/**
	 * Marks the head task's tid as completed through getDb, removes it, then starts the new head
	 * or clears the running state if the queue is empty.
	 */
	public synchronized void onFinishDownloadTask() {
		ContentValues cv = new ContentValues();
		cv.put("status", SQLiteDBHelperWrapper.STATUS_COMPLETED);
		if (downloadQueue != null) {
			if (downloadQueue.size() > 0) {
				MoestApp.getDb().updateStatusByTid(
						String.valueOf(downloadQueue.get(0).get(0).tid), cv);
				downloadQueue.remove(0);
			}
		}

		if (downloadQueue.size() > 0) {
			downloadTask = new AsyncTaskDownload(this,
					downloadQueue.get(0).get(0).tid,
					mListenerListView, mListenerDetailActivity, mListenerAuthorActivity);
			downloadTask.execute(downloadQueue.get(0));
		} else {
			downloadTask = null;
			isDownloading = false;
		}
	}

	public void initImageLoader() {
		// a later initApp (all screens closed, then one opened) ends the earlier queue's threads
		if (mQueue != null)
			mQueue.stop();
		mQueue = Volley.newRequestQueue(this);
		// LruCacheSample serves as the loader's in-memory image cache.
		mImageLoader = new ImageLoader(mQueue, new LruCacheSample());
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * The view shows the tuijian_loading drawable while loading and the platform alert icon if the
	 * request fails.
	 */
	public void getUrlImg(ImageView imageView, String url) {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				imageView, R.drawable.tuijian_loading,
				android.R.drawable.ic_dialog_alert);
		mImageLoader.get(url, listener);
	}

	public void initAppDrawables() {
	}

	/**
	 * Opens a temporary helper only to delete rows still marked as downloading, then closes it.
	 */
	public void initDb() {
		sqlDb = new SQLiteDBHelperWrapper(this);
		String whereClause = "status=?";
		String[] whereArgs = { String.valueOf(SQLiteDBHelperWrapper.STATUS_DOWNLOADING) };
		sqlDb.deleteStatus(whereClause, whereArgs);// 删除没有下载完全的数据条目
		sqlDb.close();
		sqlDb = null;
	}

	public void openDb() {
		connCount++;
		if (sqlDb == null) {
			sqlDb = new SQLiteDBHelperWrapper(this);
		}
	}

	/**
	 * Example: two openDb calls leave the count at 2. The first closeDb lowers it to 1 and keeps
	 * the helper; the second closes it and nulls sqlDb.
	 */
	public void closeDb() {
		connCount--;
		if (connCount == 0 && sqlDb != null) {
			sqlDb.close();
			sqlDb = null;

		}
	}

	/**
	 * Returns null whenever no connection is open.
	 */
	public static SQLiteDBHelperWrapper getDb() {
		return sqlDb;
	}
	
	/**
	 * Adds a reference on the helper so a background thread's use is counted. Pair it with
	 * releaseDbForThread; both do nothing and this returns null when sqlDb is null.
	 */
	public static SQLiteDBHelperWrapper getDbForThread() {
		if(sqlDb != null)
			sqlDb.addReference();
		return sqlDb;
	}
	
	public static void releaseDbForThread() {
		if(sqlDb != null)
			sqlDb.reduceReference();
	}

	public Drawable getDrawableViews() {
		return drawable_views;
	}

	public Drawable getDrawableFavs() {
		return drawable_favs;
	}

	public Drawable getDrawableDLs() {
		return drawable_DLs;
	}

	public Drawable getDrawableDownload() {
		return drawable_download;
	}

	public Drawable getDrawableJump() {
		return drawable_jump;
	}

	public static int getVerifyMode() {
		return verifymode;
	}

	/**
	 * outSize stays null until this runs from initApp, so the width and height getters throw
	 * NullPointerException if called earlier.
	 */
	public void initSizes() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		outSize = new Point();
		display.getSize(outSize);
	}

	public int getDefaultScreenWidth() {
		return outSize.x;
	}

	public int getDefaultScreenHeight() {
		return outSize.y;
	}

	/**
	 * These bitmaps are held by reference so one screen can hand them to another. They stay
	 * reachable until replaced.
	 */
	public void setFaceBitmap(Bitmap faceBitmap) {
		this.faceBitmap = faceBitmap;
	}

	public Bitmap getFaceBitmap() {
		return this.faceBitmap;
	}

	public static MoestApp getAppContext() {
		return instance;
	}

	public void setMaskBitmap(Bitmap bitmap) {
		this.maskBitmap = bitmap;
	}

	public void setSharePic(Bitmap bitmap) {
		mSharePic = bitmap;
	}

	public static void setVerifyMode(int vm) {
		verifymode = vm;
	}

	public Bitmap getMaskBitmap() {
		return this.maskBitmap;
	}

	public Bitmap getSharePic() {
		return mSharePic;
	}

	public void setRefresh(boolean refresh) {
		this.isRefreshing = refresh;
	}

	public boolean getRefresh() {
		return this.isRefreshing;
	}

	public static void setCheckBorder(Drawable drawableCheckBorder) {
		MoestApp.checkBorder = drawableCheckBorder;
	}

	public static Drawable getCheckBorder() {
		return MoestApp.checkBorder;
	}
	
	/**
	 * Static, so the mask info survives uninitApp and lasts until replaced.
	 */
	public static void setMaskInfo(MaskInfo maskInfo) {
		mMaskInfo = maskInfo;
	}
	
	public static MaskInfo getMaskInfo() {
		return mMaskInfo;
	}
}
