/*
 * Runs a seven-page setup wizard for a full-color card's smart hardware settings. Each step sends
 * values to a SmartSettingController when the user moves forward or back. onCreate loads the
 * connected card and its stored password, builds the controller from the CardSettings passed under
 * "params" and starts its test. It then inflates every page into a ViewPager with swiping turned
 * off, so pages change only through setCurrentPage from the buttons. Choices from the select
 * items, radio group, channel items and line grids are kept in activity fields and handed to the
 * controller as pages are left. Failures reported by the controller come back through
 * ActivityHandler, and the last page collects trace points until the controller reports
 * completion.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.model.NumberModel;
import cn.fenvinor.hdscapp.ui.adapter.HardwareSmartBrightLinesAdapter;
import cn.fenvinor.hdscapp.ui.dialog.CommonHintDialog;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.dialog.ModifyWiFiPwdReminderDialog;
import cn.fenvinor.hdscapp.ui.setting.HardwareSmartSaveFragment;
import cn.fenvinor.hdscapp.view.CustomViewPager;
import cn.fenvinor.hdscapp.view.HardwareItemColorChannel;
import cn.fenvinor.hdscapp.view.HardwareItemRadioGroup;
import cn.fenvinor.hdscapp.view.HardwareItemSelect;
import cn.fenvinor.hdscapp.view.TracePointView;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.options.WifiDialogs;
import app.options.ImageState;
import app.options.ToastUtils;

import app.card.CheckWiFiPrefs;

import app.util.StatusBarHelper;
import app.util.KeyboardUtil;

import app.fullcolor.service.CardSettings;
import app.fullcolor.service.SmartSettingController;
import app.options.DeviceLinkManager;

/**
 * The activity is its own listener for the number text, the radio group, the select items, the
 * color channels, the line grids and the save fragment, so each callback below tells its senders
 * apart by object identity.
 */
public class FCHardwareSmartActivity extends BaseActivity implements TextWatcher,
        HardwareItemRadioGroup.OnItemSelectedListener, HardwareItemSelect.HardwareItemSelectListener,
        HardwareItemColorChannel.OnColorChannelListener, HardwareSmartBrightLinesAdapter.BrightLineClickListener,
        HardwareSmartSaveFragment.SaveListener {
    private FullColorCard fullColorCard;
    /**
     * Loaded per card id in initData; its password is given to the controller at start and again
     * after the device is unlocked.
     */
    private ImageState passwordHelper;
    /**
     * Created in initData only when a card with a model is connected, so it is null if onCreate
     * finished early.
     */
    private SmartSettingController hardwareSmartController;
    private View firstPage;
    private HardwareItemSelect firstModeSelect;
    private HardwareItemSelect secondModeSelect;
    private HardwareItemRadioGroup numberRadioGroup;
    /**
     * Holds the radio group labels "16", "32" and "64"; onItemSelected parses the chosen label
     * into numberValue.
     */
    private List<String> numberOptions;
    private EditText numberEditText;

    private View secondPage;
    private TextView rangeOnButton;
    private TextView rangeOffButton;
    private HardwareItemSelect firstRangeSelect;
    private HardwareItemSelect secondRangeSelect;

    private View thirdPage;
    private TextView enableButton;
    private TextView disableButton;
    private HardwareItemSelect sectionOneSelect;
    private HardwareItemSelect sectionTwoSelect;
    private HardwareItemSelect sectionThreeSelect;

    private View colorChannelPage;
    private HardwareItemColorChannel colorChannelOne;
    private HardwareItemColorChannel colorChannelTwo;
    private HardwareItemColorChannel colorChannelThree;
    private HardwareItemColorChannel colorChannelFour;

    private View firstLinesPage;
    private RecyclerView firstLinesRecycler;
    private HardwareSmartBrightLinesAdapter firstLinesAdapter;
    /**
     * Backing list for the first line grid, 32 models numbered 1 to 32; onLineClick marks exactly
     * one as selected.
     */
    private List<NumberModel> firstNumbers;

    private View secondLinesPage;
    private RecyclerView secondLinesRecycler;
    private HardwareSmartBrightLinesAdapter secondLinesAdapter;
    private List<NumberModel> secondNumbers;

    private View tracePage;
    private TracePointView tracePointView;
    private Button traceClearButton;
    private Button traceUndoButton;
    private Button traceSaveButton;


    /*页面管理*/
    private PageAdapter pageAdapter;
    /**
     * Swiping is turned off in initViewPager, so only setCurrentPage moves between pages.
     */
    private CustomViewPager viewPager;
    private FragmentManager fragmentManager;
    private HardwareSmartSaveFragment saveFragment;

    private TextView rangeLabel;
    private LayoutInflater layoutInflater;

    /**
     * Used only as the total shown by updatePageIndicator; it is not a valid page index, because
     * setCurrentPage accepts 0 to 6.
     */
    private int lastPageIndex = 7;
    /**
     * The page constants are ViewPager positions in the PageAdapter list order: 0 point page, 1
     * range page (secondPage), 2 section page (thirdPage), 3 color channel page, 4 first line
     * grid, 5 second line grid, 6 trace page. Some names do not match the page shown, so check the
     * list before reusing one.
     */
    private int pageStart = 0;
    private int pageWhite = 1;
    private int pageTrace = 2;
    private int pageFirstLines = 3;
    private int pageSecondLines = 4;
    private int pageSave = 5;
    private int pageFinal = 6;

    /**
     * Updated only by setCurrentPage after a move succeeds; the page label shows it plus one.
     */
    private int currentPage = pageStart;
    /**
     * 0 or 1, set by the two mode select items; sent with numberValue on leaving page 0 and used
     * to show or hide channels three and four.
     */
    private int modeIndex = 0;
    /**
     * The point count sent by savePointSettings. The default 16 matches radio index 0. A value of
     * 0 means manual entry has started and no valid number has been parsed yet.
     */
    private int numberValue = 16;
    /**
     * Stays -1 until a range item reports selection; initSecondPage clicks the first item so that
     * it normally becomes 0.
     */
    private int rangeIndex = -1;
    /**
     * Stays -1 until a section item reports selection; 0, 1 or 2 afterwards, sent through
     * setGrayMode.
     */
    private int sectionIndex = -1;
    /**
     * The four channel indices start at 1, 2, 1, 2, the same values initColorChannelPage selects
     * on screen, and are sent together by sendChannelZero.
     */
    private int channelIndexOne = 1;
    private int channelIndexTwo = 2;
    private int channelIndexThree = 1;
    private int channelIndexFour = 2;
    /**
     * Line numbers picked on the two line grids; 0 means nothing picked yet, which blocks moving
     * on.
     */
    private int firstSelectedNumber = 0;
    private int secondSelectedNumber = 0;


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //文字改变
    }

    /**
     * Accepts only whole numbers from 1 to 64; anything else is replaced by 16. Calling setText
     * here fires the watcher again. For "70": parsing gives 70, out of range, so setText("16")
     * runs beforeTextChanged (value 0), then this method parses 16. The outer call then moves the
     * cursor to the end and sets 16 again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        //文字修改完成之后
        String item = s.toString();
        // An empty field leaves numberValue at the 0 set by beforeTextChanged, which
        // savePointSettings treats as missing input.
        if (TextUtils.isEmpty(item)) {
            return;
        }
        try {
            numberValue = Integer.parseInt(numberEditText.getText().toString());
            if (numberValue <= 0 || numberValue > 64) {
                numberEditText.setText(String.valueOf(16));
                numberEditText.setSelection(numberEditText.getText().length());
                numberValue = 16;
            }
        } catch (NumberFormatException e) {
            // Text that is not a number, such as a value beyond int range, falls back to 16 the
            // same way.
            numberEditText.setText("16");
            numberValue = 16;
        }
    }

    /**
     * Any edit clears the radio choice and marks the value as manual (0) before afterTextChanged
     * parses the new text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        numberRadioGroup.updateSelection(-1);
        // 选择0,代表手动输入
        numberValue = 0;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a connected card none of the views are built, so the activity closes before
        // setContentView.
        if (!initData()) {
            finish();
            return;
        }
        initView();
    }

    private boolean initData() {
        // The card comes from the shared link manager; a card without a model is handled like no
        // card.
        fullColorCard = DeviceLinkManager.getInstance().getFullColorCard();
        if (fullColorCard == null || fullColorCard.getModel() == null) {
            return false;
        }
        passwordHelper = new ImageState();
        passwordHelper.load(fullColorCard.getCardId());
        CardSettings intentData = (CardSettings) getIntent().getSerializableExtra("params");
        // The controller gets the settings passed under "params" and the stored password, and starts
        // the first test before any view exists. Its replies come back through ActivityHandler.
        hardwareSmartController = new SmartSettingController(fullColorCard, new ActivityHandler(this), 0);
        hardwareSmartController.setSettings(intentData);
        hardwareSmartController.setPassword(passwordHelper.getPassword());
        hardwareSmartController.startTest();
        // Radio labels in index order, so index 0 gives the default 16.
        numberOptions = new ArrayList<>();
        numberOptions.add("16");
        numberOptions.add("32");
        numberOptions.add("64");

        firstNumbers = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            NumberModel num = new NumberModel();
            num.setNum(i + 1);
            // Numbers 4, 8, 10, 16, 20 and 32 are drawn highlighted in the first grid.
            if (i == 3 || i == 7 || i == 9 || i == 15 || i == 19 || i == 31) {
                num.setHighlight(true);
            } else {
                num.setHighlight(false);
            }
            firstNumbers.add(num);
        }

        secondNumbers = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            NumberModel num = new NumberModel();
            num.setNum(i + 1);
            // Numbers 1, 2 and 4 are drawn highlighted in the second grid.
            if (i == 0 || i == 1 || i == 3) {
                num.setHighlight(true);
            } else {
                num.setHighlight(false);
            }
            secondNumbers.add(num);
        }

        // Kept for initPages, which runs later from initView.
        layoutInflater = LayoutInflater.from(this);
        return true;
    }

    private void initView() {
        setContentView(R.layout.activity_fc_smart_hardware);
        StatusBarHelper.setup(this);
        rangeLabel = (TextView) findViewById(R.id.page_number_tv);
        viewPager = findViewById(R.id.hardware_smart_vp);

        findViewById(R.id.top_back).setOnClickListener(this::onBackClick);
        // Pages must exist before initViewPager, because the PageAdapter constructor reads the
        // page fields; with the order reversed it would hold null views.
        initPages();
        initViewPager();
    }

    private void initPages() {
        // Pages are inflated without a parent because the pager adds and removes them itself in
        // instantiateItem and destroyItem.
        tracePage = layoutInflater.inflate(R.layout.layout_hardware_smart_trace, null);
        secondPage = layoutInflater.inflate(R.layout.layout_hardware_smart_first_section, null);
        thirdPage = layoutInflater.inflate(R.layout.layout_hardware_smart_section, null);
        firstPage = layoutInflater.inflate(R.layout.layout_hardware_smart_point, null);
        colorChannelPage = layoutInflater.inflate(R.layout.layout_hardware_smart_color_channel, null);
        firstLinesPage = layoutInflater.inflate(R.layout.layout_hardware_smart_first_line, null);
        secondLinesPage = layoutInflater.inflate(R.layout.layout_hardware_smart_second_line, null);
        //设置页面
        initFirstPage();
        //设置第二页面
        initSecondPage();
        //设置第三页
        initThirdPage();
        //设置第四页
        initColorChannelPage();
        //第五页
        initFirstLinesPage();
        //第六页
        initSecondLinesPage();
        //第七页
        initTracePage();

    }

    private void initFirstPage() {
        firstModeSelect = firstPage.findViewById(R.id.point_mode_select_one);
        secondModeSelect = firstPage.findViewById(R.id.point_mode_select_two);
        numberRadioGroup = firstPage.findViewById(R.id.number_radio_group);
        numberEditText = firstPage.findViewById(R.id.number_et);
        firstModeSelect.setSelectedState(modeIndex == 0);
        secondModeSelect.setSelectedState(modeIndex == 1);
        firstModeSelect.setOnHardwareItemSelectListener(this);
        secondModeSelect.setOnHardwareItemSelectListener(this);
        // Starts with index 0, "16", which matches the default numberValue.
        numberRadioGroup.setItems(numberOptions, 0);
        numberRadioGroup.setOnCheckedChanged(this);
        // handleNumberTouch resets the radio choice on every touch of the field and still lets the
        // field handle the touch.
        numberEditText.setOnTouchListener(this::onNumberEditTouch);
        numberEditText.addTextChangedListener(this);
        firstPage.findViewById(R.id.hardware_smart_number_save).setOnClickListener(this::onPointNextClick);
    }

    private void initSecondPage() {
        rangeOnButton = secondPage.findViewById(R.id.enable_tv);
        rangeOffButton = secondPage.findViewById(R.id.disable_tv);
        firstRangeSelect = secondPage.findViewById(R.id.section_model_select_one);
        secondRangeSelect = secondPage.findViewById(R.id.section_model_select_two);
        rangeOnButton.setOnClickListener(this::onRangeOnClick);
        rangeOffButton.setOnClickListener(this::onRangeOffClick);
        firstRangeSelect.setOnHardwareItemSelectListener(this);
        secondRangeSelect.setOnHardwareItemSelectListener(this);
        secondPage.findViewById(R.id.hardware_smart_number_delete).setOnClickListener(this::onRangePrevClick);
        secondPage.findViewById(R.id.hardware_smart_number_save).setOnClickListener(this::onRangeNextClick);
        // The listener is set before performClick, so a click passed to it can run onItemSelected.
        // rangeIndex stays -1 until onItemSelected runs.
        firstRangeSelect.performClick();
    }

    private void initThirdPage() {
        enableButton = thirdPage.findViewById(R.id.enable_tv);
        disableButton = thirdPage.findViewById(R.id.disable_tv);
        sectionOneSelect = thirdPage.findViewById(R.id.section_model_select_one);
        sectionTwoSelect = thirdPage.findViewById(R.id.section_model_select_two);
        sectionThreeSelect = thirdPage.findViewById(R.id.section_model_select_three);
        enableButton.setOnClickListener(this::onSectionOnClick);
        disableButton.setOnClickListener(this::onSectionOffClick);
        sectionOneSelect.setOnHardwareItemSelectListener(this);
        sectionTwoSelect.setOnHardwareItemSelectListener(this);
        sectionThreeSelect.setOnHardwareItemSelectListener(this);
        thirdPage.findViewById(R.id.hardware_smart_number_delete).setOnClickListener(this::onSectionPrevClick);
        thirdPage.findViewById(R.id.hardware_smart_number_save).setOnClickListener(this::onSectionNextClick);
        // sectionIndex stays -1 until onItemSelected runs for one of the section items.
        sectionOneSelect.performClick();
    }

    /**
     * Builds the four channel items with color mode 2 and preselects channels 1, 2, 1, 2, the same
     * values as the channelIndex fields. Changing one default means changing the other.
     */
    private void initColorChannelPage() {
        colorChannelOne = colorChannelPage.findViewById(R.id.image_color_channel_one);
        colorChannelTwo = colorChannelPage.findViewById(R.id.image_color_channel_two);
        colorChannelThree = colorChannelPage.findViewById(R.id.image_color_channel_three);
        colorChannelFour = colorChannelPage.findViewById(R.id.image_color_channel_four);
        colorChannelPage.findViewById(R.id.hardware_smart_number_delete).setOnClickListener(this::onColorChannelPrevClick);
        colorChannelPage.findViewById(R.id.hardware_smart_number_save).setOnClickListener(this::onColorChannelNextClick);
        colorChannelOne.generateColorChannelByColorMode(2);
        colorChannelTwo.generateColorChannelByColorMode(2);
        colorChannelThree.generateColorChannelByColorMode(2);
        colorChannelFour.generateColorChannelByColorMode(2);
        colorChannelOne.setOnHardwareItemColorChannelListener(this);
        colorChannelTwo.setOnHardwareItemColorChannelListener(this);
        colorChannelThree.setOnHardwareItemColorChannelListener(this);
        colorChannelFour.setOnHardwareItemColorChannelListener(this);
        //默认选中
        colorChannelOne.setSelectedColorChannel(1);
        // The item selection shown here is separate from which of the four items is active;
        // updateChannelSelection and onHardwareItemColorChannelClick handle that.
        colorChannelTwo.setSelectedColorChannel(2);
        colorChannelThree.setSelectedColorChannel(1);
        colorChannelFour.setSelectedColorChannel(2);
    }

    private void initFirstLinesPage() {
        firstLinesRecycler = firstLinesPage.findViewById(R.id.first_line_number_rv);
        // Eight columns for 32 numbers give four rows.
        firstLinesRecycler.setLayoutManager(new GridLayoutManager(this, 8));
        firstLinesAdapter = new HardwareSmartBrightLinesAdapter(this, firstNumbers);
        // Type 1 tells onLineClick that a click came from the first grid; the second grid
        // registers type 2.
        firstLinesAdapter.setOnLineClickListener(this, 1);
        firstLinesRecycler.setAdapter(firstLinesAdapter);
        firstLinesPage.findViewById(R.id.hardware_smart_number_delete).setOnClickListener(this::onFirstLinesPrevClick);
        firstLinesPage.findViewById(R.id.hardware_smart_number_save).setOnClickListener(this::onFirstLinesNextClick);
    }

    private void initSecondLinesPage() {
        // Both line layouts use the same RecyclerView id; each is looked up inside its own page
        // view, so they stay separate.
        secondLinesRecycler = secondLinesPage.findViewById(R.id.first_line_number_rv);
        secondLinesRecycler.setLayoutManager(new GridLayoutManager(this, 8));
        secondLinesAdapter = new HardwareSmartBrightLinesAdapter(this, secondNumbers);
        secondLinesAdapter.setOnLineClickListener(this, 2);
        secondLinesRecycler.setAdapter(secondLinesAdapter);
        secondLinesPage.findViewById(R.id.hardware_smart_number_delete).setOnClickListener(this::onSecondLinesPrevClick);
        secondLinesPage.findViewById(R.id.hardware_smart_number_save).setOnClickListener(this::onSecondLinesNextClick);
    }

    private void initTracePage() {
        tracePointView = tracePage.findViewById(R.id.hardware_smart_trace_point);
        traceClearButton = tracePage.findViewById(R.id.remake_button);
        traceUndoButton = tracePage.findViewById(R.id.recycle_button);
        traceSaveButton = tracePage.findViewById(R.id.save_button);
        // The trace grid is 35 by 20. The view gets its sizes and passes drawn points through
        // TracePointCallback.
        tracePointView.setGridSize(35, 20);
        traceClearButton.setOnClickListener(this::onTraceClear);
        traceUndoButton.setOnClickListener(this::onTraceUndo);
        traceSaveButton.setOnClickListener(this::onTraceSave);
        // Undo and clear act on the view; the callback keeps the controller's point list in step.
        tracePointView.setCallback(new TracePointCallback());
        tracePage.findViewById(R.id.hardware_smart_number_delete).setOnClickListener(this::onTraceCancel);
        tracePage.findViewById(R.id.color_channel_done).setOnClickListener(this::onTraceDone);
    }


    private void initViewPager() {
        pageAdapter = new PageAdapter();
        viewPager.setAdapter(pageAdapter);
        //可以设置为可拖动滑动切换，也可以设置为不可以滑动
        viewPager.setCanScroll(false);
        // currentPage is still pageStart here, so the label reads "7-1".
        viewPager.setCurrentItem(currentPage);
        updatePageIndicator(true, lastPageIndex, currentPage + 1);
    }

    private boolean onNumberEditTouch(View v, MotionEvent event) {
        return handleNumberTouch(v, event);
    }

    /**
     * Button routing: page 0 Next goes to page 1; page 1 Previous goes to 0 and Next to 2; page 2
     * Previous goes to 1 and Next to 3. Page 3 Previous goes to 2 and Next to 4; page 4 Previous
     * goes to 3 and Next to 5. Page 5 Previous goes to 4 and Next to 6; the trace page's cancel
     * goes back to 5, and Done tries to finish.
     */
    private void onPointNextClick(View view) {
        savePointSettings();
    }

    private void onRangeOnClick(View view) {
        setRangeEnabled(true);
    }

    private void onRangeOffClick(View view) {
        setRangeEnabled(false);
    }

    private void onRangePrevClick(View view) {
        backToPointPage();
    }

    private void onRangeNextClick(View view) {
        saveRangeSettings();
    }

    private void onSectionNextClick(View view) {
        saveSectionSettings();
    }

    private void onSectionOnClick(View view) {
        setSectionEnabled(true);
    }

    private void onSectionOffClick(View view) {
        setSectionEnabled(false);
    }

    private void onSectionPrevClick(View view) {
        backToRangePage();
    }

    private void onColorChannelPrevClick(View view) {
        showChannelSave();
    }

    private void onColorChannelNextClick(View view) {
        sendChannelZero();
    }

    private void onFirstLinesPrevClick(View view) {
        backToColorChannelPage();
    }

    private void onFirstLinesNextClick(View view) {
        onSaveNumberClick();
    }

    private void onSecondLinesPrevClick(View view) {
        backToFirstLinesPage();
    }

    private void onSecondLinesNextClick(View view) {
        saveSecondLines();
    }

    private void onTraceClear(View view) {
        clearTrace();
    }

    private void onTraceUndo(View view) {
        undoTrace();
    }

    private void onTraceSave(View view) {
        cancelTrace();
    }

    private void onTraceCancel(View view) {
        clearTraceAndSetup();
    }

    private void onTraceDone(View view) {
        checkWifiAndShowDialog();
    }

    /**
     * Goes through onBackPressed so the controller syncs its settings before the activity closes.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Also retried after unlocking the device and after the Wi-Fi reminder is confirmed; until the
     * controller reports completion it shows only a hint.
     */
    private void checkWifiAndShowDialog() {
        if (!hardwareSmartController.isComplete()) {
            Toast.makeText(getApplicationContext(), getString(R.string.string_light_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        showTraceCompletedDialog();
    }

    /**
     * Result 0 resets the trace view and the controller's points so the user can trace again; any
     * other value resets the controller and returns its settings.
     */
    private void onTraceDialogResult(int result) {
        if (0 == result) {
            cancelTrace();
        } else {
            exitWithResult();
        }
    }

    /**
     * Called when the locked-device dialog succeeds. The state is stored, the password is handed to
     * the controller again, and the completion step is retried.
     */
    private void notifyDeviceUnlocked(String password, Boolean rememberPassword) {
        //设备解锁
        passwordHelper.setRememberPassword(rememberPassword);
        passwordHelper.setPassword(password);
        passwordHelper.commit();
        // Sets the shared static flag that the Wi-Fi reminder's confirm path also sets.
        CheckWiFiPrefs.enabled = true;
        hardwareSmartController.setPassword(passwordHelper.getPassword());
        checkWifiAndShowDialog();
    }

    /**
     * The buttons change color first, then the choice goes to the controller through setEnable.
     */
    private void setSectionEnabled(boolean isEnabled) {
        updateSectionButtons(isEnabled);
        hardwareSmartController.setEnable(isEnabled);
    }

    /**
     * The range on/off choice goes to the controller as polarity.
     */
    private void setRangeEnabled(boolean isEnabled) {
        updateRangeButtons(isEnabled);
        hardwareSmartController.setPolarity(isEnabled);
    }

    private void clearTrace() {
        tracePointView.clear();
    }

    private void undoTrace() {
        tracePointView.undo();
    }

    /**
     * The settings go back under the same "params" key the activity was started with. The result
     * code is 0, the value of Activity.RESULT_CANCELED, so a caller must read the extra instead of
     * checking for RESULT_OK.
     */
    private void exitWithResult() {
        hardwareSmartController.resetController();
        Intent pageIntent = new Intent();
        pageIntent.putExtra("params", hardwareSmartController.getSettings());
        setResult(0, pageIntent);
        finish();
    }

    /**
     * Runs after each point or point list is added, so the completion dialog opens as soon as the
     * controller reports completion.
     */
    private void checkTraceCompleted() {
        if (hardwareSmartController.isComplete()) {
            showTraceCompletedDialog();
        }
    }

    /**
     * Leaving the channel page sends all four channel indices at once, including channels three
     * and four while they are hidden in mode 1.
     */
    private void sendChannelZero() {
        setCurrentPage(pageSecondLines);
        hardwareSmartController.setColorMapping(channelIndexOne, channelIndexTwo, channelIndexThree, channelIndexFour);
    }

    /**
     * Clears both the drawn trace and the controller's points so the two stay in step.
     */
    private void cancelTrace() {
        tracePointView.reset();
        hardwareSmartController.clearPoints();
    }

    /**
     * Going back to page 2: the section buttons are redrawn as "on" and the controller is told to
     * send a test pattern and enable.
     */
    private void showChannelSave() {
        updateSectionButtons(true);
        setCurrentPage(pageTrace);
        hardwareSmartController.sendTestPattern();
        hardwareSmartController.enable();
    }

    /**
     * The trace data is sent before the dialog opens. The dialog cannot be dismissed, so the user
     * must pick one of its two actions. Its listener is set after show().
     */
    private void showTraceCompletedDialog() {
        hardwareSmartController.sendMapping(tracePointView.getTraceData());
        CommonHintDialog traceCompletionDialog = CommonHintDialog.newInstance(getString(R.string.setting_string_configuration_completed),
                getString(R.string.setting_string_save_the_config_and_exit), getString(R.string.setting_exit), getString(R.string.activity_common_activity_save));
        traceCompletionDialog.setCancelable(false);
        traceCompletionDialog.show(getSupportFragmentManager(), "TracePointCompletedDialog");
        traceCompletionDialog.setListener(this::onTraceDialogResult);
    }

    /**
     * Entering page 2 redraws the section buttons as "on" and sends the range index as brightness;
     * rangeIndex is normally 0 here because initSecondPage clicked the first item.
     */
    private void saveRangeSettings() {
        updateSectionButtons(true);
        setCurrentPage(pageTrace);
        hardwareSmartController.setBrightness(rangeIndex);
        hardwareSmartController.enable();
    }

    /**
     * Going back to page 0 starts the controller's test again, the same call made in initData.
     */
    private void backToPointPage() {
        setCurrentPage(pageStart);
        hardwareSmartController.startTest();
    }

    /**
     * Coming back to the channel page makes the first channel item active, then tells the
     * controller to clear its output and set channel zero.
     */
    private void backToColorChannelPage() {
        updateChannelSelection(0);
        setCurrentPage(pageFirstLines);
        hardwareSmartController.clearOutput();
        hardwareSmartController.setChannelZero();
    }

    /**
     * sectionIndex goes to the controller before the page changes, and the first channel item is
     * made active.
     */
    private void saveSectionSettings() {
        hardwareSmartController.setGrayMode(sectionIndex);
        updateChannelSelection(0);
        // 模式0时显示第三、四通道
        if (modeIndex == 0) {
            colorChannelPage.findViewById(R.id.image_color_channel_three).setVisibility(View.VISIBLE);
            colorChannelPage.findViewById(R.id.image_color_channel_four).setVisibility(View.VISIBLE);
        } else {
            colorChannelPage.findViewById(R.id.image_color_channel_three).setVisibility(View.GONE);
            colorChannelPage.findViewById(R.id.image_color_channel_four).setVisibility(View.GONE);
        }
        setCurrentPage(pageFirstLines);
        hardwareSmartController.setChannelZero();
    }

    /**
     * Going back to page 1 redraws the range buttons as "on" and repeats the setNoBlank call from
     * savePointSettings.
     */
    private void backToRangePage() {
        updateRangeButtons(true);
        setCurrentPage(pageWhite);
        hardwareSmartController.setNoBlank();
    }

    /**
     * A line must be picked on page 5 before the trace page opens. The undo button is hidden when
     * the controller reports zero padding bits. The row size comes from the picked line, and the
     * view is reset so an earlier trace is not kept.
     */
    private void saveSecondLines() {
        if (secondSelectedNumber == 0) {
            ToastUtils.showText(getString(R.string.select_at_least_d_line), Toast.LENGTH_SHORT);
            return;
        }
        setCurrentPage(pageFinal);
        traceUndoButton.setVisibility(hardwareSmartController.getPaddingBits() == 0 ? View.GONE : View.VISIBLE);
        hardwareSmartController.computeRowSize(secondSelectedNumber);
        tracePointView.reset();
    }

    /**
     * Going back to page 4 from page 5 stops the controller's output.
     */
    private void backToFirstLinesPage() {
        setCurrentPage(pageSecondLines);
        hardwareSmartController.stopOutput();
    }

    /**
     * Going back from the trace page to page 5 starts the controller's display.
     */
    private void clearTraceAndSetup() {
        setCurrentPage(pageSave);
        hardwareSmartController.startDisplay();
    }

    /**
     * The check only fails when manual entry left the value at 0 and the field is empty; a radio
     * choice or a parsed number passes.
     */
    private void savePointSettings() {
        // 手动输入为空时提示
        if (numberValue == 0 && TextUtils.isEmpty(numberEditText.getText().toString())) {
            ToastUtils.showText(getString(R.string.string_input_number_tips), Toast.LENGTH_SHORT);
            return;
        }
        // The range buttons are redrawn as "on" on entry. The mode and point count go to the
        // controller, and setNoBlank follows.
        updateRangeButtons(true);
        setCurrentPage(pageWhite);
        hardwareSmartController.setScanParams(modeIndex, numberValue);
        hardwareSmartController.setNoBlank();
    }

    /**
     * Picks a channel within one of the four items. Only the matching channelIndex field changes;
     * nothing goes to the controller until sendChannelZero.
     */
    @Override
    public void onChannelClick(View itemView, int position) {
        if (itemView == colorChannelOne) {
            colorChannelOne.setSelectedColorChannel(position);
            channelIndexOne = position;
        } else if (itemView == colorChannelTwo) {
            colorChannelTwo.setSelectedColorChannel(position);
            channelIndexTwo = position;
        } else if (itemView == colorChannelThree) {
            colorChannelThree.setSelectedColorChannel(position);
            channelIndexThree = position;
        } else if (itemView == colorChannelFour) {
            colorChannelFour.setSelectedColorChannel(position);
            channelIndexFour = position;
        }
    }

    /**
     * Makes one of the four items active (0 to 3) and sends that index as the channel mask right
     * away, unlike the channel choice inside an item.
     */
    @Override
    public void onHardwareItemColorChannelClick(View view) {
        if (view == colorChannelOne) {
            updateChannelSelection(0);
            hardwareSmartController.setChannelMask(0);
        } else if (view == colorChannelTwo) {
            updateChannelSelection(1);
            hardwareSmartController.setChannelMask(1);
        } else if (view == colorChannelThree) {
            updateChannelSelection(2);
            hardwareSmartController.setChannelMask(2);
        } else if (view == colorChannelFour) {
            updateChannelSelection(3);
            hardwareSmartController.setChannelMask(3);
        }
    }

    /**
     * Exactly one item shows as active for an index from 0 to 3; any other index shows none.
     */
    private void updateChannelSelection(int index) {
        colorChannelOne.setSelectedState(index == 0);
        colorChannelTwo.setSelectedState(index == 1);
        colorChannelThree.setSelectedState(index == 2);
        colorChannelFour.setSelectedState(index == 3);
    }

    /*设置是否使能*/
    private void updateRangeButtons(boolean isEnabled) {
        // The chosen button gets the circle_shape_f7_bg background and white text, the other gets
        // circle_shape_e5_bg and grey text; updateSectionButtons does the same for the section
        // buttons.
        rangeOnButton.setBackgroundResource(isEnabled ? R.drawable.circle_shape_f7_bg : R.drawable.circle_shape_e5_bg);
        rangeOnButton.setTextColor(isEnabled ? Color.parseColor("#FFFFFF") : Color.parseColor("#666666"));
        rangeOffButton.setBackgroundResource(isEnabled ? R.drawable.circle_shape_e5_bg : R.drawable.circle_shape_f7_bg);
        rangeOffButton.setTextColor(!isEnabled ? Color.parseColor("#FFFFFF") : Color.parseColor("#666666"));
    }


    /**
     * Radio choice: position 1 gives "32", so numberValue becomes 32. The edit field keeps its
     * text, and the keyboard is hidden so the choice is visible.
     */
    @Override
    public void onItemSelected(TextView button, int position) {
        try {
            numberRadioGroup.updateSelection(position);
            // The labels are fixed digits, so the fallback to index 0 and 16 runs only if a label
            // cannot be parsed.
            numberValue = Integer.parseInt(numberOptions.get(position));
        } catch (NumberFormatException ex) {
            numberValue = 16;
            numberRadioGroup.updateSelection(0);
        }
        KeyboardUtil.hideKeyboard(this);
    }

    /**
     * Moves from page 4 to page 5 and sends the picked line as the column count; without a pick
     * the user stays with a hint.
     */
    private void onSaveNumberClick() {
        // 确保至少选择了一列
        if (firstSelectedNumber == 0) {
            ToastUtils.showText(getString(R.string.select_at_least_d_line), Toast.LENGTH_SHORT);
            return;
        }
        setCurrentPage(pageSave);
        hardwareSmartController.setColumnCount(firstSelectedNumber);
    }

    /**
     * Single choice per grid: clicking number 5 sets the count to 5 and selects only the model at
     * index 4. The whole grid is then redrawn.
     */
    @Override
    public void onLineClick(NumberModel model, int type) {
        if (type == 1) {
            firstSelectedNumber = model.getNum();
            Log.d("HardwareSmart", "onNumberItemClick: " + firstSelectedNumber);
            for (int i = 0; i < firstNumbers.size(); i++) {
                firstNumbers.get(i).setSelectState(i == firstSelectedNumber - 1);
            }
            firstLinesAdapter.notifyDataSetChanged();
        } else if (type == 2) {
            secondSelectedNumber = model.getNum();
            Log.d("HardwareSmart", "onNumberItemClick: " + secondSelectedNumber);
            for (int i = 0; i < secondNumbers.size(); i++) {
                secondNumbers.get(i).setSelectState(i == secondSelectedNumber - 1);
            }
            secondLinesAdapter.notifyDataSetChanged();
        }
    }

    private void updateSectionButtons(boolean isEnabled) {
        enableButton.setBackgroundResource(isEnabled ? R.drawable.circle_shape_f7_bg : R.drawable.circle_shape_e5_bg);
        enableButton.setTextColor(isEnabled ? Color.parseColor("#FFFFFF") : Color.parseColor("#666666"));
        disableButton.setBackgroundResource(isEnabled ? R.drawable.circle_shape_e5_bg : R.drawable.circle_shape_f7_bg);
        disableButton.setTextColor(!isEnabled ? Color.parseColor("#FFFFFF") : Color.parseColor("#666666"));
    }

    /**
     * One handler for the mode, range and section items. Each branch records an index and redraws
     * its own group so exactly one item in that group shows as selected; groups do not affect each
     * other.
     */
    @Override
    public void onItemSelected(HardwareItemSelect itemSelect) {
        if (itemSelect == firstRangeSelect) {
            rangeIndex = 0;
            firstRangeSelect.setSelectedState(true);
            secondRangeSelect.setSelectedState(false);
        } else if (itemSelect == secondRangeSelect) {
            rangeIndex = 1;
            firstRangeSelect.setSelectedState(false);
            secondRangeSelect.setSelectedState(true);
        } else if (itemSelect == sectionThreeSelect) {
            sectionIndex = 2;
            sectionThreeSelect.setSelectedState(true);
            sectionOneSelect.setSelectedState(false);
            sectionTwoSelect.setSelectedState(false);
        } else if (itemSelect == sectionOneSelect) {
            sectionIndex = 0;
            sectionThreeSelect.setSelectedState(false);
            sectionOneSelect.setSelectedState(true);
            sectionTwoSelect.setSelectedState(false);
        } else if (itemSelect == sectionTwoSelect) {
            sectionIndex = 1;
            sectionThreeSelect.setSelectedState(false);
            sectionOneSelect.setSelectedState(false);
            sectionTwoSelect.setSelectedState(true);
        } else if (itemSelect == firstModeSelect) {
            modeIndex = 0;
            firstModeSelect.setSelectedState(true);
            secondModeSelect.setSelectedState(false);
        } else if (itemSelect == secondModeSelect) {
            modeIndex = 1;
            firstModeSelect.setSelectedState(false);
            secondModeSelect.setSelectedState(true);
        }
    }

    /**
     * Each touch event, not only the first tap, clears the radio choice and sets the value to 0.
     * The current text is then parsed again, so a valid number in the field is restored at once.
     * Returning false lets the field still take focus and move the cursor.
     */
    private boolean handleNumberTouch(View v, MotionEvent event) {
        if (v == numberEditText) {
            numberRadioGroup.updateSelection(-1);
            numberValue = 0;
            afterTextChanged(numberEditText.getText());
        }
        return false;
    }

    /**
     * The dialog is tied to the card id. Its result goes to notifyDeviceUnlocked, which saves the
     * password and retries finishing.
     */
    private void showDeviceLockedDialog() {
        //设备锁定
        FragmentManager manager = getSupportFragmentManager();
        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(fullColorCard.getCardId());
        dialog.setListener(this::notifyDeviceUnlocked);
        dialog.show(manager, "DeviceLockedPwdDialog");
    }

    /**
     * Confirming marks the shared flag and retries finishing the trace. Cancelling opens the Wi-Fi
     * password editor filled from the failed result.
     */
    private void showWifiPwdReminder(Object extra) {
        FragmentManager manager = getSupportFragmentManager();
        ModifyWiFiPwdReminderDialog dialog = new ModifyWiFiPwdReminderDialog();
        dialog.setListener(new ModifyWiFiPwdReminderDialog.ReminderListener() {
            @Override
            public void onConfirmed() {
                CheckWiFiPrefs.enabled = true;
                checkWifiAndShowDialog();
            }

            @Override
            public void onCancelled() {
                saveWifiPassword(extra);
            }
        });
        dialog.show(manager, "ModifyWiFiPwdReminderDialog");
    }

    /**
     * If the extra is not a CheckWifiResult, the editor opens with a null SSID and password.
     */
    private void saveWifiPassword(Object extra) {
        String ssid = null;
        String wifiPwd = null;
        if (extra instanceof CheckWifiResult) {
            CheckWifiResult result = (CheckWifiResult) extra;
            ssid = result.getSSID();
            wifiPwd = result.getPassword();
        }
        WifiDialogs.openModifyWifiPwd(this, fullColorCard.getCardId(), ssid, wifiPwd);
    }

    /**
     * Called by the save fragment. A fragment still attached is removed before the activity
     * finishes; the reference is dropped either way.
     */
    @Override
    public void onSaved(String settingsPath) {
        ToastUtils.showText(getString(R.string.string_save_success), Toast.LENGTH_SHORT);
        if (saveFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (saveFragment.isAdded()) {
                transaction.remove(saveFragment);
                transaction.commit();
            }
            saveFragment = null;
        }
        finish();
    }

    /**
     * The controller is null when onCreate finished early for lack of a card, so its settings are
     * synced only when it exists.
     */
    @Override
    public void onBackPressed() {
        if (hardwareSmartController != null) {
            hardwareSmartController.syncSettings();
        }
        super.onBackPressed();
    }

    /**
     * The label puts the total first, so on page index 2 it reads "7-3". Hiding uses INVISIBLE,
     * which keeps the label's space in the layout.
     */
    private void updatePageIndicator(boolean isVisible, Integer total, Integer currentIndex) {
        if (isVisible) {
            if (total != null && currentIndex != null) {
                String label = total + "-" + currentIndex;
                rangeLabel.setVisibility(View.VISIBLE);
                rangeLabel.setText(label);
            }
        } else {
            rangeLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Indices outside 0 to the adapter count minus one (0 to 6 with seven pages) are ignored
     * without a message and leave currentPage unchanged.
     */
    private void setCurrentPage(int index) {
        if (index < 0 || index > pageAdapter.getCount() - 1) {
            return;
        }
        viewPager.setCurrentItem(index);
        currentPage = index;
        updatePageIndicator(true, lastPageIndex, currentPage + 1);
    }

    /**
     * Static, with a weak reference, so queued controller messages do not keep a closed activity
     * alive. It is created with no looper argument in onCreate, so messages are handled on the
     * main thread.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<FCHardwareSmartActivity> activityRef;

        public ActivityHandler(FCHardwareSmartActivity reference) {
            activityRef = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            final FCHardwareSmartActivity activity = activityRef.get();
            // The activity may already be collected when a reply arrives; the message is then
            // dropped.
            if (activity == null) {
                return;
            }
            Object ret = msg.obj;
            // Only ResultMsg objects are handled, and successful results are ignored here.
            if (!(ret instanceof ResultMsg)) {
                return;
            }
            ResultMsg result = (ResultMsg) ret;
            if (result.isSuccess()) {
                return;
            }
            // Read before the checks below; it is shown as a toast unless a branch turns showError
            // off.
            String errorMessage = result.getErrorMessage(activity);
            boolean showError = true;
            if (result.getState() == TransmitState.REPLY_ERROR) {
                ReplyState s = result.getReplyState();
                // A device key error opens the unlock dialog and still shows the toast. A
                // simple-password reply opens the Wi-Fi reminder instead of the toast, and other
                // reply errors get only the toast.
                if (s == ReplyState.DEVICE_KEY_ERROR) {
                    activity.showDeviceLockedDialog();
                } else if (s == ReplyState.PASSWORD_SIMPLE) {
                    activity.showWifiPwdReminder(result.getObj());
                    showError = false;
                }
            } else if (result.getState() == TransmitState.WifiApPswSimple) {
                activity.showWifiPwdReminder(result.getObj());
                showError = false;
            } else if (result.getState() == TransmitState.PasswordNotSet) {
                activity.showDeviceLockedDialog();
                showError = false;
            }
            if (showError) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inner class because it reads the page fields; construct it only after initPages has set
     * them.
     */
    class PageAdapter extends PagerAdapter {
        /**
         * List order defines the page indices used by setCurrentPage. All seven views stay in
         * memory for the activity's lifetime.
         */
        private List<View> views;

        public PageAdapter() {
            views = new ArrayList<>();
            views.add(firstPage);
            views.add(secondPage);
            views.add(thirdPage);
            views.add(colorChannelPage);
            views.add(firstLinesPage);
            views.add(secondLinesPage);
            views.add(tracePage);
        }

        /**
         * 页卡数
         */
        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * 是否相等，返回 view == object
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 构建页卡
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key, which is why isViewFromObject compares
            // by identity. The same instance is added back each time the pager needs the page.
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        /**
         * 销毁页卡
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the list keeps it so later visits reuse it with its state.
            container.removeView(views.get(position));
        }
    }


    /**
     * Connects the trace view to the controller. The size getters ask the controller on each call,
     * so they reflect whatever it holds at that moment.
     */
    class TracePointCallback implements TracePointView.TracePointListener {

        @Override
        public int getLineHeight() {
            return hardwareSmartController.getColumnCount();
        }

        @Override
        public int getUnitWidth() {
            return hardwareSmartController.getColorWidth();
        }

        @Override
        public void popPoint() {
            hardwareSmartController.removeLastPoint();
        }

        @Override
        public void popPointTo(int index) {
            hardwareSmartController.removePointsFrom(index);
        }

        /**
         * Points are added before the completion check so the check sees them. pushNextPoint below
         * follows the same order for single points.
         */
        @Override
        public void pushPointList(List<Point> traceData) {
            hardwareSmartController.addPoints(traceData);
            checkTraceCompleted();
        }

        @Override
        public void pushNextPoint(Point point) {
            hardwareSmartController.addPoint(point);
            checkTraceCompleted();
        }

        /**
         * The padded width the view asks for is taken from the controller's pixels-per-block
         * value.
         */
        @Override
        public int getPaddedWidth() {
            return hardwareSmartController.getPixelsPerBlock();
        }
    }
}
