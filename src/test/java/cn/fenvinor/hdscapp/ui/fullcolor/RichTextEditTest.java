/*
 * Checks the rich text editor activity end to end. It starts with text and layout extras, bolds
 * the first two characters through the tool bar, changes the vertical alignment and saves. The
 * result intent must carry the styled text together with the alignment and background values.
 * Cancelling must finish the activity and set no result.
 */
package cn.fenvinor.hdscapp.ui.fullcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.richeditor.RichEditText;

/** The rich text editor: styled text goes in, is edited with the tool bar and comes back. */
@RunWith(RobolectricTestRunner.class)
public class RichTextEditTest {

    @Test
    public void boldTextAndAlignmentComeBackWithTheResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RichEditActivity.class);
        intent.putExtra("textContent", "OPEN");
        intent.putExtra("verticalAlign", "top");
        intent.putExtra("autoSize", false);
        // This opaque black background is expected to come back unchanged in the result.
        intent.putExtra("textAreaBackground", 0xff000000);
        RichEditActivity activity = Robolectric.buildActivity(RichEditActivity.class, intent).setup().get();
        RichEditText editor = activity.findViewById(R.id.richEdit);
        assertEquals("OPEN", editor.getText().toString());

        // Selects "OP"; the selection end is exclusive.
        editor.setSelection(0, 2);
        activity.findViewById(R.id.rich_tool_bold).performClick();
        // The vertical alignment menu's "bottom" entry.
        editor.onVerticalAlign("bottom");
        activity.findViewById(R.id.iv_save).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        assertTrue(activity.isFinishing());
        // The text comes back as a CharSequence with its spans, so it can be cast to Spanned.
        Spanned text = (Spanned) result.getCharSequenceExtra("textContent");
        assertEquals("OPEN", text.toString());
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        // Bolding the selection must give exactly one StyleSpan covering it, not one span per
        // character.
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(0, text.getSpanStart(bold[0]));
        assertEquals(2, text.getSpanEnd(bold[0]));
        assertEquals("bottom", result.getStringExtra("verticalAlign"));
        // The default of 0 makes a missing extra fail the check.
        assertEquals(0xff000000, result.getIntExtra("textAreaBackground", 0));
    }

    @Test
    public void cancelReturnsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RichEditActivity.class);
        intent.putExtra("textContent", "OPEN");
        RichEditActivity activity = Robolectric.buildActivity(RichEditActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_cancel).performClick();
        assertTrue(activity.isFinishing());
        // A null result intent means the activity finished without returning any data.
        assertEquals(null, shadowOf(activity).getResultIntent());
    }
}
