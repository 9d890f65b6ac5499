/*
 * Sticker grid adapter that shows local stickers from their cover file and remote ones from their
 * cover URL, with a download badge. Tapping a local sticker hands it to the listener after
 * checking that its image file still exists. Tapping a remote one starts a FileDownloader download
 * by URL. While the status listener is registered, a finished download is unzipped and parsed on
 * an io thread, given local paths and inserted into the sticker database. The matching list item
 * is then switched to local on the main thread.
 */
package com.gartatia.videomanager.transcribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.transcribe.data.StickerEntity;
import com.gartatia.videomanager.transcribe.utils.DefaultThemeUtil;
import com.gartatia.videomanager.transcribe.utils.StickerSQLUtil;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.gartatia.videomanager.transcribe.views.StickerDownIco;
import com.gartatia.videomanager.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

    private Context mContext;

    private LayoutInflater mInflater;

    private AssetInterface.OnAssetClickListener mListener;

    private ArrayList<StickerEntity> stickerList = new ArrayList<>();

    /**
     * Click handler shared by every holder's image; the position comes from the tag set in
     * onBindViewHolder. A local sticker that fails isStickerCanUse is removed from the list
     * instead of reaching the listener.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();

            StickerEntity mStickerEntity = stickerList.get(position);
            // isStickerCanUse runs last in the condition, so the file check, and any removal,
            // happens only for local stickers and only when a listener is set.
            if (mListener != null && mStickerEntity.isNative &&
                    isStickerCanUse(mStickerEntity, position)) {
                mListener.onStickerClick(mStickerEntity);
            }
            //下载逻辑
            if (!mStickerEntity.isNative) {
                // With a network, the item is flagged loading and an analytics event carrying its
                // category is logged before the download starts. The badge changes only on the
                // next rebind, which onFileDownloadStatusPrepared triggers.
                if (NetworkUtils.isActiveNetworkAvailable(mContext)) {
                    // 设置动画状态
                    mStickerEntity.isLoading = true;
                    //友盟分析下载点击
                    Map<String, String> map = new HashMap<>();
                    map.put("category", mStickerEntity.category);
                    MobclickAgent.onEvent(mContext, "do_sticker_download_category_100", map);
                    //开始下载
                    FileDownloader.start(mStickerEntity.downUrl);
                } else {
                    // Without a network the tap only shows a message, and the item keeps its
                    // state.
                    Toast.makeText(mContext, mContext.getString(R.string.tm_no_net), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * The listener may be null; taps on local stickers are then ignored.
     */
    public StickerAdapter(Context context, AssetInterface.OnAssetClickListener listener) {
        mContext = context;
        mListener = listener;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.tw_view_theme_item, parent, false);
        return new StickerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        //设置item
        StickerEntity item = stickerList.get(position);
        holder.mTitle.setText(item.name);
        if (item.isNative) {
            // Local covers load from their file path through a file URI; remote ones load from
            // their URL.
            holder.mImage.setImageURI("file://" + item.coverPath);
            holder.mNeedDownload.setVisibility(View.INVISIBLE);
        } else {
            // isLoading, set on tap and cleared when the unpacked sticker is merged back, picks
            // the badge state.
            if (item.isLoading) {
                holder.mNeedDownload.setDownloading();
            } else {
                holder.mNeedDownload.setNeedDown();
            }
            holder.mImage.setImageURI(item.cover);
            holder.mNeedDownload.setVisibility(View.VISIBLE);
        }

        // The tag is refreshed on every bind, so the click handler gets the current position.
        holder.mImage.setTag(position);
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }


    /**
     * Fills in the local paths of a freshly unpacked sticker and inserts it. For rootPath /d/cat,
     * the cover is /d/cat/image.png. A GIF sticker gets /d/cat/sticker/sticker.gif, plus
     * /d/cat/sticker/music.mp3 when isMP3 is set. Types other than SINGLE_PNG and GIF keep their
     * imagePath, and a null entity is skipped.
     */
    private void downStickerToDb(StickerEntity stickerEntity, String rootPath) {
        if (stickerEntity != null) {
            stickerEntity.rootPath = rootPath;
            stickerEntity.coverPath = stickerEntity.rootPath + File.separator + "image.png";
            stickerEntity.isNative = true;

            switch (stickerEntity.type) {
                case StickerEntity.SINGLE_PNG:
                    stickerEntity.imagePath = stickerEntity.rootPath + File.separator + "sticker"
                            + File.separator + "sticker.png";
                    break;
                case StickerEntity.GIF:
                    stickerEntity.imagePath = stickerEntity.rootPath + File.separator + "sticker"
                            + File.separator + "sticker.gif";
                    if (stickerEntity.isMP3) {
                        stickerEntity.musicPath = stickerEntity.rootPath + File.separator + "sticker"
                                + File.separator + "music.mp3";
                    }
                    break;
            }

            StickerSQLUtil.getInstance(mContext).insert(stickerEntity);
        }
    }

    /**
     * Returns null when the file is null or absent. Otherwise Gson parses the JSON text into a
     * StickerEntity and throws on malformed JSON.
     */
    private StickerEntity fileToSticker(File file) {
        StickerEntity entity = null;
        if (file != null && file.exists()) {
            String stickerJson = DefaultThemeUtil.fileToString(file);
            Gson gson = new Gson();
            entity = gson.fromJson(stickerJson, StickerEntity.class);
        }
        return entity;
    }

    /**
     * Checks that the sticker's image file is still on disk. If it is not, the user is told, the
     * item is removed from both the list and the database, and false is returned so the tap is not
     * forwarded.
     */
    private boolean isStickerCanUse(StickerEntity entity, int position) {
        boolean result = true;
        File file = new File(entity.imagePath);
        if (!file.exists()) {
            Toast.makeText(mContext, "资源已清理，请重试下载！", Toast.LENGTH_SHORT).show();
            stickerList.remove(position);
            notifyItemRemoved(position);
            // The rows after it move up one, so they are bound again with their new position tags.
            notifyItemRangeChanged(position, stickerList.size() - position);
            StickerSQLUtil.getInstance(mContext).deleteSticker(entity);
            result = false;
        }
        return result;
    }


    /**
     * The click listener is attached once per holder, and positions reach it through the image
     * tag.
     */
    public class StickerHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mImage;
        public TextView mTitle;
        public StickerDownIco mNeedDownload;

        public StickerHolder(View itemView) {
            super(itemView);
            mImage = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            mImage.setOnClickListener(onClickListener);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mNeedDownload = (StickerDownIco) itemView.findViewById(R.id.icon_need_download);
        }
    }

    /**
     * 下载状态监听
     */
    private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener() {

        /**
         * 准备下载
         */
        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            // Rebinds every row, so a sticker flagged loading on tap shows its downloading badge.
            notifyDataSetChanged();
        }

        /**
         * 正在下载
         */
        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        }

        /**
         * 下载成功
         */
        @Override
        public void onFileDownloadStatusCompleted(final DownloadFileInfo downloadFileInfo) {
            // Unpacking is handed to unZip, which moves the work onto an io thread.
            Log.v("ygl", "文件下载完成\n" + downloadFileInfo.getFileName() + "\n" + downloadFileInfo.getFilePath());
            //解压
            unZip(downloadFileInfo);
        }

        /**
         * 下载失败
         */
        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo,
                OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
            // Shows a message only; no list item is changed.
            Toast.makeText(mContext, "下载出错", Toast.LENGTH_SHORT).show();
        }


    };

    /**
     * Chains three steps: unzip and locate config.json on an io thread, then parse and store the
     * sticker on the same thread, then merge it into the list on the main thread. A null from an
     * earlier step passes through and ends as a no-op in the subscriber.
     */
    private void unZip(DownloadFileInfo downloadFileInfo) {
        // 后台线程解压并入库，主线程刷新列表
        Observable.just(downloadFileInfo)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<DownloadFileInfo, File>() {
                    @Override
                    public File call(DownloadFileInfo entity) {
                        Log.v("ygl", "读取json文件转化成本地Sticker 1");
                        //获取下载目录
                        String rootPath = ThemeUtil.getDownStickerPath(mContext);

                        File result = null;
                        // When unzipping fails, result stays null, and the next step treats that
                        // as having no config.
                        boolean success = DefaultThemeUtil.unZip(new File(entity.getFilePath()), rootPath);
                        if (success) {
                            // The name must contain a dot; with none, lastIndexOf gives -1 and
                            // substring throws.
                            String fileName = entity.getFileName();
                            // The folder name is the file name cut at its last dot. For example,
                            // "cat.zip" gives "cat", and the config is read from
                            // rootPath/cat/config.json.
                            fileName = fileName.substring(0, fileName.lastIndexOf("."));
                            String jsonPath = rootPath + File.separator + fileName + File.separator + "config.json";
                            result = new File(jsonPath);
                        }
                        return result;
                    }
                })
                .map(new Func1<File, StickerEntity>() {
                    @Override
                    public StickerEntity call(File file) {
                        Log.v("ygl", "读取json文件转化成本地Sticker 2");
                        // 解压失败时没有配置文件
                        if (file == null) {
                            return null;
                        }
                        // fileToSticker may return null, which downStickerToDb skips, so the null
                        // still reaches the subscriber.
                        StickerEntity stickerEntity = fileToSticker(file);
                        String jsonPath = file.getAbsolutePath();
                        String fileRootPath = jsonPath.substring(0, jsonPath.lastIndexOf(File.separator));
                        downStickerToDb(stickerEntity, fileRootPath);
                        return stickerEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StickerEntity>() {
                    @Override
                    public void call(StickerEntity entity) {
                        // Runs on the main thread because it edits stickerList and notifies the
                        // adapter. Only the first item with the same id is updated.
                        if (entity != null) {
                            // 更新视图状态
                            for (StickerEntity item : stickerList) {
                                if (item.id.equals(entity.id)) {
                                    item.isLoading = false;
                                    item.imagePath = entity.imagePath;
                                    item.coverPath = entity.coverPath;
                                    item.isNative = true;
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                });
    }


    /**
     * true registers the status listener with FileDownloader and false unregisters it.
     * Both calls use the same listener instance.
     */
    public void registerDownloadListener(boolean isRegisterListener) {
        // Callbacks reach this adapter only while registered, so a download that finishes while
        // unregistered is not unpacked here.
        if (isRegisterListener) {
            FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
        } else {
            FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
        }
    }

    //设置贴纸列表数据
    public void setData(ArrayList<StickerEntity> stickerEntities, boolean needChangeEntity) {
        // Replaces the list. With needChangeEntity, each incoming entity is first passed to
        // StickerSQLUtil.searchSticker; otherwise the entities are used as given.
        stickerList.clear();
        if (needChangeEntity) {
            //查询本地数据库是否已经存在
            for (StickerEntity entity : stickerEntities) {
                StickerSQLUtil.getInstance(mContext).searchSticker(entity);
            }
        }
        stickerList.addAll(stickerEntities);
        notifyDataSetChanged();
    }
}
