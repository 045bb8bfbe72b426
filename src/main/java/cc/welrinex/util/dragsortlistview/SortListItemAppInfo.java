/*
 * Plain pair of a drawable resource ID and a detail string, with no behaviour.
 */
package cc.welrinex.util.dragsortlistview;

public class SortListItemAppInfo {
	public int drawableID;
	public String detail;
	
	public SortListItemAppInfo() {
	}
	
	public SortListItemAppInfo(int drawableID,String detail) {
		this.drawableID = drawableID;
		this.detail = detail;
	}
}
