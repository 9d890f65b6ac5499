package com.mx.zendezo.entity;

/**
 * 下载所属模块；每个模块有自己的保存目录和并发数
 */
public enum ModuleType {
	/** 主题 */
	MODULE_THEME,
	/** 广告 */
	MODULE_AD,
	/** 插件 */
	MODULE_PLUGIN,
	/** 其他 */
	MODULE_OTHER
}
