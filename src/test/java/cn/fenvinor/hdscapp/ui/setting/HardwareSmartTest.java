/*
 * Walks the smart-setting wizard page by page. Each page is reached through reflection on the
 * activity's fields, confirmed, and followed by settle before the next page is used. The sequence
 * is size 8, direction, mode, colour, two bright-line picks, then a trace of two rows of eight.
 * Confirming the trace sends a setting to the card. The "save" fragment then names the file, and
 * the activity must return result code 4 with a fileId that resolves to a USER file called
 * shop_sign. Its nofpga file must also be in the user config directory.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.LinkedCardScreens;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.view.TracePointView;

import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;

import app.options.HardwareSetFileUtils;
import app.util.FileUtils;

/** The smart-setting wizard walks the card through its steps, sends the traced setting and saves it as a user file. */
@RunWith(RobolectricTestRunner.class)
public class HardwareSmartTest extends LinkedCardScreens {

    /** A wizard page the activity (this one or the full-colour one) holds in the named field. */
    public static View page(Object activity, String name) throws Exception {
        // getDeclaredField searches only the activity's own class, so the page must be a field
        // declared there; setAccessible lets private fields be read. A missing name throws
        // NoSuchFieldException.
        Field field = activity.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (View) field.get(activity);
    }

    /**
     * Runs queued main-thread work, then calls waitFor with a condition that never holds, which
     * serves as a plain 300 ms pause for work off the main thread.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.waitFor(() -> false, 300);
    }

    /**
     * number is one-based: pickNumber(page, 2) clicks the holder at adapter position 1. The forced
     * 1080 by 4000 layout makes that holder exist.
     */
    private static void pickNumber(View page, int number) {
        RecyclerView list = page.findViewById(R.id.bright_line_list_one);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(number - 1).itemView.findViewById(R.id.tv_number).performClick();
    }

    public static void tap(TracePointView view, int column, int row) {
        // Cells are square and sized from the width alone, 35 per row. At 700 pixels a cell is 20,
        // so column 7, row 1 is tapped at x 150, y 30.
        float cell = view.getWidth() / 35f;
        float x = (column + 0.5f) * cell;
        float y = (row + 0.5f) * cell;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 10 ms apart read as a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theWizardSendsTheTracedSettingAndSavesItAsAUserFile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HardwareSmartActivity.class)
                .putExtra("colorLevel", 0).putExtra("grayLevel", 1);
        HardwareSmartActivity activity = screens.start(HardwareSmartActivity.class, intent);

        View input = page(activity, "customInputPage");
        ((EditText) input.findViewById(R.id.size_input)).setText("8");
        input.findViewById(R.id.btn_size_confirm).performClick();
        settle();
        View direction = page(activity, "directionPage");
        direction.findViewById(R.id.direction_option_one).performClick();
        direction.findViewById(R.id.btn_size_confirm).performClick();
        settle();
        View mode = page(activity, "modePage");
        mode.findViewById(R.id.direction_option_one).performClick();
        mode.findViewById(R.id.btn_size_confirm).performClick();
        settle();
        page(activity, "colorPage").findViewById(R.id.btn_size_confirm).performClick();
        settle();
        View linesOne = page(activity, "brightLinePageOne");
        pickNumber(linesOne, 2);
        linesOne.findViewById(R.id.btn_size_confirm).performClick();
        settle();
        View linesTwo = page(activity, "brightLinePageTwo");
        pickNumber(linesTwo, 1);
        linesTwo.findViewById(R.id.btn_size_confirm).performClick();
        settle();

        // Two rows of eight LEDs: a tap at each row's start and end traces the row.
        TracePointView trace = page(activity, "tracePage").findViewById(R.id.trace_point_view);
        trace.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        trace.layout(0, 0, 700, 400);
        // Row 0 is traced from column 0 to 7, then row 1 from column 7 back to 0, so the path
        // turns at the end of the first row.
        tap(trace, 0, 0);
        tap(trace, 7, 0);
        tap(trace, 7, 1);
        tap(trace, 0, 1);
        settle();
        // 16 matches two rows times eight LEDs.
        assertEquals(16, trace.getTraceData().get(1)[0]);
        page(activity, "tracePage").findViewById(R.id.btn_trace_confirm).performClick();
        StandIn.waitFor(() -> standIn.smartSettings.length > 0);
        assertTrue("the traced setting did not reach the card", standIn.smartSettings.length > 0);

        // The save fragment is looked up under the tag "save" once the setting has been sent.
        Fragment save = activity.getSupportFragmentManager().findFragmentByTag("save");
        assertNotNull(save);
        settle();
        ((EditText) save.getView().findViewById(R.id.smartFileNameET)).setText("shop_sign");
        save.getView().findViewById(R.id.dialogConfirmBtn).performClick();
        settle();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(4, shadow.getResultCode());
        // This activity returns fileId as an int extra, so it is turned into a string for
        // findById.
        int fileId = shadow.getResultIntent().getIntExtra("fileId", -1);
        HardwareSetFile saved = HardwareSetFileUtils.getInstance().findById(activity, String.valueOf(fileId), false);
        assertEquals("shop_sign", saved.getTag());
        assertEquals(HardwareSetFile.Type.USER, saved.getFromType());
        // The stored file name is the entered name plus _nofpga.hds.
        assertTrue(new File(FileUtils.getUserConfigDir(activity), "shop_sign_nofpga.hds").isFile());
    }
}
