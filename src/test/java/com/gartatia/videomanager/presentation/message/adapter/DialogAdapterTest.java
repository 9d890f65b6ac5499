package com.gartatia.videomanager.presentation.message.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.message.pojo.DialogPOJO;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A notice row the chat reuses for another notice shows that notice's cover and "more". */
@RunWith(RobolectricTestRunner.class)
public class DialogAdapterTest {

    @Test
    public void aReusedNoticeRowShowsTheCoverAndMoreAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogPOJO page = new Gson().fromJson("{\"list\":["
                + "{\"type\":\"notice\",\"data\":{\"title\":\"维护\",\"desc\":\"今晚维护\"}},"
                + "{\"type\":\"notice\",\"data\":{\"title\":\"活动\",\"desc\":\"日落\",\"more\":\"查看详情\","
                + "\"cover\":{\"url\":\"http://localhost/c.png\"},\"targetType\":\"HTML\",\"targetData\":\"http://localhost/h5\"}}]}",
                DialogPOJO.class);
        DialogAdapter adapter = new DialogAdapter(activity, null);
        adapter.setDialog(page.list, null, null);
        DialogAdapter.DialogViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.itemImage).getVisibility());
        TextView more = (TextView) holder.itemView.findViewById(R.id.itemMore);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("查看详情", more.getText().toString());
    }
}
