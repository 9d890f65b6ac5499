/*
 * Puts one file in the video split folder and one in the intercept output folder, runs
 * ClearFileService's start command once, and checks that both files are gone.
 */
package com.gartatia.videomanager.transcribe.services;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.gartatia.videomanager.transcribe.utils.ThemeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClearFileServiceTest {

    @Test
    public void deletesTheLastRunsSplitAndCutFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FileOutputStream does not create folders, so the folder getVideoSplit returns must
        // already exist; the same holds for getInterceptRootOutPath below.
        File split = new File(ThemeUtil.getVideoSplit(app), "001.jpg");
        new FileOutputStream(split).close();
        File cut = new File(ThemeUtil.getInterceptRootOutPath(app), "1.mp3");
        new FileOutputStream(cut).close();
        // Flags 0 and start id 1; the checks follow with no wait, so the files must be deleted by
        // the time startCommand returns.
        Robolectric.buildService(ClearFileService.class).create().startCommand(0, 1);
        assertFalse(split.exists());
        assertFalse(cut.exists());
    }
}
