/*
 * Callback that receives a batch tid, the finished-item count, and a completion flag.
 */
package cc.welrinex.download;

public interface OnDownloadProgressUpdatedListener {

	public void updateProgress(int tid, int now, boolean isFinished);
}
