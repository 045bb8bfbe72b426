/*
 * Downloads a batch of files on a background thread, writes each into a private download folder
 * for its tid, and saves a small PNG preview beside it. doInBackground fetches the URLs in list
 * order and publishes the count of finished items. When the last item succeeds, it also raises the
 * download count both locally and through HttpUtil. onProgressUpdate and onPostExecute pass
 * progress through updateProgress to DownLoadUtil and to up to four optional listeners. listType
 * is set from the first item before any progress is published, and the UI-thread callbacks then
 * read it along with mTid.
 */
package cc.welrinex.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import cc.welrinex.http.HttpUtil;
import cc.welrinex.toolkit.BitmapUtil;
import cc.welrinex.toolkit.DownLoadUtil;
import cc.welrinex.toolkit.DownloadInfo;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.toolkit.JsonContent;
import cc.welrinex.toolkit.SvgBitmapMoest;
import cc.welrinex.welrinex.MoestApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Async task download pic
 * 
 */
public class AsyncTaskDownload extends
		AsyncTask<ArrayList<DownloadInfo>, Integer, String> {

	final static String TAG = "downlaod";
	/**
	 * Sets the size of the read buffer and of both buffered streams.
	 */
	static final int BUFFER_SIZE = 512;
	/**
	 * Target thumbnail width in pixels; SVG thumbnails are rendered THUMB_WIDTH by THUMB_WIDTH.
	 */
	public static final int THUMB_WIDTH = 160;

	MoestApp app;
	int listType;
	OnDownloadProgressUpdatedListener mListenerListView = null;
	OnDownloadProgressUpdatedListener mListenerDetail = null;
	OnDownloadProgressUpdatedListener mListenerAuthorDetail = null;
	OnDownloadProgressUpdatedListener mListenerAuthor = null;
	int mTid = 0;

	/**
	 * ctx must be the MoestApp application object, or the cast throws ClassCastException.
	 * mListenerAuthorDetail is not a constructor argument and can only be set through its setter.
	 */
	public AsyncTaskDownload(Context ctx, int tid,
			OnDownloadProgressUpdatedListener listenerListView,
			OnDownloadProgressUpdatedListener listenerDetail,
			OnDownloadProgressUpdatedListener listenerAuthor) {
		app = (MoestApp) ctx;
		mListenerListView = listenerListView;
		mListenerDetail = listenerDetail;
		mListenerAuthor = listenerAuthor;
		mTid = tid;
	}

	public void setListenerListView(OnDownloadProgressUpdatedListener listener) {
		mListenerListView = listener;
	}

	public void setListenerDetail(OnDownloadProgressUpdatedListener listener) {
		mListenerDetail = listener;
	}

	public void setListenerAuthorDetail(
			OnDownloadProgressUpdatedListener listener) {
		mListenerAuthorDetail = listener;
	}

	public void setListenerAuthor(OnDownloadProgressUpdatedListener listener) {
		mListenerAuthor = listener;
	}

	@Override
	protected void onPreExecute() {
		Log.i(TAG, "onPreExecute() called");
	}

	@Override
	protected String doInBackground(ArrayList<DownloadInfo>... params) {
		Log.i(TAG, "doInBackground(Params... params) called");

		// The whole batch takes the type of its first item, so an empty list throws
		// IndexOutOfBoundsException here.
		listType = params[0].get(0).type;
		HttpGet httpGet = null;
		// One client serves every item and is shut down only after the loop ends.
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		InputStream inputStream;
		BufferedInputStream bin;
		BufferedOutputStream bOut;
		int inByte;
		File file = null;
		byte buffer[] = new byte[BUFFER_SIZE];

		for (int i = 0; i < params[0].size(); i++) {

			httpGet = new HttpGet(params[0].get(i).url);

			try {

				response = client.execute(httpGet);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// The file is named by the item's fileName inside its tid folder, and the
					// stream below opens it with append false, so any existing file is
					// overwritten.
					file = new File(FileUtil.getExtPrivateStorageDownloadUserDir(app,String.valueOf(params[0].get(i).tid)),
							params[0].get(i).fileName);

					inputStream = response.getEntity().getContent();
					bin = new BufferedInputStream(inputStream, BUFFER_SIZE);
					bOut = new BufferedOutputStream(new FileOutputStream(file,
							false), BUFFER_SIZE);

					// A read cut off mid-file closes both streams and leaves no truncated file.
					try {
						while (true) {

							inByte = bin.read(buffer);
							if (inByte == -1) {
								break;
							}

							bOut.write(buffer, 0, inByte);
						}

						bOut.flush();
					} catch (IOException e) {
						file.delete();
						// The rethrow reaches the outer catch, which skips the preview and the
						// progress report for this item.
						throw e;
					} finally {
						bOut.close();
						bin.close();
						inputStream.close();
					}
					
					//save preview png
					savePreviewPng(app,file.getCanonicalPath(),params[0].get(i));

					// report the number of items finished so far
					publishProgress(i + 1);
					// Counting happens only when the last item succeeds. With three items, a
					// failure at index 2 means no count is added, even if indexes 0 and 1 were
					// saved.
					if (i == params[0].size() - 1) {
						Log.i("down", "type = " + params[0].get(i).type
								+ ", tid = " + params[0].get(i).tid);
						JsonContent.getInstance().addDownloadCount(
								params[0].get(i).type, params[0].get(i).tid, 1);
						HttpUtil.addDownloadCount(app, params[0].get(i).tid);
					}

				} else {
					// release the connection so the client can be reused
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						entity.consumeContent();
					}
				}

			} catch (ClientProtocolException e) {
				// Failures are logged and the loop moves on. Because progress is reported as i +
				// 1, a failure at index 1 of three makes the published values 1 and then 3.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		client.getConnectionManager().shutdown();
		// onPostExecute ignores this result.
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progresses) {
		Log.i(TAG, "onProgressUpdate(Progress... progresses) called");

		// The value passed is the count of finished items, not a percentage.
		updateProgress(listType, mTid, progresses[0], false);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "onPostExecute(Result result) called");
		app.onFinishDownloadTask();
		// Completion is signalled with now set to 0 and isFinished set to true.
		updateProgress(listType, mTid, 0, true);
	}

	/**
	 * Runs on the UI thread from the progress and post-execute callbacks. It updates DownLoadUtil
	 * first, then each listener that is not null.
	 */
	void updateProgress(int listType, int tid, int now, boolean isFinished) {
		DownLoadUtil.updateProgress(tid, now);
		if (mListenerListView != null) {
			mListenerListView.updateProgress(tid, now, isFinished);
		}
		if (mListenerDetail != null) {
			mListenerDetail.updateProgress(tid, now, isFinished);
		}
		if (mListenerAuthorDetail != null) {
			mListenerAuthorDetail.updateProgress(tid, now, isFinished);
		}
		if (mListenerAuthor != null) {
			mListenerAuthor.updateProgress(tid, now, isFinished);
		}
	}

	@Override
	protected void onCancelled() {
		Log.i(TAG, "onCancelled() called");
	}

	public static Bitmap getPreviewBitmap(Context ctx, String path) {
		Bitmap bitmap;
		// The SVG check relies only on the path ending in "svg", and the match is case-sensitive.
		if (!path.endsWith("svg")) {
			// 対象svgでない場合
			int n = 1;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int widthTmp = options.outWidth;
			// Doubles the sample size until the scaled width is at most THUMB_WIDTH. For a width
			// of 1000, n goes 1, 2, 4, 8, and 1000/8 = 125 ≤ 160 stops the loop. Any width of 160
			// or less keeps n at 1.
			while (true) {
				if (widthTmp / n > THUMB_WIDTH) {
					n = n * 2;
				} else {
					break;
				}
			}
			options.inJustDecodeBounds = false;

			options.inSampleSize = n;
			bitmap = BitmapFactory.decodeFile(path, options);
		} else {
			SvgBitmapMoest svgBitmapMoest = new SvgBitmapMoest(ctx);
			bitmap = svgBitmapMoest.getThumb(THUMB_WIDTH, THUMB_WIDTH, path);
		}
		return bitmap;
	}

	private void savePreviewPng(Context ctx, String path, DownloadInfo downInfo) {
		Bitmap bitmap = getPreviewBitmap(ctx, path);
		// Only background items are cropped to a circle.
		if (downInfo.type == MoestApp.INDEX_BACKGROUND) {
			// crop to a circle
			bitmap = BitmapUtil.createCircleImage(bitmap, 0, 0);
		}
		// The preview is saved next to the download, so a.jpg gets a.jpg.pre.png.
		File file = new File(path + ".pre.png");
		FileUtil.saveToPng(bitmap, file);
	}

}
