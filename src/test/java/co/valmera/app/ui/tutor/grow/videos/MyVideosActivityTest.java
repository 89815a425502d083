/*
 * Checks the tutor's own video list against the test server. Two videos are made through
 * GrowVideos.make, so the second is the newer one and must be listed first. A download from one
 * row is awaited on its toast and then checked on disk. A delete from the other row is confirmed
 * in the dialog and checked on the server and in the adapter. Rows come from row, which lays the
 * list out again on each call, so positions stay valid after the list changes.
 */
package co.valmera.app.ui.tutor.grow.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.grow.videos.MyVideoTemplateModel;
import co.valmera.app.utils.FileStorageHelper;
import co.valmera.vs.R;

/** The tutor's own videos, listed newest first, one downloaded and one deleted from the list. */
public class MyVideosActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    @Test
    public void listsTheTutorsVideosNewestFirstDownloadsOneAndDeletesOne() {
        // They are made in this order, so the second is the newer and is expected at position 0.
        MyVideoTemplateModel older = GrowVideos.make(dataManager, "Asha Academy");
        MyVideoTemplateModel newer = GrowVideos.make(dataManager, "Asha Academy Plus");
        // The screen is built and then idled so that the list fetch is delivered.
        MyVideosActivity screen = Robolectric.buildActivity(MyVideosActivity.class, new Intent(app, MyVideosActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recycler_view);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(newer.getVideoTitle(), title(row(list, 0)));
        assertEquals(older.getVideoTitle(), title(row(list, 1)));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_state).getVisibility());

        // no storage permission is granted, as from Android 13 on: the app's own folder needs none
        row(list, 0).findViewById(R.id.tv_video_download).performClick();
        // The download runs off the main thread; the toast marks its end.
        GrowVideos.idleUntil(() -> "Video downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(FileStorageHelper.getDownloadFile(app, newer.getVideoTitle()).exists());

        // Row 1 is the older video; deleting it leaves only the newer one.
        row(list, 1).findViewById(R.id.tv_video_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_positive).performClick();
        // Idling delivers the delete reply and the list update that follows it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, server.growVideos().size());
        assertEquals(newer.getVideoId(), server.growVideos().get(0).get("videoId").getAsString());
        // The adapter shrinks without the screen being reopened.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(newer.getVideoTitle(), title(row(list, 0)));
    }

    /**
     * Reads the title text of a row laid out by row.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_video_title)).getText().toString();
    }

    /** The list's row at position, laid out in full. */
    private static View row(RecyclerView list, int position) {
        // The width is exact and the height unspecified, so the list is tall enough to bind every
        // row, including positions beyond a screen's height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
