package cn.fenvinor.hdscapp.ui.fullcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.text.SpannableString;

import androidx.recyclerview.widget.RecyclerView;

import com.galtedex.fullcolorprogram.model.AnimationText;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.view.widget.TextWidget;
import com.galtedex.fullcolorprogram.view.widget.renderer.NeonBackgroundRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.border.BackgroundEffect;
import app.border.ContinuousScrollEffect;
import app.border.ExtendedTransitionEffect;
import app.border.PlaySpeed;
import app.options.MenuItemFactory;
import app.options.FcOptionLists;
import app.options.ScreenStorage;
import app.util.SpannableEffects;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.ui.HomeActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCTextSettingFragment;
import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

/** The text settings of a full-colour text area: font, colours, effects, neon background and dazzling. */
@RunWith(RobolectricTestRunner.class)
public class FullColorTextSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final FullColorFixtures fixtures = new FullColorFixtures();

    private static void idle() {
        // Taps are throttled: let the clock pass the throttle window before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The first view of the type under root, drawn after a few of its ticks. */
    static Bitmap drawn(View root, Class<? extends View> type) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayDeque<View> views = new ArrayDeque<>(Collections.singleton(root));
        while (!type.isInstance(views.peek())) {
            View view = views.remove();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        View found = views.peek();
        Bitmap shot = Bitmap.createBitmap(found.getWidth(), found.getHeight(), Bitmap.Config.ARGB_8888);
        for (int tick = 0; tick < 8; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            shot.eraseColor(Color.TRANSPARENT);
            found.draw(new Canvas(shot));
        }
        return shot;
    }

    /** The pixels of the shot that are lit (rgb -1) or of the colour rgb, whatever their alpha. */
    static int pixels(Bitmap shot, int rgb) {
        int count = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                int pixel = shot.getPixel(x, y);
                count += (rgb == -1 ? pixel != Color.TRANSPARENT : (pixel & 0xFFFFFF) == (rgb & 0xFFFFFF)) ? 1 : 0;
            }
        }
        return count;
    }

    static int neonPixels(View root) {
        // Some kinds light their sparks at random: give them a few rounds of ticks.
        int lit = 0;
        for (int round = 0; round < 5 && lit == 0; round++) {
            lit = pixels(drawn(root, NeonBackgroundRenderer.class), -1);
        }
        return lit;
    }

    /** Opens the popup menu that a row of the settings shows and picks one of its entries. */
    private static void pick(View row, int position) {
        row.performClick();
        idle();
        ItemSelectMenu popup = (ItemSelectMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        clickRow(popup.getRecyclerView(), position);
    }

    private ActivityController<HomeActivity> controller;
    private FCProgramEditFragment editor;
    private FCTextSettingFragment settings;
    private Text text;

    /** A new text area on the editor, its words given back by the rich text editor; its settings' view. */
    private View openTextArea() {
        // Scrolling text animates for ever: frames come only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        // The preview lays its words out in an AsyncTask: run it at once, not on a thread that a busy machine delays.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = fixtures.openHome();
        HomeActivity home = controller.get();
        editor = FullColorFixtures.editorOnAnEmptyProgram(home);
        editor.getView().findViewById(R.id.fc_widget_menu_add).performClick();
        idle();
        Screens.find(home.getSupportFragmentManager(), cn.fenvinor.hdscapp.ui.fullcolor.program.FCCreateAreaFragment.class)
                .getView().findViewById(R.id.create_text_button).performClick();
        idle();
        text = (Text) ((Area) editor.getProgram().getChildAt(0)).getChildAt(0);
        settings = Screens.find(home.getSupportFragmentManager(), FCTextSettingFragment.class);
        Intent words = new Intent().putExtra("textContent", new SpannableString("OPEN 24H"))
                .putExtra("fontName", text.getFontFamily());
        settings.onActivityResult(100, Activity.RESULT_OK, words);
        return settings.getView();
    }

    /** Picks the entry of the neon background list (or, with dazzling, of the dazzling list). */
    private static void pickNeon(View v, boolean dazzling, int position) {
        v.findViewById(dazzling ? R.id.ll_fc_text_setting_dazzling : R.id.ll_fc_text_setting_neon).performClick();
        idle();
        clickRow(v.findViewById(R.id.rv_fc_text_border_effect), position);
    }

    @Test
    public void fontColoursEffectsAndNeonBackgroundReachTheTextAndItsXml() {
        View v = openTextArea();

        pick(v.findViewById(R.id.fl_text_setting_font_family), 2);
        assertEquals("SERIF", text.getFontFamily());

        List<ColorModel> colors = FcOptionLists.getColors();
        pick(v.findViewById(R.id.ll_text_setting_text_color), 1);
        int green = Color.parseColor(colors.get(1).getColor());
        assertEquals(green, SpannableEffects.getTextColor(text.getSpannable(), 0, text.getSpannable().length()));
        // The background list starts with "none".
        pick(v.findViewById(R.id.ll_fc_text_setting_background_color), 3);
        int background = Color.parseColor(colors.get(2).getColor());
        assertEquals(background, text.getBackgroundColor());

        // Multi-line text: speed and hold time; then single line with its scrolling effect. The
        // rows are the ones the fragment binds to each (speed on ll_text_setting_hold_time ...).
        pick(v.findViewById(R.id.ll_text_setting_hold_time), 2);
        assertEquals(PlaySpeed.fromIndex(2), text.getEffectSpeed());
        pick(v.findViewById(R.id.ll_text_setting_center_correction), 10);
        assertEquals(10, text.getHoldTime());
        v.findViewById(R.id.tsv_text_setting_single_line).performClick();
        assertTrue(text.isSingleLine());
        v.findViewById(R.id.ll_text_setting_speed).performClick();
        idle();
        clickRow(v.findViewById(R.id.rv_fc_text_border_effect), 1);
        assertEquals(ContinuousScrollEffect.TRANSLATION_RIGHT_TEXT_HEDA_TAIL, text.getTextEffectType());

        // Neon background: the fireworks entry; dazzling: the third pattern.
        pickNeon(v, false, 3);
        assertTrue(text.isEnableNeonBG());
        assertEquals(BackgroundEffect.FIRE_WORKS.getValue(), text.getNeonBG());
        assertTrue("the words are not shown in their colour",
                pixels(drawn(editor.getView(), TextWidget.SingLineTextView.class), green) > 0);
        pickNeon(v, true, 3);
        assertTrue(text.isEnableDazzling());
        assertEquals(2, text.getDazzling());

        // The preview draws the words in the dazzling pattern over the neon background.
        Bitmap words = drawn(editor.getView(), TextWidget.SingLineTextView.class);
        assertTrue("the words are not shown", pixels(words, -1) > 0);
        assertEquals("the words keep their colour under the dazzling pattern", 0, pixels(words, green));
        assertTrue("the neon background shows nothing", neonPixels(editor.getView()) > 0);

        // The screen saved on stop keeps every value.
        controller.pause().stop();
        Text saved = (Text) ((Area) ((Program) ScreenStorage.loadDefaultScreen(context).getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("SERIF", saved.getFontFamily());
        assertEquals(green, SpannableEffects.getTextColor(saved.getSpannable(), 0, saved.getSpannable().length()));
        assertEquals(background, saved.getBackgroundColor());
        assertEquals(PlaySpeed.fromIndex(2), saved.getEffectSpeed());
        assertEquals(10, saved.getHoldTime());
        assertTrue(saved.isSingleLine());
        assertEquals(ContinuousScrollEffect.TRANSLATION_RIGHT_TEXT_HEDA_TAIL, saved.getTextEffectType());
        assertTrue(saved.isEnableNeonBG());
        assertEquals(BackgroundEffect.FIRE_WORKS.getValue(), saved.getNeonBG());
        assertTrue(saved.isEnableDazzling());
        assertEquals(2, saved.getDazzling());
    }

    @Test
    public void neonBackgroundLightsOnAScreenWiderThanItsPreviewAndInEachOfItsKinds() {
        View v = openTextArea();
        v.findViewById(R.id.tsv_text_setting_single_line).performClick();
        List<Map<String, Object>> kinds = MenuItemFactory.getNeonEffectMaps();
        for (int i = 1; i < kinds.size(); i++) {
            pickNeon(v, false, i);
            assertTrue("neon background " + kinds.get(i).get("neon") + " shows nothing", neonPixels(editor.getView()) > 0);
        }
        // A screen larger than its preview.
        editor.setScreenSize(1024, 512, null);
        pickNeon(v, false, 3);
        assertTrue("the neon background shows nothing on a wide screen", neonPixels(editor.getView()) > 0);
    }

    /** A picture as neon background comes out in dots of the preview's scale, on black between them. */
    @Test
    public void pictureBackgroundComesOutInDotsOfThePreviewScale() throws Exception {
        File picture = new File(context.getCacheDir(), "neon.png");
        Bitmap red = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AnimationText words = new AnimationText();
        words.setNeonBackground(true);
        words.setBackgroundType(BackgroundEffect.CUSTOM_IMAGE);
        words.setImagePath(picture.getAbsolutePath());
        // Three screen pixels to a dot; then a preview smaller than the screen.
        float[] scales = {3f, 0.4f};
        int[] dots = {3, 1};
        for (int i = 0; i < scales.length; i++) {
            NeonBackgroundRenderer neon = new NeonBackgroundRenderer(context);
            neon.updateFromAnimationText(words, 4, 2, scales[i]);
            Bitmap shot = Bitmap.createBitmap(4 * dots[i], 2 * dots[i], Bitmap.Config.ARGB_8888);
            neon.layout(0, 0, shot.getWidth(), shot.getHeight());
            for (long end = System.currentTimeMillis() + 5000; shot.getPixel(0, 0) == 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                neon.draw(new Canvas(shot));
            }
            neon.release();
            assertEquals("scale " + scales[i], Color.RED, shot.getPixel(0, 0));
            assertEquals("scale " + scales[i], dots[i] == 3 ? Color.BLACK : Color.RED, shot.getPixel(2, 1));
        }
    }

    /** Scrolling words still being laid out when the editor closes are let go with their text area. */
    @Test
    public void editorClosedWhileScrollingWordsAreLaidOutDoesNotCrash() {
        View v = openTextArea();
        v.findViewById(R.id.tsv_text_setting_single_line).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Neon and dazzling are kept only while the text's effects allow them; each list's first entry turns it off. */
    @Test
    public void neonAndDazzlingGoOffWithTheirFirstEntryOrAnEffectThatDisallowsThem() {
        View v = openTextArea();
        // Multi-line text that shows at once and clears at once may have both.
        pickNeon(v, false, 2);
        pickNeon(v, true, 2);
        assertTrue(text.isEnableNeonBG() && text.isEnableDazzling());
        pickNeon(v, false, 0);
        assertFalse(text.isEnableNeonBG());
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_fc_text_settings_neon_hint).getVisibility());
        pickNeon(v, false, 2);

        // An in effect that moves the page in turns both off and offers them no more.
        v.findViewById(R.id.ll_fc_text_setting_in_effect).performClick();
        idle();
        clickRow(v.findViewById(R.id.rv_fc_text_border_effect), 2);
        assertEquals(ExtendedTransitionEffect.TRANSLATION_LEFT, text.getInEffectType());
        assertFalse(text.isEnableNeonBG());
        assertFalse(text.isEnableDazzling());
        assertEquals(View.GONE, v.findViewById(R.id.ll_fc_text_setting_neon).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ll_fc_text_setting_dazzling).getVisibility());
    }
}
