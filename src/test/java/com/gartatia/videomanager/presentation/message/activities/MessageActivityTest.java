/*
 * Exercises MessageActivity against BackendServer. The tests cover the dialog list with its three
 * cards, opening a chat from a card or from its image, reloading on a new intent, and retrying
 * after a failed load. open runs the controller's setup and waits until the adapter holds three
 * items and three children are laid out. The tests rely on that when they index children directly.
 * The server's URL is kept so that the expected chat link can be compared in full.
 */
package com.gartatia.videomanager.presentation.message.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.presentation.message.view.MessageItemView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private static String server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class, and only its base URL is kept.
        server = BackendServer.start(null).url();
    }

    private static RecyclerView open(ActivityController<MessageActivity> controller) {
        final RecyclerView list = (RecyclerView) controller.setup().get().findViewById(R.id.listContainer);
        // Both counts are awaited, because the adapter can hold the rows before the list has laid
        // them out.
        Waits.until("the message cards", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        return list;
    }

    @Test
    public void showsTheDialogsAndATapOpensTheChat() {
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class);
        RecyclerView list = open(controller);
        MessageItemView first = (MessageItemView) list.getChildAt(0);
        assertEquals("小鹿", ((TextView) first.findViewById(R.id.itemNickName)).getText().toString());
        assertEquals("[好友]", ((TextView) first.findViewById(R.id.itemLabel)).getText().toString());
        assertEquals("晚上一起拍日落吗", ((TextView) first.findViewById(R.id.itemMessage)).getText().toString());
        // The first card has two unread messages, shown in a visible badge.
        View badge = first.findViewById(R.id.itemCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", ((TextView) badge).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.itemCount).getVisibility());

        first.performClick();
        Intent chat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MessageDialogActivity.class.getName(), chat.getComponent().getClassName());
        Uri link = chat.getData();
        // getPath starts with a slash, so substring(1) drops it before the comparison.
        assertEquals("message/dialog", link.getPath().substring(1));
        // The target query parameter is itself the full Message.Dialog request URL on the server,
        // for target u7.
        assertEquals(server + "json.php?do=Message.Dialog&target=u7", link.getQueryParameter("target"));
        assertEquals("personal", link.getQueryParameter("type"));
        // Opening the chat must also hide the first card's badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aCardWithADialogTargetOpensThatChat() {
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class);
        RecyclerView list = open(controller);
        // The third card's image carries its own target, passed as a targetData extra instead of a
        // link.
        list.getChildAt(2).findViewById(R.id.cardImage).performClick();
        Intent chat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MessageDialogActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("personal:helper", chat.getStringExtra("targetData"));
    }

    @Test
    public void aNewIntentReloadsWithoutDoublingTheRows() {
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class);
        final RecyclerView list = open(controller);
        final boolean[] changed = {false};
        // The observer records onChanged, so a reload that refreshes the whole adapter is noticed.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // newIntent delivers a fresh intent to the running activity; the reload must leave three
        // rows rather than add three more.
        controller.newIntent(new Intent(controller.get(), MessageActivity.class));
        Waits.until("the reload", () -> changed[0]);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aTapOnTheErrorRetriesAFailedLoad() throws Exception {
        BackendServer backend = BackendServer.start(null);
        // Message.List is switched to the Topic.Video.Missing answer so that the first load fails.
        backend.answer("Message.List", "Topic.Video.Missing");
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class);
        final View error;
        try {
            error = controller.setup().get().findViewById(R.id.netErrAndLoad);
            Waits.until("the error", () -> error.getVisibility() == View.VISIBLE);
        } finally {
            backend.answer("Message.List", null);
        }
        // Consuming the failed request first means the nextRequest after the click waits for the
        // retry itself.
        backend.nextRequest("Message.List");
        error.performClick();
        backend.nextRequest("Message.List");
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.listContainer);
        // The error view must hide and the three cards must arrive from the retried request.
        Waits.until("the message cards", () -> error.getVisibility() == View.GONE && list.getAdapter().getItemCount() == 3);
    }
}
