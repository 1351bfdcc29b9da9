/*
 * Drives a step-by-step smart calibration wizard for the connected colour card, where each pager
 * page edits one setting and sends it to the device through the SmartSettingService controller.
 * Confirming a page sends that page's values, applies them and moves the controller into the next
 * step; going back cancels or re-enters the earlier step. The final trace step builds two
 * encodings of the result, sends the one matching the card, then opens a save fragment. Saving
 * writes both encodings as user files and returns the new file id to the caller. Device failures
 * come back through a Handler, which can open a password dialog and then retry the final step.
 */
package cn.fenvinor.hdscapp.ui.setting;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.model.NumberModel;
import cn.fenvinor.hdscapp.ui.adapter.HardwareSmartBrightLinesAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.dialog.ModifyWiFiPwdReminderDialog;
import cn.fenvinor.hdscapp.view.CustomViewPager;
import cn.fenvinor.hdscapp.view.HardwareItemColorChannel;
import cn.fenvinor.hdscapp.view.HardwareItemRadioGroup;
import cn.fenvinor.hdscapp.view.HardwareItemSelect;
import cn.fenvinor.hdscapp.view.TracePointView;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

import app.cardconfig.SmartSettingService;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.listener.DeviceLockedListener;

import app.options.WifiDialogs;
import app.options.DeviceLinkManager;
import app.options.ImageState;
import app.options.ToastUtils;
import app.options.HardwareSetFileUtils;

import app.card.CheckWiFiPrefs;

import app.util.DateTimeUtils;
import app.options.DisplayUtils;
import app.util.KeyboardUtil;
import app.util.StatusBarHelper;

/**
 * 智能校正界面
 *    数据加载: HardwareSetFileUtils.getInstance(): ensureLoaded(this, supportSmartSetting)
 *    数据接收: 根據 Handler 收取
 */
public class HardwareSmartActivity extends BaseActivity
		implements
		TextWatcher,
		HardwareItemRadioGroup.OnItemSelectedListener,
		HardwareItemSelect.HardwareItemSelectListener,
		HardwareItemColorChannel.OnColorChannelListener,
		HardwareSmartBrightLinesAdapter.BrightLineClickListener,
		HardwareSmartSaveFragment.SaveListener {

// ================================================================================
// Attributes
// ================================================================================
  public static void invokeSavePassword(HardwareSmartActivity runner, String password, Boolean rememberPassword) {
	  // Static entry point for code outside this class. It stores the password in passwordHelper
	  // and then retries the completion step.
	  runner.savePassword(password, rememberPassword);
	}

  private TextView modeTabLeft, modeTabRight;
  private TextView directionTabLeft, directionTabRight;
  private TextView levelText;
  private TextView pageIndicator;
  
  /**
   * Both payloads are filled by completeSmartSetting and read by onSaved, so a save only works
   * after the trace step has completed.
   */
  private byte[] fpgaData;
  private byte[] noFpgaData;
  
  private SimpleColorCard simpleColorCard;
  private EditText sizeInput;
  private LinearLayout levelLayout;
  private View customInputPage,   directionPage, modePage,
			   	   colorPage,       brightLinePageOne,
			   	   brightLinePageTwo, tracePage;
  
  private HardwareItemSelect directionOptionOne, directionOptionTwo;
  private HardwareItemSelect modeOptionOne,      modeOptionTwo,
							 modeOptionThree;
  private HardwareItemColorChannel channelOne,    channelTwo,
								   channelThree, 	channelFour;
  
  private HardwareItemRadioGroup sizeRadioGroup;
  private RecyclerView brightLineListOne,    brightLineListTwo;
  private HardwareSmartBrightLinesAdapter brightLineAdapterOne,   brightLineAdapterTwo;

  private TracePointView tracePointView;
  private List<NumberModel> brightLineNumbersOne,   brightLineNumbersTwo;
  private Button traceUndoButton, traceRedoButton, traceClearButton;
  
  private LayoutInflater inflater;
  private CustomViewPager pager;
  private SmartPagerAdapter pagerAdapter;
  private SmartSettingService smartController;
  private HardwareSetFileUtils smartSettingManager;
  private List<String> sizeOptions;
  private FragmentManager fragmentManager;
  private HardwareSmartSaveFragment saveFragment;
  /**
   * Id from generateUniqueId, which is regenerated on each completeSmartSetting run; it is
   * embedded in the built data, stored in the saved record and returned to the caller.
   */
  private int fileId;
  /**
   * Holds the card's stored password, loaded by card id in initData; savePassword updates and
   * commits it before a retry.
   */
  private ImageState passwordHelper;
  
  /**
   * Read from the launching intent with a default of 0; it decides whether the colour page exists
   * (0 removes it) and how many channel rows are shown (1 hides the last two).
   */
  private int colorLevel;
  /**
   * The page count and the page indices after colorPageIndex are decremented by SmartPagerAdapter
   * when colorLevel is 0, so they are only final once the adapter has been built.
   */
  private int totalPages                = 7;
  private int inputPageIndex            = 0;
  private int directionPageIndex        = 1;
  private int modePageIndex             = 2;
  private int colorPageIndex            = 3;
  private int brightPageOneIndex        = 4;
  private int brightPageTwoIndex        = 5;
  private int tracePageIndex            = 6;
  /**
   * Tracks the visible page; the pager cannot be swiped, so only showPage and setupPager change
   * it.
   */
  private int currentPage               = 0;
  /**
   * Point count sent as the unit width; 0 means the user has started typing and no valid size is
   * chosen yet, which onSizeConfirmClicked rejects when the box is also empty.
   */
  private int pointCount                = 16;
  /**
   * levelIndex is the value sent to the controller, while levelMenuIndex is the menu position used
   * to highlight the current choice on reopening; they differ only for menu position 4.
   */
  private int levelIndex                = 0;
  private int levelMenuIndex            = 0;
  /**
   * -1 means no option chosen yet; the first option is clicked during page setup.
   */
  private int directionIndex            = -1;
  private int modeIndex                 = -1;
  /**
   * Colour chosen inside each of the four channel rows; these defaults of 1, 2, 1, 2 match the
   * selections made in initColorPage and must be changed together with them.
   */
  private int channelChoiceOne          = 1;
  private int channelChoiceTwo          = 2;
  private int channelChoiceThree        = 1;
  private int channelChoiceFour         = 2;
  /**
   * 1-based number of the tapped bright line; 0 means none tapped, which the confirm handlers
   * reject.
   */
  private int brightLineChoiceOne       = 0;
  private int brightLineChoiceTwo       = 0;
  /**
   * Copied from the card model; it picks which payload is sent and which stored file list the
   * manager works with.
   */
  private boolean supportSmartSetting;

// ================================================================================
// Overrides
// ================================================================================
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
	// initData runs before any view exists; when it fails, the activity finishes without inflating
	// anything, so no view field is ever touched on that path.
	super.onCreate(savedInstanceState);
	if (!initData()) { finish(); return; }
	initViews();
  }

  @Override
  protected void onDestroy() {
	// smartController is only null when initData failed before creating it; otherwise the device
	// is taken out of smart-setting mode whenever the screen goes away.
	if (smartController != null) smartController.exitSmartSetting();
	super.onDestroy();
  }

// ======================================================
// Overrides-Implements
// ======================================================
  @Override
  public void onItemSelected(TextView view, int index) {
    // Maps the tapped preset to its number, e.g. index 2 gives "64" and pointCount 64; a value
    // that will not parse falls back to 16 with the first preset selected.
    try {
      sizeRadioGroup.updateSelection(index);
	  pointCount = Integer.parseInt(sizeOptions.get(index));
    } catch (NumberFormatException e) {
      pointCount = 16;
	  sizeRadioGroup.updateSelection(0);
    }
    KeyboardUtil.hideKeyboard(HardwareSmartActivity.this);
  }
  @Override
  public void onLineClick(NumberModel number, int index) {
    // The index tells which of the two grids was tapped (1 or 2, as registered on each adapter).
    // Item numbers are 1-based and list positions 0-based, so tapping number 7 marks position 6 as
    // the only selected item before the grid is redrawn.
    if (index == 1) {
	  brightLineChoiceOne = number.getNum();
	  Log.d("HardwareSmart", "onNumberItemClick: " + brightLineChoiceOne);
      for (int idx = 0; idx < brightLineNumbersOne.size(); idx++) {
        NumberModel part = brightLineNumbersOne.get(idx);
		part.setSelectState(idx == (this.brightLineChoiceOne - 1));
      }
	  brightLineAdapterOne.notifyDataSetChanged();
		
    } else if (index == 2) {
	  brightLineChoiceTwo = number.getNum();
	  Log.d("HardwareSmart", "onNumberItemClick: " + brightLineChoiceTwo);
      for (int idx = 0; idx < brightLineNumbersTwo.size(); idx++) {
        NumberModel part = brightLineNumbersTwo.get(idx);
		part.setSelectState(idx == (this.brightLineChoiceTwo - 1));
      }
	  brightLineAdapterTwo.notifyDataSetChanged();
    }
  }
  @Override
  public void onHardwareItemColorChannelClick(View channel) {
    // Highlights only the tapped row and tells the device to show that channel, numbered 0 to 3 in
    // row order; the colour inside each row is handled separately by onChannelClick.
    if (channel == channelOne) {
      selectColorChannel(0);
      smartController.switchColorChannelABCD(0);
    } else if (channel == channelTwo) {
      selectColorChannel(1);
      smartController.switchColorChannelABCD(1);
    } else if (channel == channelThree) {
      selectColorChannel(2);
      smartController.switchColorChannelABCD(2);
    } else if (channel == channelFour) {
      selectColorChannel(3);
      smartController.switchColorChannelABCD(3);
    }
  }
  @Override
  public void afterTextChanged(Editable s) {
    //判断sizeInput这个控件上的内容是否有效
    if (TextUtils.isEmpty(s.toString())) {
      return;
    }
    // Accepts 1 to 128. For example, "200" is replaced by "16" and the cursor is moved to the end;
    // setText fires this watcher again, which clears the presets and then sets pointCount to 16
    // from the new text. Text that does not parse as an int, such as a value beyond int range, is
    // also reset to "16".
    try {
      int size = Integer.parseInt(sizeInput.getText().toString());
      if (size <= 0 || size > 128) {
        //超出点数范围, 显示默认内容
        size = 16;
        sizeInput.setText(String.valueOf(size));
        sizeInput.setSelection(sizeInput.getText().length());
      }
      pointCount = size;
    } catch (NumberFormatException e) {
      sizeInput.setText("16");
      pointCount = 16;
    }
  }
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    //用户输入了, 撤销到选择框的选中
    sizeRadioGroup.updateSelection(-1);
    // Any edit first clears the preset selection and zeroes pointCount; if the text ends up empty,
    // afterTextChanged returns early and pointCount stays 0.
    pointCount = 0;
  }
  @Override
  public void onChannelClick(View v, int index) {
    // Records the colour index chosen inside one channel row; nothing is sent to the device until
    // applyColorSettings.
    if (v == channelOne) {
      channelOne.setSelectedColorChannel(index);
      channelChoiceOne = index;
    } else if (v == channelTwo) {
      channelTwo.setSelectedColorChannel(index);
      channelChoiceTwo = index;
    } else if (v == channelThree) {
      channelThree.setSelectedColorChannel(index);
      channelChoiceThree = index;
    } else if (v == channelFour) {
      channelFour.setSelectedColorChannel(index);
      channelChoiceFour = index;
    }
  }
  @Override
  public void onItemSelected(HardwareItemSelect item) {
    // Shared by the direction and mode pages; each branch sets its page's index and marks exactly
    // one option of that page as selected, like a radio group.
    if (item == directionOptionOne) {
      directionIndex = 0;
	  
      directionOptionOne.setSelectedState(true);
      directionOptionTwo.setSelectedState(false);
    } else if (item == directionOptionTwo) {
      directionIndex = 1;
	  
      directionOptionOne.setSelectedState(false);
      directionOptionTwo.setSelectedState(true);

    } else if (item == modeOptionThree) {
      modeIndex = 2;
	  
      modeOptionOne.setSelectedState(false);
      modeOptionTwo.setSelectedState(false);
      modeOptionThree.setSelectedState(true);
    } else if (item == modeOptionOne) {
      modeIndex = 0;
	  
      modeOptionOne.setSelectedState(true);
      modeOptionTwo.setSelectedState(false);
      modeOptionThree.setSelectedState(false);
    } else if (item == modeOptionTwo) {
      modeIndex = 1;
	  
      modeOptionOne.setSelectedState(false);
      modeOptionTwo.setSelectedState(true);
      modeOptionThree.setSelectedState(false);
    }
  }
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
  @Override
  public void onSaved(String abrName) {
    // Rejects a name that is already present for the current file list and leaves the save
    // fragment open.
    if (smartSettingManager.hasTag(abrName, this, this.supportSmartSetting)) {
	  ToastUtils.showText(getString(2131690355), 0);
      return;
    }
    try {
      // Both encodings are stored under the same base name, e.g. "lamp" gives "lamp_fpga.hds" and
      // "lamp_nofpga.hds".
      String fpgaName = abrName + "_fpga.hds";
      String noFpgaName = abrName + "_nofpga.hds";
      smartSettingManager.writeFileToStorage(this, fpgaName, fpgaData);
      smartSettingManager.writeFileToStorage(this, noFpgaName, noFpgaData);
      // The user-file count is taken after both files are written and is stored in the record as a
      // string, alongside the file id.
      int userCount = smartSettingManager.getUserFileCount(this, this.supportSmartSetting);
      
      // File info for the record is parsed from the non-FPGA payload whichever payload was sent to
      // the device; the record is added to the list and then the list is saved.
      HardwareSetFile model = new HardwareSetFile(abrName, fpgaName, noFpgaName, "", "", String.valueOf(fileId), String.valueOf(userCount), smartSettingManager.parseFileInfo(noFpgaData, this.supportSmartSetting), HardwareSetFile.Type.USER);
      smartSettingManager.addUserFile(model, this, this.supportSmartSetting);
      smartSettingManager.saveUserFiles(this, this.supportSmartSetting);
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtils.showText(String.valueOf(e.getMessage()), 0);
      return;
    }
    
    // Any exception during writing or saving shows its message and keeps the screen open, so the
    // success toast, fragment removal and result are reached only after every step succeeded.
    ToastUtils.showText(getString(2131690283), 0);
    //隐藏保存的dialog
    if (saveFragment != null) {
      // The fragment is removed only if it is still attached; the reference is cleared either way.
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      if (saveFragment.isAdded()) {
        transaction.remove(saveFragment);
        transaction.commit();
      }
      saveFragment = null;
    }
    
    // The caller receives the new file id under "fileId" with result code 4, then the screen
    // closes.
    Intent intent = new Intent();
    intent.putExtra("fileId", fileId);
    setResult(4, intent);
    finish();
  }

// ======================================================
// Logic
// ======================================================
  private boolean initData() {
	// Without a linked card or card model, false is returned and onCreate finishes the screen.
	SimpleColorCard card = DeviceLinkManager.getInstance().getSimpleColorCard();
	this.simpleColorCard = card;
    if (card == null || card.getModel() == null) { return false; }
    // The password must be loaded before the controller is created, because it is handed to the
    // controller a few steps below.
    this.passwordHelper = new ImageState();
    this.passwordHelper.load(card.getCardId());
    
    SimpleColorCardModel model = (SimpleColorCardModel) this.simpleColorCard.getModel();
    this.supportSmartSetting = model.isSupportSmartSetting();
    this.smartSettingManager = HardwareSetFileUtils.getInstance();
    // Loads the stored file lists for the card's kind before any id generation, name check or save
    // uses them.
    smartSettingManager.ensureLoaded(this, this.supportSmartSetting);
    
    // The controller is created with the card and colour level, given the password and a result
    // Handler that holds this activity weakly.
    this.colorLevel = getIntent().getIntExtra("colorLevel", 0);
    smartController = new SmartSettingService(this.simpleColorCard, this.colorLevel);
    smartController.setPassword(this.passwordHelper.getPassword());
    smartController.setHandler(new ResultHandler(HardwareSmartActivity.this));
    // The finish command goes first, then the device enters the unit-width step, which matches
    // page 0 shown at start.
    smartController.sendFinishCommand();
    smartController.enterUnitWidthSetting();
	
    // The preset point counts shown on the first page; onItemSelected parses these strings to
    // numbers.
    this.sizeOptions = new ArrayList<>();
    this.sizeOptions.add("16");
    this.sizeOptions.add("32");
    this.sizeOptions.add("64");
    this.sizeOptions.add("128");
	
    // The loop index is 0-based and each number is index + 1, so the highlighted items display 4,
    // 8, 10, 16, 20 and 32.
    this.brightLineNumbersOne = new ArrayList<>();
    for (int part = 0; part < 32; part++) {
      NumberModel item = new NumberModel();
	  item.setNum(part + 1);
	  
// 高亮显示 3, 7, 9, 15, 19, 31
      if (part == 3 || part == 7 || part == 9 || part == 15 || part == 19 || part == 31) {
        item.setHighlight(true);
      } else {
        item.setHighlight(false);
      }
      this.brightLineNumbersOne.add(item);
    }

    this.brightLineNumbersTwo = new ArrayList<>();
    for (int index = 0; index < 32; index++) {
      NumberModel item = new NumberModel();
	  item.setNum(index + 1);
      // For the second grid the highlighted items display 1, 2 and 4.
      if (index == 0 || index == 1 || index == 3) {
        item.setHighlight(true);
      } else {
        item.setHighlight(false);
	  }
      this.brightLineNumbersTwo.add(item);
	}
    // Kept for inflatePages, which runs later from initViews.
    this.inflater = LayoutInflater.from(this);
    return true;
  }
  private void initViews() {
	// The layout is set before any findViewById call, and the pages are inflated before setupPager
	// because the adapter's constructor reads the page views.
	setContentView(2131492906);
	StatusBarHelper.setup(this);
	
	this.pageIndicator = findViewById(2131297244);
	this.pager = findViewById(2131297322);
	
    findViewById(2131296625).setOnClickListener(v -> onCloseClicked(v));
    inflatePages();
	setupPager();
  } private void inflatePages() {
    // Pages are inflated without a parent; SmartPagerAdapter attaches them to the pager in
    // instantiateItem.
    customInputPage = inflater.inflate(2131493125, null);
    directionPage = inflater.inflate(2131493126, null);
    modePage = inflater.inflate(2131493127, null);
    colorPage = inflater.inflate(2131493128, null);
    brightLinePageOne = inflater.inflate(2131493129, null);
    brightLinePageTwo = inflater.inflate(2131493130, null);
    tracePage = inflater.inflate(2131493131, null);
    // Each init method binds its own page's views, so all seven inflations have to finish before
    // these calls.
    initCustomInputPage();
    initDirectionPage();
    initModePage();
    initColorPage();
    initBrightLinesPageOne();
    initBrightLinesPageTwo();
    initTracePage();
  } private void initCustomInputPage() {
    sizeRadioGroup = customInputPage.findViewById(2131296584);
    sizeInput = customInputPage.findViewById(2131296491);
    levelLayout = customInputPage.findViewById(2131296782);
    levelText = customInputPage.findViewById(2131297203);
	
    // The first preset is preselected, matching the initial pointCount of 16.
    sizeRadioGroup.setItems(sizeOptions, 0);
    sizeRadioGroup.setOnCheckedChanged(this);
	// The touch listener clears the presets when the box is touched, and the text watcher keeps
	// pointCount in step with the typed text.
	sizeInput.setOnTouchListener((v, event) -> handleSizeInputTouch(v, event));
    sizeInput.addTextChangedListener(HardwareSmartActivity.this);
	
    customInputPage.findViewById(2131296386).setOnClickListener(v -> onSizeConfirmClicked(v));
    levelLayout.setOnClickListener(v -> onLevelClicked(v));
  } private void initDirectionPage() {
    directionTabLeft = directionPage.findViewById(2131297142);
    directionTabRight = directionPage.findViewById(2131297150);
    directionOptionOne = directionPage.findViewById(2131296577);
    directionOptionTwo = directionPage.findViewById(2131296578);
	
    // The tabs send data polarity A or B to the device as soon as they are tapped; the confirm
    // button sends the chosen option and moves to the mode page.
    directionTabLeft.setOnClickListener(v -> onDirectionLeftClicked(v));
    directionTabRight.setOnClickListener(v -> onDirectionRightClicked(v));
	
    directionOptionOne.setOnHardwareItemSelectListener(HardwareSmartActivity.this);
    directionOptionTwo.setOnHardwareItemSelectListener(HardwareSmartActivity.this);
	
    // Back returns to the input page and puts the device back into the unit-width step.
    directionPage.findViewById(2131296388).setOnClickListener(v -> { showInputPage(); });
	directionPage.findViewById(2131296386).setOnClickListener(v -> { confirmModeSelection(); });
	
    // Runs after the listeners are attached, so any selection the click produces reaches
    // onItemSelected.
    directionOptionOne.performClick();
  } private void initModePage() {
    modeTabLeft = modePage.findViewById(2131297142);
    modeTabRight = modePage.findViewById(2131297150);
    modeOptionOne = modePage.findViewById(2131296577);
    modeOptionTwo = modePage.findViewById(2131296578);
    modeOptionThree = modePage.findViewById(2131296583);
	
    // Same pattern as the direction page, but for OE polarity; back returns to the direction page.
    modeTabLeft.setOnClickListener(v -> { onModeLeftClicked(v); });
    modeTabRight.setOnClickListener(v -> { onModeRightClicked(v); });
	
    modeOptionOne.setOnHardwareItemSelectListener(HardwareSmartActivity.this);
    modeOptionTwo.setOnHardwareItemSelectListener(HardwareSmartActivity.this);
    modeOptionThree.setOnHardwareItemSelectListener(HardwareSmartActivity.this);
	
    modePage.findViewById(2131296388).setOnClickListener(v -> { showDirectionPage(); });
	modePage.findViewById(2131296386).setOnClickListener(v -> { confirmModeOption(); });
	
    // Runs after the listeners are attached, so any selection the click produces reaches
    // onItemSelected.
    modeOptionOne.performClick();
  } private void initColorPage() {
    channelOne = colorPage.findViewById(2131296426);
    channelTwo = colorPage.findViewById(2131296427);
    channelThree = colorPage.findViewById(2131296428);
    channelFour = colorPage.findViewById(2131296429);
	
    colorPage.findViewById(2131296388).setOnClickListener(v -> { showModePage(); });
    colorPage.findViewById(2131296386).setOnClickListener(v -> { applyColorSettings(); });
	
	Log.d("HardwareSmart", "initViewStep3: " + simpleColorCard.getColorModeValue());
    
	// Each row builds its channel choices from the card's colour mode value.
	channelOne.generateColorChannelByColorMode(simpleColorCard.getColorModeValue());
    channelTwo.generateColorChannelByColorMode(simpleColorCard.getColorModeValue());
    channelThree.generateColorChannelByColorMode(simpleColorCard.getColorModeValue());
    channelFour.generateColorChannelByColorMode(simpleColorCard.getColorModeValue());
	
    channelOne.setOnHardwareItemColorChannelListener(HardwareSmartActivity.this);
    channelTwo.setOnHardwareItemColorChannelListener(HardwareSmartActivity.this);
    channelThree.setOnHardwareItemColorChannelListener(HardwareSmartActivity.this);
    channelFour.setOnHardwareItemColorChannelListener(HardwareSmartActivity.this);
	
    // Initial colour choice per row; these must stay equal to the channelChoice field defaults,
    // since those are what applyColorSettings sends if nothing is tapped.
    channelOne.setSelectedColorChannel(1);
    channelTwo.setSelectedColorChannel(2);
    channelThree.setSelectedColorChannel(1);
    channelFour.setSelectedColorChannel(2);
  } private void initBrightLinesPageOne() {
    brightLineListOne = brightLinePageOne.findViewById(2131297321);
    // Eight columns lay the 32 numbers out in four rows.
    brightLineListOne.setLayoutManager(new GridLayoutManager(HardwareSmartActivity.this, 8));
    brightLineAdapterOne = new HardwareSmartBrightLinesAdapter(this, brightLineNumbersOne);
    // The second argument is echoed back as onLineClick's index, which tells the two grids apart.
    brightLineAdapterOne.setOnLineClickListener(HardwareSmartActivity.this, 1);
    brightLineListOne.setAdapter(brightLineAdapterOne);
	
    // Back goes to the colour page or the mode page, depending on whether the device needs a
    // colour channel.
    brightLinePageOne.findViewById(2131296388).setOnClickListener(v -> { showPageBeforeBrightLines(); });
    brightLinePageOne.findViewById(2131296386).setOnClickListener(v -> { confirmBrightLineOne(); });
  } private void initBrightLinesPageTwo() {
    brightLineListTwo = brightLinePageTwo.findViewById(2131297321);
    brightLineListTwo.setLayoutManager(new GridLayoutManager(HardwareSmartActivity.this, 8));
    brightLineAdapterTwo = new HardwareSmartBrightLinesAdapter(this, brightLineNumbersTwo);
    brightLineAdapterTwo.setOnLineClickListener(HardwareSmartActivity.this, 2);
    brightLineListTwo.setAdapter(brightLineAdapterTwo);
	
    // Back from the second grid cancels the scan-type step on the device.
    brightLinePageTwo.findViewById(2131296388).setOnClickListener(v -> { showBrightLinesPage(); });
    brightLinePageTwo.findViewById(2131296386).setOnClickListener(v -> { confirmBrightLineTwo(); });
  } private void initTracePage() {
    tracePointView = tracePage.findViewById(2131296511);
    traceUndoButton = tracePage.findViewById(2131296371);
    traceRedoButton = tracePage.findViewById(2131296384);
    traceClearButton = tracePage.findViewById(2131296390);
	
    // Sets the drawing grid size to 35 and 20; undo and redo act on the view, while clear also
    // empties the controller's point list.
    tracePointView.setGridSize(35, 20);
    traceUndoButton.setOnClickListener(v -> { undoTracePoint(); });
    traceRedoButton.setOnClickListener(v -> { redoTracePoint(); });
    traceClearButton.setOnClickListener(v -> { clearTracePoints(); });
    // The callback passes the view's point edits and size queries to the controller.
    tracePointView.setCallback(new TracePointCallback());
	
    // Back resets the smart setting on the device; confirm runs the final completion step.
    tracePage.findViewById(2131296388).setOnClickListener(v -> onTraceBackClicked(v));
    tracePage.findViewById(2131296376).setOnClickListener(v -> onTraceConfirmClicked(v));
  }
  
  private void setupPager() {
	// Building the adapter can decrement totalPages and the page indices, so the indicator below
	// must be computed after this line.
	pagerAdapter = new SmartPagerAdapter(this.colorLevel);
	pager.setAdapter(pagerAdapter);
	// Swiping is disabled so every page change goes through showPage together with its device
	// command.
	pager.setCanScroll(false);
	pager.setCurrentItem(this.currentPage);
	showPageIndicator(true, totalPages, currentPage + 1);
  }
  
  
  private void showPageIndicator(boolean show, int maxHint, int currentHint) {
	if (show) {
	  pageIndicator.setVisibility(View.VISIBLE);
      // Shows the total first, e.g. "7-1" on the first page with a colour page, or "6-1" without
      // one.
      pageIndicator.setText(maxHint + "-" + currentHint);
    } else {
      pageIndicator.setVisibility(View.INVISIBLE);
	}
  }
  
// ======================================================
// Click handlers
// ======================================================
  private void onSizeConfirmClicked(View view) {
    // Blocks only when no preset is chosen and the box is empty; typed text has already set
    // pointCount through afterTextChanged.
    if (pointCount == 0 && TextUtils.isEmpty(sizeInput.getText().toString())) {
      ToastUtils.showText(getString(2131690116), 0);
      return;
    }
	
	// setDirectionTab only redraws the tabs with the left one active and sends nothing, unlike
	// selectDirectionTab.
	setDirectionTab(true);
	showPage(directionPageIndex);
    // Sends the unit width with the chip level, applies it, then moves the device into the
    // data-polarity step shown on the next page.
    smartController.setUnitWidth(pointCount, levelIndex);
    smartController.applyUnitWidth();
    smartController.enterDataPolaritySetting();
  }
  private void onLevelClicked(View view) {
    showLevelMenu();
  }
  private void onLevelSelected(List<String> items, int index) {
	  // Menu positions 0 to 3 are sent as they are, while position 4 is sent as 5; levelMenuIndex
	  // keeps 4 so the menu reopens on the right item.
	  levelIndex = index;
	  levelMenuIndex = index;
    String name = items.get(index);
    levelText.setText(name);
    if (index == 4) {
      levelIndex = 5;
    }
  }
  private void onDirectionLeftClicked(View view) {
	// Left means true and right means false for both tab pairs.
	selectDirectionTab(true);
  }
  private void onDirectionRightClicked(View view) {
	selectDirectionTab(false);
  }
  private void onModeLeftClicked(View view) {
	selectModeTab(true);
  }
  private void onModeRightClicked(View view) {
	selectModeTab(false);
  }
  private void onTraceBackClicked(View view) {
	// Leaving the trace page also resets the device's smart setting, through
	// showBrightLinesPageTwo.
	showBrightLinesPageTwo();
  }
  private void onTraceConfirmClicked(View view) {
    completeSmartSetting();
  }
  private void onCloseClicked(View view) {
	finish();
  }

// ======================================================
/* <note>
  <sections>
    function savePassword(String, Boolean)
    function setDirectionTab(boolean)
    function selectDirectionTab(boolean)
    function setModeTab(boolean)
    function selectModeTab(boolean)
    function selectColorChannel(int)
  </sections>
 */
  private void savePassword(String password, Boolean rememberPassword) {
	// The remember flag and password are set before commit, so both are persisted together.
	passwordHelper.setRememberPassword(rememberPassword);
	passwordHelper.setPassword(password);
    passwordHelper.commit();
    // Sets the shared CheckWiFiPrefs flag before the retry, as the reminder dialog's confirm path
    // also does.
    CheckWiFiPrefs.enabled = true;
    // The controller password is re-read from passwordHelper just committed, so the retry uses the
    // new value.
    smartController.setPassword(passwordHelper.getPassword());
	completeSmartSetting();
  } private void setDirectionTab(boolean tab) {
	// true makes the left tab active (first background, white text) and the right tab inactive
	// (second background, grey text); false swaps them.
	directionTabLeft.setBackgroundResource(tab ? 2131230864 : 2131230865);
	directionTabLeft.setTextColor(tab ? Color.parseColor("#FFFFFF") : Color.parseColor("#666666"));
	directionTabRight.setBackgroundResource(tab ? 2131230865 : 2131230864);
	directionTabRight.setTextColor(tab ? Color.parseColor("#666666") : Color.parseColor("#FFFFFF"));
  } private void selectDirectionTab(boolean tab) {
	// Redraws the tabs and sends the matching data polarity to the device at once.
	setDirectionTab(tab);
    smartController.switchDataPolarityAB(tab);
  } private void setModeTab(boolean tab) {
	modeTabLeft.setBackgroundResource(tab ? 2131230864 : 2131230865);
	modeTabLeft.setTextColor(tab ? Color.parseColor("#FFFFFF") : Color.parseColor("#666666"));
	modeTabRight.setBackgroundResource(tab ? 2131230865 : 2131230864);
	modeTabRight.setTextColor(tab ? Color.parseColor("#666666") : Color.parseColor("#FFFFFF"));
  } private void selectModeTab(boolean tab) {
	// Redraws the tabs and sends the matching OE polarity to the device at once.
	setModeTab(tab);
	smartController.switchOEPolarityAB(tab);
  } private void selectColorChannel(int index) {
    // Exactly one row is marked for indices 0 to 3; any other value leaves all four unmarked.
    channelOne.setSelectedState(index == 0);
    channelTwo.setSelectedState(index == 1);
    channelThree.setSelectedState(index == 2);
    channelFour.setSelectedState(index == 3);
  }




  
// ======================================================
/* <note>
  <sections>
    function showWifiPasswordReminder(Object)
    function applyWifiCredentials(Object)
	function showDeviceLockedDialog()
  </sections>
 */
  private void showWifiPasswordReminder(Object msgObj) {
	// Shown for weak-password replies. Confirming sets the flag and retries completeSmartSetting;
	// cancelling opens the Wi-Fi password editor.
	FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager != null) {
      
	  ModifyWiFiPwdReminderDialog.ReminderListener listener = new ModifyWiFiPwdReminderDialog.ReminderListener() {
		  @Override
		  public void onConfirmed() {
				// The retry runs the whole completion again, including a new file id and rebuilt
				// data.
				CheckWiFiPrefs.enabled = true;
				completeSmartSetting();
		  } @Override
		  public void onCancelled() {
				applyWifiCredentials(msgObj);
	      }
      };
      
	  ModifyWiFiPwdReminderDialog dialog = new ModifyWiFiPwdReminderDialog();
	  dialog.setListener(listener);
	  dialog.show(fragmentManager, "ModifyWiFiPwdReminderDialog");
      
    }
  } private void applyWifiCredentials(Object msgObj) {
	// The SSID and password are prefilled only when the reply carries a CheckWifiResult; otherwise
	// both are passed as null.
	String ssid = null, password = null;
    if (msgObj instanceof CheckWifiResult) {
      CheckWifiResult result = (CheckWifiResult) msgObj;
      ssid = result.getSSID();
      password = result.getPassword();
    }
    WifiDialogs.openModifyWifiPwd(HardwareSmartActivity.this, simpleColorCard.getCardId(), ssid, password);
  } private void showDeviceLockedDialog() {
	FragmentManager fragmentManager = this.getSupportFragmentManager();
    if (fragmentManager != null) {
      // The dialog is bound to the current card id, and its listener is given this activity.
      DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(this.simpleColorCard.getCardId());
	  DeviceLockedListener listener = new DeviceLockedListener(this);
	  dialog.setListener(listener);
	  dialog.show(fragmentManager, "DeviceLockedPwdDialog");
    }
  }




  
// ======================================================
/* <note>
  <sections>
    function showPage(int)
  </sections>
 */
  private void showPage(int index) {
    // Out-of-range indices are ignored, e.g. index 6 when the colour page was dropped and the
    // adapter holds only 6 pages.
    if (index < 0 || index > pagerAdapter.getCount() - 1) { return; }
    pager.setCurrentItem(index);
	// currentPage is updated only after a valid move, so the indicator matches the visible page.
	currentPage = index;
    showPageIndicator(true, totalPages, currentPage + 1);
  }




// ================================================================================
/* <note>
  <section>
    <title> function confirmModeSelection() </title>
    <title> function confirmModeOption() </title>
    <title> function confirmBrightLineOne() </title>
    <title> function confirmBrightLineTwo() </title>
  </section>
 */
  private void confirmModeSelection() {
	// The mode tabs are redrawn with left active, then the chosen direction is sent and applied
	// before the device enters the OE-polarity step.
	setModeTab(true);
	showPage(modePageIndex);
    smartController.setDataPolarityIndex(directionIndex);
    smartController.applyDataPolarity();
    smartController.enterOEPolaritySetting();
  } private void confirmModeOption() {
    // Sends and applies the chosen mode; the controller then decides whether the colour page comes
    // next or the first bright-line page.
    smartController.setOEPolarityIndex(modeIndex);
    smartController.applyOEPolarity();
    // On the colour path the first row is highlighted and the device enters the colour-channel
    // step, while the other path only changes page.
    if (smartController.isNeedSetColorChannel()) {
      selectColorChannel(0);
	  showPage(colorPageIndex);
      smartController.enterColorChannelSetting();
    } else {
	  showPage(brightPageOneIndex);
    }
  } private void confirmBrightLineOne() {
    // 0 means no number was tapped on the first grid.
    if (brightLineChoiceOne == 0) {
      ToastUtils.showText(getString(2131690113), 0);
      return;
	}
    showPage(brightPageTwoIndex);
    // The tapped number is sent as the line-height bright line and applied.
    smartController.setLineHeightLightLine(brightLineChoiceOne);
    smartController.applyRGBLineHeight();
  } private void confirmBrightLineTwo() {
    if (brightLineChoiceTwo == 0) {
      ToastUtils.showText(getString(2131690113), 0);
      return;
    }
    showPage(tracePageIndex);
	// Redo is hidden when the controller reports zero padding and shown otherwise.
	traceRedoButton.setVisibility(smartController.getPadding() == 0 ? View.GONE : View.VISIBLE);
    smartController.setScanTypeLightLine(brightLineChoiceTwo);
    smartController.applyScanType();
    // Clears any points drawn earlier so that a new trace starts empty.
    tracePointView.clear();
  }
  
  

// ======================================================
// Logic
// * functions:
// *   showInputPage()
// *   showDirectionPage()
// *   showModePage()
// *   showBrightLinesPage()
// *   showBrightLinesPageTwo()
// *   completeSmartSetting()
// *   showPageBeforeBrightLines()
// ======================================================
  private void showInputPage() {
    // Each show method pairs a page change with the device command that returns to that step, so
    // the device and the visible page stay in step.
    showPage(inputPageIndex);
    smartController.enterUnitWidthSetting();
  } private void showDirectionPage() {
    // The tabs are redrawn with left active, to match the device re-entering the data-polarity
    // step.
    setDirectionTab(true);
    showPage(directionPageIndex);
    smartController.enterDataPolaritySetting();
  } private void showModePage() {
    setModeTab(true);
    showPage(modePageIndex);
    // Reached from the colour page, so the colour-channel step is cancelled before the OE step is
    // entered again.
    smartController.cancelChannelColor();
    smartController.enterOEPolaritySetting();
  } private void showBrightLinesPage() {
    showPage(brightPageOneIndex);
    // Reached from the second grid, so the scan-type step is cancelled.
    smartController.cancelScanType();
  } private void showBrightLinesPageTwo() {
    showPage(brightPageTwoIndex);
    // Reached from the trace page, and resets the device's smart setting.
    smartController.resetSmartSetting();
  } private void completeSmartSetting() {
    // Stops with a toast until the controller reports the trace complete.
    if (!smartController.isTraceComplete()) {
      Toast.makeText(getApplicationContext(), getString(2131690125), 0).show();
      return;
    }
	
    smartController.exitSetting();
    // A new id is generated on each run, and the FPGA payload is built with it; the non-FPGA
    // payload is encoded from that FPGA payload, so the two always describe the same setting.
    fileId = smartSettingManager.generateUniqueId(this, this.supportSmartSetting);
    fpgaData = smartController.buildSmartSettingData(fileId);
    Log.d("HardwareSmart", "smartSettingComplete::fpgaData: " + fpgaData.length);
    noFpgaData = smartController.encodeSmartSetting(fpgaData);
    Log.d("HardwareSmart", "smartSettingComplete::noFpgaData: " + noFpgaData.length);
    // Cards that support smart setting get the FPGA payload and all others get the encoded one;
    // both are kept for onSaved.
    smartController.sendSmartSettingData(this.supportSmartSetting ? fpgaData : noFpgaData);
    showSaveDialog();
  } private void showPageBeforeBrightLines() {
    // 返回上一页: 需要设置颜色通道时回到颜色页, 否则回到模式页
    if (smartController.isNeedSetColorChannel()) {
      selectColorChannel(0);
	  showPage(colorPageIndex);
      smartController.enterColorChannelSetting();
    } else {
      setModeTab(true);
	  showPage(modePageIndex);
      smartController.enterOEPolaritySetting();
    }
  }
  
  



  
  private void showSaveDialog() {
    // The manager is fetched lazily and reused by onSaved to remove the fragment.
    if (fragmentManager == null) {
      fragmentManager = getSupportFragmentManager();
    }
    Bundle bundle = new Bundle();
    // The name field is prefilled with the current date as yyyyMMdd followed by an underscore.
    bundle.putString("SmartName", DateTimeUtils.formatDate(new Date(), "yyyyMMdd") + "_");
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    saveFragment = new HardwareSmartSaveFragment();
	saveFragment.setArguments(bundle);
    saveFragment.setListener(this);
    // Added without a container under the tag "save"; onSaved removes it through the saveFragment
    // reference.
    transaction.add(saveFragment, "save");
	transaction.commit();
    
	KeyboardUtil.hideKeyboard(this);
  }
  private void showLevelMenu() {
	ItemSelectMenu menu = new ItemSelectMenu(this);
	// Fixed size of 100 by 162 dp, converted to pixels.
	menu.setWidth(DisplayUtils.dipToPx(this, 100.0F));
	menu.setHeight(DisplayUtils.dipToPx(this, 162.0F));
	
    List<String> items = this.smartSettingManager.getChipTypes(this);
	ItemSelectMenuAdapter.MenuType type = ItemSelectMenuAdapter.MenuType.DEFAULT;
	
    // The list comes from the manager's chip types, and the current menu position is highlighted;
    // the chosen position goes to onLevelSelected, anchored on the level text.
    menu.setItems(items, this.levelMenuIndex, index -> onLevelSelected(items, index), type);
    menu.show(levelText);
  } private void applyColorSettings() {
    // The page moves first, then all four channel colours are sent together and applied.
    showPage(brightPageOneIndex);
    smartController.setColorChannelIndex(channelChoiceOne, channelChoiceTwo, channelChoiceThree, channelChoiceFour);
    smartController.applyChannelColor();
  }
  
  
// =========================================================================
  class TracePointCallback implements TracePointView.TracePointListener {
	/**
	 * An inner class so it can reach smartController; each method only passes the view's size
	 * queries and point edits on to the controller.
	 */
	@Override
	public int getLineHeight() {
	  return smartController.getLineHeight();
	}
	@Override
	public int getUnitWidth() {
	  return smartController.getUnitWidth();
	}
	@Override
	public void popPoint() {
	  smartController.tracePointPopPoint();
	}
	@Override
	public void popPointTo(int index) {
	  smartController.tracePointPopPointTo(index);
    }
	@Override
	public void pushPointList(List<Point> points) {
	  smartController.tracePointPushPointList(points);
    }
	@Override
	public void pushNextPoint(Point point) {
	  smartController.tracePointPushNextPoint(point);
    }
	@Override
	public int getPaddedWidth() {
	  return smartController.getPaddedWidth();
	}
  }
  
  private boolean handleSizeInputTouch(View v, MotionEvent event) {
    // Touching the box zeroes pointCount and clears the presets, then re-reads any text already
    // typed so that a valid number restores pointCount.
    if (v == sizeInput) {
      // 点击输入框时取消选择框的选中
      sizeRadioGroup.updateSelection(-1);
      pointCount = 0;
      afterTextChanged(sizeInput.getText());
    }
    // Returning false lets the EditText still handle the touch, so focus and cursor work as usual.
    return false;
  } private void undoTracePoint() {
    tracePointView.undo();
  } private void redoTracePoint() {
    tracePointView.redo();
  } private void clearTracePoints() {
    // Clears both the view and the controller, while undo and redo only act on the view.
    tracePointView.clear();
    smartController.tracePointClear();
  }
  



  
// ================================================================================
/* <note>
  <section>
    <title> class: ResultHandler </title>
  </section>
 */
  private static class ResultHandler extends Handler {
	/**
	 * The weak reference means queued messages do not keep the activity reachable; a message that
	 * arrives after the activity is gone is dropped.
	 */
	private WeakReference<HardwareSmartActivity> ref;
	
    public ResultHandler(HardwareSmartActivity activity) {
	  ref = new WeakReference<>(activity);
    } @Override
    public void handleMessage(Message message) {
	  // Only failed ResultMsg objects are acted on; success replies and other message objects are
	  // ignored.
	  super.handleMessage(message);
	  HardwareSmartActivity activity = ref.get();
      if (activity == null) { return; }
	  Object inner = message.obj;
      if (inner instanceof ResultMsg) {
        ResultMsg result = (ResultMsg)inner;
        if (!result.isSuccess()) {
          String msg = result.getErrorMessage(activity);
          TransmitState state = result.getState();
          boolean allowToast = true;
          
          // A device-key error opens the locked dialog and still shows the error toast, while a
          // simple-password reply opens the Wi-Fi reminder without a toast.
          if (state == TransmitState.REPLY_ERROR) {
            ReplyState replyState = result.getReplyState();
            // Other reply states fall through to the toast.
            if (replyState == ReplyState.DEVICE_KEY_ERROR) {
			  activity.showDeviceLockedDialog();
            } else if (replyState == ReplyState.PASSWORD_SIMPLE) {
              allowToast = false;
			  activity.showWifiPasswordReminder(result.getObj());
            }
            
          } else if (state == TransmitState.WifiApPswSimple) {
            allowToast = false;
		    activity.showWifiPasswordReminder(result.getObj());
          } else if (state == TransmitState.PasswordNotSet) {
            allowToast = false;
		    activity.showDeviceLockedDialog();
          }
          // The toast uses duration 0, which is Toast.LENGTH_SHORT.
          if (allowToast) {
            Toast.makeText(activity, msg, 0).show();
          }
        }
        
      }
    }
  }
  
  /**
   * An inner adapter over a fixed list of views built once. It changes the activity's page count
   * and indices, so the list order must match those indices.
   */
  class SmartPagerAdapter extends PagerAdapter {
	private List<View> pageViews = new ArrayList<>();
	
	public SmartPagerAdapter(int colorLevel) {
	  pageViews.add(customInputPage);
	  pageViews.add(directionPage);
	  pageViews.add(modePage);
	  
	  // Without a colour level, the colour page is left out and the count and the three later
	  // indices are each shifted down by one, e.g. the trace page moves from 6 to 5 and totalPages
	  // from 7 to 6.
	  if (colorLevel != 0) {
	    pageViews.add(colorPage);
	  } else {
        totalPages--;
        brightPageOneIndex--;
        brightPageTwoIndex--;
	    tracePageIndex--;
	  }
	  
      // Level 1 hides the third and fourth channel rows, leaving two.
      if (colorLevel == 1) {
	    colorPage.findViewById(2131296428).setVisibility(View.GONE);
	    colorPage.findViewById(2131296429).setVisibility(View.GONE);
	  }
	  // These three pages are always last, at indices 4 to 6, or 3 to 5 without a colour page.
	  pageViews.add(brightLinePageOne);
      pageViews.add(brightLinePageTwo);
	  pageViews.add(tracePage);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
	  return view == object;
	}
	@Override
	public int getCount() {
	  return pageViews.size();
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	  container.removeView(this.pageViews.get(position));
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	  // The pager shows the stored view itself and uses it as the key, which isViewFromObject
	  // matches by identity.
	  View page = pageViews.get(position);
	  container.addView(page);
	  return page;
	}
}


}
