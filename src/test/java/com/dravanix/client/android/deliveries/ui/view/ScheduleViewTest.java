/*
 * Checks that the attachment list on the new-message screen builds one row per adapter item and
 * maps rows and the views inside them back to their positions. Before each test the layout is
 * inflated, the list is bound to the adapter, and two files are added. The test expects the rows
 * to appear once notifyDataSetChanged is called. Both tests read rows by child index, so they rely
 * on each child index matching its adapter position.
 */
package com.dravanix.client.android.deliveries.ui.view;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.AppLauncher;
import com.dravanix.client.android.deliveries.HostApp;
import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.adapter.AttachmentsAdapter;
import com.dravanix.content.FileContent;
import com.dravanix.content.IContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The new-message screen's attachment list, from the app's layout, with the app's adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ScheduleViewTest {

    private final List<IContent> files = new ArrayList<>();
    private final AttachmentsAdapter adapter = new AttachmentsAdapter(AppLauncher.app());
    private ScheduleView attachments;

    @Before
    public void attachTwoFiles() {
        // The layout is inflated without a parent and only the attachment view is kept. The
        // generic findViewById returns it as a ScheduleView.
        attachments = LayoutInflater.from(AppLauncher.app()).inflate(R.layout.fragment_create_message, null)
                .findViewById(R.id.create_message_attachments);
        // The adapter is given the shared files list while it is still empty. The second argument
        // is an empty list.
        adapter.setItems(files, new ArrayList<>());
        attachments.setAdapter(adapter);
        files.add(new FileContent(new File("one.txt")));
        files.add(new FileContent(new File("two.txt")));
        // Without this notification the two files added above would not become rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the name label of the child at the given index. Rows are children of the view, so
     * index 1 is the second file.
     */
    private String rowName(int row) {
        return ((TextView) attachments.getChildAt(row).findViewById(R.id.item_attachment_name)).getText().toString();
    }

    @Test
    public void rowsFollowTheAdapterItems() {
        assertEquals(2, attachments.getChildCount());
        assertEquals("two.txt", rowName(1));

        // After the first file is removed, the remaining file must move up to row 0. This shows
        // the rows are rebuilt from the items and not left as they were.
        files.remove(0);
        adapter.notifyDataSetChanged();
        assertEquals(1, attachments.getChildCount());
        assertEquals("two.txt", rowName(0));
    }

    @Test
    public void aRowOrAViewInItGivesItsPosition() {
        // A one-element array lets the anonymous listener write the position it receives. The -1
        // start value shows whether the listener ran at all.
        final int[] clicked = {-1};
        attachments.setOnItemClickListener(new ScheduleView.OnItemClickListener() {
            public void onItemClick(ScheduleView view, int position, long id) {
                clicked[0] = position;
            }
        });
        // Clicking the second row must report position 1 to the listener.
        attachments.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);

        // A view nested inside a row resolves to that row's position. A view that was never part
        // of the list gives -1.
        View delete = attachments.getChildAt(1).findViewById(R.id.item_attachment_delete);
        assertEquals(1, attachments.getPositionForView(delete));
        assertEquals(-1, attachments.getPositionForView(new TextView(AppLauncher.app())));
    }
}
