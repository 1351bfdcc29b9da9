/*
 * Checks the three pickers: gallery, system document picker and picture library. Each hands the
 * chosen pictures back as a PictureSelectionEvent carrying the caller's tag. The test registers on
 * the EventBusManager bus and collects events in received. MediaProvider stands in for the media
 * store under the "media" authority and serves rows from a static list that setUp clears. Real PNG
 * files are written to the files dir so every listed path exists on disk. Pickers are started with
 * a "tag" and an "imageLimitCounts" extra, and the gallery also takes "SelectedPictureCount".
 */
package cn.fenvinor.hdscapp.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import event.EventBusManager;

import app.options.SourceDownloadManager;
import app.util.FileHasher;
import app.util.FileUtils;
import cn.fenvinor.hdscapp.entity.model.DownloadSourceModel;
import server.StandInServer;

/** The three pickers hand the chosen pictures to the page that opened them over the event bus. */
@RunWith(RobolectricTestRunner.class)
public class PictureSelectionTest {

    @Rule
    public final Screens screens = new Screens();

    /** The media store of this test: rows of files written into the app's files dir. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; setUp clears it so rows do not
         * leak between tests.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each row must give id, file path and MIME type in this column order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are not supported; they return null or 0.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Events in the order they were posted.
     */
    private final List<PictureSelectionEvent> received = new ArrayList<>();

    @Subscribe
    public void onPictures(PictureSelectionEvent event) {
        received.add(event);
    }

    @Before
    public void setUp() {
        // Registered before any picker starts so no event is missed. tearDown unregisters so later
        // tests do not deliver to this instance.
        EventBusManager.getDefault().register(this);
        MediaProvider.rows.clear();
        // "media" is MediaStore's authority, so the picker's media queries reach MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    @After
    public void tearDown() {
        EventBusManager.getDefault().unregister(this);
    }

    private String writePng(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A real 8x8 PNG, so the picture can be decoded from its path.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private RecyclerView loadGrid(Activity activity) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.rv_pictures);
        // The pictures are read on a background thread and shown through the main looper.
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The screens guard their buttons against a second tap within 500 ms of the last one, and
        // the clock of the test starts near 0: let a second pass, as on a phone up for a while.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout(grid);
        return grid;
    }

    private static void layout(RecyclerView grid) {
        shadowOf(Looper.getMainLooper()).idle();
        // The raw sizes act as measure specs. Their top two bits are zero, so the mode is
        // UNSPECIFIED.
        grid.measure(1080, 1920);
        // Layout creates the item views; without it, findViewHolderForAdapterPosition returns
        // null.
        grid.layout(0, 0, 1080, 1920);
    }

    @Test
    public void galleryPickPostsTheTappedPictureUnderTheCallersTag() throws Exception {
        String older = writePng("older.png");
        String newer = writePng("newer.png");
        // Newest first; a row whose file is gone is left out.
        MediaProvider.rows.add(new Object[]{3, newer, "image/png"});
        MediaProvider.rows.add(new Object[]{2, "/nowhere/missing.png", "image/png"});
        MediaProvider.rows.add(new Object[]{1, older, "image/png"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureSelectionActivity.class)
                .putExtra("tag", 23333).putExtra("imageLimitCounts", 10);
        ActivityController<PictureSelectionActivity> controller =
                screens.controller(PictureSelectionActivity.class, intent);
        PictureSelectionActivity activity = controller.get();
        RecyclerView grid = loadGrid(activity);
        // Three rows minus the one with a missing file.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Newest first with the missing row dropped puts newer at 0 and older at 1, so this taps
        // the older picture.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Done posts the event and finishes the picker.
        activity.findViewById(R.id.view_done).performClick();

        assertEquals(1, received.size());
        assertEquals(23333, received.get(0).tag);
        assertEquals(1, received.get(0).selectedModels.size());
        assertEquals(older, received.get(0).selectedModels.get(0).picturePath);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryRefusesPicksBeyondTheLimitCountingThoseAlreadyHeld() throws Exception {
        MediaProvider.rows.add(new Object[]{2, writePng("a.png"), "image/png"});
        MediaProvider.rows.add(new Object[]{1, writePng("b.png"), "image/png"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureSelectionActivity.class)
                .putExtra("tag", 7).putExtra("imageLimitCounts", 3).putExtra("SelectedPictureCount", 2);
        PictureSelectionActivity activity = screens.start(PictureSelectionActivity.class, intent);
        RecyclerView grid = loadGrid(activity);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Lays out again so the holders show the check state after the taps.
        layout(grid);
        android.view.View check = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_check);
        // The first tapped picture stays checked.
        assertEquals(android.view.View.VISIBLE, check.getVisibility());
        activity.findViewById(R.id.view_done).performClick();

        assertEquals(1, received.size());
        assertEquals(1, received.get(0).selectedModels.size());
    }

    @Test
    public void documentPickerPostsEveryPickedFileAndDropsASelectionOverTheLimit() throws Exception {
        String first = writePng("first.png");
        String second = writePng("second.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureLocalSelectionActivity.class)
                .putExtra("tag", 25555).putExtra("imageLimitCounts", 2);
        PictureLocalSelectionActivity activity = screens.start(PictureLocalSelectionActivity.class, intent);
        ShadowActivity shadow = shadowOf(activity);
        // On start, the picker opens the system document picker for a result.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());

        Intent data = new Intent();
        // Two file URIs in ClipData, as a multi-select result returns them.
        ClipData clip = ClipData.newRawUri("pictures", Uri.fromFile(new File(first)));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(second))));
        data.setClipData(clip);
        // Delivers the result as if the document picker had returned.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data);

        assertEquals(1, received.size());
        assertEquals(25555, received.get(0).tag);
        // The event keeps the order of the clip's items.
        assertEquals(first, received.get(0).selectedModels.get(0).picturePath);
        assertEquals(second, received.get(0).selectedModels.get(1).picturePath);
        assertTrue(activity.isFinishing());

        // Three files against a limit of two: nothing is handed on.
        received.clear();
        PictureLocalSelectionActivity again = screens.start(PictureLocalSelectionActivity.class, intent);
        ShadowActivity againShadow = shadowOf(again);
        ShadowActivity.IntentForResult againRequest = againShadow.getNextStartedActivityForResult();
        // A third item makes three files against a limit of two.
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(writePng("third.png")))));
        againShadow.receiveResult(againRequest.intent, Activity.RESULT_OK, data);
        assertTrue(received.isEmpty());
        assertTrue(again.isFinishing());
    }

    /**
     * Hashes every file in the directory and is true once all expected MD5s are among them. A
     * missing directory gives no hashes, so the result is false unless md5s is empty.
     */
    private static boolean downloaded(String dir, List<String> md5s) {
        List<String> found = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                found.add(FileHasher.computeHash(file));
            }
        }
        return found.containsAll(md5s);
    }

    @Test
    public void libraryListsItsBundledPicturesAndOneDownloadedPictureMatchedByItsMd5() throws Exception {
        // Stopped in finally, so a failed assertion still shuts the server down.
        StandInServer.start(0);
        try {
            // One of the source server's pictures is downloaded, as the download screen does.
            SourceDownloadManager manager = SourceDownloadManager.getInstance();
            assertTrue(manager.hasPictureSources());
            List<String> md5s = new ArrayList<>();
            DownloadSourceModel model = manager.getPictureModels().get(0);
            md5s.add(model.getMd5());
            // Starts the download; the loop below waits for it to finish.
            manager.downloadPictureModel(model);
            String dir = FileUtils.getDownloadPicturePath(RuntimeEnvironment.getApplication());
            // The file is whole once its MD5 is the list's.
            for (int i = 0; i < 500 && !downloaded(dir, md5s); i++) {
                Thread.sleep(20);
            }

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureSourceSelectionActivity.class)
                    .putExtra("tag", 24444).putExtra("imageLimitCounts", 10);
            PictureSourceSelectionActivity activity =
                    screens.start(PictureSourceSelectionActivity.class, intent);
            RecyclerView list = activity.findViewById(R.id.view_pager).findViewById(R.id.rv_download);
            // The list fills off the main thread; the loop waits until all three items are there.
            for (int i = 0; i < 500 && list.getAdapter().getItemCount() < 3; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The two bundled pictures come first, then the downloaded one.
            assertEquals(3, list.getAdapter().getItemCount());
            // Moves past the 500 ms tap guard, as loadGrid does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            layout(list);
            // Position 0 is the first bundled picture and 2 is the downloaded one.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            list.findViewHolderForAdapterPosition(2).itemView.performClick();
            activity.findViewById(R.id.tv_confirm).performClick();

            assertEquals(1, received.size());
            assertEquals(24444, received.get(0).tag);
            String bundled = received.get(0).selectedModels.get(0).picturePath;
            // A bundled picture is served from the local picture directory.
            assertTrue(bundled, bundled.startsWith(FileUtils.getLocalPicturePath(RuntimeEnvironment.getApplication())));
            String picked = received.get(0).selectedModels.get(1).picturePath;
            // The downloaded pick must lie in the download directory and hash to the listed MD5.
            assertTrue(picked, picked.startsWith(dir) && md5s.contains(FileHasher.computeHash(new File(picked))));
        } finally {
            StandInServer.stop();
        }
    }
}
