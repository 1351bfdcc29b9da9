package cn.fenvinor.hdscapp.ui.fullcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Text;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.border.BackgroundEffect;
import app.border.ContinuousScrollEffect;
import app.border.PlaySpeed;
import app.options.OptionLists2;
import app.options.ScreenStorage;
import app.tick.ConnectionState;
import app.util.SpannableEffects;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.HomeActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCTextSettingFragment;
import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

/** The text settings of a full-colour text area: font, colours, effects, neon background and dazzling. */
@RunWith(RobolectricTestRunner.class)
public class FullColorTextSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<HomeActivity>> opened = new ArrayList<>();

    @After
    public void destroyOpened() {
        for (ActivityController<HomeActivity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private HomeActivity openHome() {
        // Scrolling text animates for ever: frames come only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < 7; i++) {
            ConnectionState.addBothCounts();
        }
        context.getSharedPreferences("HomeActivity", Context.MODE_PRIVATE).edit()
                .putInt("LastEditType", 1).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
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

    /** Opens the popup menu that a row of the settings shows and picks one of its entries. */
    private static void pick(View row, int position) {
        row.performClick();
        idle();
        ItemSelectMenu popup = (ItemSelectMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        clickRow(popup.getRecyclerView(), position);
    }

    @Test
    public void fontColoursEffectsAndNeonBackgroundReachTheTextAndItsXml() {
        HomeActivity home = openHome();
        FCProgramEditFragment editor = find(home.getSupportFragmentManager(), FCProgramEditFragment.class);
        Program program = editor.getProgram();
        while (program.getChildCount() > 0) {
            program.removeNode(program.getChildAt(0));
        }
        editor.onProgramSelected(program);
        idle();
        editor.getView().findViewById(R.id.fc_widget_menu_add).performClick();
        idle();
        find(home.getSupportFragmentManager(), cn.fenvinor.hdscapp.ui.fullcolor.program.FCCreateAreaFragment.class)
                .getView().findViewById(R.id.create_text_button).performClick();
        idle();
        Text text = (Text) ((Area) program.getChildAt(0)).getChildAt(0);
        FCTextSettingFragment settings = find(home.getSupportFragmentManager(), FCTextSettingFragment.class);
        assertNotNull(settings);
        View v = settings.getView();
        // The words come back from the rich text editor.
        Intent words = new Intent().putExtra("textContent", new SpannableString("OPEN 24H"))
                .putExtra("fontName", text.getFontFamily());
        settings.onActivityResult(100, Activity.RESULT_OK, words);

        pick(v.findViewById(R.id.fl_text_setting_font_family), 2);
        assertEquals("SERIF", text.getFontFamily());

        List<ColorModel> colors = OptionLists2.getColors();
        pick(v.findViewById(R.id.ll_text_setting_text_color), 1);
        int green = Color.parseColor(colors.get(1).getColor());
        assertEquals(green, SpannableEffects.getTextColor(text.getSpannable(), 0, text.getSpannable().length()));
        // The background list starts with "none".
        pick(v.findViewById(R.id.ll_fc_text_setting_background_color), 3);
        int background = Color.parseColor(colors.get(2).getColor());
        assertEquals(background, text.getBackgroundColor());

        // Multi-line text: speed and hold time; then single line with its scrolling effect.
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
        v.findViewById(R.id.ll_fc_text_setting_neon).performClick();
        idle();
        clickRow(v.findViewById(R.id.rv_fc_text_border_effect), 3);
        assertTrue(text.isEnableNeonBG());
        assertEquals(BackgroundEffect.FIRE_WORKS.getValue(), text.getNeonBG());
        v.findViewById(R.id.ll_fc_text_setting_dazzling).performClick();
        idle();
        clickRow(v.findViewById(R.id.rv_fc_text_border_effect), 3);
        assertTrue(text.isEnableDazzling());
        assertEquals(2, text.getDazzling());

        // The preview draws the text over its neon background.
        View preview = editor.getView();
        preview.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, 1080, 1920);
        idle();
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shot));

        // The screen saved on stop keeps every value.
        opened.get(0).pause().stop();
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
}
