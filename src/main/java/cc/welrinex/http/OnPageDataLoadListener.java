/*
 * Callback asking for one page of data by list index, page number and page size.
 */
package cc.welrinex.http;

public interface OnPageDataLoadListener {
    public void onHttpPageDataLoad(int listIndex,int pn,int rn);
}
