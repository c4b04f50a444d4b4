/*
 * Gives the app read access to a region table in a SQLite database that ships as a raw resource.
 * On the first open the resource is copied into the app's data directory, and later opens reuse
 * that copy. Each query method opens the database itself, runs one query on md_region, and closes
 * both the cursor and the database before it returns. Callers therefore need no open or close
 * calls around them. On any query error the error is logged and a default result is returned: an
 * empty array, null or 0.
 */
package com.valbevo.lemon.android.utils.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.debug.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 此为整个app使用数据库管理工具类
 */
public class DBManager {
	
	private final static String TAG = "DBManager";
	
	public static final String PACKAGE_NAME = "com.valbevo.lemon.android";//这是包名
	public static final String DB_NAME = "city.rdb";
	public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;//数据库保存的路径  /data/data/com.valbevo.lemon.android
	
	public static final File file = new File(DB_PATH + File.separator + DB_NAME);//数据库文件
	
	private final int BUFFER_SIZE = 1024;//BUFFER_SIZE与数据库文件大小无关
	private final Context context;
	private SQLiteDatabase database;
	
	public DBManager() {
		this.context = GlobalUtils.getApplicationContext();
	}
	
	/** 打开数据库 */
	public void openDatabase() {
		// The app's own data directory, which is DB_PATH on a device; where the app runs elsewhere (a test
		// runner) DB_PATH does not exist.
		this.database = this.openDatabase(context.getApplicationInfo().dataDir + File.separator + DB_NAME);
	}
	
	/** 获取已经打开的数据库 */
	public SQLiteDatabase getDatabase() {
		return database;
	}
	
	/** 打开数据库(因为需要判断数据库文件是否存在所以dbfile参数不能省略) */
	private SQLiteDatabase openDatabase(String dbfile) {
		try {
			File mfile = new File(dbfile);
			if (!mfile.exists()) {//判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
				InputStream is = this.context.getResources().openRawResource(R.raw.city);//欲导入的数据库 
				if (is != null) {
					FileOutputStream fos = new FileOutputStream(dbfile);
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					// read returns -1 at the end of the stream, which ends the loop. The last
					// chunk may be shorter than BUFFER_SIZE, which is why only count bytes are
					// written.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
						fos.flush();
					}
					fos.close();
					is.close();
				}
			}
			this.database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			return this.database;
		} catch (FileNotFoundException e) {
			DebugLog.d(TAG, "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			DebugLog.d(TAG, "IO exception");
			e.printStackTrace();
			new File(dbfile).delete(); // 导入未完成，下次打开时重新导入
		} catch (Exception e) {
			DebugLog.d(TAG, "exception " + e.toString());
		}
		// This is reached on any failure. The public openDatabase then stores the null, so a query
		// method's rawQuery throws and its own catch block logs the error.
		return null;
	}
	
	/** 关闭数据库 */
	public void closeDatabase() {
		if (database != null)
			database.close();
	}
	
	/** 根据父级地区ID获取子级地区 */
	public DBListItem[] getChildListByParentId(int id) {
		// Returns an empty array, never null, when no row matches or the query fails.
		String sql = "SELECT id, region_name FROM md_region where parent_id = " + id + "";
		this.openDatabase();
		SQLiteDatabase db = this.getDatabase();
		
		Cursor c = null;
		ArrayList<DBListItem> list = new ArrayList<DBListItem>();
		try {
			//db.rawQuery().getString(columnIndex);参数对应的是数据库表对应的字段索引，0开始对应查询到的第一个字段根据查询语句而定，而不是数据表的
			c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				DBListItem lItem = new DBListItem();
				// Columns are read by their position in the SELECT, so the region id goes into
				// pcode and region_name into name.
				lItem.setPcode(c.getString(0));
				lItem.setName(c.getString(1));
				list.add(lItem);
			}
		} catch (Exception e) {
			DebugLog.d(TAG, "getCityByPid:" + e.getMessage());
		} finally {
			if(c != null)c.close();
			if(db != null)db.close();
		}
		return list.toArray(new DBListItem[0]);
	}

	/** 根据地区ID获取地区名称 */
	public String getLocationNameById(int id) {
		String name = null;
		// Ids of zero or below return null before the database is opened.
		if(id <= 0) return name;
		String sql = "SELECT region_name FROM md_region where id = " + id + ";";
		this.openDatabase();
		SQLiteDatabase db = this.getDatabase();
		
		Cursor c = null;
		try {
			//db.rawQuery().getString(columnIndex);参数对应的是数据库表对应的字段索引，0开始对应查询到的第一个字段根据查询语句而定，而不是数据表的
			c = db.rawQuery(sql, null);
			// Only the first matching row is used.
			if (c.moveToNext()) {
				name = c.getString(0);
			}
		} catch (Exception e) {
			DebugLog.d(TAG, "getLocationNameById:" + e.getMessage());
		} finally {
			if(c != null)c.close();
			if(db != null)db.close();
		}
		return name;
	}
	
	/** 根据地区名称获取地区ID */
	public int getLocationIdByName(String name) {
		int id = 0;
		if(name == null) return id;
        // Only the first two characters are matched as a prefix, so "ABCity" becomes the pattern
        // "AB%". A shorter name is used whole.
        if(name.length() >= 2){
            name = name.substring(0, 2);
        }
		// The match is limited to rows whose level column is 2. The id of the first matching row
		// is returned, and 0 means no match or an error.
		String sql = "SELECT id FROM md_region where region_name like ? and level=2;";
		this.openDatabase();
		SQLiteDatabase db = this.getDatabase();
		
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[]{name + "%"});
			if (c.moveToNext()) {
				id = c.getInt(0);
			}
		} catch (Exception e) {
			DebugLog.d(TAG, "getLocationIdByName:" + e.getMessage());
		} finally {
			if(c != null)c.close();
			if(db != null)db.close();
		}
		return id;
	}

}
