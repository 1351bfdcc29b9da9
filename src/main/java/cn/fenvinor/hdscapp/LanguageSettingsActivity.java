/*
 * Lets the user choose Simplified Chinese or English from a two-row list and applies the choice to
 * the app's resources. The starting row comes from the "language" SharedPreferences in
 * getConfigData, which runs before the list is built. Tapping a row only moves mSelectItem and
 * redraws the adapter. Confirming through the ButtonGroup switches the locale, saves item, select
 * and country, and restarts HomeActivity, while button id 0 just closes.
 */
package cn.fenvinor.hdscapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.view.ButtonGroup;

import com.fenvinor.applibs.common.util.SystemBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LanguageSettingsActivity extends BaseActivity {
    private LanguageAdapter mLanguageAdapter;
    private ArrayList<HashMap<String, Object>> mLanguageDatas;
    /**
     * Row index, 0 for Chinese and 1 for English; the adapter reads it to draw the check mark, and
     * submitTask reads it to choose the locale.
     */
    private int mSelectItem = 0;// 选中项
    /**
     * Set only when a language is applied; written under "country" on every submit.
     */
    private String mCountrySide;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariables();
        initViews();
    }

    /**
     * 初始化所有的变量
     */
    private void initVariables() {
        // Rows are built before getConfigData so the chosen index refers to an existing row.
        mLanguageDatas = getLanguageDatas();
        // 初始化状态选中状态
        getConfigData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setContentView(R.layout.activity_language_settings);
        SystemBarHelper.integrationStatusBar(this);
        ListView mLvLanguage = findViewById(R.id.list_view_language);
        mLanguageAdapter = new LanguageAdapter(this, mLanguageDatas);
        mLvLanguage.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // 关闭ListView过度滚动
        mLvLanguage.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLvLanguage.setAdapter(mLanguageAdapter);
        // Checks the row loaded from preferences; after that, clicks are tracked through
        // mSelectItem and the adapter rather than the ListView check state.
        mLvLanguage.setItemChecked(mSelectItem, true);

        mLvLanguage.setOnItemClickListener((parent, view, position, id) -> {
            mSelectItem = position;
            mLanguageAdapter.notifyDataSetChanged();
        });
        findViewById(R.id.img_close_page).setOnClickListener((v) -> finish());
        ButtonGroup buttonGroup = findViewById(R.id.btn_group);
        // Item id 0 cancels; any other id applies the selected language.
        buttonGroup.setOnItemChangedListener(this::submitTask);
    }

    public void switchLanguage(Locale locale) {
        // 本地语言设置
        Configuration config = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Changes the configuration in place and pushes it to resources; views already inflated
        // are not redrawn by this call.
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    /**
     * Row order must match the indexes used by getConfigData and submitTask: 0 is Chinese and 1 is
     * English.
     */
    public ArrayList<HashMap<String, Object>> getLanguageDatas() {
        ArrayList<HashMap<String, Object>> datas = new ArrayList<>();
        HashMap<String, Object> chinese = new HashMap<>();
        chinese.put("name", "中文简体");
        datas.add(chinese);
        HashMap<String, Object> english = new HashMap<>();
        english.put("name", "English");
        datas.add(english);
        return datas;
    }

    private void getConfigData() {
        // Only the language code is used, for example "zh" from a zh_CN locale.
        String defaultLanguage = getResources().getConfiguration().locale.getLanguage();
        SharedPreferences langConfigurationPref = getSharedPreferences("language", MODE_PRIVATE);
        String countrySide = langConfigurationPref.getString("country", "");
        String item = langConfigurationPref.getString("item", "");
        String select = langConfigurationPref.getString("select", "");
        // A saved select of "0" or "1" picks that row; any other non-empty value leaves
        // mSelectItem at its initial 0.
        if (!"".equals(select)) {
            // 设置过语言,直接读取之前设置的
            if (select.equals("0")) {
                mSelectItem = 0;
            } else if (select.equals("1")) {
                mSelectItem = 1;
            }
        } else {
            // 未设置过语言
            // 第一种情况,已记录国家地区,按系统语言选择
            if (!"".equals(countrySide)) {
                // When item is not "ram", a system language of "zh" gives row 0 and "en" gives row
                // 1; any other language keeps row 0.
                if (!item.equals("ram")) {
                    switch (defaultLanguage) {
                        case "zh":
                            mSelectItem = 0;
                            break;
                        case "en":
                            mSelectItem = 1;
                            break;
                    }
                } else {
                    mSelectItem = 0;
                }
            } else {
                // 第二种情况,未记录国家地区,默认选中简体中文
                mSelectItem = 0;
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    private void submitTask(int checkedId) {
        SharedPreferences langConfigurationSettings = getSharedPreferences("language", MODE_PRIVATE);
        SharedPreferences.Editor editor = langConfigurationSettings.edit();
        if (checkedId == 0) {
            // 取消
            finish();
        } else {
            // 下面是根据选择的语言，设置当前的语言模式
            if (mSelectItem == 0) {
                // 简体中文
                switchLanguage(Locale.SIMPLIFIED_CHINESE);
                // item is saved as "ram" plus the row index, for example "ram1" for English.
                mCountrySide = "zh";
                showChange();
                editor.putString("item", "ram0");
            } else if (mSelectItem == 1) {
                // 英文
                switchLanguage(Locale.US);
                mCountrySide = "en";
                showChange();
                editor.putString("item", "ram1");
            }
            // The index is stored as the string "0" or "1", and getConfigData checks this value
            // first.
            editor.putString("select", String.valueOf(mSelectItem));
        }
        editor.putString("country", mCountrySide);
        //将数据提交
        editor.commit();
    }

    public void showChange() {
        Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP closes any activities above an existing HomeActivity in the task, so the user
        // lands back on HomeActivity after the locale change.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    /**
     * Declared as an inner class so it can read the outer mSelectItem; a highlight change appears
     * only after notifyDataSetChanged.
     */
    public class LanguageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private ArrayList<HashMap<String, Object>> mDatas;

        public LanguageAdapter(Context context, ArrayList<HashMap<String, Object>> hashMapArrayList) {
            this.mInflater = LayoutInflater.from(context);
            this.mDatas = hashMapArrayList;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LanguageViewHolder holder;
            // A row is inflated only when there is no recycled view; its TextView and ImageView
            // are cached in a LanguageViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_settings_language, parent, false);
                holder = new LanguageViewHolder();

                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.mImgState = (ImageView) convertView.findViewById(R.id.img_state);
                convertView.setTag(holder);
            } else {
                holder = (LanguageViewHolder) convertView.getTag();
            }
            String name = mDatas.get(position).get("name").toString();
            holder.mTvName.setText(name);
            // The selected row gets blue text and the selected icon; every other row gets dark
            // gray text and the unselected icon.
            if (position == mSelectItem) {
                holder.mTvName.setTextColor(0xff0099FF);
                holder.mImgState.setImageResource(R.drawable.language_settings_item_img_selected);
            } else {
                holder.mTvName.setTextColor(0xff333333);
                holder.mImgState.setImageResource(R.drawable.language_settings_item_img_unselected);
            }
            return convertView;
        }

    }

    static class LanguageViewHolder {
        TextView mTvName;
        ImageView mImgState;
    }

}
