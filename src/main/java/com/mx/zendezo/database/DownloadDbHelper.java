/*
 * SQLite helper for one database at schema version 2, holding table_theme_local, with one row per
 * theme download keyed by a text _id and columns for paths, state, sizes, flags and theme details.
 * getInstance returns one shared helper and turns on write-ahead logging on Honeycomb and later.
 * An upgrade drops the table and creates it again, so stored records are lost whenever the version
 * number rises.
 */
package com.mx.zendezo.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class DownloadDbHelper extends SQLiteOpenHelper {
	private static DownloadDbHelper instance;
	private AtomicInteger counter = new AtomicInteger();
	private static final String TAG = DownloadDbHelper.class.getName();

	public DownloadDbHelper(Context context) {
		super(context, "example_download.db", null, 2);
	}

	/**
	 * 单例
	 */
	public synchronized static DownloadDbHelper getInstance(Context context) {
		// Any exception is printed and ignored, and the method still returns whatever instance
		// exists, which may be null if the constructor threw.
		try {
			synchronized (DownloadDbHelper.class) {
				if (null == instance) {
					instance = new DownloadDbHelper(context);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Getting the writable database opens the file here, so on first use the
					// schema is created through onCreate during this call.
					instance.getWritableDatabase().enableWriteAheadLogging();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			Log.i(TAG, "theme_local路径：CREATE TABLE table_theme_local(_id TEXT PRIMARY KEY,file_name text,file_path text,temp_path text,file_path_folder text,temp_path_folder text,file_type text,module_type text,download_url text,file_status text,is_open_file INTEGER,request_time LONG,is_cover_download INTEGER,is_notification INTEGER,progress_size LONG,total_size LONG,theme_cateid TEXT,is_view text,package_name TEXT,last_modified TEXT,themeTag TEXT,have_apk_install INTEGER,is_delete text,author TEXT,create_time TEXT,down_num TEXT,grade TEXT,title1 TEXT,title2 TEXT,title3 TEXT,title4 TEXT,thumbUrl1 TEXT,thumbUrl2 text,preview1 text,preview2 text,preview3 text)");

			// A failed CREATE is printed and leaves the database without this table.
			db.execSQL("CREATE TABLE table_theme_local(_id TEXT PRIMARY KEY,file_name text,file_path text,temp_path text,file_path_folder text,temp_path_folder text,file_type text,module_type text,download_url text,file_status text,is_open_file INTEGER,request_time LONG,is_cover_download INTEGER,is_notification INTEGER,progress_size LONG,total_size LONG,theme_cateid TEXT,is_view text,package_name TEXT,last_modified TEXT,themeTag TEXT,have_apk_install INTEGER,is_delete text,author TEXT,create_time TEXT,down_num TEXT,grade TEXT,title1 TEXT,title2 TEXT,title3 TEXT,title4 TEXT,thumbUrl1 TEXT,thumbUrl2 text,preview1 text,preview2 text,preview3 text)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// The old and new version numbers are ignored: every upgrade discards all theme rows
			// before onCreate rebuilds the table.
			db.execSQL("DROP TABLE IF EXISTS table_theme_local");
			onCreate(db);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
