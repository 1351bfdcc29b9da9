/*
 * Checks, under Robolectric, how a full-color screen is kept as files. A fixture screen with a
 * text area over a clock area is saved to the default screen XML and loaded back field by field.
 * The same file still loads and saves again after its borderValue attributes are stripped out.
 * With nothing saved, loading gives null. ProgramExporter must write a config whose keys match
 * upload params that point to real files, and it must report an error code when a picture is
 * missing or a verified screen is empty. Each test builds its own screen, so the tests share only
 * the context.
 */
package cn.fenvinor.hdscapp.ui.fullcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import app.options.ProgramExporter;
import app.options.ScreenStorage;
import app.util.SpannableEffects;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Text;

/** The full-color screen as files: its XML across a restart, and the card's program files. */
@RunWith(RobolectricTestRunner.class)
public class FullColorScreenFilesTest {
    /**
     * The Robolectric application, whose external files dir and cache dir hold every file these
     * tests write and read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Names the program "Shop" so the tests can check that a name set after building survives
     * storage.
     */
    private Screen screenWithTextAndClock() {
        Screen screen = FullColorFixtures.textOverClock(context, "OPEN 24H", Color.GREEN);
        screen.setId("screen-1");
        screen.getChildAt(0).setName("Shop");
        return screen;
    }

    @Test
    public void screenSurvivesRestartThroughItsXml() {
        Screen screen = screenWithTextAndClock();
        assertTrue(ScreenStorage.saveDefaultScreen(context, screen));

        // A new Screen parsed from the XML that saveDefaultScreen just wrote, not the object that
        // was saved.
        Screen loaded = ScreenStorage.loadDefaultScreen(context);
        assertNotNull(loaded);
        assertEquals(128, loaded.getWidth());
        assertEquals(64, loaded.getHeight());
        // The cast fails with ClassCastException if the XML restores the first child as another
        // type.
        Program program = (Program) loaded.getChildAt(0);
        assertEquals("Shop", program.getName());
        assertEquals(2, program.getChildCount());
        Area textArea = (Area) program.getChildAt(0);
        assertEquals(4, textArea.getAreaType());
        Text text = (Text) textArea.getChildAt(0);
        assertEquals("OPEN 24H", text.getContent());
        // The colour is read over characters 0 to 8, which is the whole of the 8-character "OPEN
        // 24H".
        assertEquals(Color.GREEN, SpannableEffects.getTextColor(text.getSpannable(), 0, 8));
        Area clockArea = (Area) program.getChildAt(1);
        // The clock area starts at y 32, half of the 64 rows, so it lies under the text area.
        assertEquals(32, clockArea.getY());
        assertTrue(clockArea.getChildAt(0) instanceof Clock);
    }

    @Test
    public void screenStoredWithoutBorderValuesSavesAgain() throws Exception {
        assertTrue(ScreenStorage.saveDefaultScreen(context, screenWithTextAndClock()));
        // This is the file that saveDefaultScreen wrote in the step above.
        File file = new File(context.getExternalFilesDir(null), "program/full_color/DefaultScreen.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Removes every borderValue attribute together with its leading space.
        xml = xml.replaceAll(" borderValue=\"[^\"]*\"", "");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

        Screen loaded = ScreenStorage.loadDefaultScreen(context);
        assertNotNull(loaded);
        // Saving must still succeed for a screen whose border values came from a file that had
        // none.
        assertTrue(ScreenStorage.saveDefaultScreen(context, loaded));
        assertEquals("Shop", ScreenStorage.loadDefaultScreen(context).getChildAt(0).getName());
    }

    @Test
    public void nothingStoredLoadsNoScreen() {
        // Relies on the test starting with no saved file, in which case load gives null rather
        // than throwing.
        assertNull(ScreenStorage.loadDefaultScreen(context));
    }

    @Test
    public void exportWritesConfigAndEveryFileItNames() throws Exception {
        Screen screen = screenWithTextAndClock();
        // A real 16 by 16 blue PNG, so the image's path names a file that exists.
        File picture = new File(context.getCacheDir(), "logo.png");
        Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Area imageArea = new Area(1);
        imageArea.setRect(0, 0, 64, 64);
        Image image = new Image();
        image.setFilePath(picture.getAbsolutePath());
        imageArea.addChild(image);
        ((Program) screen.getChildAt(0)).addChild(imageArea);

        ProgramExporter exporter = new ProgramExporter(context);
        File dir = new File(context.getExternalFilesDir(null), "export");
        // On success export gives back the config file it wrote, and null on failure.
        File config = exporter.export(screen, dir, true);
        assertNotNull(config);
        String xml = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<config.boo"));
        assertTrue(xml.contains("<clock action=\"add\"><Clock"));
        Map<String, String> params = exporter.getUploadParams();
        // The text's page and the picture, each under its md5 key, which the config names.
        assertEquals(2, params.size());
        // Each value must be an existing file, and the config must name its key.
        for (Map.Entry<String, String> e : params.entrySet()) {
            assertTrue(new File(e.getValue()).isFile());
            assertTrue(xml.contains("key=\"" + e.getKey() + "\""));
        }
        // The picture is listed under its own absolute path.
        assertTrue(params.containsValue(picture.getAbsolutePath()));
    }

    @Test
    public void missingPictureStopsTheExport() {
        Screen screen = screenWithTextAndClock();
        Area imageArea = new Area(1);
        imageArea.setRect(0, 0, 64, 64);
        Image image = new Image();
        // Nothing is ever written at this path, so the image points to a file that does not exist.
        image.setFilePath(new File(context.getCacheDir(), "gone.png").getAbsolutePath());
        imageArea.addChild(image);
        ((Program) screen.getChildAt(0)).addChild(imageArea);

        ProgramExporter exporter = new ProgramExporter(context);
        assertNull(exporter.export(screen, new File(context.getCacheDir(), "export"), true));
        // The error code tells why export returned null.
        assertEquals(ProgramExporter.ERROR_IMAGE_NOT_EXIST, exporter.getErrorCode());
    }

    @Test
    public void verifiedExportOfAnEmptyScreenFails() {
        // The screen has a size but no program under it.
        Screen screen = new Screen();
        screen.setWidth(64);
        screen.setHeight(32);
        ProgramExporter exporter = new ProgramExporter(context);
        assertNull(exporter.export(screen, new File(context.getCacheDir(), "empty"), true));
        assertEquals(ProgramExporter.ERROR_EMPTY_PROGRAM, exporter.getErrorCode());
        // With verification off, the same empty screen does export.
        exporter.setVerify(false);
        assertNotNull(exporter.export(screen, new File(context.getCacheDir(), "empty"), false));
    }
}
