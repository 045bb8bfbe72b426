/*
 * Plain holder of paging state: index, string and colour lists, counts, folder name.
 */
package cc.welrinex.util.gridview;

import java.util.List;

public class Page {
	public int index = 0;
	public List<String> list;
	public List<Integer> colorList;
	public int tagIndex;
	public int totalCount = 0;

	public String folderName = "";

}
