/*
 * Creates and opens the app's local SQLite database with four tables keyed by tid. They hold
 * praise status, local status with an update time, item file names, and directory entries with
 * rank, type, path and title. onCreate builds all four together when the database file is first
 * made. The table-name constants let other code query the tables without repeating the strings.
 */
package cc.welrinex.toolkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBHelper  extends SQLiteOpenHelper {
	private static final String DB_NAME = "homoe.db";
	/**
	 * onUpgrade runs no statements, so raising this number leaves existing databases on the
	 * version-1 schema while new installs get whatever onCreate builds.
	 */
	private static final int DB_VERSION = 1;
	
	//数据库创建sql
	private static  final  String CREATE_TABLE_PRAISE_STATUS="create table table_praise_status("  +
			"id integer primary key autoincrement," +
			"tid integer default '0'," +
			"praised integer default '0'" +
		    ");";
	private static  final  String CREATE_TABLE_LOCAL_STATUS="create table table_local_status("  +
			"id integer primary key autoincrement," +
			"tid integer default '0'," +
			"status integer default '0'," +
			"updatetime integer default '0'"+  
		    ");";
	private static  final  String CREATE_TABLE_ITEMS="create table table_items("  +
			  "id integer primary key autoincrement," +
			  "tid integer default '0'," +
			  "updatetime integer default '0'," +
			  "filename varchar(100) default null"+
		      ");";
	private static  final  String CREATE_TABLE_DIR_INFO="create table table_dir_info("  +
			  "id integer primary key autoincrement," +
			  "tid integer default '0'," +
			  "rank integer default '0'," +
			  "type integer default '0'," +
			  "dir varchar(400) default null,"+
			  "title varchar(200) default null,"+
			  "updatetime integer default '0'"+
		      ");";
	
	//表名
	public static  final  String TABLE_PRAISE_STATUS = "table_praise_status";
	public static  final  String TABLE_LOCAL_STATUS = "table_local_status";
	public static  final  String TABLE_ITEMS = "table_items";
	public static  final  String TABLE_DIR_INFO = "table_dir_info";
	
	
	/**
	 * Passes a null cursor factory, so the default cursors are used. The file is created lazily on
	 * the first getWritableDatabase or getReadableDatabase call.
	 */
	public SQLiteDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_LOCAL_STATUS);
		db.execSQL(CREATE_TABLE_ITEMS);
		db.execSQL(CREATE_TABLE_DIR_INFO);
		db.execSQL(CREATE_TABLE_PRAISE_STATUS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	
}
