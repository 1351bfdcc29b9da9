/*
 * Drives the hardware-file management screen through two refreshes against the server rule and
 * checks both what lands on disk and the rows that HardwareFileHelper reports. The tags helper
 * reduces the helper's rows to file names, so the test can check a tag by name. The first refresh
 * must end with the download-success toast, write FPGA-07-01_nofpga.hds to the download directory
 * and add two new tags to the list. The second refresh must end with the already-up-to-date toast,
 * so the two clicks have to run in this order within one test.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.entity.model.HardwareScanMoreModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.options.HardwareFileHelper;
import app.util.FileUtils;

/** Refresh fetches the scan files of the update server and lists them in place of the bundled ones. */
@RunWith(RobolectricTestRunner.class)
public class HardwareFileManagementTest {

    @Rule
    public final Screens screens = new Screens();
    @Rule
    public final ExternalResource server = StandIn.server();

    /**
     * Keeps only HardwareScanMoreModel rows, in list order, so rows of any other type are never
     * counted; an empty row list gives an empty tag list.
     */
    static List<String> tags(List<RecyclerViewDataModel> rows) {
        List<String> tags = new ArrayList<>();
        for (RecyclerViewDataModel row : rows) {
            if (row instanceof HardwareScanMoreModel) {
                tags.add(((HardwareScanMoreModel) row).getFileName());
            }
        }
        return tags;
    }

    @Test
    public void refreshDownloadsTheServersScanFilesAndListsThem() {
        HardwareFileManagementActivity activity = screens.start(HardwareFileManagementActivity.class);
        // The tag is absent before the click, so finding it afterwards can only come from the
        // download.
        assertFalse(tags(HardwareFileHelper.getFiles(activity)).contains("[C7]P10 1R 1/8S HUB12 32*16"));

        activity.findViewById(R.id.btnRefresh).performClick();
        String success = activity.getString(R.string.download_success);
        // The download finishes off the main thread, so the test polls for the toast; the
        // assertEquals after it fails with the actual toast text if the wait ran out.
        StandIn.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(success, ShadowToast.getTextOfLatestToast());
        assertTrue(new File(FileUtils.getDownloadDir(activity), "FPGA-07-01_nofpga.hds").isFile());
        List<String> listed = tags(HardwareFileHelper.getFiles(activity));
        // The listed tags serve as the failure message, so a failure shows every tag that was
        // found.
        assertTrue(listed.toString(), listed.contains("[C7]P10 1R 1/8S HUB12 32*16"));
        assertTrue(listed.contains("[C3]φ4.75 1/16S HUB08 64*32"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The row count is only bounded below, so the test holds however many other rows the
        // adapter shows beside the two downloaded tags.
        assertTrue(list.getAdapter().getItemCount() >= 3);

        // A second refresh finds the same version and leaves the files as they are.
        activity.findViewById(R.id.btnRefresh).performClick();
        String upToDate = activity.getString(R.string.already_up_to_date);
        StandIn.waitFor(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(upToDate, ShadowToast.getTextOfLatestToast());
    }
}
