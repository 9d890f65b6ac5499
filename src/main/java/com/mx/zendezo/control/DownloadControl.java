/*
 * Passes stored download records to the shared DownloadDao according to the entity's module type.
 * Only MODULE_THEME records are acted on: for every other type the insert, update, remove and save
 * calls do nothing, and getTotalSize returns null. getAllEntities and getTheme go straight to the
 * dao with no type check.
 */
package com.mx.zendezo.control;

import android.content.Context;

import com.mx.zendezo.dao.DownloadDao;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.ModuleType;
import com.mx.zendezo.entity.ThemeEntity;

import java.util.ArrayList;

/**
 * 下载后文件文件的数据库控制类
 * 
 */
public class DownloadControl {
	/**
	 * 各模块的数据库控制对象
	 */
	private static DownloadDao dao;
	private static DownloadControl instance;
	private static final String TAG = DownloadControl.class.getName();

	/**
	 * The dao is static, so the first context passed in sets it for all instances.
	 */
	public DownloadControl(Context context) {
		if (null == dao) {
			dao = DownloadDao.getInstance(context);
		}
	}

	public static DownloadControl getInstance(Context context) {
		if (instance == null)
			instance = new DownloadControl(context);
		return instance;
	}

	/**
	 * 主题使用，根据ID获取对象
	 */
	public ThemeEntity getTheme(String id) {
		return dao.queryTheme(id);
	}

	/**
	 * 获取记录中保存的文件总大小
	 */
	public String getTotalSize(ModuleType type, String id) {
		// Stays null for every module type other than theme.
		String totalSize = null;
		switch (type) {
		case MODULE_THEME:
			totalSize = dao.queryTotalSize(id);
			break;
		default:
			break;
		}
		return totalSize;
	}

	/**
	 * 获取未完成的任务
	 */
	public ArrayList<BaseEntity> getAllEntities() {
		return dao.queryAll();
	}

	/**
	 * 插入数据
	 */
	public void insertEntity(BaseEntity entity) {
		switch (entity.getModuleType()) {
		case MODULE_THEME:
			// The cast works only if theme-typed entities are ThemeEntity objects; update and save
			// rely on the same cast.
			dao.insert((ThemeEntity) entity);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新数据
	 */
	public void updateEntity(BaseEntity entity) {
		switch (entity.getModuleType()) {
		case MODULE_THEME:
			dao.update((ThemeEntity) entity);
			break;
		default:
			break;
		}
	}

	/**
	 * 删除数据
	 */
	public void removeEntity(ModuleType type, String id) {
		switch (type) {
		case MODULE_THEME:
			dao.delete(id);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存
	 */
	public void saveEntity(BaseEntity entity) {
		switch (entity.getModuleType()) {
		case MODULE_THEME:
			dao.save((ThemeEntity) entity);
			break;
		default:
			break;
		}
	}

}
