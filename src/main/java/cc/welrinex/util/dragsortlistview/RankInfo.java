/*
 * Pair of a tid and a rank, set in the constructor and read back through the getters.
 */
package cc.welrinex.util.dragsortlistview;

//记录关注的标签id和关注次序id
public class RankInfo
{
	int mTid;
	int mRank;

    public RankInfo(int tid, int rank)
    {
        mTid = tid;
        mRank = rank;
    }
    
    public int getTid()
    {
    	return mTid;
    }
    
    public int getRank()
    {
    	return mRank;
    }
}
