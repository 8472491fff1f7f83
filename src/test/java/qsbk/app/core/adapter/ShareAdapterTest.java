/*
 * Checks that a cell built by ShareAdapter.getView shows its item's title and that clicking the
 * cell hands that item's position to the click listener.
 */
package qsbk.app.core.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import qsbk.app.core.R;
import qsbk.app.core.model.ShareItem;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShareAdapterTest {

    @Test
    public void cellsShowTheirTitlesAndReportTheirPosition() {
        // A one-element array lets the anonymous listener write the position back; -1 means no
        // click has arrived yet.
        final int[] clicked = {-1};
        ShareAdapter adapter = new ShareAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                new ShareItem(R.drawable.ic_share_wechat, "微信好友", 1),
                new ShareItem(R.drawable.ic_share_copy, "复制链接", 6)), true,
                new ShareAdapter.OnShareItemClickListener() {
                    @Override
                    public void onShareItemClicked(int position) {
                        clicked[0] = position;
                    }
                });
        // Position 1 is the second item, so the expected title is the copy-link label and the
        // expected click position is 1, not the first item's.
        View cell = adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("复制链接", ((TextView) cell.findViewById(R.id.share_title)).getText().toString());
        cell.performClick();
        assertEquals(1, clicked[0]);
    }
}
