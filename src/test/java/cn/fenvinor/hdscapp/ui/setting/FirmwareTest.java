/*
 * Covers firmware listing, download and upload to the card provided by LinkedCardScreens, with the
 * server rule active and the device on Wi-Fi. The list fills from the update server. A row tap
 * downloads the image, which must match the bundled file under stubs/host/files byte for byte. The
 * update button then sends it until the card holds the whole image, the success toast shows and
 * the version text updates. The second test checks that FinishUpgradeActivity names the SSID it
 * was given.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.LinkedCardScreens;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.ui.adapter.FirmwareAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The firmware of the card's model is listed from the update server, downloaded and sent to the card. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest extends LinkedCardScreens {

    @Rule
    public final ExternalResource server = StandIn.server();

    @Before
    public void setUp() {
        // Runs before any screen starts, so the firmware screen already sees Wi-Fi when it loads.
        StandIn.onWifi();
    }

    /**
     * The list is laid out at 1080×1920 so its holders exist. It returns null when the position
     * has no holder, which includes a list that has not loaded yet.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void theModelsFirmwareIsListedDownloadedAndSent() throws Exception {
        FirmwareActivity activity = screens.start(FirmwareActivity.class);
        RecyclerView list = activity.findViewById(R.id.firmware_list);
        FirmwareAdapter adapter = (FirmwareAdapter) list.getAdapter();
        // The firmware list is fetched asynchronously, so the test waits for at least one entry.
        StandIn.waitFor(() -> !adapter.getFirmwares().isEmpty());
        assertEquals(1, adapter.getFirmwares().size());
        assertEquals("4.31", adapter.getFirmwares().get(0).version);
        assertEquals(0, adapter.getFirmwares().get(0).progress);

        // Taps within 500 ms of the device's start are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, 0).performClick();
        // filePath is set only once the download has finished, so it doubles as the completion
        // signal.
        StandIn.waitFor(() -> adapter.getFirmwares().get(0).filePath != null);
        File file = new File(adapter.getFirmwares().get(0).filePath);
        // A path relative to the working directory the tests run in.
        byte[] image = Files.readAllBytes(new File("stubs/host/files/Firmware/SC-W1_V4.31.bin").toPath());
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        assertEquals(100, adapter.getFirmwares().get(0).progress);

        activity.findViewById(R.id.update_button).performClick();
        // Up to 30 s, since the upload is slower than the download. Only the length is polled; the
        // contents are compared right after.
        StandIn.waitFor(() -> standIn.downloadedFirmware.length == image.length, 30000);
        assertArrayEquals(image, standIn.downloadedFirmware);
        // The screen says the upgrade worked, leaves the updating state and shows the new version.
        String success = activity.getString(R.string.upgrade_success);
        StandIn.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(success, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
        // The shown version is the listed "4.31" with a "V" prefix.
        assertEquals("V4.31", ((TextView) activity.findViewById(R.id.versionText)).getText().toString());
    }

    @Test
    public void theFinishingScreenNamesTheWifiToJoinAgain() {
        // The SSID is passed under the "WifiSSID" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishUpgradeActivity.class).putExtra("WifiSSID", "SC-standin");
        FinishUpgradeActivity done = screens.start(FinishUpgradeActivity.class, intent);
        String tip = ((TextView) done.findViewById(R.id.tip_text_2)).getText().toString();
        assertTrue(tip, tip.contains("SC-standin"));
        done.findViewById(R.id.finish_upgrade_activity_0083).performClick();
        assertTrue(done.isFinishing());
    }
}
