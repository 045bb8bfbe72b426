package cc.welrinex.util.dragsortlistview;

/**
 * Callback receiving the list position of an item to delete.
 */
public interface OnDeleteDirListener
{
    public void deleteDir(int pos);
}
