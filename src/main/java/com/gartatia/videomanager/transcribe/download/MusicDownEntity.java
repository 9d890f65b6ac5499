/*
 * Turns a MusicEntity into a BaseEntity download job. The music id becomes the job id and downUrl
 * the source. The file name comes from themeName with type .zip, in the music folder that
 * ThemeUtil gives. The job uses no notification and does not open the file when done.
 */
package com.gartatia.videomanager.transcribe.download;

import android.content.Context;

import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;

public class MusicDownEntity extends BaseEntity {

    private MusicEntity musicPOJO;

    public MusicDownEntity(Context context, MusicEntity musicPOJO) {
        super();
        // musicPOJO must not be null, since its fields are read right away.
        setId(String.valueOf(musicPOJO.id));
        setDownloadUrl(musicPOJO.downUrl);
        setModuleType(ModuleType.MODULE_OTHER);
        setFileState(FileState.STATUS_DOWNLOAD_UNKNOW);
        setFileName(musicPOJO.themeName);
        setFileType(".zip");
        setFilePathFolder(ThemeUtil.getDownMusicPath(context));
        setCoverDownload(true);
        setNeedNotification(false);
        setOpenFile(false);
    }
}
