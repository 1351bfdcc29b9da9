/*
 * Hosts a full-screen rich text editor that opens with text settings passed as intent extras and
 * hands the edited settings back as result extras. onCreate inflates the layout and calls
 * initViews, which wires the save and cancel buttons, fills the toolbar's font size, color and
 * local font choices, and links the toolbar to the editor. Only after that does readIntentExtras
 * load the incoming content into the editor. Save returns the editor's state and finishes, and
 * cancel just finishes; both go through the overridden finish, which hides the keyboard and plays
 * the bottom slide animation.
 */
package cn.fenvinor.hdscapp.ui.fullcolor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.richeditor.RichEditText;
import cn.fenvinor.hdscapp.view.richeditor.RichEditToolBar;

import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.card.FontManager;

import app.util.ColorManager;
import app.util.KeyboardUtil;

public class RichEditActivity extends AppCompatActivity {
    private RichEditText editor;

    /**
     * Builds the toolbar's three choice lists from app data. Font sizes start with an "Auto"
     * entry, shown as a Chinese label when the locale language is "zh", followed by 9 to 99 in
     * steps of 1 and 100 to 400 in steps of 10, for 122 entries in all. Colors come from each
     * color map's "colorValue" string, and fonts keep only those marked local.
     */
    private void populateToolBar(RichEditToolBar toolBar) {
        ArrayList<String> fontSizeList = new ArrayList<>();
        String language = getResources().getConfiguration().locale.getLanguage();
        fontSizeList.add("zh".equals(language) ? "自动" : "Auto");
        // The step changes at 100: i=99 moves to 100, then the loop goes 100, 110 ... 400, and 400
        // is still included.
        for (int i = 9; i <= 400; i = i<100?i+1:i+10) {
            fontSizeList.add(String.valueOf(i));
        }
        toolBar.setFontSizeList(fontSizeList);
        ArrayList<String> fontColorList = new ArrayList<>();
        List<Map<String, Object>> list = ColorManager.getInstance(this).getColorList();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            fontColorList.add((String) map.get("colorValue"));
        }

        toolBar.setFontColorList(fontColorList);
        List<FontTypefaceModel> fontFamilyList = FontManager.getInstance(this).getFontTypefaces();
        ArrayList<String> localFontList = new ArrayList<>();
        for (int i = 0; i < fontFamilyList.size(); i++) {
            FontTypefaceModel model = fontFamilyList.get(i);
            if (model.isLocalFont()) {
                localFontList.add(model.getFontName());
            }
        }
        toolBar.setFontNameList(localFontList);
    }

    private void initViews() {
        findViewById(R.id.iv_save).setOnClickListener(this::onSaveClick);
        findViewById(R.id.iv_cancel).setOnClickListener(this::onCancelClick);
        // This must be assigned before readIntentExtras runs, because that method dereferences
        // editor.
        editor = findViewById(R.id.richEdit);
        // 初始化工具栏执行效果及视图
        RichEditToolBar toolBar = findViewById(R.id.richEditToobar);
        populateToolBar(toolBar);
        toolBar.setDropMenuFocusable(false);
        editor.setRichEditToolBar(toolBar);
    }

    private void onSaveClick(View v) {
        returnResult();
    }

    private void onCancelClick(View v) {
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    private void returnResult() {
        Intent intent = new Intent();
        // These keys match the ones read in readIntentExtras, so the same names carry the editor
        // state in both directions.
        intent.putExtra("textContent", editor.getContent());
        intent.putExtra("fontName", editor.getFontName());
        intent.putExtra("verticalAlign", editor.getVerticalAlignment());
        intent.putExtra("autoSize", editor.isAutoSize());
        intent.putExtra("textAreaBackground", editor.getAreaBgColor());
        // Result code 0 is set together with the extras, and finish then closes the screen.
        setResult(0, intent);
        finish();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        CharSequence textContent = intent.getCharSequenceExtra("textContent");
        String fontName = intent.getStringExtra("fontName");
        String verticalAlign = intent.getStringExtra("verticalAlign");
        // When the extras are missing, autoSize falls back to false and the background to 0, and
        // the string extras come back null.
        boolean autoSize = intent.getBooleanExtra("autoSize", false);
        int textAreaBg = intent.getIntExtra("textAreaBackground", 0);
        editor.initContent(textContent, verticalAlign, fontName, autoSize, textAreaBg);
        // The same background value is also applied to the editor view itself, not only passed
        // into initContent.
        editor.setBackgroundColor(textAreaBg);
        editor.requestFocus();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every close path, save or cancel, so the soft keyboard never stays open after
        // the editor goes away.
        KeyboardUtil.hideKeyboard(this);
        overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_edit);
        // initViews has to run first, because it assigns editor, which readIntentExtras then uses.
        initViews();
        readIntentExtras();
    }
}
