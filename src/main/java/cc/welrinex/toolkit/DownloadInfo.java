/*
 * Plain data holder for one download: task id, file name, user directory, URL and type.
 */
package cc.welrinex.toolkit;

public class DownloadInfo {

	public int tid;

    public String fileName;
    public String userDir;
	public String url;
    public int type;
}
