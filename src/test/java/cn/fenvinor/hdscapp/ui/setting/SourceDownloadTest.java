/*
 * Opens DownloadSourceFileActivity with type 0 and a pictureType, where 0 lists pictures and 1
 * lists videos, and waits for the list that the server rule provides. A tap on one picture row
 * must write green.png and hide that row's cloud icon. Download all must write the one 4096-byte
 * video. When the server is stopped and the address points at a closed port, the empty view must
 * show. open returns the controller, and the tests call get on it for the activity.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import app.options.SourceDownloadManager;
import app.util.FileUtils;
import server.StandInServer;

/** The picture and video sources are listed from the source server and downloaded on a tap. */
@RunWith(RobolectricTestRunner.class)
public class SourceDownloadTest {

    @Rule
    public final Screens screens = new Screens();
    @Rule
    public final ExternalResource server = StandIn.server();

    /**
     * Runs StandIn.forget on SourceDownloadManager before every test.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.forget(SourceDownloadManager.class);
    }

    private ActivityController<DownloadSourceFileActivity> open(int pictureType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadSourceFileActivity.class)
                .putExtra("type", 0).putExtra("pictureType", pictureType);
        return screens.controller(DownloadSourceFileActivity.class, intent);
    }

    @Test
    public void picturesAreListedAndOneIsDownloadedOnATap() {
        DownloadSourceFileActivity activity = open(0).get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_3);
        assertEquals(activity.getString(R.string.sourcefile_picture_title),
                ((TextView) activity.findViewById(R.id.title_text_2)).getText().toString());
        // Both the visibility and the count of 3 are waited for, since the list fills off the main
        // thread.
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The forced layout makes the holder at position 1 exist.
        list.layout(0, 0, 1080, 1920);

        File picture = new File(FileUtils.getDownloadPicturePath(activity), "green.png");
        // The file is absent before the tap, so its existence afterwards proves the download.
        assertFalse(picture.exists());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // A visible cloud icon marks a source not yet downloaded; it must be GONE once the file
        // exists.
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_cloud).getVisibility());
        second.performClick();
        StandIn.waitFor(picture::exists);
        // The icon is polled on its own after the file appears, and the holder is fetched again
        // each time, since the row may be rebound.
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.iv_cloud).getVisibility() == View.GONE);
        assertTrue(picture.isFile());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.iv_cloud).getVisibility());
    }

    @Test
    public void videosAreListedUnderTheirOwnTitleAndDownloadAllFetchesThem() {
        DownloadSourceFileActivity activity = open(1).get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_3);
        assertEquals(activity.getString(R.string.sourcefile_video_title),
                ((TextView) activity.findViewById(R.id.title_text_2)).getText().toString());
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());
        // The button ignores taps within 500 ms of the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.download_text_view).performClick();
        File video = new File(FileUtils.getDownloadVideoPath(activity), "count.mp4");
        StandIn.waitFor(video::exists);
        // 4096 bytes is the full length of count.mp4 on the server.
        assertEquals(4096, video.length());
    }

    @Test
    public void anUnreachableServerShowsTheEmptyView() {
        StandInServer.stop();
        // Port 9 on the loopback address is the discard port, normally closed, so the request
        // fails to connect.
        System.setProperty("fenvinor.server", "http://127.0.0.1:9");
        DownloadSourceFileActivity activity = open(0).get();
        View empty = activity.findViewById(R.id.empty_view);
        StandIn.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        System.clearProperty("fenvinor.server");
    }
}
