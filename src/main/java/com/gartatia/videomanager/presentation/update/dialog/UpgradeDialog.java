/*
 * Shows a dialog announcing the version in an UpgradePOJO. When the user taps install, it queues
 * an APK download with a system notification, flagged to open the file when done. The force type
 * decides how the dialog can be dismissed, and the window is resized after it appears. Download
 * progress reaches the user only through toasts at start, success and failure; the other listener
 * callbacks do nothing.
 */
package com.gartatia.videomanager.presentation.update.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.gartatia.videomanager.toast.ToastUtil;
import com.gartatia.videomanager.util.LogUtils;
import com.gartatia.videomanager.util.SearchTextUtil;
import com.gartatia.videomanager.presentation.update.pojo.UpgradePOJO;
import com.gartatia.videomanager.util.DisplayUtils;
import com.mx.zendezo.DownloadListener;
import com.mx.zendezo.DownloadManager;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.ModuleType;

public class UpgradeDialog {

    public static void show(final Context context, final UpgradePOJO data) {
        LogUtils.logInfo("xx", "========data.version_code============"+data.version_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本: V" + data.version_name).setMessage(data.notification);
        builder.setPositiveButton("立刻安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk(context, data);
            }
        });
        // force2 blocks back and outside taps but keeps the Cancel button. force3 blocks both and
        // removes Cancel, leaving install as the only button. Any other type allows all three.
        boolean cancelable = !(data.isForce3() || data.isForce2());
        builder.setCancelable(cancelable);
        if (!data.isForce3()) {
            builder.setNegativeButton("取消", null);
        }

        //弹出升级dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // Attributes are edited after show(), so they apply to the window already on screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is 90% of the screen, e.g. 1080 px gives 972.
        params.width = (int) ((DisplayUtils.getScreenWidth(context)) * 0.9);
        double maxHeight = DisplayUtils.getScreenHeight(context) * 0.8;
        // Height is only capped at 80% of the screen, e.g. 1920 px gives 1536; a negative constant
        // such as WRAP_CONTENT is below the cap and passes through unchanged.
        params.height = (int) (params.height < maxHeight ? params.height : maxHeight);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * The file name embeds version_code, and the task id is derived from the download URL by
     * SearchTextUtil.toId.
     */
    private static void downloadApk(final Context context, UpgradePOJO pojo) {
        //创建下载任务
        BaseEntity entity = new BaseEntity();
        entity.setDownloadUrl(pojo.url);
        entity.setFileType(".apk");
        entity.setModuleType(ModuleType.MODULE_OTHER);
        entity.setNeedNotification(true);
        entity.setFileName("示例应用内测版_" + pojo.version_code);
        entity.setOpenFile(true);
        entity.setId(SearchTextUtil.toId(pojo.url));
        entity.setRequestTime(System.currentTimeMillis());
        final DownloadManager mDownloadManager = DownloadManager.getInstance(context);

        mDownloadManager.download(context, entity, new DownloadListener() {
            BaseEntity savedEntity;

            @Override
            public void onData(Object o) {
                setEntity((BaseEntity) o);
            }

            public void setEntity(BaseEntity entity) {
                savedEntity = entity;
            }


            @Override
            public void onStart() {
                ToastUtil.show(context, "开始下载升级包");
            }

            @Override
            public void onProgress(long downloaded, long total) {

            }
            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onSuccess() {
                ToastUtil.show(context, "升级包下载完成");
            }

            @Override
            public void onFailed(String errorMessage) {
                // The message from the download manager is shown exactly as given.
                ToastUtil.show(context, errorMessage);
            }

            @Override
            public void onPending() {

            }

            @Override
            public void onResume() {

            }
        });


    }
}
