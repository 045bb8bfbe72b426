/*
 * Builds server request URLs by joining the server address string resource with a per-endpoint
 * path resource, and sends fire-and-forget GET requests that bump counters. Every URL builder
 * reads its strings through getStringVal. The page and author builders format their integer
 * arguments into the path. The init and page-data URLs also gain a verify-mode flag when MoestApp
 * reports verify mode 1. The counter methods append a thread id to a builder's URL and pass it to
 * httpGet, which runs the request on a new thread through one lazily created shared HttpClient.
 * The last helpers convert between list indexes, URL type codes and picture types.
 */
package cc.welrinex.http;

import android.content.Context;
import android.content.res.Resources;

import cc.welrinex.R;
import cc.welrinex.welrinex.MoestApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {
	/**
	 * Shared by every request that httpGet starts; getHttpClient creates it on first use and keeps
	 * the same instance from then on.
	 */
	public static HttpClient httpClient = null;
	/**
	 * Type codes used as the first argument of getPageDataUrl; URL_TYPE_INIT is also the fallback
	 * result of listIndexToHttptype.
	 */
	public static final int URL_TYPE_INIT = 0;
	public static final int URL_TYPE_REFRESH = 1;
	public static final int URL_TYPE_TIETU = 2;
	public static final int URL_TYPE_PAIPAI = 3;
	public static final int URL_TYPE_BACKGROUND = 4;
	public static final int URL_TYPE_DIALOG = 5;
	public static final int URL_TYPE_TRICK = 6;
	public static final int URL_TYPE_CAROUSEL = 7;

	/**
	 * Resolves a string resource through the given context; every URL below is assembled from
	 * values read here.
	 */
	public static String getStringVal(Context context, int id) {
		Resources r = context.getResources();
		return r.getString(id);
	}

	public static String getServerAddr(Context context) {
		return getStringVal(context, R.string.server_address);
	}

	public static String getAttachmentUrl(Context context) {
		StringBuilder attachmentUrl = new StringBuilder();

		attachmentUrl.append(getStringVal(context, R.string.server_address));
		attachmentUrl.append(getStringVal(context, R.string.url_attachment));

		return attachmentUrl.toString();
	}

	public static String getInitUrl(Context context) {
		StringBuilder initUrl = new StringBuilder();

		initUrl.append(getStringVal(context, R.string.server_address));
		initUrl.append(getStringVal(context, R.string.url_init));

		// In verify mode the init URL differs from the normal one only by this query suffix.
		if (MoestApp.getVerifyMode() == 1) {
			initUrl.append("&verifymode=1");
		}

		return initUrl.toString();
	}

	public static String getAddDlCountUrl(Context context) {
		StringBuilder addDlCountUrl = new StringBuilder();

		addDlCountUrl.append(getStringVal(context, R.string.server_address));
		addDlCountUrl.append(getStringVal(context, R.string.url_add_dl_count));

		return addDlCountUrl.toString();
	}

	public static String getAddViewCountUrl(Context context) {
		StringBuilder addViewCountUrl = new StringBuilder();

		addViewCountUrl.append(getStringVal(context, R.string.server_address));
		addViewCountUrl.append(getStringVal(context, R.string.url_add_view_count));

		return addViewCountUrl.toString();
	}

	public static String getPageDataUrl(Context context, int type, int pn, int rn) {
		StringBuilder pageUrl = new StringBuilder();
		pageUrl.append(getStringVal(context, R.string.server_address));
		// The resource is a format pattern that takes three string arguments in this order: type,
		// page number, page size. For example, type 2, pn 1 and rn 20 fill it with "2", "1" and
		// "20".
		String pageDataUrl=getStringVal(context, R.string.url_page_data_url);		
		pageUrl.append(String.format(pageDataUrl, String.valueOf(type),
				String.valueOf(pn), String.valueOf(rn)));

		// Same verify-mode flag as in getInitUrl, appended after the formatted part.
		if (MoestApp.getVerifyMode() == 1)
			pageUrl.append("&verifymode=1");
		return pageUrl.toString();
	}

	public static String getAuthorThreadListUrl(Context context, int author, int pn, int rn) {
		StringBuilder pageUrl = new StringBuilder();
		pageUrl.append(getStringVal(context, R.string.server_address));
		// Pattern arguments in order: author id, page number, page size.
		pageUrl.append(String.format(getStringVal(context, R.string.url_author_thread_list),
				String.valueOf(author), String.valueOf(pn), String.valueOf(rn)));
		return pageUrl.toString();
	}

	public static String getAuthorContactUrl(Context context, int author) {
		StringBuilder pageUrl = new StringBuilder();
		pageUrl.append(getStringVal(context, R.string.server_address));
		// Pattern takes a single argument, the author id.
		pageUrl.append(String.format(getStringVal(context, R.string.url_author_info),
				String.valueOf(author)));
		return pageUrl.toString();
	}

	public static String getAddPraiseCountUrl(Context context) {
		StringBuilder addPraiseCountUrl = new StringBuilder();

		addPraiseCountUrl.append(getStringVal(context, R.string.server_address));
		addPraiseCountUrl.append(getStringVal(context,
				R.string.url_add_praise_count));

		return addPraiseCountUrl.toString();
	}

	public static String getSubPraiseCountUrl(Context context) {
		StringBuilder subPraiseCountUrl = new StringBuilder();

		subPraiseCountUrl.append(getStringVal(context, R.string.server_address));
		subPraiseCountUrl.append(getStringVal(context,
				R.string.url_sub_praise_count));

		return subPraiseCountUrl.toString();
	}

	public static void addPraiseCount(Context context, int tid) {
		// The thread id follows the resource path directly with no separator, so tid 42 gives
		// server address + path + "42"; the other counter methods build their URLs the same way.
		String praiseCountApi = getAddPraiseCountUrl(context)
				+ String.valueOf(tid);
		HttpUtil.httpGet(praiseCountApi);
	}

	public static void subPraiseCount(Context context, int tid) {
		String praiseCountApi = getSubPraiseCountUrl(context)
				+ String.valueOf(tid);
		HttpUtil.httpGet(praiseCountApi);
	}

	public static void addDownloadCount(Context context, int tid) {
		String downloadCountApi = getAddDlCountUrl(context)
				+ String.valueOf(tid);
		HttpUtil.httpGet(downloadCountApi);
	}

	public static void addViewCount(Context context, int tid) {
		String viewCountApi = getAddViewCountUrl(context) + String.valueOf(tid);
		HttpUtil.httpGet(viewCountApi);
	}

	/**
	 * Returns at once after starting a new thread for each call. The response is ignored and
	 * protocol or I/O errors are only printed, so callers never learn whether the request reached
	 * the server.
	 */
	public static void httpGet(final String url) {
		Thread t = new Thread() {
			public void run() {				
				HttpGet localHttpGet = new HttpGet(url);
				try {
					HttpUtil.getHttpClient().execute(localHttpGet);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();

	}

	/**
	 * Creates the client on the first call and returns that same instance on every later call.
	 */
	public static HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	/**
	 * Maps a MoestApp list index to a URL type code; any index that is not one of the five cases
	 * yields URL_TYPE_INIT (0).
	 */
	public static int listIndexToHttptype(int index) {
		int type = HttpUtil.URL_TYPE_INIT;
		switch (index) {
		case MoestApp.INDEX_TIETU:
			type = HttpUtil.URL_TYPE_TIETU;
			break;
		case MoestApp.INDEX_PAIPAI:
			type = HttpUtil.URL_TYPE_PAIPAI;
			break;
		case MoestApp.INDEX_BACKGROUND:
			type = HttpUtil.URL_TYPE_BACKGROUND;
			break;
		case MoestApp.INDEX_DIALOG:
			type = HttpUtil.URL_TYPE_DIALOG;
			break;
		// Falls through into default, which only breaks, so the result is still URL_TYPE_TRICK.
		case MoestApp.INDEX_TRICK:
			type = HttpUtil.URL_TYPE_TRICK;
		default:
			break;
		}
		return type;
	}

	/**
	 * Inverse of listIndexToPicType: picture type 3 gives list index 2, and index 2 gives type 3
	 * again.
	 */
	public static int picTypeToListIndex(int type) {
		return type - 1;
	}

	public static int listIndexToPicType(int index) {
		return index + 1;
	}
}
