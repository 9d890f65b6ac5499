/*
 * Static helpers that search, test, remove and count download entities in a list by id or module
 * type. Each one holds the list's monitor while it runs, so none of them interleaves with other
 * code that synchronizes on the same list. The find methods return the first match in list order,
 * or null when nothing matches.
 */
package com.mx.zendezo.control;

import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.ModuleType;

import java.util.ArrayList;

public class EntityUtils {
	private static final String TAG = EntityUtils.class.getName();

	/**
	 * 根据模块类型查寻数据集合
	 */
	public static BaseEntity findByModuleType(ArrayList<BaseEntity> list, ModuleType type) {
		// Walks the list in order and returns the first entity whose module type equals the given
		// type.
		synchronized (list) {
			if (null == list || list.size() == 0) {
				return null;
			}
			BaseEntity entity;
			for (int i = 0; i < list.size(); i++) {
				entity = list.get(i);
				if (entity.getModuleType().equals(type)) {
					return entity;
				}
			}
			return null;
		}
	}

	/**
	 * 根据ID从集合查找数据
	 */
	public static BaseEntity findById(ArrayList<BaseEntity> list, String id) {
		synchronized (list) {
			if (null == list || list.size() == 0) {
				return null;
			}
			for (BaseEntity entity : list) {
				// Compares with entity.getId().equals, so every entity in the list must have a
				// non-null id.
				if (entity.getId().equals(id)) {
					return entity;
				}
			}
			return null;
		}
	}

	/**
	 * 根据ID判断存在性
	 */
	public static boolean containsId(ArrayList<BaseEntity> list, String id) {
		synchronized (list) {
			if (null == list || list.size() == 0) {
				return false;
			}
			for (BaseEntity entity : list) {
				if (entity.getId().equals(id)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 根据id从集合删除数据
	 */
	public static void removeById(ArrayList<BaseEntity> list, String id) {
		synchronized (list) {
			if (null == list || list.size() == 0) {
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(id)) {
					list.remove(i);
				}
			}
		}

	}

	/**
	 * 根据模块类型统计某模块的数据数量
	 */
	public static int countByModuleType(ArrayList<BaseEntity> list, ModuleType type) {
		// Has no early return for an empty list, since the loop then just yields zero. Calling
		// type.equals with the entity's type as the argument makes an entity whose module type is
		// null count as a non-match.
		synchronized (list) {
			int num = 0;
			for (BaseEntity entity : list) {
				if (type.equals(entity.getModuleType())) {
					num++;
				}
			}
			return num;
		}
	}

}
