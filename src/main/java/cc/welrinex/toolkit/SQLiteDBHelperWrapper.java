/*
 * Wraps one writable SQLite database, opened through SQLiteDBHelper, and gives reads and writes on
 * four tables: download status per tid, praise count per tid, directory info, and the item files
 * under each directory. insertItemData adds a directory row along with the first item of a tid,
 * and deleteOneItem removes that row once the tid's last item is gone. queryItemsByType joins
 * completed statuses with directory info, then fills each result with its file names from the item
 * table. The connection opened in the constructor stays open until close is called.
 */
package cc.welrinex.toolkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.welrinex.util.dragsortlistview.RankInfo;
import cc.welrinex.util.gridview.PageData;

import java.util.ArrayList;

public class SQLiteDBHelperWrapper {
	SQLiteDBHelper dbHelper;
	SQLiteDatabase db;
	/**
	 * Values kept in the status column; queryStatusByTid returns STATUS_NON when a tid has no
	 * status row.
	 */
	public static final int STATUS_NON = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_COMPLETED = 2;
	/**
	 * Static, so one counter is shared by every instance; each constructor call resets it to zero,
	 * and afterwards only addReference and reduceReference change it.
	 */
	public static int reference;


	public SQLiteDBHelperWrapper(Context context) {
		dbHelper = new SQLiteDBHelper(context);
		// Opened once here and reused by every method below until close.
		db = dbHelper.getWritableDatabase();
		reference = 0;
	}

	/**
	 * Replaces rather than adds: rows with the same tid are deleted before the insert, so writing
	 * through this method leaves at most one status row per tid. The values must carry a "tid"
	 * entry, which becomes the delete argument.
	 */
	public void insertStatus(ContentValues values) {
		String whereClause = "tid=?";
		String[] whereArgs = { values.getAsString("tid") };
		db.delete(SQLiteDBHelper.TABLE_LOCAL_STATUS, whereClause, whereArgs);
		db.insert(SQLiteDBHelper.TABLE_LOCAL_STATUS, null, values);
	}

	public void deleteStatus(String whereClause, String[] whereArgs) {
		db.delete(SQLiteDBHelper.TABLE_LOCAL_STATUS, whereClause, whereArgs);
	}

	public synchronized void addReference() {
		reference++;
	}

	public synchronized void reduceReference() {
		reference--;
	}

	public int queryStatusByTid(String tid) {
		Cursor c = db.rawQuery("select * from table_local_status where tid=?",
				new String[] { tid });
		int status = STATUS_NON;
		// Only the first matching row is read.
		if (c.moveToFirst()) {
			status = c.getInt(c.getColumnIndex("status"));
		}
		if (!c.isClosed()) {
			c.close();
		}
		return status;
	}

	/**
	 * A miss has a side effect: when no praise row exists for the tid, one with praised 0 is
	 * inserted and 0 is returned, so later calls to updatePraiseStatusByTid for that tid find a
	 * row to update.
	 */
	public int queryPraiseCountByTid(String tid){
		Cursor c = db.rawQuery("select praised from table_praise_status where tid=?", new String[]{tid});
		int count = 0;
		if(c.moveToFirst()){
			count = c.getInt(c.getColumnIndex("praised"));
		}else{
			ContentValues cv = new ContentValues();
			cv.put("tid", tid);
			cv.put("praised", 0);
			db.insert(SQLiteDBHelper.TABLE_PRAISE_STATUS, null, cv);
		}
		if(!c.isClosed()){
			c.close();
		}
		return count;
	}
	
	/**
	 * Works in two passes. The first joins directory info with status rows whose status is
	 * STATUS_COMPLETED and whose type matches, ordered by rank and then updatetime. The second
	 * queries each directory's items sorted by filename: for items icon.png, a.svg and b.svg, the
	 * tab icon becomes "icon.png" and the file names become [a.svg, b.svg].
	 */
	public ArrayList<PageData> queryItemsByType(int type) {
		ArrayList<PageData> datas = new ArrayList<PageData>();
		Cursor c = db.rawQuery("select table_dir_info.tid, table_dir_info.rank, table_dir_info.title," +
				"table_dir_info.type, table_dir_info.dir, table_dir_info.updatetime from " +
				"table_dir_info,table_local_status where status=? and type=? " +
				"and table_dir_info.tid=table_local_status.tid " +
				"order by table_dir_info.rank asc, table_dir_info.updatetime asc", 
				new String[]{String.valueOf(STATUS_COMPLETED), String.valueOf(type)});
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				PageData data = new PageData();
				data.setTid(c.getInt(c.getColumnIndex("tid")));
				data.setType(c.getInt(c.getColumnIndex("type")));
				data.setDir(c.getString(c.getColumnIndex("dir")));
				data.setRank(c.getInt(c.getColumnIndex("rank")));
				data.setUpdatetime(c.getLong(c.getColumnIndex("updatetime")));
				data.setTitle(c.getString(c.getColumnIndex("title")));
				datas.add(data);
				c.moveToNext();
			}
		}
		// Closed before the variable is reused for the per-directory cursors.
		c.close();
		for (int i = 0; i < datas.size(); i++) {
			c = db.rawQuery(
					"select * from table_items where tid=? order by filename asc",
					new String[] { String.valueOf(datas.get(i).getTid()) });
			if (c.moveToFirst()) {
				for (int j = 0; j < c.getCount(); j++) {
					// Compared ignoring case, so "ICON.PNG" also becomes the tab icon and stays
					// out of the file names.
					if (c.getString(c.getColumnIndex("filename"))
							.equalsIgnoreCase("icon.png")) {
						datas.get(i).setTabIcon(
								c.getString(c.getColumnIndex("filename")));
					} else {
						datas.get(i).getFileNames()
								.add(c.getString(c.getColumnIndex("filename")));
					}
					c.moveToNext();
				}
			}
			c.close();
		}
		return datas;
	}

	public int updateStatusByTid(String tid, ContentValues cv) {
		String whereClause = "tid=?";
		String[] whereArgs = { tid };
		return db.update(SQLiteDBHelper.TABLE_LOCAL_STATUS, cv, whereClause, whereArgs);
	}
	
	public int updatePraiseStatusByTid(String tid , ContentValues cv){
		String whereClause = "tid=?";
		String[] whereArgs = {tid};
		return db.update(SQLiteDBHelper.TABLE_PRAISE_STATUS, cv, whereClause, whereArgs);
	}


	public void insertItem(ContentValues values) {
		db.insert(SQLiteDBHelper.TABLE_ITEMS, null, values);
	}

	public void insertDirInfo(ContentValues values) {
		db.insert(SQLiteDBHelper.TABLE_DIR_INFO, null, values);
	}

	/**
	 * Each entry writes its rank to the directory row with the same tid; an update that matches no
	 * row has no effect.
	 */
	public void updateRank(ArrayList<RankInfo> rankInfo) {
		for (int i = 0; i < rankInfo.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("rank", rankInfo.get(i).getRank());

			db.update(SQLiteDBHelper.TABLE_DIR_INFO, values, "tid=?", 
					 new String[] { String.valueOf(rankInfo.get(i).getTid()) });
		}
	}

	/**
	 * Deleting before inserting means a repeated tid and filename pair leaves a single item row
	 * with a fresh updatetime. The directory row is written only for the first item of a tid, with
	 * rank 0, so later calls never change its title, type or dir.
	 */
	public void insertItemData(int tid, String subject, int type, String dir,
			String filename) {
		long timeMillis = System.currentTimeMillis();
		deleteItem("tid=? and filename=?",new String[]{String.valueOf(tid),filename});
		ContentValues item = new ContentValues();
		item.put("tid", tid);
		item.put("filename" , filename);
		item.put("updatetime", timeMillis);
		insertItem(item);
		if (!isDirInfoExist(String.valueOf(tid))) {
			ContentValues dirInfo = new ContentValues();
			dirInfo.put("tid", tid);
			dirInfo.put("rank", 0);
			dirInfo.put("type", type);
			dirInfo.put("dir", dir);
			dirInfo.put("title", subject);
			dirInfo.put("updatetime",timeMillis);
			insertDirInfo(dirInfo);
		}
	}

	public void deleteItem(String whereClause, String[] whereArgs) {
		db.delete(SQLiteDBHelper.TABLE_ITEMS, whereClause, whereArgs);
	}
	public void deleteDirInfo(String whereClause, String[] whereArgs) {
		db.delete(SQLiteDBHelper.TABLE_DIR_INFO, whereClause, whereArgs);
	}
	
	private boolean isItemExist(String tid) {
		Cursor c = db.rawQuery("select * from table_items where tid=?",
				new String[] { tid });
		int count = c.getCount();
		if (!c.isClosed()) {
			c.close();
		}
		return count > 0;
	}

	private boolean isDirInfoExist(String tid) {
		Cursor c = db.rawQuery("select * from table_dir_info where tid=?",
				new String[] { tid });
		int count = c.getCount();
		if (!c.isClosed()) {
			c.close();
		}
		return count > 0;
	}

	public void deleteOneItem(String tid, String filename) {
		String whereClause = "tid=? and filename=?";
		String[] whereArgs = new String[] { tid, filename };
		deleteItem(whereClause, whereArgs);
		// drop the directory entry once its last item is gone
		if(!isItemExist(tid)){
			whereClause = "tid=?";
			whereArgs = new String[]{tid};
			deleteDirInfo(whereClause,whereArgs);
		}
	}
	
	/**
	 * The same where clause runs against both tables, so it must name only columns they share,
	 * such as tid.
	 */
	public void deleteDirData(String whereClause, String[] whereArgs) {
		deleteItem(whereClause,whereArgs);
        deleteDirInfo(whereClause, whereArgs);
    }	

	
	/**
	 * Closes the database and then the helper; the null and open checks let it run more than once.
	 */
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

}
