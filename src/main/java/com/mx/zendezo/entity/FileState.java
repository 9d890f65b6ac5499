package com.mx.zendezo.entity;

/**
 * 文件下载状态
 */
public enum FileState {
	/** 未知（任务刚创建） */
	STATUS_DOWNLOAD_UNKNOW,
	/** 等待下载 */
	STATUS_DOWNLOAD_PENDING,
	/** 开始下载 */
	STATUS_DOWNLOAD_START,
	/** 下载中 */
	STATUS_DOWNLOAD_PROGRESS,
	/** 暂停 */
	STATUS_DOWNLOAD_PAUSE,
	/** 继续 */
	STATUS_DOWNLOAD_RESUME,
	/** 停止（删除文件） */
	STATUS_DOWNLOAD_STOP,
	/** 下载成功 */
	STATUS_DOWNLOAD_SUCCESS,
	/** 下载失败 */
	STATUS_DOWNLOAD_FAIL
}
