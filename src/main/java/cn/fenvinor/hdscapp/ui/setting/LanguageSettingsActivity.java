/*
 * Lets the user choose the app language from a fixed list and applies the choice by reopening the
 * home screen. Three places must agree index by index: the order in buildLanguageList, the codes
 * in readCurrentLanguage and the switch in submitLanguage. Index 0 means follow the system, and
 * indexes 1–21 map to the codes "zh" through "in". onCreate calls initData before initView, which
 * binds the adapter and checks the current row. Tapping a row only moves the highlight; the choice
 * is saved only when the ButtonGroup reports a non-zero index.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.ui.HomeActivity;
import cn.fenvinor.hdscapp.view.ButtonGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.util.StatusBarHelper;
import app.util.LanguageUtil;

public class LanguageSettingsActivity extends BaseActivity {

    private ArrayList<HashMap<String, Object>> languageList;
    private LanguageAdapter adapter;
    /**
     * The highlighted row, shared by the adapter's getView (for colouring) and submitLanguage (for
     * the language code).
     */
    private int selectedIndex = 0;

    /**
     * Read the way to show current language setting.
     */
    private void readCurrentLanguage() {
        // A stored code missing from the switch, for example "nl", maps to 0, the system-default
        // row.
        String language = LanguageUtil.getLanguage(this);

        switch (language) {
            case "zh":
                selectedIndex = 1;
                break;

            // "tw" is the app's code for the traditional Chinese row at index 2.
            case "tw":
                selectedIndex = 2;
                break;

            case "en":
                selectedIndex = 3;
                break;

            case "tr":
                selectedIndex = 4;
                break;

            case "de":
                selectedIndex = 5;
                break;

            case "es":
                selectedIndex = 6;
                break;

            case "fa":
                selectedIndex = 7;
                break;

            case "ja":
                selectedIndex = 8;
                break;

            case "ko":
                selectedIndex = 9;
                break;

            case "ru":
                selectedIndex = 10;
                break;

            case "pl":
                selectedIndex = 11;
                break;

            case "el":
                selectedIndex = 12;
                break;
            case "fr":
                selectedIndex = 13;
                break;
            case "ms":
                selectedIndex = 14;
                break;
            case "pt":
                selectedIndex = 15;
                break;
            case "sr":
                selectedIndex = 16;
                break;
            case "th":
                selectedIndex = 17;
                break;
            case "vi":
                selectedIndex = 18;
                break;
            case "it":
                selectedIndex = 19;
                break;
            case "hi":
                selectedIndex = 20;
                break;
            case "in":
                selectedIndex = 21;
                break;
            default:
                selectedIndex = 0;
                break;
        }
    }

    private void initData() {
        languageList = buildLanguageList();
        // initView reads both languageList and selectedIndex, so this must run first.
        readCurrentLanguage();
    }

    private void initView() {
        setContentView(R.layout.activity_language_settings);
        StatusBarHelper.setup(this);

        ListView listView = findViewById(R.id.languageListView);

        adapter = new LanguageAdapter(this, languageList);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        // The ListView's checked row follows the stored setting; the visible highlight comes from
        // selectedIndex in getView.
        listView.setItemChecked(selectedIndex, true);
        listView.setOnItemClickListener(this::onItemSelected);

        findViewById(R.id.btnBack).setOnClickListener(this::onBackClick);
        ButtonGroup buttonGroup = findViewById(R.id.buttonGroup);
        buttonGroup.setOnItemChangedListener(this::submitLanguage);

    }


    private void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // Only redraws the highlight; nothing is stored until submitLanguage runs.
        adapter.notifyDataSetChanged();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * To set up which language currently.
     *
     * @param index index of the clicked button; 0 closes the page.
     */
    @SuppressLint("ApplySharedPref")
    private void submitLanguage(int index) {
        Log.d("LanguageSettingsActivit", "submitTask: index: " + index);

        // Button index 0 acts as cancel and leaves the stored settings unchanged.
        if (index == 0) {
            finish();
            return;
        }

        boolean isFollowSystem = false;
        String lang;

        // selectedIndex 3 gives "en" with follow-system false; 0 gives the default language with
        // follow-system true.
        switch (selectedIndex) {
            case 0:
                isFollowSystem = true;
                lang = LanguageUtil.getDefaultLanguage();
                break;
            case 1:
                lang = "zh";
                break;
            case 2:
                lang = "tw";
                break;
            case 3:
                lang = "en";
                break;
            case 4:
                lang = "tr";
                break;
            case 5:
                lang = "de";
                break;
            case 6:
                lang = "es";
                break;
            case 7:
                lang = "fa";
                break;
            case 8:
                lang = "ja";
                break;
            case 9:
                lang = "ko";
                break;
            case 10:
                lang = "ru";
                break;
            case 11:
                lang = "pl";
                break;
            case 12:
                lang = "el";
                break;
            case 13:
                lang = "fr";
                break;
            case 14:
                lang = "ms";
                break;
            case 15:
                lang = "pt";
                break;
            case 16:
                lang = "sr";
                break;
            case 17:
                lang = "th";
                break;
            case 18:
                lang = "vi";
                break;
            case 19:
                lang = "it";
                break;
            case 20:
                lang = "hi";
                break;
            case 21:
                lang = "in";
                break;
            default:
                // Reached only when selectedIndex is outside 0–21, which the 22-row list does not
                // produce.
                lang = Locale.getDefault().getLanguage();
                break;
        }

        Log.d("LanguageSettingsActivit", "submitTask: country: " + lang);

        // The follow-system flag is stored before the language code, then the home screen is
        // reopened.
        LanguageUtil.setFollowSystem(this, isFollowSystem);
        LanguageUtil.setLanguage(this, lang);
        gotoHome();
    }

    /**
     * Build the list of language display names.
     */
    public ArrayList<HashMap<String, Object>> buildLanguageList() {
        // Each row is a map with a single "name" key, which getView reads. Row 0 comes from
        // resources; the other rows are fixed native labels whose position must match the code
        // switches.
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> item0 = new HashMap<>();
        item0.put("name", getString(R.string.system_default));
        list.add(item0);

        HashMap<String, Object> item1 = new HashMap<>();
        item1.put("name", "中文简体");
        list.add(item1);

        HashMap<String, Object> item2 = new HashMap<>();
        item2.put("name", "中文繁體");
        list.add(item2);

        HashMap<String, Object> item3 = new HashMap<>();
        item3.put("name", "English");
        list.add(item3);

        HashMap<String, Object> item4 = new HashMap<>();
        item4.put("name", "Türk");
        list.add(item4);

        HashMap<String, Object> item5 = new HashMap<>();
        item5.put("name", "Deutsch");
        list.add(item5);

        HashMap<String, Object> item6 = new HashMap<>();
        item6.put("name", "español");
        list.add(item6);

        HashMap<String, Object> item7 = new HashMap<>();
        item7.put("name", "فارسی");
        list.add(item7);

        HashMap<String, Object> item8 = new HashMap<>();
        item8.put("name", "日本語");
        list.add(item8);

        HashMap<String, Object> item9 = new HashMap<>();
        item9.put("name", "한국어");
        list.add(item9);

        HashMap<String, Object> item10 = new HashMap<>();
        item10.put("name", "русский");
        list.add(item10);

        HashMap<String, Object> item11 = new HashMap<>();
        item11.put("name", "polski");
        list.add(item11);

        HashMap<String, Object> item12 = new HashMap<>();
        item12.put("name", "Ελλάδα");
        list.add(item12);

        HashMap<String, Object> item13 = new HashMap<>();
        item13.put("name", "France");
        list.add(item13);

        HashMap<String, Object> item14 = new HashMap<>();
        item14.put("name", "Malaysia");
        list.add(item14);

        HashMap<String, Object> item15 = new HashMap<>();
        item15.put("name", "Portugal");
        list.add(item15);

        HashMap<String, Object> item16 = new HashMap<>();
        item16.put("name", "Србија");
        list.add(item16);

        HashMap<String, Object> item17 = new HashMap<>();
        item17.put("name", "ประเทศไทย");
        list.add(item17);

        HashMap<String, Object> item18 = new HashMap<>();
        item18.put("name", "Việt Nam");
        list.add(item18);

        HashMap<String, Object> item19 = new HashMap<>();
        item19.put("name", "Italia");
        list.add(item19);

        HashMap<String, Object> item20 = new HashMap<>();
        item20.put("name", "Hindi");
        list.add(item20);

        HashMap<String, Object> item21 = new HashMap<>();
        item21.put("name", "Indonesian");
        list.add(item21);

        return list;
    }

    public void gotoHome() {
        Toast.makeText(this, R.string.language_changed_success_hint, Toast.LENGTH_SHORT)
                .show();

        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes any activities above an existing HomeActivity in the task, so the user
        // returns to home with the new language.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // This page is closed as well, so it is not left above the home screen.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Here the exit animation is set after super.finish.
        overridePendingTransition(0, R.anim.base_slide_from_bottom);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    /**
     * Language list adapter.
     */
    public class LanguageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<HashMap<String, Object>> items;

        public LanguageAdapter(Context ctx, ArrayList<HashMap<String, Object>> langItems) {
            inflater = LayoutInflater.from(ctx);
            items = langItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when no recycled view is offered; the looked-up views are
            // cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_simple_color_more_layout,
                        parent,
                        false
                );

                holder = new ViewHolder();
                holder.nameText = convertView.findViewById(R.id.itemNameTextView);
                holder.flagImage = convertView.findViewById(R.id.language_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, Object> langItem = items.get(position);
            String mainTitle = String.valueOf(langItem.get("name"));
            holder.nameText.setText(mainTitle);
            // The selected row gets blue text and the visible flag image; every other row gets
            // grey text and the transparent flag.
            if (position == selectedIndex) {
                holder.nameText.setTextColor(0xff0099ff);
                holder.flagImage.setImageResource(R.drawable.default_language_flag);
            } else {
                holder.nameText.setTextColor(0xff333333);
                holder.flagImage.setImageResource(R.drawable.default_language_flag_transparent);
            }

            return convertView;
        }

    }

    /**
     * Caches a row's text and image views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView nameText;
        ImageView flagImage;
    }

}
