/*
 * Builds a 64 by 32 Screen in memory and packs it with DataPackageUtil.generateData into the
 * card's byte layout. Fields are then read back at fixed offsets with a ByteBuffer, which reads
 * big-endian by default. The layout is a chain of blocks: a header starting with 'H','C' points at
 * program blocks starting with 'H','P', and each of those points at area blocks starting with
 * 'H','A'. With true as the second argument, the data also carries a read-back section that
 * ReadBackDataParser turns back into a Screen. Areas that pack to nothing (an empty text, a
 * deleted picture, a GIF frame that fails to decode) are left out, and with no area left
 * generateData returns null.
 */
package cn.fenvinor.singlecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import animation.text.DataPackageUtil;
import animation.text.ReadBackDataParser;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.model.widget.Text;

/** The card's bytes that DataPackageUtil makes of a screen, and the screen read back from them. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDataTest {
    /**
     * Packing and parsing both use the application as their context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a screen whose single program comes from createDefaultProgram with Sunday switched
     * off and holds one text area covering the whole screen.
     */
    private Screen screenWithText(String content) {
        Screen screen = new Screen();
        screen.width = 64;
        screen.height = 32;
        screen.uuid = "00112233-4455-6677-8899-aabbccddeeff";
        Program program = screen.createDefaultProgram(context);
        program.playOnSunday = false;
        screen.addChild(program);
        TextArea area = new TextArea();
        area.setRect(0, 0, 64, 32);
        Text text = Text.newInstance(context);
        text.content = content;
        // Colours the text from index 1. For "AB" the round trip then checks fontColors[1], the
        // second character, for green.
        text.setTextColor(Color.GREEN, 1, 2);
        area.setText(text);
        program.addChild(area);
        return screen;
    }

    @Test
    public void screenPacksIntoBlocksAndReadsBack() {
        Screen screen = screenWithText("AB");
        byte[] data = new DataPackageUtil(context).generateData(screen, true);
        assertNotNull(data);
        ByteBuffer buf = ByteBuffer.wrap(data);
        assertEquals('H', buf.get(0));
        assertEquals('C', buf.get(1));
        // The short at offset 3 is 1 for this screen with one program.
        assertEquals(1, buf.getShort(3));
        // Byte 2 gives the position of an int, and that int is the first program block's offset
        // from the start of the data.
        int programOffset = buf.getInt(buf.get(2));
        assertEquals('H', buf.get(programOffset));
        assertEquals('P', buf.get(programOffset + 1));
        // Byte 4 of a program block is 1 here, for its single area; packedAreas reads the same
        // byte.
        assertEquals(1, buf.get(programOffset + 4));
        // Monday to Saturday without Sunday.
        assertEquals(0x7E, buf.get(programOffset + 16) & 0xFF);
        // The short at program+2 gives the length of the program header, and the first area's
        // offset is the int one byte after that. The offset is relative to the program start, so
        // programOffset is added.
        int areaOffset = programOffset + buf.getInt(programOffset + buf.getShort(programOffset + 2) + 1);
        assertEquals('H', buf.get(areaOffset));
        assertEquals('A', buf.get(areaOffset + 1));
        // The short at area+8 carries the area's width, 64 here.
        assertEquals(64, buf.getShort(areaOffset + 8));

        // The ints at 19 and 23 give the length and offset of the read-back section, which must
        // end exactly at the end of the data.
        int readBackLength = buf.getInt(19);
        int readBackOffset = buf.getInt(23);
        assertTrue(readBackLength > 0);
        assertEquals(data.length, readBackOffset + readBackLength);
        // Parses only the read-back bytes, not the whole package.
        Screen back = new ReadBackDataParser(context).parse(
                Arrays.copyOfRange(data, readBackOffset, readBackOffset + readBackLength));
        assertNotNull(back);
        assertEquals(64, back.width);
        Program program = back.getChild(0);
        // The program's name and its day flags survive the round trip.
        assertEquals(screen.getChild(0).name, program.name);
        assertTrue(!program.playOnSunday && program.playOnMonday);
        Text text = ((TextArea) program.getChild(0)).getText();
        assertEquals("AB", text.content);
        assertEquals(Color.GREEN, text.fontColors[1]);
    }

    @Test
    public void areaThatPacksToNothingDropsTheProgram() {
        // An empty text has no frames; its area, and so the only program, are left out.
        assertNull(new DataPackageUtil(context).generateData(screenWithText(""), false));
    }

    /** The number of areas packed into the first program. */
    private static int packedAreas(byte[] data) {
        // Follows the same path from byte 2 to the first program as the test above, and returns
        // the area count byte at program+4.
        ByteBuffer buf = ByteBuffer.wrap(data);
        int programOffset = buf.getInt(buf.get(2));
        return buf.get(programOffset + 4);
    }

    @Test
    public void eachAreaKindPacks() throws Exception {
        Screen screen = screenWithText("A");
        Program program = screen.getChild(0);
        // Shrinks the text to the top-left quarter, so the four 32 by 16 areas tile the 64 by 32
        // screen.
        program.getChild(0).setRect(0, 0, 32, 16);

        ClockArea dial = new ClockArea();
        dial.setRect(32, 0, 32, 16);
        Clock clock = new Clock();
        clock.type = 1;
        dial.setClock(clock);
        program.addChild(dial);

        AnimationWordArea wordArea = new AnimationWordArea();
        wordArea.setRect(0, 16, 32, 16);
        AnimationWord word = AnimationWord.newInstance(context);
        word.content = "GO";
        wordArea.setAnimationWord(word);
        program.addChild(wordArea);

        ImageArea imageArea = new ImageArea();
        imageArea.setRect(32, 16, 32, 16);
        // Writes a solid red 20 by 10 PNG to the files folder. The image only names its path, so
        // the packer has to load it from disk.
        Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(context.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Image image = new Image();
        image.path = file.getAbsolutePath();
        imageArea.addChild(image);
        program.addChild(imageArea);

        byte[] data = new DataPackageUtil(context).generateData(screen, false);
        assertNotNull(data);
        assertEquals(4, packedAreas(data));
        // With false as the second argument, the read-back length at 19 is 0.
        assertEquals(0, ByteBuffer.wrap(data).getInt(19));
        // The clock carries the glyphs of its size's card font: lines of its height, and each of
        // its fifteen digits and separators has dots.
        ByteBuffer buf = ByteBuffer.wrap(data);
        int programOffset = buf.getInt(buf.get(2));
        // The clock is the second area added, so its offset is the int four bytes after the first
        // area's entry in the program's table.
        int clockArea = programOffset + buf.getInt(programOffset + buf.getShort(programOffset + 2) + 1 + 4);
        // The int at area+37 points to the clock block relative to the area start, and the short
        // at +29 in that block must equal clock.fontSize.
        int clockAt = clockArea + buf.getInt(clockArea + 37);
        assertEquals(clock.fontSize, buf.getShort(clockAt + 29));
        // The glyphs run from the offset at +41 to the offset at +49 of the clock block, both
        // relative to the area start. That span must split into fifteen equal parts.
        int digits = clockArea + buf.getInt(clockAt + 41);
        int digitsLength = clockArea + buf.getInt(clockAt + 49) - digits;
        assertTrue(digitsLength > 0 && digitsLength % 15 == 0);
        for (int i = 0; i < 15; i++) {
            // Worked case: a span of 150 bytes gives ten bytes per glyph, so glyph i runs from
            // digits + 10 * i for ten bytes.
            int from = digits + i * digitsLength / 15;
            byte[] glyph = Arrays.copyOfRange(data, from, from + digitsLength / 15);
            // A fresh array of the same length is all zeros, so each glyph must have at least one
            // dot set.
            assertTrue("glyph " + i, !Arrays.equals(new byte[glyph.length], glyph));
        }

        // A picture that is gone leaves its area out.
        assertTrue(file.delete());
        // Packs the same screen object again, so the only change is that the file is gone.
        assertEquals(3, packedAreas(new DataPackageUtil(context).generateData(screen, false)));
    }

    @Test
    public void gifWithAFrameThatFailsToDecodeLeavesItsAreaOut() throws Exception {
        // Two 1x1 frames; the first has its own colour table, the second none, and there is no
        // global one.
        int[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0x80, 0xFF, 0, 0, 0, 0, 0, 2, 2, 0x44, 1, 0,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
        File file = new File(context.getFilesDir(), "broken.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // write(int) writes only the low eight bits, so each value up to 0xFF goes out as one
            // byte.
            for (int b : gif) out.write(b);
        }
        Screen screen = screenWithText("A");
        ImageArea imageArea = new ImageArea();
        imageArea.setRect(0, 0, 32, 16);
        Image image = new Image();
        image.path = file.getAbsolutePath();
        image.isGif = true;
        imageArea.addChild(image);
        screen.getChild(0).addChild(imageArea);

        // Only the text area from screenWithText is packed. The screen is not dropped, because
        // that area still has content.
        assertEquals(1, packedAreas(new DataPackageUtil(context).generateData(screen, false)));
    }
}
