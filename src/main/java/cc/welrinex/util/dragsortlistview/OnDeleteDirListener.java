package cc.welrinex.util.dragsortlistview;

/**
 * Callback receiving the tid of an item whose folder was deleted.
 */
public interface OnDeleteDirListener
{
    public void deleteDir(int tid);
}
