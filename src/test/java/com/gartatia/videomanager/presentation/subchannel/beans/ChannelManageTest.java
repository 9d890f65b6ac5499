/*
 * Checks that a channel read back from the other-channel list keeps its URL when it is saved into
 * the user list, which is how a channel moves between lists in the store that ChannelManage opens
 * on the application.
 */
package com.gartatia.videomanager.presentation.subchannel.beans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChannelManageTest {

    @Test
    public void anOtherChannelMovedToTheUserListKeepsItsUrl() {
        ChannelManage manage = ChannelManage.getManage(RuntimeEnvironment.getApplication());
        manage.saveUserChannel(Collections.singletonList(new ChannelItem(1, "Home", 0, 1, "http://a/home")));
        manage.saveOtherChannel(Collections.singletonList(new ChannelItem(2, "Music", 0, 0, "http://a/music")));

        ChannelItem moved = manage.getOtherChannel().get(0);
        // Clearing both lists first leaves the moved item as the only user channel, so index 0 of
        // the user list can only be that item.
        manage.deleteAllChannel();
        manage.saveUserChannel(Collections.singletonList(moved));

        assertEquals("http://a/music", manage.getUserChannel().get(0).getUrl());
    }
}
