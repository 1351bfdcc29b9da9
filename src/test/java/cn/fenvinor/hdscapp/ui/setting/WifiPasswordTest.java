/*
 * Fills WifiPwdRecording.db directly through DatabaseHelper and DatabaseUtil, then starts
 * WifiPasswordActivity and checks its RecyclerView and the tv_tip label. With rows stored, the tip
 * is hidden and the row with the later date is at the top. With no rows, the tip shows and the
 * adapter has no items. layOut gives the list a fixed size, so its rows get view holders that can
 * be read.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.options.DatabaseHelper;
import app.options.DatabaseUtil;

/** The passwords set on the cards are kept in WifiPwdRecording.db and listed newest first. */
@RunWith(RobolectricTestRunner.class)
public class WifiPasswordTest {

    @Rule
    public final Screens screens = new Screens();

    private static void store(String pwd, String date) {
        // Uses the same file, version 1 and table as the screen, so the screen reads back exactly
        // these rows.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "WifiPwdRecording.db", null, 1);
        ContentValues values = new ContentValues();
        values.put("pwd", pwd);
        values.put("date", date);
        DatabaseUtil.insert(helper, values, "WifiPwdRecording");
    }

    private static RecyclerView layOut(RecyclerView list) {
        // A RecyclerView binds view holders only after measure and layout. At a fixed 1080 by
        // 1920, the visible positions get holders, and findViewHolderForAdapterPosition no longer
        // returns null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void storedPasswordsAreListedNewestFirst() {
        // Rows are inserted oldest first, both by order and by date. The second row being at
        // position 0 shows newest first.
        store("first-pass1", "2026/01/02");
        store("second-pass2", "2026/03/04");
        WifiPasswordActivity activity = screens.start(WifiPasswordActivity.class);
        RecyclerView list = layOut(activity.findViewById(R.id.recycler_view));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tip).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        View top = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("second-pass2", ((TextView) top.findViewById(R.id.tv_pwd)).getText().toString());
        assertEquals("2026/03/04", ((TextView) top.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void anEmptyStoreShowsTheTip() {
        WifiPasswordActivity activity = screens.start(WifiPasswordActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_tip).getVisibility());
        // An empty table still gets an adapter, with zero items.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
