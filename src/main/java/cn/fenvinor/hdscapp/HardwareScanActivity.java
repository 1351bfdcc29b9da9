/*
 * Shows the strip-screen hardware setting files built by HardwareSettingModelHelper, lets the user
 * select one, delete a user file by swiping, or open HardwareSmartActivity to add one. mFileId is
 * the shared state: it starts from the launching intent (or "2"), decides which rows are marked
 * selected after every rebuild, and is sent back to the caller through setResultIntentValue.
 * initVariables registers with EventBus, builds the data and adapter, and must run before
 * initViews, which attaches that adapter to the list. onDestroy undoes the EventBus registration,
 * and onDeviceChanged opens the smart setting screen when a non-null device arrives.
 */
package cn.fenvinor.hdscapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import cn.fenvinor.hdscapp.adapter.HardwareScanAdapter;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.dialog.ChangeWifiDialog;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.event.DeviceChangeEvent;
import cn.fenvinor.hdscapp.entity.model.HardwareScanMoreModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.util.DeviceLink;
import cn.fenvinor.hdscapp.util.HardwareSetFileUtils;
import cn.fenvinor.hdscapp.util.HardwareSettingModelHelper;
import cn.fenvinor.hdscapp.view.recycleview.SnapLinearLayoutManager;
import cn.fenvinor.hdscapp.view.recycleview.swipe.SwipeMenuBridge;
import cn.fenvinor.hdscapp.view.recycleview.swipe.SwipeMenuCreator;
import cn.fenvinor.hdscapp.view.recycleview.swipe.SwipeMenuItem;
import cn.fenvinor.hdscapp.view.recycleview.swipe.SwipeMenuItemClickListener;
import cn.fenvinor.hdscapp.view.recycleview.swipe.SwipeMenuRecyclerView;

import com.fenvinor.applibs.common.SizeUtils;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 硬件设定条屏演示界面
 */
public class HardwareScanActivity extends BaseActivity implements HardwareScanAdapter.OnHardwareScanListener, SwipeMenuItemClickListener {
    private static final String TAG = "HardwareScanActivity";
    /**
     * Fallback file id, used when the launching intent has no fileId and when the selected file is
     * deleted.
     */
    private final String mDefaultFileId = "2";
    /**
     * 是否支持智能设置
     */
    private boolean mSupportSmartSetting;
    /**
     * Id of the selected file; each rebuild compares it with equals against every row's file id,
     * so it must be non-null after initVariables.
     */
    private String mFileId;
    /**
     * Created on the first selection change and then reused, so each later setResult call carries
     * the latest fileId.
     */
    private Intent mResultIntent;
    private HardwareSetFileUtils mHardwareSetFileUtils;
    /**
     * Latest card from DeviceLink or a DeviceChangeEvent; only its null check is used here.
     */
    private SimpleColorCard mDevice;
    /**
     * 演示RecyclerView控件的适配器
     */
    private HardwareScanAdapter mScanAdapter;
    /**
     * 演示条屏数据集合
     */
    private List<RecyclerViewDataModel> mScanDatas;
    /**
     * 条屏演示列表
     */
    private SwipeMenuRecyclerView mScanRecyclerView;
    /**
     * 条屏侧滑菜单创建者
     */
    private SwipeMenuCreator mSwipeMenuCreator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews passes mScanAdapter to the list and reads mScanDatas to mark
        // the selected row, so both must already exist.
        initVariables();
        initViews();
    }

    /**
     * 初始化所有的变量
     */
    private void initVariables() {
        // The guard stops a second registration if this runs again; onDestroy unregisters with the
        // same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        mFileId = intent.getStringExtra("fileId");
        mSupportSmartSetting = intent.getBooleanExtra("supportSmartSetting", false);
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so both fall
        // back to "2".
        if (TextUtils.isEmpty(mFileId)) {
            mFileId = mDefaultFileId;
        }
        Log.d("Fenvinor-Screen", ",mFileId----> " + mFileId + "\n" + ",mSupportSmartSetting----> " + mSupportSmartSetting + "\n");
        // On first run the data list and adapter are built together; if the data already exists it
        // is pushed back into the existing adapter instead.
        if (mScanDatas == null) {
            // 初始化数据集合
            mScanDatas = HardwareSettingModelHelper.getHardwareScanPageListDatas(this, mFileId, mSupportSmartSetting);
            mScanAdapter = new HardwareScanAdapter(this, mScanDatas);
        } else {
            mScanAdapter.resetData(mScanDatas);
        }

        mScanAdapter.setOnHardwareScanListener(this);
        mHardwareSetFileUtils = HardwareSetFileUtils.getInstance();
        // Initialised with the same smart-setting flag that every later lookup and delete in this
        // class passes.
        mHardwareSetFileUtils.init(this, mSupportSmartSetting);
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        setContentView(R.layout.activity_hardware_scan);
        SystemBarHelper.integrationStatusBar(this);
        // Closing returns whatever result setResultIntentValue last set; if no selection was made,
        // the caller gets the default canceled result.
        findViewById(R.id.img_close_page).setOnClickListener((v) -> finish());

        // 条屏演示列表
        mScanRecyclerView = findViewById(R.id.recycler_view_scan);

        // 设置点击跳转智能硬件设置界面
        findViewById(R.id.btn_more_smart).setOnClickListener(view -> jumpToSmartSettingClick());
        initScanRecyclerView();
    }

    /**
     * 初始化条屏演示列表
     */
    private void initScanRecyclerView() {
        // item 侧滑菜单创建者，仅用户条屏文件可删除
        mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
            // Only rows whose view type equals the HARDWARE_SCAN_USER ordinal get a delete button;
            // every other row gets an empty menu and cannot be swiped to delete.
            if (viewType == ItemType.HARDWARE_SCAN_USER.ordinal()) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(HardwareScanActivity.this);
                deleteItem.setText(getString(R.string.delete_program_dialog_delete));
                deleteItem.setBackgroundColor(Color.parseColor("#FF0000"));
                deleteItem.setTextColor(Color.parseColor("#FFFFFF"));
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                // The button is 60 dp wide, converted to pixels.
                deleteItem.setWidth(SizeUtils.dip2px(HDApplication.getApp(), 60));
                rightMenu.addMenuItem(deleteItem);
            }
        };
        // 设置侧滑菜单创建者及菜单点击监听器
        mScanRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mScanRecyclerView.setSwipeMenuItemClickListener(this);
        mScanRecyclerView.setLayoutManager(new SnapLinearLayoutManager(this));

        mScanRecyclerView.setAdapter(mScanAdapter);
        // 记录条屏选中状态
        resetRecyclerViewItemSelectedState(false);
    }

    /**
     * 滚动变更RecyclerView列表的位置
     */
    private void smoothScrollToPosition() {
        // Scrolls to the first selected file row; if no row is selected the list does not move.
        for (int index = 0; index < mScanDatas.size(); index++) {
            RecyclerViewDataModel model = mScanDatas.get(index);
            if (model instanceof HardwareScanMoreModel && ((HardwareScanMoreModel) model).isSelectedState()) {
                // 滚动到选中的位置
                mScanRecyclerView.smoothScrollToPosition(index);
                break;
            }
        }
    }

    /**
     * 刷新集合数据
     */
    private void resetScanDatas(boolean isDelete) {
        // Rebuilds the list through the helper so added or deleted files show up, then reselects
        // by mFileId.
        mScanDatas = HardwareSettingModelHelper.getHardwareScanPageListDatas(this, mFileId, mSupportSmartSetting);
        mScanAdapter.resetData(mScanDatas);
        resetRecyclerViewItemSelectedState(isDelete);
        mScanAdapter.notifyDataSetChanged();
    }

    /**
     * 设置RecyclerView中Item的选择状态
     *
     * @param isDelete 是否在删除过后，删除过后不需要滚动RecyclerView
     */
    private void resetRecyclerViewItemSelectedState(boolean isDelete) {
        // Each file row is marked selected only if its file id equals mFileId, and cleared
        // otherwise; rows of other types are left unchanged.
        for (int index = 0; index < mScanDatas.size(); index++) {
            RecyclerViewDataModel model = mScanDatas.get(index);
            if (model instanceof HardwareScanMoreModel) {
                HardwareScanMoreModel scanMoreModel = (HardwareScanMoreModel) model;
                scanMoreModel.setSelectedState(mFileId.equals(scanMoreModel.getFileId()));
            }
        }
        mScanAdapter.notifyDataSetChanged();
        // After a delete the list stays where it is; otherwise it scrolls to the selected row.
        if (!isDelete) {
            smoothScrollToPosition();
        }
    }

    /**
     * 删除条屏,侧滑菜单点击事件
     *
     * @param menuBridge 侧滑菜单桥接对象
     */
    @Override
    public void onItemClick(SwipeMenuBridge menuBridge) {
        menuBridge.closeMenu();
        Log.d(TAG, "onItemClick: " + menuBridge.getAdapterPosition());
        int adapterPosition = menuBridge.getAdapterPosition();
        // A position past the end of the data skips the delete but still rebuilds the list below.
        if (adapterPosition < mScanDatas.size()) {
            // 获取当前的HardwareScanMoreModel实例
            RecyclerViewDataModel model = mScanDatas.get(adapterPosition);
            // A row that is not a file row has nothing to delete, so the method returns without
            // rebuilding.
            if (!(model instanceof HardwareScanMoreModel)) {
                return;
            }
            HardwareScanMoreModel hardwareScanMoreModel = (HardwareScanMoreModel) model;
            //判断是否删除的是当前使用的FileId
            if (hardwareScanMoreModel.isSelectedState()) {
                mFileId = mDefaultFileId;
                setResultIntentValue();
            }
            // The delete call takes a HardwareSetFile rather than an id, so the file object is
            // looked up first.
            HardwareSetFile hardwareSetFile = mHardwareSetFileUtils.getHardwareSetFileByFileId(this, hardwareScanMoreModel.getFileId(), mSupportSmartSetting);
            //删除该条屏文件
            mHardwareSetFileUtils.deleteUserHardwareSetFile(this, mSupportSmartSetting, hardwareSetFile);
        }
        // 刷新列表
        resetScanDatas(true);
    }

    /**
     * 选择条屏文件，作用在当前的RecyclerView中
     *
     * @param hardwareScanMoreModel hardwareScanMoreModel 当前条屏文件
     */
    @Override
    public void onSmartFileItemClick(HardwareScanMoreModel hardwareScanMoreModel) {
        Log.d(TAG, "onSmartFileItemClick: " + hardwareScanMoreModel.toString());
        // Selection changes only in memory, and the list is not rebuilt. For example, clicking the
        // row with id "5" marks only rows with id "5", sets mFileId to "5" and reports it.
        for (int index = 0; index < mScanDatas.size(); index++) {
            RecyclerViewDataModel dataModel = mScanDatas.get(index);
            if (dataModel instanceof HardwareScanMoreModel) {
                HardwareScanMoreModel model = (HardwareScanMoreModel) dataModel;
                model.setSelectedState(hardwareScanMoreModel.getFileId().equals(model.getFileId()));
            }
        }
        mScanAdapter.notifyDataSetChanged();
        mFileId = hardwareScanMoreModel.getFileId();
        setResultIntentValue();
    }

    private void setResultIntentValue() {
        if (mResultIntent == null) {
            mResultIntent = new Intent();
        }
        mResultIntent.putExtra("fileId", mFileId);
        Log.d("Fenvinor-Screen", ",mFileId----> " + mFileId + "\n" + ",mSupportSmartSetting----> " + mSupportSmartSetting + "\n");
        // Uses result code 3 with the fileId extra; this runs after every selection change, so the
        // last call wins when the activity finishes.
        setResult(3, mResultIntent);
    }

    /**
     * Delivered on the main thread; a null device is ignored, and a non-null one opens the smart
     * setting screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(DeviceChangeEvent event) {
        mDevice = event.getDevice();
        if (mDevice != null) {
            jumpToSmartSetting();
        }
    }

    /**
     * 跳转到智能硬件设置界面，未连接设备时提示切换WiFi
     */
    public void jumpToSmartSettingClick() {
        // With no current card, ChangeWifiDialog is shown instead; a later DeviceChangeEvent that
        // carries a device opens the screen through onDeviceChanged.
        mDevice = DeviceLink.getInstance().getCurrentCard();
        if (mDevice == null) {
            ChangeWifiDialog storeDialog = ChangeWifiDialog.newInstance();
            storeDialog.show(getSupportFragmentManager(), "ChangeWifiDialog");
        } else {
            jumpToSmartSetting();
        }
    }

    private void jumpToSmartSetting() {
        // 跳转至智能硬件设置界面
        Intent intent = new Intent();
        intent.setClass(HardwareScanActivity.this, HardwareSmartActivity.class);
        // Request code 2 is the value onActivityResult checks for.
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 跳转界面回调,添加成功的时候,刷新列表
        if (requestCode == 2 && resultCode == 4) {
            int fileId;
            if (data != null) {
                // The id comes back as an int and is stored as a string, so 7 becomes "7"; -1
                // marks a missing extra and returns before anything changes.
                fileId = data.getIntExtra("fileId", -1);
                if (fileId == -1) {
                    return;
                }
                mFileId = String.valueOf(fileId);
                mHardwareSetFileUtils.getHardwareSetFileByFileId(this, mFileId, mSupportSmartSetting);
            }
            // 新增文件成功后返回的时候，刷新界面
            Log.d(TAG, "onActivityResult: ");
            // If data is null, the list is still rebuilt and the current mFileId is reported
            // again.
            resetScanDatas(false);
            setResultIntentValue();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the guarded register in initVariables, so unregistering is skipped if
        // registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
