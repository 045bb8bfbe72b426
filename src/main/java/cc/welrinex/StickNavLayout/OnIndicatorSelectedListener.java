package cc.welrinex.StickNavLayout;

/**
 * Interface for listening for an item on the indicator being selected.
 * Implement this interface if you want to receive a callback when an indicator
 * is selected.
 */
public interface OnIndicatorSelectedListener
{

	/**
	 * Index of the indicator item that was selected.
	 */
	void selected(int index);

}
