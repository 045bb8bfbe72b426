/*
 * Serializable record of one page: tid, rank, type, update time, title, a directory, a tab icon
 * file name and the names of its files. Full paths are built on demand by joining the directory
 * with a name, so changing dir changes every derived path.
 */
package cc.welrinex.util.gridview;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class PageData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int tid;
	private int rank;
	private int type;
	private String tabIconName;
	private String dir;
	private long updatetime;
	private String title; // 该表中的文字。
	private ArrayList<String> fileNames = new ArrayList<String>();

	public PageData() {
	}

	/**
	 * Returns null instead of throwing for an index outside fileNames; with dir "/a" and names
	 * [x], index 0 gives "/a/x".
	 */
	public String getFilePath(int index) {
		if (index < 0 || index >= fileNames.size())
			return null;
		return dir + File.separator + fileNames.get(index);
	}

	public int getTid() {
		return tid;
	}

	public int getRank() {
		return rank;
	}

	public int getType() {
		return type;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public String getTabIcon() {
		return dir + File.separator + tabIconName;
	}

	public String getTitle() {
		return title;
	}

	public String getDir() {
		return dir;
	}
	
	/**
	 * Returns the list itself, so callers adding or removing names change this page.
	 */
	public ArrayList<String> getFileNames(){
		return fileNames;
	}

	public void setTabIcon(String tabIconName) {
		this.tabIconName = tabIconName;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	
}
