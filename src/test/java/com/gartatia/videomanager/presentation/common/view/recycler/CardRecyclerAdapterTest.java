/*
 * Checks that card rows survive reuse. Cards are built from JSON with Gson and bound one after
 * another into a single view holder, as a recycled row would be. The last card must show all of
 * its own parts and nothing left from the earlier one, including the click target. Further tests
 * cover a target that falls back from an empty URL to its type and data, and a footer turned off
 * and on within one frame.
 */
package com.gartatia.videomanager.presentation.common.view.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.message.activities.MessageDialogActivity;
import com.gartatia.videomanager.presentation.mine.adapter.ClubListAdapter;
import com.gartatia.videomanager.presentation.mine.adapter.FriendsListAdapter;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A card view the list reuses for another card shows every part the new card has. */
@RunWith(RobolectricTestRunner.class)
public class CardRecyclerAdapterTest {

    private static final Gson GSON = new Gson();

    /**
     * The type is quoted into the JSON, but data is spliced in raw, so it must already be JSON
     * text.
     */
    private static CardEntity card(String type, String data) {
        return GSON.fromJson("{\"type\":\"" + type + "\",\"data\":" + data + "}", CardEntity.class);
    }

    /** Binds the cards one after the other into one view, as a recycled row, and returns it. */
    private static View rebind(CardRecyclerAdapter adapter, CardEntity... cards) {
        ArrayList<CardEntity> list = new ArrayList<>();
        for (CardEntity card : cards) {
            list.add(card);
        }
        adapter.setCards(list);
        // The parent is never attached; it only lets the holder inflate its layout.
        FrameLayout parent = new FrameLayout(adapter.context);
        // One holder is made for the first card's view type; all cards passed in share a type, so
        // the same holder fits each.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        for (int i = 0; i < cards.length; i++) {
            // Binding in order leaves the holder showing the last card.
            adapter.bindViewHolder(holder, i);
        }
        return holder.itemView;
    }

    private static String pics(int n) {
        StringBuilder pics = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            // Builds n entries, p0.png to p(n−1).png, each with the same message target.
            pics.append(i > 0 ? "," : "").append("{\"cover\":{\"url\":\"http://localhost/p").append(i).append(".png\"},\"targetUrl\":\"jalmelio://contents/message\"}");
        }
        return pics.append("]").toString();
    }

    @Test
    public void aReusedAlbumOrRankingShowsAllThree() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View album = rebind(new CardRecyclerAdapter(activity),
                card("PICTURE_ALBUM", "{\"pics\":" + pics(1) + "}"), card("PICTURE_ALBUM", "{\"pics\":" + pics(3) + "}"));
        assertEquals(View.VISIBLE, album.findViewById(R.id.cardImage2).getVisibility());
        assertEquals(View.VISIBLE, album.findViewById(R.id.cardImage3).getVisibility());

        View rank = rebind(new CardRecyclerAdapter(activity),
                card("RANK_INFO", "{\"cover\":{\"url\":\"http://localhost/r.png\"},\"rankList\":[\"小鹿\"]}"), card("RANK_INFO", "{\"cover\":{\"url\":\"http://localhost/r.png\"},\"rankList\":[\"小鹿\",\"阿木\",\"小林\"]}"));
        assertEquals(View.VISIBLE, rank.findViewById(R.id.tm_card_rank_second).getVisibility());
        assertEquals(View.VISIBLE, rank.findViewById(R.id.tm_card_rank_third).getVisibility());
    }

    @Test
    public void aReusedFriendRowIsShownForAValidUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = rebind(new FriendsListAdapter(activity),
                card("FRIENDS_USER", "{\"uid\":1,\"nickname\":\"?\",\"relation\":9}"),
                card("FRIENDS_USER", "{\"uid\":2,\"nickname\":\"阿木\",\"relation\":2}"));
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void aReusedHeaderOrClubKeepsNothingOfTheEarlierCard() {
        View header = rebind(new CardRecyclerAdapter(Robolectric.buildActivity(Activity.class).setup().get()),
                card("HEADER", "{\"title\":\"热门\",\"desc\":\"今天\"}"), card("HEADER", "{\"label\":\"x\"}"));
        assertEquals("", ((TextView) header.findViewById(R.id.cardTitle)).getText().toString());
        assertEquals("", ((TextView) header.findViewById(R.id.cardDesc)).getText().toString());

        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        View club = rebind(new ClubListAdapter(activity),
                card("CLUB_LIST", "{\"title\":\"摄影社\",\"targetUrl\":\"jalmelio://contents/message\"}"),
                card("CLUB_LIST", "{\"title\":\"读书会\"}"));
        // The second club has no targetUrl, so a click must start nothing; the first card's URL
        // must not carry over.
        club.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTargetWithAnEmptyUrlOpensByTypeAndData() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        View card = rebind(new CardRecyclerAdapter(activity), card("TOPIC",
                "{\"cover\":{\"url\":\"http://localhost/c.png\"},\"targetUrl\":\"\",\"targetType\":\"DIALOG\",\"targetData\":\"personal:5\"}"));
        card.findViewById(R.id.cardImage).performClick();
        assertEquals(MessageDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFooterShowsOnceEnabledAndAgainRightAfterItsRemoval() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CardRecyclerAdapter adapter = new CardRecyclerAdapter(activity);
        list.setAdapter(adapter);
        // The list is put on screen so that idling the looper lays out its rows.
        activity.setContentView(list);
        ArrayList<CardEntity> cards = new ArrayList<>();
        cards.add(card("HEADER", "{\"title\":\"热门\"}"));
        adapter.setCards(cards);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.setFooterEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1, after the single header, is the footer.
        assertNotNull(list.findViewHolderForAdapterPosition(1));

        adapter.setFooterEnabled(false);
        // Removal and re-adding come back to back with no idle in between, and the footer must
        // still be at position 1 after layout.
        adapter.setFooterEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list.findViewHolderForAdapterPosition(1));
    }
}
