/*
 * Describes one section divider: its row position in the combined list, the title it shows and the
 * type shared by the pages of that section.
 */
package cc.welrinex.util.dragsortlistview;

public class SectionTitle {
	private int mPos;
	private String mTitle;
	private int mType;

	public SectionTitle(int pos, String title, int type) {
		this.mPos = pos;
		this.mTitle = title;
		this.mType = type;
	}

	public void setPos(int pos) {
		this.mPos = pos;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getPos() {
		return mPos;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getType() {
		return mType;
	}
}
