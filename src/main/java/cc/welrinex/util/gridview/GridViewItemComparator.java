/*
 * Orders grid items by file path using String.compareTo, which is case-sensitive.
 */
package cc.welrinex.util.gridview;

import java.util.Comparator;

public class GridViewItemComparator implements Comparator<GridViewItem> {

	@Override
	public int compare(GridViewItem lhs, GridViewItem rhs) {
		return lhs.mPicPath.compareTo(rhs.mPicPath);
	}

}
