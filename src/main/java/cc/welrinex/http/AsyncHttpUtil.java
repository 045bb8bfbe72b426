package cc.welrinex.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * One shared loopj client. Requests run on its pool; the handler delivers later on the looper it
 * was created on (the main thread), never inside execute.
 */
public class AsyncHttpUtil {
	private static AsyncHttpUtil mInstance;
	private AsyncHttpClient mClient = new AsyncHttpClient();

	private AsyncHttpUtil() {
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances, each with its own
	 * client.
	 */
	public static synchronized AsyncHttpUtil getInstance() {
		if (mInstance == null)
			mInstance = new AsyncHttpUtil();
		return mInstance;
	}

	/** Asynchronous GET of url. */
	public void execute(Context context, String url, ResponseHandlerInterface responseHandler) {
		// Returns at once. The context tags the request, which loopj's cancelRequests(context,
		// ...) uses.
		mClient.get(context, url, responseHandler);
	}
}
