/*
 * Static registry of download progress keyed by task id string, plus a DownloadManager removal
 * helper. init must run first, since it creates dlMap and dlProgress, and calling it again
 * discards all entries. addDlTask starts a task at 0 of total, after which updateProgress changes
 * only now.
 */
package cc.welrinex.toolkit;

import android.app.DownloadManager;
import android.content.Context;

import cc.welrinex.welrinex.MoestApp;

import java.util.HashMap;
import java.util.HashSet;

public class DownLoadUtil {
	private static final int DESTINATION_EXTERNAL_PUBLICDIR = 0;
	private static final int CACHE = 1;
	private static final int DESTINATION_URI = 2;
	private static final int DESTINATION_EXTERNAL_DIR = 3;
	private static int downloadDestination = DESTINATION_EXTERNAL_DIR;
	static MoestApp mApp;
	public static HashMap<String, HashSet<Long>> dlMap;
	public static HashMap<String, Progress> dlProgress;
	public static void init(MoestApp app){
		dlMap = new HashMap<>();
		mApp = app;
		dlProgress = new HashMap<>();
	}

	public static class Progress{
		int total;
		int now;
		public Progress(int now, int total){
			this.now = now;
			this.total = total;
		}
	}
	
	public static void addDlTask(String tid, int total){
		dlProgress.put(tid, new Progress(0, total));
	}
	
	/**
	 * Int ids are looked up as String.valueOf(tid), so only tasks added with a decimal id string
	 * are found; unknown ids read as 0.
	 */
	public static int getTotal(int tid){
		Progress p = dlProgress.get(String.valueOf(tid));
		return p == null ? 0 : p.total;
	}
	
	public static int getNow(int tid){
		Progress p = dlProgress.get(String.valueOf(tid));
		return p == null ? 0 : p.now;
	}
	
	public static void updateProgress(int tid, int now){
		Progress p = dlProgress.get(String.valueOf(tid));
		if(p != null)
			p.now = now;
	}

	/**
	 * Returns DownloadManager's count of downloads removed for that id.
	 */
	public static int remove(Context context, long downId) {
		DownloadManager mDownloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		return mDownloadManager.remove(downId);
	}
	
}
