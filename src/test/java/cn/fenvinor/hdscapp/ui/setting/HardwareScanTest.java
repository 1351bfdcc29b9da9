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

import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.options.HardwareSetFileUtils;

/** The scan files are listed and a tap hands the chosen file back to the hardware settings. */
@RunWith(RobolectricTestRunner.class)
public class HardwareScanTest {

    private static final String TAG = "[C6]P10 1R/(1R1G) 1/4S HUB12 32*16(P10)";

    private static View rowTitled(RecyclerView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_title);
            if (text != null && title.equals(text.getText().toString())) {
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
        HardwareScanActivity activity = Robolectric.buildActivity(HardwareScanActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.swipeRecyclerView);
        View row = rowTitled(list, TAG);
        assertNotNull("the bundled scan file is not listed", row);

        row.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(3, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(0, result.getIntExtra("returnType", -1));
        HardwareSetFile chosen = HardwareSetFileUtils.getInstance()
                .findById(activity, result.getStringExtra("fileId"), false);
        assertEquals(TAG, chosen.getTag());
    }
}
