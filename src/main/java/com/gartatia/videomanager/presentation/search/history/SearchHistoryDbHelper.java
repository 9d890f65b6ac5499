/*
 * Stores search keywords in a SQLite table, one row per keyword, through a single lazily created
 * helper. insert adds a row, delete removes rows by keyword, and queryAll reads every row back as
 * SearchHistory objects. Errors in these calls are printed and swallowed rather than thrown.
 */
package com.gartatia.videomanager.presentation.search.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Reassigned by every insert, delete and queryAll call; delete and queryAll close it before
	 * returning, and insert leaves it open.
	 */
	private SQLiteDatabase db;
	
	private SearchHistoryDbHelper(Context context) {
		this(context, "t_searchhistory.db", null, 1);
	}

	private SearchHistoryDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * The keyword column is the primary key, so inserting a keyword that is already stored fails
	 * and insert only prints the exception.
	 */
	private static final String SQL_CREATE_TABLE="CREATE TABLE searchhistory ( "+
	SearchHistory.COLUMN_ID +" INTEGER ," +
	SearchHistory.COLUMN_KEYWORD +" TEXT PRIMARY KEY )";
	
	private static SearchHistoryDbHelper instance;
	
	/**
	 * The context passed on the first call is the one kept for the database; contexts from later
	 * calls are ignored.
	 */
	public static SearchHistoryDbHelper getInstance(Context context){
		if(instance==null){
			instance=new SearchHistoryDbHelper(context);
		}
		return instance;
	}
	
	public long insert(SearchHistory history){
		
		try {
			db = this.getWritableDatabase();
			db.execSQL("insert into searchhistory (_id, _keyworld) values (?,?)",new Object[]{history.getId(),history.getKeyword()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returns 0 whether or not the row was written.
		return 0;
	}
	public long delete(String keyword){
		try {
			db = this.getWritableDatabase();
			String[]str={keyword};
			db.execSQL("DELETE FROM searchhistory  where _keyworld = ?",str);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeResources(db,null);

		}
		return 0;
	}
	
	public List<SearchHistory> queryAll(){
		
		Cursor c = null;
		List<SearchHistory>list=new ArrayList<SearchHistory>();
		try {
			db = this.getReadableDatabase();
			
			// No selection or ordering is given, so every row comes back in SQLite's own order.
			c=db.query("searchhistory", null, null, null, null, null, null);
			while(c.moveToNext()){
				SearchHistory history=new SearchHistory();
				history.setId(c.getInt(c.getColumnIndexOrThrow(SearchHistory.COLUMN_ID)));
				history.setKeyword(c.getString(c.getColumnIndexOrThrow(SearchHistory.COLUMN_KEYWORD)));
				list.add(history);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			closeResources(db,c);
		}
		
		return list;
	}
	public void closeResources(SQLiteDatabase db,Cursor c ){
		try{
			if(c!=null && !c.isClosed()){
				c.close();
			}
		}catch(Exception e){
			// 关闭游标的异常不打印，继续关闭数据库
		}finally{
			try{
				if(db!=null && db.isOpen()){
					db.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all stored history and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS searchhistory");
		onCreate(db);
		
	}
}
