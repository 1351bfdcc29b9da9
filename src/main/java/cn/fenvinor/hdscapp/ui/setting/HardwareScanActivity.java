/*
 * Lets the user pick a hardware scan file from a swipeable list, delete user files by swiping, or
 * open the smart-selection screen, and reports the chosen file id back to the caller. onCreate
 * runs initIntentData before initView. initIntentData reads the extras, with fileId falling back
 * to "2", builds the models and adapter, and loads the HardwareSetFileUtils singleton. initView
 * then inflates the layout and attaches that adapter. Selection lives in the fileId field and in
 * each model's selected state, which refreshList rebuilds by comparing ids. Results are set with
 * code 3 and carry "fileId" and a "returnType": 0 for a tapped row, 1 for a smart-screen pick, 2
 * when the selected file was deleted.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.HardwareScanMoreModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.ui.adapter.HardwareScanAdapter;
import cn.fenvinor.hdscapp.view.recycleview.SnapLinearLayoutManager;
import cn.fenvinor.hdscapp.view.recycleview.swipe.SwipeMenuRecyclerView;
import cn.fenvinor.hdscapp.view.recycleview.swipe.SwipeItemClickEvent;

import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.List;

import app.options.HardwareFileHelper;
import app.options.DeviceLinkManager;
import app.options.HardwareSetFileUtils;

import app.util.StatusBarHelper;
import app.options.DisplayUtils;

import swipemenu.SwipeMenu;
import swipemenu.SwipeMenuCreator;
import swipemenu.SwipeMenuItem;
import swipemenu.SwipeMenuItemClickListener;

public class HardwareScanActivity extends BaseActivity implements HardwareScanAdapter.HardwareScanMoreListener,
        SwipeMenuItemClickListener {

    private SwipeMenuRecyclerView recyclerView;
    private HardwareScanAdapter adapter;

    private SwipeMenuCreator swipeMenuCreator;
    private HardwareSetFileUtils manager;
    /**
     * Backs the adapter and is indexed directly by the click handlers; reloadList replaces it with
     * a freshly built list.
     */
    private List<RecyclerViewDataModel> models;
    /**
     * Id of the selected file, kept as a string; "2" when the intent gives none or after the
     * selected file is deleted.
     */
    private String fileId;
    private int colorLevel;
    private int grayLevel;
    private SimpleColorCard card;
    private String groupName;
    private int groupType;
    private boolean supportSmartSetting = false;

    /**
     * Created on the first result and reused, so later calls overwrite the same extras.
     */
    private Intent resultIntent;

    private void initRecyclerView() {
        swipeMenuCreator = this::buildSwipeMenu;
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(this);
        recyclerView.setLayoutManager(new SnapLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Applies the initial selection and scrolls to it, because the argument is false.
        refreshList(false);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        fileId = intent.getStringExtra("fileId");
        colorLevel = intent.getIntExtra("colorLevel", 0);
        // The defaults differ (colorLevel 0, grayLevel 1); both values are only forwarded to the
        // smart screen.
        grayLevel = intent.getIntExtra("grayLevel", 1);
        supportSmartSetting = intent.getBooleanExtra("supportSmartSetting",
                false);
        groupName = intent.getStringExtra("groupName");
        groupType = intent.getIntExtra("groupType", 0);

        // A missing or empty id falls back to "2", the same id used after deleting the selected
        // file.
        if (TextUtils.isEmpty(fileId)) {
            fileId = "2";
        }

        Log.d("Fenvinor-Screen", ",mFileId----> " + fileId + "\n"
                + ",mSupportSmartSetting----> " + supportSmartSetting + "\n");

        // On first creation models is null, so the list and adapter are built here; otherwise the
        // existing adapter just receives the list again.
        if (models == null) {
            models = HardwareFileHelper.getScanFiles(this, fileId, groupName, groupType,
                    supportSmartSetting);
            adapter = new HardwareScanAdapter(this, models);
        } else {
            adapter.setItems(models);
        }
        adapter.setOnMoreClickListener(this);

        manager = HardwareSetFileUtils.getInstance();
        // Loads the manager for the current smart-setting mode; findById and deleteUserFile rely
        // on it later.
        manager.ensureLoaded(this, supportSmartSetting);
    }

    private void initView() {
        setContentView(R.layout.activity_hardware_scan);
        StatusBarHelper.setup(this);

        findViewById(R.id.btnBack).setOnClickListener(this::onBackClick);
        recyclerView = findViewById(R.id.swipeRecyclerView);
        findViewById(R.id.btnSmart).setOnClickListener(this::onSmartClick);

        View progressBar = findViewById(R.id.fullProgressContainer);
        TextView progressText = findViewById(R.id.scanProgressInfo);
        initRecyclerView();
    }


    private void startSmartActivity() {
        Intent intent = new Intent();
        intent.setClass(this, HardwareSmartActivity.class);
        intent.putExtra("colorLevel", colorLevel);
        intent.putExtra("grayLevel", grayLevel);
        // Request code 2 is the one onActivityResult checks, together with result code 4.
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.base_slide_remain, R.anim.base_slide_out);
    }

    private void buildSwipeMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu,
                                int viewType) {
        // Only rows whose view type equals the HARDWARE_SCAN_USER ordinal get a swipe menu: one
        // red "delete" item, 60dp wide and full row height. Other rows cannot be swiped to delete.
        if (viewType == ItemType.HARDWARE_SCAN_USER.ordinal()) {
            SwipeMenuItem item = new SwipeMenuItem(this);
            item.setTitle(getString(R.string.delete));
            item.setBackground(Color.parseColor("#FF0000"));
            item.setTitleColor(Color.parseColor("#FFFFFF"));
            item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            item.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 60.0F));
            swipeRightMenu.addMenuItem(item);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSmartClick(View view) {
        openSmartSettings();
    }

    private void refreshList(boolean isDeleteItem) {
        // Marks every model whose id equals fileId as selected and clears all others. If no id
        // matches, no row is highlighted.
        for (int i = 0; i < models.size(); i++) {
            RecyclerViewDataModel dataModel = models.get(i);
            if (dataModel instanceof HardwareScanMoreModel) {
                HardwareScanMoreModel data = (HardwareScanMoreModel) dataModel;
                data.setSelectedState(fileId.equals(data.getFileId()));
            }
        }

        adapter.notifyDataSetChanged();
        // After a delete the list is not scrolled, so the user stays where they were.
        if (!isDeleteItem) scrollToSelected();
    }

    private void reloadList(boolean isDeleteItem) {
        // Rebuilds the models so a deleted file disappears, then reapplies the selection through
        // refreshList.
        models = HardwareFileHelper.getScanFiles(this, fileId, groupName, groupType,
                supportSmartSetting);

        adapter.setItems(models);
        refreshList(isDeleteItem);
        adapter.notifyDataSetChanged();
    }

    private void returnWithResult(int type) {
        if (resultIntent == null) resultIntent = new Intent();
        resultIntent.putExtra("fileId", fileId);
        resultIntent.putExtra("returnType", type);

        Log.d("Fenvinor-Screen", ",mFileId----> " + fileId + "\n"
                + ",mSupportSmartSetting----> " + supportSmartSetting + "\n");

        // setResult only records the result. It reaches the caller when the activity finishes,
        // which onItemClick does not do itself.
        setResult(3, resultIntent);
    }

    private void scrollToSelected() {
        // Scrolls to the first selected model only; does nothing if none is selected.
        for (int i = 0; i < models.size(); i++) {
            RecyclerViewDataModel dataModel = models.get(i);
            if (dataModel instanceof HardwareScanMoreModel) {
                if (((HardwareScanMoreModel) dataModel).isSelectedState()) {
                    recyclerView.smoothScrollToPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * 打开智能选取设置页面；设备不在线时给出提示.
     */
    public void openSmartSettings() {
        // The card is kept in a field. A null card or an offline card shows a toast instead of
        // opening the smart screen.
        card = DeviceLinkManager.getInstance().getSimpleColorCard();
        if (card == null || !card.isOnline()) {
            showToast(getString(R.string.device_is_offline));
        } else {
            startSmartActivity();
        }
    }

    @Override
    public void onMoreClick(HardwareScanMoreModel data) {
        Log.d("HardwareScanActivity", "onSmartFileItemClick: " + data.toString());

        // The comparison uses the tapped model's id directly, so the highlight is right before
        // fileId is updated below.
        for (int i = 0; i < models.size(); i++) {
            RecyclerViewDataModel model = models.get(i);
            if (model instanceof HardwareScanMoreModel) {
                ((HardwareScanMoreModel) model).setSelectedState(
                        data.getFileId().equals(((HardwareScanMoreModel) model).getFileId()));
            }
        }

        adapter.notifyDataSetChanged();
        fileId = data.getFileId();

        returnWithResult(0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles the smart screen (request 2) returning result code 4; any other combination
        // is ignored.
        if (requestCode == 2 && resultCode == 4) {
            if (data != null) {
                // The smart screen returns the id as an int, which is converted to a string. -1
                // means the extra is missing, and the method returns without setting a result or
                // finishing.
                int id = data.getIntExtra("fileId", -1);
                if (id == -1) return;

                fileId = String.valueOf(id);
                manager.findById(this, fileId, supportSmartSetting);
            }

            // When data is null this still returns type 1, with fileId unchanged.
            Log.d("HardwareScanActivity", "onActivityResult: ");
            returnWithResult(1);
            finish();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Listener of the Item.
     */
    @Override
    public void onItemClick(SwipeItemClickEvent event) {
        // Fired by the swipe menu's delete item, which only user rows have. The menu is closed
        // before the list changes.
        event.closeMenu();
        Log.d("HardwareScanActivity", "onItemClick: " + event.getPosition());

        int position = event.getPosition();
        // An out-of-range position skips the delete, but the list is still reloaded.
        if (position < models.size()) {
            RecyclerViewDataModel dataModel = models.get(position);
            if (!(dataModel instanceof HardwareScanMoreModel)) return;

            HardwareScanMoreModel data = (HardwareScanMoreModel) dataModel;
            // Deleting the selected file resets the selection to "2" and records returnType 2
            // without finishing, so the result goes back when the user later leaves.
            if (data.isSelectedState()) {
                fileId = "2";
                returnWithResult(2);
            }

            // Resolves the row's id to a HardwareSetFile and deletes that file in the current
            // smart-setting mode.
            HardwareSetFile file = manager.findById(this, data.getFileId(),
                    supportSmartSetting);
            manager.deleteUserFile(this, supportSmartSetting, file);
        }

        // Passing true keeps the scroll position after the delete.
        reloadList(true);
    }

}
