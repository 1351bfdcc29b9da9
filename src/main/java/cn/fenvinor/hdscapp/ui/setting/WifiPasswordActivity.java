/*
 * Lists the Wi-Fi passwords that WiFiSettingsActivity records, read from the same WifiPwdRecording
 * database. onCreate sets the layout, and initWindow styles the status bar and binds the views.
 * loadPasswords then queries the rows, reverses their order, shows the empty tip when there are
 * none and hands the list to the adapter.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.WifiPwdModel;
import cn.fenvinor.hdscapp.ui.adapter.WifiPasswordManagementAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.options.DatabaseHelper;
import app.options.DatabaseUtil;

import app.util.ActivityUtil;
import app.util.StatusBarHelper;

public class WifiPasswordActivity extends AppCompatActivity {
    /**
     * Replaced by the query result in loadPasswords; the adapter is given this same list.
     */
    private List<WifiPwdModel> models = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView tvTip;
    private DatabaseHelper dbHelper;

    private void onBackClick(View view) {
        finish();
    }

    private void initViews() {
        recyclerView = findViewById(2131296929);
        tvTip = findViewById(2131297111);
        findViewById(2131296371).setOnClickListener(this::onBackClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Runs after initWindow so that recyclerView and tvTip are already bound; the query order is
     * reversed before display.
     */
    private void loadPasswords() {
        dbHelper = new DatabaseHelper(this.getApplicationContext(), "WifiPwdRecording.db", null, 1);
        models = DatabaseUtil.query(dbHelper, "WifiPwdRecording", new String[]{"pwd", "date"});
        Collections.reverse(models);
        if (models != null && models.size() != 0) {
            tvTip.setVisibility(View.GONE);
        } else {
            tvTip.setVisibility(View.VISIBLE);
        }
        WifiPasswordManagementAdapter adapter = new WifiPasswordManagementAdapter(this, models);
        recyclerView.setAdapter(adapter);
    }

    private void initWindow() {
        StatusBarHelper.setup(this);
        ActivityUtil.setup(this);
        StatusBarHelper.setStatusBarColor(getWindow(), -15559434);
        initViews();
    }

    /**
     * Here the exit animation is set before super.finish, the reverse of the order used in
     * WiFiSettingsActivity.
     */
    @Override
    public void finish() {
        overridePendingTransition(0, R.anim.push_top_out);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        setContentView(R.layout.activity_wifi_password_management);
        initWindow();
        loadPasswords();
    }
}
