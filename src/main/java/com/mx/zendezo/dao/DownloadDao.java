/*
 * Stores and reads theme download tasks in SQLite, one row per task keyed by the task id. Entities
 * go in through toValues and come back through fromCursor; both cover the same columns, so a new
 * field needs an entry in each. save writes only the two size columns for frequent progress
 * updates, while update rewrites the whole row. Enum fields are stored by name and read back with
 * valueOf, so renaming a FileState or ModuleType constant makes old rows throw
 * IllegalArgumentException when read.
 */
package com.mx.zendezo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mx.zendezo.database.DownloadDbHelper;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;
import com.mx.zendezo.entity.ThemeEntity;

import java.util.ArrayList;

/**
 * 下载记录的数据库操作，表 table_theme_local（DownloadDbHelper）。一行一个主题任务，_id 为任务ID（主题的 license）。
 */
public class DownloadDao {
	private static final String TABLE = "table_theme_local";
	private static final String TAG_author = "author";
	/**
	 * One shared instance per process, built on the first call with that call's context; contexts
	 * passed in later calls are ignored.
	 */
	private static DownloadDao instance;
	private DownloadDbHelper helper;

	private DownloadDao(Context context) {
		helper = DownloadDbHelper.getInstance(context);
	}

	public static synchronized DownloadDao getInstance(Context context) {
		if (instance == null)
			instance = new DownloadDao(context);
		return instance;
	}

	/**
	 * 根据ID查询主题，没有记录时返回null
	 */
	public ThemeEntity queryTheme(String id) {
		ThemeEntity entity = null;
		// A null column list returns every column, which fromCursor needs.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, BaseEntity.TAG_id + "=?",
				new String[]{id}, null, null, null);
		try {
			// Only the first row is read. The id is bound through =? as an argument rather than
			// pasted into the SQL.
			if (cursor.moveToFirst())
				entity = fromCursor(cursor);
		} finally {
			cursor.close();
		}
		return entity;
	}

	/**
	 * 断点续传用：返回记录中保存的文件总大小（十进制字符串），没有记录时返回null。
	 * DownloadTask 把它当作总大小解析，和服务器返回的总大小比较。
	 */
	public String queryTotalSize(String id) {
		String totalSize = null;
		// Only the size column is fetched and read as a string, so a stored 1048576 comes back as
		// "1048576"; no row gives null.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{BaseEntity.TAG_total_size},
				BaseEntity.TAG_id + "=?", new String[]{id}, null, null, null);
		try {
			if (cursor.moveToFirst())
				totalSize = cursor.getString(0);
		} finally {
			cursor.close();
		}
		return totalSize;
	}

	/**
	 * 查询未完成（状态不是下载成功）的任务，没有时返回空列表
	 */
	public ArrayList<BaseEntity> queryAll() {
		ArrayList<BaseEntity> list = new ArrayList<BaseEntity>();
		// A row with no status also counts as unfinished, since SQL's <> is never true against
		// NULL. Rows are ordered by request time, oldest first.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null,
				BaseEntity.TAG_file_status + " IS NULL OR " + BaseEntity.TAG_file_status + "<>?",
				new String[]{FileState.STATUS_DOWNLOAD_SUCCESS.name()}, null, null,
				BaseEntity.TAG_request_time);
		try {
			while (cursor.moveToNext())
				list.add(fromCursor(cursor));
		} finally {
			cursor.close();
		}
		return list;
	}

	public void insert(ThemeEntity entity) {
		helper.getWritableDatabase().insert(TABLE, null, toValues(entity));
	}

	/**
	 * Rewrites every column of the row with this id; if no row has that id, nothing changes.
	 */
	public void update(ThemeEntity entity) {
		helper.getWritableDatabase().update(TABLE, toValues(entity), BaseEntity.TAG_id + "=?",
				new String[]{entity.getId()});
	}

	/**
	 * 保存下载进度：已下载大小和总大小
	 */
	public void save(ThemeEntity entity) {
		// Only the two size columns change, so the state, paths and flags last written by update
		// stay as they were.
		ContentValues values = new ContentValues();
		values.put(BaseEntity.TAG_progress_size, entity.getDownloadSize());
		values.put(BaseEntity.TAG_total_size, entity.getTotalSize());
		helper.getWritableDatabase().update(TABLE, values, BaseEntity.TAG_id + "=?",
				new String[]{entity.getId()});
	}

	public void delete(String id) {
		helper.getWritableDatabase().delete(TABLE, BaseEntity.TAG_id + "=?", new String[]{id});
	}

	private ContentValues toValues(ThemeEntity entity) {
		ContentValues values = new ContentValues();
		values.put(BaseEntity.TAG_id, entity.getId());
		values.put(BaseEntity.TAG_file_name, entity.getFileName());
		values.put(BaseEntity.TAG_file_path, entity.getFilePath());
		values.put(BaseEntity.TAG_temp_path, entity.getTempPath());
		values.put(BaseEntity.TAG_file_path_folder, entity.getFilePathFolder());
		values.put(BaseEntity.TAG_temp_path_folder, entity.getTempPathFolder());
		values.put(BaseEntity.TAG_file_type, entity.getFileType());
		// Stored as the constant's name, or NULL when unset; fromCursor calls valueOf only on a
		// non-null name.
		values.put(BaseEntity.TAG_module_type, entity.getModuleType() == null ? null : entity.getModuleType().name());
		values.put(BaseEntity.TAG_download_url, entity.getDownloadUrl());
		values.put(BaseEntity.TAG_file_status, entity.getFileState() == null ? null : entity.getFileState().name());
		// Booleans go in as 1 or 0, and fromCursor reads only exactly 1 as true.
		values.put(BaseEntity.TAG_is_open_file, entity.isOpenFile() ? 1 : 0);
		values.put(BaseEntity.TAG_request_time, entity.getRequestTime());
		values.put(BaseEntity.TAG_is_cover_download, entity.isCoverDownload() ? 1 : 0);
		values.put(BaseEntity.TAG_is_notification, entity.isNeedNotification() ? 1 : 0);
		values.put(BaseEntity.TAG_progress_size, entity.getDownloadSize());
		values.put(BaseEntity.TAG_total_size, entity.getTotalSize());
		values.put(TAG_author, entity.getAuthor());
		return values;
	}

	private ThemeEntity fromCursor(Cursor cursor) {
		ThemeEntity entity = new ThemeEntity();
		String id = cursor.getString(cursor.getColumnIndex(BaseEntity.TAG_id));
		entity.setId(id);
		// The theme's license is its task id (TaskQueue).
		entity.setLicense(id);
		entity.setFileName(cursor.getString(cursor.getColumnIndex(BaseEntity.TAG_file_name)));
		entity.setFilePath(cursor.getString(cursor.getColumnIndex(BaseEntity.TAG_file_path)));
		entity.setTempPath(cursor.getString(cursor.getColumnIndex(BaseEntity.TAG_temp_path)));
		entity.setFilePathFolder(cursor.getString(cursor.getColumnIndex(BaseEntity.TAG_file_path_folder)));
		entity.setTempPathFolder(cursor.getString(cursor.getColumnIndex(BaseEntity.TAG_temp_path_folder)));
		entity.setFileType(cursor.getString(cursor.getColumnIndex(BaseEntity.TAG_file_type)));
		String moduleType = cursor.getString(cursor.getColumnIndex(BaseEntity.TAG_module_type));
		// A NULL column leaves the field as a new ThemeEntity has it.
		if (moduleType != null)
			entity.setModuleType(ModuleType.valueOf(moduleType));
		entity.setDownloadUrl(cursor.getString(cursor.getColumnIndex(BaseEntity.TAG_download_url)));
		String fileState = cursor.getString(cursor.getColumnIndex(BaseEntity.TAG_file_status));
		if (fileState != null)
			entity.setFileState(FileState.valueOf(fileState));
		entity.setOpenFile(cursor.getInt(cursor.getColumnIndex(BaseEntity.TAG_is_open_file)) == 1);
		entity.setRequestTime(cursor.getLong(cursor.getColumnIndex(BaseEntity.TAG_request_time)));
		entity.setCoverDownload(cursor.getInt(cursor.getColumnIndex(BaseEntity.TAG_is_cover_download)) == 1);
		entity.setNeedNotification(cursor.getInt(cursor.getColumnIndex(BaseEntity.TAG_is_notification)) == 1);
		entity.setDownloadSize(cursor.getLong(cursor.getColumnIndex(BaseEntity.TAG_progress_size)));
		entity.setTotalSize(cursor.getLong(cursor.getColumnIndex(BaseEntity.TAG_total_size)));
		entity.setAuthor(cursor.getString(cursor.getColumnIndex(TAG_author)));
		return entity;
	}
}
