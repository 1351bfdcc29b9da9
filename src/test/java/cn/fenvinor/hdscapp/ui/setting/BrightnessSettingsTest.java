/*
 * Checks the brightness dialog against the linked card provided by LinkedCardScreens, which
 * supplies screens and standIn. The dialog is shown in a bare FragmentActivity. The seek bar is
 * moved, and the main looper's clock is advanced 600 ms so the bar counts as resting. Then the
 * level in the card's brightness array, the kept "lastSettingValue" preference and the success
 * toast are checked.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvinor.hdscapp.LinkedCardScreens;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.ui.dialog.BrightnessSettingsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util.ByteUtil;

/** The brightness bar sets the linked card's brightness once the user lets it rest. */
@RunWith(RobolectricTestRunner.class)
public class BrightnessSettingsTest extends LinkedCardScreens {

    @Test
    public void theValueTheBarRestsOnIsSentAndKept() {
        FragmentActivity host = screens.start(FragmentActivity.class);
        BrightnessSettingsDialog dialog = new BrightnessSettingsDialog();
        dialog.showFragment(host.getSupportFragmentManager(), "BrightnessSettingsDialog");
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = dialog.getView().findViewById(R.id.bright_setter);
        TextView text = dialog.getView().findViewById(R.id.text_hint);
        // The bar opens at the last value kept, 50 % the first time.
        assertEquals(48, bar.getProgress());

        // Two moves in a row: only the value the bar rests on is expected at the card. Progress 73
        // shows as 75%, and that percent is what gets sent and kept.
        bar.setProgress(30);
        bar.setProgress(73);
        assertEquals("75%", text.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The percent is turned into a device level by ByteUtil.toDeviceLevel and halved. Byte 2
        // of the card's brightness array must end up holding that value.
        int level = ByteUtil.toDeviceLevel(75) / 2;
        StandIn.waitFor(() -> standIn.brightness[2] == level);
        assertEquals(level, standIn.brightness[2]);
        // The kept value is the percent 75, not the raw progress 73.
        assertEquals(75, host.getSharedPreferences("Brightness", Context.MODE_PRIVATE).getInt("lastSettingValue", 0));

        // The first set only stands in for restoring the kept value; later ones are confirmed.
        bar.setProgress(38);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The confirmation toast appears only after the card answers, so the test waits for it.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(host.getString(R.string.bright_settings_success), ShadowToast.getTextOfLatestToast());
        // Progress 38 is sent as 40 percent, following the same conversion.
        assertEquals(ByteUtil.toDeviceLevel(40) / 2, standIn.brightness[2]);
    }
}
