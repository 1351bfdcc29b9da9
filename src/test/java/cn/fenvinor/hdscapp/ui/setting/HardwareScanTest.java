/*
 * Opens the scan-file list with extras for a mono P10 group and checks two paths. In the first,
 * tapping a bundled file finishes the activity with result code 3, and the returned fileId
 * resolves through HardwareSetFileUtils to the same tag. In the second, a user file is written,
 * registered and saved through HardwareSetFileUtils before the screen starts; its row is then
 * swiped open and deleted. rowTitled forces a layout so the RecyclerView binds its children, then
 * finds a row by its title text. Both tests send identical intent extras, so they differ only in
 * the file they look for.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;

import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.options.HardwareSetFileUtils;

/** The scan files are listed and a tap hands the chosen file back to the hardware settings. */
@RunWith(RobolectricTestRunner.class)
public class HardwareScanTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * A bundled file's tag, compared exactly against the row title and against the tag of the file
     * that is handed back.
     */
    private static final String TAG = "[C6]P10 1R/(1R1G) 1/4S HUB12 32*16(P10)";

    /**
     * Robolectric does no real layout, so the list is measured and laid out at 1080 by 4000 pixels
     * to make it create child views; only rows that fit in that height are searched. The result is
     * the title's parent, or null when no bound child carries the title.
     */
    private static View rowTitled(RecyclerView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_title);
            if (text != null && title.equals(text.getText().toString())) {
                // The parent of tv_title is the row content that gets clicked; its own parent is
                // the swipe container that the delete test drags.
                return (View) text.getParent();
            }
        }
        return null;
    }

    @Test
    public void aTappedFileIsHandedBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HardwareScanActivity.class)
                .putExtra("fileId", "2").putExtra("supportSmartSetting", false)
                .putExtra("groupName", "Mono P10").putExtra("groupType", 0);
        HardwareScanActivity activity = screens.start(HardwareScanActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.swipeRecyclerView);
        View row = rowTitled(list, TAG);
        assertNotNull("the bundled scan file is not listed", row);

        row.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // Result code 3 with returnType 0 is the pair the caller receives for a file picked from
        // the list.
        assertEquals(3, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(0, result.getIntExtra("returnType", -1));
        // The returned id is resolved through the helper rather than compared raw, so the check
        // holds whatever id the list assigned to the bundled file.
        HardwareSetFile chosen = HardwareSetFileUtils.getInstance()
                .findById(activity, result.getStringExtra("fileId"), false);
        assertEquals(TAG, chosen.getTag());
    }

    @Test
    public void aUserFileIsDeletedFromItsSwipeMenu() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        HardwareSetFileUtils files = HardwareSetFileUtils.getInstance();
        files.ensureLoaded(context, false);
        // The bundled FPGA-06-05 file supplies real bytes for both the fpga and nofpga copies and
        // for parseFileInfo.
        byte[] data = java.nio.file.Files.readAllBytes(new java.io.File("src/main/assets/fpga/FPGA-06-05_nofpga.hds").toPath());
        files.writeFileToStorage(context, "corner_nofpga.hds", data);
        files.writeFileToStorage(context, "corner_fpga.hds", data);
        // The new file's id comes from generateUniqueId, and its order value comes from the
        // current user-file count; both are passed as strings, which is the form the constructor
        // takes.
        int id = files.generateUniqueId(context, false);
        files.addUserFile(new HardwareSetFile("corner", "corner_fpga.hds", "corner_nofpga.hds", "", "",
                String.valueOf(id), String.valueOf(files.getUserFileCount(context, false)),
                files.parseFileInfo(data, false), HardwareSetFile.Type.USER), context, false);
        // The user list is saved before the activity starts, so the list the screen builds already
        // holds "corner".
        files.saveUserFiles(context, false);

        Intent intent = new Intent(context, HardwareScanActivity.class)
                .putExtra("fileId", "2").putExtra("supportSmartSetting", false)
                .putExtra("groupName", "Mono P10").putExtra("groupType", 0);
        HardwareScanActivity activity = screens.start(HardwareScanActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.swipeRecyclerView);
        View row = rowTitled(list, "corner");
        assertNotNull("the user file is not listed", row);

        // A drag to the left uncovers the row's Delete button.
        android.view.ViewGroup swipeRow = (android.view.ViewGroup) row.getParent();
        long t = android.os.SystemClock.uptimeMillis();
        // Down at x 900, moves to 700 and then 300, up at 300: a 600-pixel leftward drag in 10 ms
        // steps. It is sent to the swipe container, not the row, so the container's own touch
        // handling moves the row.
        swipeRow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 900, 20, 0));
        swipeRow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 700, 20, 0));
        swipeRow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 300, 20, 0));
        swipeRow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 300, 20, 0));
        // A negative translation shows that the row slid left, uncovering its menu.
        assertTrue(row.getTranslationX() < 0);
        View delete = null;
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The button is looked up by its localized text inside this swipe row only, so another
        // row's Delete button cannot be picked.
        swipeRow.findViewsWithText(found, activity.getString(R.string.delete), View.FIND_VIEWS_WITH_TEXT);
        delete = found.get(0);
        delete.performClick();

        // A fresh layout no longer shows the row. The id either no longer resolves or resolves to
        // a file with another tag, so either outcome counts as deleted.
        assertTrue(rowTitled(list, "corner") == null);
        assertTrue(files.findById(activity, String.valueOf(id), false) == null
                || !"corner".equals(files.findById(activity, String.valueOf(id), false).getTag()));
    }
}
