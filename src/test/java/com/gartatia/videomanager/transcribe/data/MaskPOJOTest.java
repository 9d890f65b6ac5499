/*
 * Parses MaskPOJOs from JSON with Gson and checks getImgs against the app's cache: a mask with
 * imgNum 0 and no imgs array gives an empty list, and a mask with one image gives a path whose
 * grandparent folder exists, even though this test never created it.
 */
package com.gartatia.videomanager.transcribe.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MaskPOJOTest {

    @Test
    public void aMaskWithoutImagesHasNoneAndAnImagesFolderIsMadeOnAFreshCache() {
        Application app = RuntimeEnvironment.getApplication();
        MaskPOJO none = new Gson().fromJson("{\"file\": \"none\", \"imgNum\": 0}", MaskPOJO.class);
        assertEquals(0, none.getImgs(app).size());
        MaskPOJO frame = new Gson().fromJson("{\"file\": \"frame\", \"imgNum\": 1, \"imgs\": [\"frame1.png\"]}", MaskPOJO.class);
        // <cache>/Theme/MaskAssets/frame/frame1.png: MaskAssets is there, though Theme was not
        assertTrue(new File(frame.getImgs(app).get(0)).getParentFile().getParentFile().isDirectory());
    }
}
