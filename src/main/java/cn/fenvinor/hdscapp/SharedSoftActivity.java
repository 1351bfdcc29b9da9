/*
 * Shows its static layout under the integrated status bar, and the close icon finishes the
 * activity; nothing is loaded or stored.
 */
package cn.fenvinor.hdscapp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.fenvinor.hdscapp.base.BaseActivity;

import com.fenvinor.applibs.common.util.SystemBarHelper;

public class SharedSoftActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shared_soft);
        SystemBarHelper.integrationStatusBar(this);

        findViewById(R.id.img_close_page).setOnClickListener((view) -> finish());

    }
}
