/*
 * Shows the static activity_shared_soft_layout page, with the status bar set up after inflating.
 * Its only wired control is the back button, which finishes the activity.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;

import app.util.StatusBarHelper;

public class SharedSoftActivity extends BaseActivity {

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_soft_layout);
        StatusBarHelper.setup(this);

        findViewById(R.id.btnBack).setOnClickListener(this::onBackClick);
    }
}
