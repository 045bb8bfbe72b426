/*
 * Holds forum list data parsed from server JSON in one shared instance and hands out live lists to
 * callers. A parse call reads a root object whose keys, apart from result and the counters, each
 * carry a URL-encoded JSON row. It flattens each row into a HashMap, sorts the page, then copies
 * references into the top, per-type or author lists. Those lists hold the same HashMap objects as
 * contentsMap, so count updates made through one list are seen by every list holding that row. The
 * Append flag decides whether a parse replaces or extends the lists, and the count methods look
 * rows up by tid afterwards.
 */
package cc.welrinex.toolkit;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import cc.welrinex.welrinex.MoestApp;

public class JsonContent {
	/**
	 * Result code of the last list, author or contact parse. A value of 0 means the page was
	 * applied; a missing or non-integer value also reads as 0 through getInt.
	 */
	public int result;
	/**
	 * Value of displayorder that abstractTopContent treats as a pinned row.
	 */
	public final static int FORUM_TOP = 1; // 精华
	public final static int SVR_TYPE_TIETU = 0; // 贴图
	public final static int SVR_TYPE_PAIPAI = 1; // 拍拍
	public final static int SVR_TYPE_BACKGROUND = 2; // 背景
	public final static int SVR_TYPE_DIALOG = 3; // 会话
	public final static int SVR_TYPE_TRICK = 4; // 技巧

	/**
	 * Created eagerly at class load, so every getInstance call returns the same object and all
	 * screens share its lists.
	 */
	private static final JsonContent single = new JsonContent();

	// 数据包它包括 二维表
	ArrayList<HashMap<String, Object>> contentsMap;
	ArrayList<HashMap<String, Object>> topContentsMap;
	/**
	 * One list per index from 0 to MoestApp.INDEX_MAX_COUNT - 1. Index i holds rows whose pictype
	 * is i + 1, and the outer size never changes after construction.
	 */
	ArrayList<ArrayList<HashMap<String, Object>>> typeContentsMap;
	//作者中心
	ArrayList<HashMap<String, Object>> authorContentsMap;
	/**
	 * The author and contact parsers reuse this one object and fill it field by field, so fields
	 * the last parse did not set keep their earlier values.
	 */
	AuthorInfo authorInfo;

	public static JsonContent getInstance() {
		return single;
	}

	private JsonContent() {

		// 数据包它包初始化
		contentsMap = new ArrayList<HashMap<String, Object>>();
		topContentsMap = new ArrayList<HashMap<String, Object>>();
		typeContentsMap = new ArrayList<ArrayList<HashMap<String, Object>>>();
		// Creates the per-type lists up front so abstractTypeContent and getTypeContent can index
		// them without null checks.
		for (int i = 0; i < MoestApp.INDEX_MAX_COUNT; i++) {
			typeContentsMap.add(new ArrayList<HashMap<String, Object>>());
		}
		authorContentsMap= new ArrayList<HashMap<String, Object>>();
		authorInfo =new AuthorInfo();
		result = 0;
	}

	// 清理所有数据
	void clearContentAll() {
		// Used when a fresh, non-append list page arrives; authorContentsMap is kept, so the
		// author list is not affected.
		contentsMap.clear();
		topContentsMap.clear();
		for (int i = 0; i < MoestApp.INDEX_MAX_COUNT; i++) {
			typeContentsMap.get(i).clear();
		}
	}
	/**
	 * Leaves typeContentsMap and topContentsMap untouched, so list views survive an author load.
	 */
	void clearAuthorContentAll() {
		contentsMap.clear();
		authorContentsMap.clear();
	}

	// 清理工作区
	public synchronized void clearContent() {
		// contentsMap is only a working area for the page being parsed. The derived lists keep
		// their own references, so clearing it leaves them intact.
		contentsMap.clear();
	}

	// 插入行数据
	public synchronized void addRow(ArrayList<HashMap<String, Object>> contents,
			HashMap<String, Object> km) {
		contents.add(km);
	}

	/**
	 * Returns the live working list, which holds only the rows of the most recent parse and is
	 * emptied at the start of the next one.
	 */
	public ArrayList<HashMap<String, Object>> getContents() {
		return contentsMap;
	}

	// 增加对JSON的解析
	void parse(JSONObject jsonObject,ArrayList<HashMap<String, Object>> contents  ) throws JSONException {
		JSONObject row;
		// Each top-level key is one row. Both callers sort contentsMap afterwards, so the key
		// order from JSONObject does not reach the lists.
		Iterator<?> it1 = jsonObject.keys();
		while (it1.hasNext()) {
			HashMap<String, Object> km = new HashMap<String, Object>();
			String key = (String) it1.next();
			// These four keys hold scalars (the result code and the author counters), not encoded
			// rows, so they are skipped before decoding.
			if (key.equals("result"))
				continue;
			
			if (key.equals("download_cnt"))
				continue;
			
			if (key.equals("praise_cnt"))
				continue;
			
			if (key.equals("product_cnt"))
				continue;
			
			// The row value is itself a URL-encoded JSON string that is decoded with GB2312 and
			// then parsed. A failed decode yields an empty string, which is not valid JSON, so a
			// JSONException leaves parse and aborts the caller's parse.
			row = new JSONObject(getUrlDecodeStr(jsonObject, key));

			// Every numeric field becomes 0 when absent or non-numeric, so the comparator and the
			// pictype and displayorder filters always find an Integer.
			km.put("fid", getInt(row, "fid"));
			km.put("tid", getInt(row, "tid"));
			km.put("posttableid", getInt(row, "posttableid"));
			km.put("typeid", getInt(row, "typeid"));
			km.put("sortid", getInt(row, "sortid"));
			km.put("readperm", getInt(row, "readperm"));
			km.put("authorid", getInt(row, "authorid"));
			km.put("dateline", getInt(row, "dateline"));
			km.put("lastpost", getInt(row, "lastpost"));
			km.put("views", getInt(row, "views"));
			km.put("replies", getInt(row, "replies"));
			km.put("pictype", getInt(row, "pictype"));
			km.put("uploadtime", getInt(row, "uploadtime"));
			km.put("updatetime", getInt(row, "updatetime"));

			km.put("displayorder", getInt(row, "displayorder"));
			km.put("is_test", getInt(row, "is_test"));
			km.put("digest", getInt(row, "digest"));
			km.put("attachment", getInt(row, "attachment"));
			km.put("moderated", getInt(row, "moderated"));
			km.put("stickreply", getInt(row, "stickreply"));
			km.put("recommends", getInt(row, "recommends"));
			km.put("recommend_add", getInt(row, "recommend_add"));
			km.put("favtimes", getInt(row, "favtimes"));
			km.put("mobile_download", getInt(row, "mobile_download"));
			km.put("mobile_view_count", getInt(row, "mobile_view_count"));
			km.put("praise_count", getInt(row, "praise_count"));
			km.put("sharetimes", getInt(row, "sharetimes"));
			km.put("cover", getInt(row, "cover"));
			// String fields become an empty string when absent, and each is URL-decoded with
			// GB2312 like the row itself.
			km.put("path_cover_aid_url", getUrlDecodeStr(row, "path_cover_aid_url"));
			km.put("path_preview_aid_url", getUrlDecodeStr(row, "path_preview_aid_url"));
			km.put("avator_icon", getUrlDecodeStr(row, "avator_icon"));
			km.put("avator_space_url", getUrlDecodeStr(row, "avator_space_url"));

			km.put("author", getUrlDecodeStr(row, "author"));
			km.put("subject", getUrlDecodeStr(row, "subject"));
			km.put("lastposter", getUrlDecodeStr(row, "lastposter"));
			km.put("name", getUrlDecodeStr(row, "name"));
			km.put("comments", getUrlDecodeStr(row, "comments"));
			km.put("introduce", getUrlDecodeStr(row, "introduce"));
			km.put("path_cover", getUrlDecodeStr(row, "path_cover"));
			km.put("path_cover_aid", getUrlDecodeStr(row, "path_cover_aid"));
			km.put("path_preview", getUrlDecodeStr(row, "path_preview"));
			km.put("path_preview_aid", getUrlDecodeStr(row, "path_preview_aid"));
			km.put("copyright", getUrlDecodeStr(row, "copyright"));

			addRow(contents, km);
		}
	}
	/**
	 * 解析作者联系信息
	 */
	public synchronized void parseAuthorContactInfoJson(String json) throws JSONException {
		// Contact fields sit directly on the root object, not inside encoded rows.
		JSONObject root = new JSONObject(json);
		this.result = getInt(root, "result");

		// On a non-zero result authorInfo keeps whatever it held before.
		if (result == 0) {
			authorInfo.weixin=getUrlDecodeStr(root, "weixin");
			authorInfo.qq=getUrlDecodeStr(root, "QQ");
			authorInfo.sinaweibo=getUrlDecodeStr(root, "sinaweibo");
			authorInfo.zhanku=getUrlDecodeStr(root, "zhanku");
			authorInfo.taobao=getUrlDecodeStr(root, "taobao");
			authorInfo.introduce=getUrlDecodeStr(root, "introduce");
		}
	}

	/**
	 * 解析作者信息
	 */
	public synchronized void parseAuthorJsonAppend(String json,boolean Append) throws JSONException {
		 JSONObject root = new JSONObject(json);
	     this.result = getInt(root, "result");
	     // The working list is emptied even when result is non-zero, so getContents returns an
	     // empty list after a rejected page.
	     clearContent();
	    
	     if (result == 0) {
	    	 // On a non-append page the author list is reset; with Append the new page is added
	    	 // after rows already there.
	    	 if(!Append)
	    		 clearAuthorContentAll();
	    	 
	    	// The counters are read here from the root because parse skips these keys.
	    	authorInfo.download_cnt=getInt(root, "download_cnt");
	    	authorInfo.praise_cnt=getInt(root, "praise_cnt");
	    	authorInfo.product_cnt=getInt(root, "product_cnt");
	    	 
	    	 parse(root,  contentsMap);
	    	 
	    
	    	Collections.sort(contentsMap, new JsonComparator());
	    	// With Append true, rows are added after the existing ones, so authorContentsMap is
	    	// sorted only within each page.
	    	addAuthorContent();
	     }
	}
	
	
	/**
	 * 解析列表信息
	 */
	public synchronized void parseJsonAppend(String json,boolean Append) throws JSONException {
		Log.i("sort", "parseStartJson");
		JSONObject root = new JSONObject(json);
		this.result = getInt(root, "result");
		clearContent();

		if (result == 0) {
			// Without Append the top and per-type lists are rebuilt from this page alone. With
			// Append this page's rows are added after the earlier ones, so order holds only within
			// a page.
			if(!Append)
			clearContentAll();

			parse(root, contentsMap);
			// Sorting happens before extraction so the top and per-type lists receive rows in
			// comparator order.
			Collections.sort(contentsMap, new JsonComparator());
			
			/*============== Debug ============*/
			for (int i = 0; i < contentsMap.size(); ++i) {
				HashMap<String, Object> km = contentsMap.get(i);
				Log.i("sort1", "tid = " + km.get("tid") + ", sub = "
						+ km.get("subject"));
			}
			/*============== Debug ============*/

			abstractTopContent();
			// Runs once per type index, and each pass scans the whole page. A row with pictype
			// outside 1..INDEX_MAX_COUNT lands in no type list.
			for (int i = 0; i < MoestApp.INDEX_MAX_COUNT; i++) {
				abstractTypeContent(i);
			}
		}
	}

	// 从contentsMap的内容抽出top置顶数据
	void abstractTopContent() {
		for (int i = 0; i < contentsMap.size(); ++i) {
			HashMap<String, Object> km = contentsMap.get(i);
			// parse stored displayorder as an Integer, and String.valueOf plus parseInt turns it
			// back into an int. The row goes to topContentsMap only when it equals FORUM_TOP:
			// displayorder 1 is kept, while 0 or 2 are not.
			int display = Integer.parseInt(String.valueOf(km
					.get("displayorder")));
			if (display == FORUM_TOP) {
				addRow(topContentsMap, km);
			}
		}
	}

	/**
	 * Copies every row of the current, already sorted page into the author list by reference.
	 */
	void addAuthorContent() {
		for (int i = 0; i < contentsMap.size(); ++i) {
			HashMap<String, Object> km = contentsMap.get(i);
			addRow(authorContentsMap, km);
		}
	}
	// 从contentsMap的内容抽出类型数据
	void abstractTypeContent(int type) {
		ArrayList<HashMap<String, Object>> array = typeContentsMap.get(type);
		for (int i = 0; i < contentsMap.size(); ++i) {
			HashMap<String, Object> km = contentsMap.get(i);
			int pictype = Integer.parseInt(String.valueOf(km.get("pictype")));
			// The offset of one maps pictype to index: pictype 1 goes to index 0, pictype 3 to
			// index 2, and pictype 0 matches no index.
			if (pictype == type + 1) {
				addRow(array, km);
			}
		}
	}

	/**
	 * Parses an attachment page into the caller's list rather than into shared state and returns
	 * the result code. Rows are only appended, and none are added when the code is non-zero. The
	 * local result shadows the field, so this.result is left unchanged.
	 */
	public int parseAttachmentsJson(String json,
			ArrayList<HashMap<String, Object>> array) throws JSONException {

		JSONObject root = new JSONObject(json);
		JSONObject row;
		Iterator<?> it1 = root.keys();
		int result = getInt(root, "result");

		if (result == 0) {
			while (it1.hasNext()) {
				HashMap<String, Object> km = new HashMap<String, Object>();
				String key = (String) it1.next();
				if (key.equals("result"))
					continue;
				// Uses the same encoded-row layout as parse, but only the result key is skipped
				// and nothing sorts the rows.
				row = new JSONObject(getUrlDecodeStr(root, key));

				km.put("aid", getInt(row, "aid"));
				km.put("tid", getInt(row, "tid"));
				km.put("pid", getInt(row, "pid"));
				km.put("uid", getInt(row, "uid"));
				km.put("dateline", getInt(row, "dateline"));
				km.put("filesize", getInt(row, "filesize"));
				km.put("remote", getInt(row, "remote"));
				km.put("readperm", getInt(row, "readperm"));
				km.put("price", getInt(row, "price"));
				km.put("isimage", getInt(row, "isimage"));
				km.put("width", getInt(row, "width"));

				km.put("thumb", getInt(row, "thumb"));
				km.put("picid", getInt(row, "picid"));

				km.put("filename", getUrlDecodeStr(row,"filename"));
				km.put("attachment", getUrlDecodeStr(row,"attachment"));

				km.put("description", getUrlDecodeStr(row,"description"));
				km.put("href", getUrlDecodeStr(row,"href"));

				addRow(array, km);
			}
		}
		return result;
	}

	/**
	 * Returns 0 for a missing key or for a value JSONObject cannot coerce to int, printing the
	 * stack trace instead of throwing. Such a 0 cannot be told apart from a real zero.
	 */
	private int getInt(JSONObject j, String key) {
		int value = 0;
		try {
			value = j.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Reads the value as a string and URL-decodes it as GB2312: '+' becomes a space and %XX
	 * sequences are read as GB2312 bytes. Any failure yields an empty string.
	 */
	private String getUrlDecodeStr(JSONObject j, String key) {

		String value = "";
		try {
			value =  URLDecoder.decode(j.getString(key),"GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}

	/**
	 * These getters return the live lists, not copies, so callers see later parses and count
	 * updates.
	 */
	public ArrayList<HashMap<String, Object>> getTopContent() {
		return topContentsMap;
	}

	public ArrayList<HashMap<String, Object>> getTypeContent(int type) {
		return typeContentsMap.get(type);
	}

	public ArrayList<HashMap<String, Object>> getAuthorContent() {
		return authorContentsMap;
	}
	

	public AuthorInfo getAuthorInfo() {
		return authorInfo;
	}
	
	public HashMap<String, Object> getAuthorContent(int tid) {
		return getTidDataForAuthor(tid);
	}

	public HashMap<String, Object> getTypeContent(int type, int tid) {
		return getTidData(type, tid);
	}

	/**
	 * A type of -1 searches every per-type list in index order and returns the first row with the
	 * tid. Any other value searches only that index, which must lie within 0..INDEX_MAX_COUNT - 1.
	 */
	private HashMap<String, Object>  getTidData(int type, int tid) {
		ArrayList<HashMap<String, Object>> array;
		if (type != -1) {
			array = typeContentsMap.get(type);
		} else {
			for (int i = 0; i < typeContentsMap.size(); ++i) {
				array = typeContentsMap.get(i);
				for (int j = 0; j < array.size(); ++j) {
					if (Integer.parseInt(String.valueOf(array.get(j).get("tid"))) == tid) {
						return array.get(j);
					}
				}
			}
			return null;
		}
		for (int j = 0; j < array.size(); ++j) {
			if (Integer.parseInt(String.valueOf(array.get(j).get("tid"))) == tid) {
				return array.get(j);
			}
		}
		return null;
	}
	
	/**
	 * Searches the author list linearly and returns the first row whose tid matches, or null.
	 */
	private HashMap<String, Object>  getTidDataForAuthor(int tid) {
		for (int j = 0; j < authorContentsMap.size(); ++j) {
			if (Integer.parseInt(String.valueOf(authorContentsMap.get(j).get("tid"))) == tid) {
				return authorContentsMap.get(j);
			}
		}
		return null;
	}

	// 更新Count数值
	public synchronized void addViewCount(int type, int tid, int count) {
		// Looks the row up in the per-type lists and again in the author list, and adds count to
		// each row found; a tid present in neither list changes nothing.
		HashMap<String, Object> km = getTidData(type, tid);

		if (km != null) {
			// The cast relies on parse having stored mobile_view_count as an Integer through
			// getInt.
			km.put("mobile_view_count",
					(Integer) km.get("mobile_view_count") + count);
		}
		km =getTidDataForAuthor(tid);
		if (km != null) {
			km.put("mobile_view_count",
					(Integer) km.get("mobile_view_count") + count);
		}
	}
	/**
	 * Applies the same two-lookup update as addViewCount to praise_count.
	 */
	public synchronized void addPraiseCount(int type, int tid, int count) {
		HashMap<String, Object> km = getTidData(type, tid);

		if (km != null) {
			km.put("praise_count",
					(Integer) km.get("praise_count") + count);
		}
		km =getTidDataForAuthor(tid);
		if (km != null) {
			km.put("praise_count",
					(Integer) km.get("praise_count") + count);
		}
	}
	/**
	 * Applies the same two-lookup update as addViewCount to mobile_download.
	 */
	public synchronized void addDownloadCount(int type, int tid, int count) {
		HashMap<String, Object> km = getTidData(type, tid);

		if (km != null) {
			km.put("mobile_download",
					(Integer) km.get("mobile_download") + count);
		}
		km =getTidDataForAuthor(tid);
		if (km != null) {
			km.put("mobile_download",
					(Integer) km.get("mobile_download") + count);
		}
	}
	
	/**
	 * Orders rows by displayorder descending, then by uploadtime descending. Row A (displayorder
	 * 1, uploadtime 100) sorts before row B (0, 900). For two rows with displayorder 0, the one
	 * with uploadtime 900 comes before the one with 100.
	 */
	class JsonComparator implements Comparator<HashMap<String, Object>> {
		@Override
		public int compare(HashMap<String, Object> t1, HashMap<String, Object> t2) {
			int compare = 0;
			if (Integer.parseInt(t1.get("displayorder").toString()) > Integer
					.parseInt(t2.get("displayorder").toString()))
				compare = -1;

			if (Integer.parseInt(t1.get("displayorder").toString()) < Integer
					.parseInt(t2.get("displayorder").toString()))
				compare = 1;

			// When displayorder and uploadtime are both equal, compare stays 0, and the stable
			// Collections.sort keeps such rows in parse order.
			if (Integer.parseInt(t1.get("displayorder").toString()) == Integer
					.parseInt(t2.get("displayorder").toString())) {
				if (Integer.parseInt(t1.get("uploadtime").toString()) > Integer
						.parseInt(t2.get("uploadtime").toString()))
					compare = -1;

				if (Integer.parseInt(t1.get("uploadtime").toString()) < Integer
						.parseInt(t2.get("uploadtime").toString()))
					compare = 1;
			}
			return compare;
		}
	}
}
