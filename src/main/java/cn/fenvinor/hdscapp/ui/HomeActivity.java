/*
 * Runs the main screen, which holds one program editor in the content area, an overlay container
 * and a side container for pages that fragments open through the HomeDelegate callbacks, and a
 * header that shows the linked card. The editor is either the single-color or the full-color kind,
 * chosen by the linked card and remembered in private preferences for the next launch. Card events
 * arrive on the main thread, refresh the header, and then either resize the current editor or swap
 * it for the other kind. Back presses close the side page first, then the overlay, and exit only
 * on a second press within the delay. onStart starts the tick service and device link, onStop
 * saves the editor's screen, and onDestroy stops the service and link.
 */
package cn.fenvinor.hdscapp.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AnimRes;
import androidx.annotation.AnimatorRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.event.DeviceChangeEvent;
import cn.fenvinor.hdscapp.entity.event.DeviceUpdateEvent;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedSetPwdDialog;
import cn.fenvinor.hdscapp.ui.dialog.FCSendProgramDialog;
import cn.fenvinor.hdscapp.ui.dialog.HelpGuideDialog;
import cn.fenvinor.hdscapp.ui.dialog.SelectDeviceDialog;
import cn.fenvinor.hdscapp.ui.dialog.SendProgramDialog;
import cn.fenvinor.hdscapp.ui.dialog.XR809FinishUpgradeDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.FCProgramEditFragment;
import cn.fenvinor.hdscapp.view.GuideMaskView;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.model.DeviceExtInfo;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.imp.TickService;

import home.HomeDelegate;

import java.util.ArrayList;
import java.util.List;

import app.card.DeviceInfoManager;
import card.ScreenCapture;
import app.options.DeviceLinkManager;
import app.options.EventBusHelper;
import app.options.ScreenStorage;
import app.options.ToastUtils;
import app.options.WifiDialogs;
import app.util.LanguageUtil;
import app.util.StatusBarHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements HomeDelegate {
    private static final String TAG = "HomeActivity";
    /**
     * Window in milliseconds for the exit confirmation. Presses 1500 ms apart exit, while presses
     * 2500 ms apart only show the hint again.
     */
    private final long EXIT_DELAY = 2000;//两次退出的时间间隔
    /**
     * Created on first use by getPrefs(). It opens the same preference file (named by TAG) that
     * showHelpGuideIfFirstRun opens directly.
     */
    private SharedPreferences mPrefs;
    /**
     * Read in the opposite sense to its name: the value is stored as true once the help dialog has
     * been shown, and a missing or false value means it still has to be shown.
     */
    private static final String KEY_FIRST_LAUNCH = "ShowHelpGuide";
    /**
     * Editor kind to create on the next launch, either EDIT_TYPE_SIMPLE or EDIT_TYPE_FULL. A
     * missing value means simple.
     */
    private static final String KEY_EDIT_TYPE = "LastEditType";
    private static final int EDIT_TYPE_SIMPLE = 0;
    private static final int EDIT_TYPE_FULL = 1;
    /**
     * Editor held in R.id.fl_content, either a ProgramEditFragment or an FCProgramEditFragment. It
     * is replaced only through switchProgramEditFragment.
     */
    private Fragment programEditFragment;
    /**
     * Taken from the launching intent. When it is true, the first guide step is shown during
     * creation.
     */
    private boolean guideStatus = false;//显示引导图状态
    /**
     * True between onStart and onStop. The upgrade dialog is offered only while this flag is set.
     */
    private boolean isStarted = false;
    /**
     * Last card accepted as changed, which is passed to the send dialogs. It stays null until a
     * card event arrives.
     */
    private Card currentCard;
    /**
     * Modes last applied to the single-color editor, compared in isDeviceChanged so that a change
     * of mode alone still counts as a change.
     */
    private int colorMode, grayMode;

    @SuppressWarnings("ConstantConditions")
    private TextView headerTitleView;
    private TextView versionView;
    private FrameLayout overlayContainer;
    private FrameLayout sideContainer;
    private Button firstActionButton;
    private Button secondActionButton;


    /**
     * showSecondGuide reuses guideView, guideHintView and guideTextView, which are all set in
     * showFirstGuide, so the second step relies on the first step having run.
     */
    private GuideMaskView firstGuideMask, secondGuideMask;//蒙版按钮
    private TextView guideHintView, guideTextView;//提示按钮
    private View guideView;


    private FragmentManager fragmentManager;
    /**
     * Each is null while nothing is shown in its container. overlayFragment is cleared on dismiss,
     * and sideFragment is cleared when it is removed or replaced.
     */
    private Fragment sideFragment, overlayFragment;
    //记录显示的位置，这样dismiss才能准确的动画，以达到动画一致
    private int overlayPosition;

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long clickTime = 0;//点击时间

    /**
     * Second guide step: puts the hint text into the shared guide view and masks the send button,
     * with the tip placed above it.
     */
    @Override
    public void showSecondGuide() {
        guideHintView.setText(getString(2131689795));
        secondGuideMask = GuideMaskView.GuideBuilder.newInstance(this).setTargetView(secondActionButton).setCustomGuideView(guideView)
                .setDirection(GuideMaskView.GuidePosition.TOP)
                .setShape(GuideMaskView.GuideShape.RECTANGULAR)
                .setBgColor(getResources().getColor(2131099852)).setOnDismissListener(this::onSecondGuideDismissed).build();
        secondGuideMask.show();
        // Replaces the first step's click listener on the same text view, so a tap now hides the
        // second mask.
        guideTextView.setOnClickListener(this::onSecondGuideClicked);
    }


    /**
     * Closes the send-button mask of the guide's second step, if it is shown.
     */
    @Override
    public void hideGuide() {
        if (secondGuideMask != null) {
            secondGuideMask.hide();
        }
    }

    /**
     * Removes the side fragment with the side animations and adds nothing in its place.
     */
    @Override
    public void popFragment() {
        setSideFragment(null);
    }

    /**
     * Codes 1 and 2 select the exit animation that pairs with the same openFragment position. Any
     * other value removes the overlay with no animation.
     */
    @Override
    public void switchPage(int dismiss) {
        if (dismiss == 1) {
            dismissOverlay(0, 2130772000);
        } else if (dismiss == 2) {
            dismissOverlay(0, 2130772001);
        } else {
            dismissOverlay(0, 0);
        }
    }

    /**
     * Any side fragment already shown is removed in the same transaction that adds this one.
     */
    @Override
    public void pushFragment(Fragment fragment) {
        setSideFragment(fragment);
    }

    /**
     * Captures the window's decor view, so the bitmap covers everything drawn in this activity's
     * window.
     */
    @Override
    public Bitmap captureScreen() {
        return ScreenCapture.capture(getWindow().getDecorView());
    }

    /**
     * Closes one open layer per press; only when no layer is open does the two-press exit apply.
     */
    @Override
    public void onBackPressed() {
        if (closeTopOverlay()) return;
        // For example, a press at 10000 shows the hint and stores 10000. A press at 11500 gives
        // 1500, which is not above 2000, so the activity exits. A press at 12500 instead gives
        // 2500 and shows the hint again.
        long time = System.currentTimeMillis();
        if (time - clickTime > EXIT_DELAY) {
            ToastUtils.showText(getString(2131690126), Toast.LENGTH_SHORT);
            clickTime = time;
        } else
            super.onBackPressed();
    }

    /**
     * Closes at most one layer and checks the side page before the overlay. The overlay is passed
     * its stored position, so it leaves with the exit animation that pairs with how it entered.
     * Returns true when something was closed.
     */
    private boolean closeTopOverlay() {
        if (sideFragment != null && sideFragment.isAdded()) {
            popFragment();
            return true;
        }
        if (overlayFragment != null && overlayFragment.isAdded()) {
            switchPage(overlayPosition);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initFields must run before initProgramEditFragment because the editor setup uses
        // fragmentManager. initViews must run before showGuideIfNeeded because the guide targets
        // firstActionButton.
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        setContentView(2131492907);

        EventBusHelper.register(this);
        requestAppPermissions();
        initFields();
        initViews();
        initProgramEditFragment();
        showGuideIfNeeded();
        showHelpGuideIfFirstRun();

        WifiDialogs.showSettingsHint(this);

    }

    /**
     * The guide is skipped only when the current card is full-color. With no card, or with a
     * single-color card, guideStatus alone decides.
     */
    private void showGuideIfNeeded() {
        if (currentCard!=null){
            if(currentCard.getType()==CardType.FULL_COLOR)
            return;
        }
        if (guideStatus) {
            showFirstGuide();
        }
    }

    /**
     * The flag is written right after the dialog is shown, so closing the dialog early does not
     * bring it back on the next launch.
     */
    private void showHelpGuideIfFirstRun() {
        SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        boolean firstLaunch = prefs.getBoolean(KEY_FIRST_LAUNCH, false);
        if (!firstLaunch) {
            HelpGuideDialog.newInstance().showFragment(getSupportFragmentManager(), "HelpGuideDialog");
            prefs.edit().putBoolean(KEY_FIRST_LAUNCH, true).apply();
        }
    }

    /**
     * Requests only the permissions not yet granted, all together in one request with code 0.
     * Nothing is requested when every permission is already granted.
     */
    private void requestAppPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.INTERNET);
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
        permissions.add(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
        permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WAKE_LOCK);
        permissions.add(Manifest.permission.VIBRATE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        List<String> notGrantedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            int checkPermission = ContextCompat.checkSelfPermission(this, permission);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "checkPermission::not granted permission: " + permission);
                notGrantedPermissions.add(permission);
            }
        }
        int notSize = notGrantedPermissions.size();
        if (notSize > 0) {
            ActivityCompat.requestPermissions(this, notGrantedPermissions.toArray(new String[notSize]), 0);
        }
    }

    private void initFields() {

        fragmentManager = getSupportFragmentManager();

        guideStatus = getIntent().getBooleanExtra("mGuideStatus", false);
    }

    /**
     * The header starts as the help link and is replaced by the card name once updateHeader
     * receives a card.
     */
    private void initViews() {
        headerTitleView = findViewById(R.id.v_header_title);
        headerTitleView.setText(buildHelpLinkText());
        headerTitleView.setMovementMethod(LinkMovementMethod.getInstance());
        versionView = findViewById(R.id.v_version);
        overlayContainer = findViewById(R.id.fl_overlay_container);
        sideContainer = findViewById(R.id.fl_side_container);
        firstActionButton = findViewById(R.id.btn_wifi);
        secondActionButton = findViewById(R.id.btn_send);
        firstActionButton.setOnClickListener(this::onWifiButtonClick);
        secondActionButton.setOnClickListener(this::onSendButtonClick);
        findViewById(R.id.fl_select_device).setOnClickListener(this::onSelectDeviceClick);

    }

    /**
     * The underline, click and red color spans all cover the whole text, including the appended "
     * >". A tap opens one of two help pages in a viewer through ACTION_VIEW, chosen by whether the
     * app language is Chinese.
     */
    private SpannableString buildHelpLinkText() {
        String helpText = getString(2131690067) + " >";
        int colorId = Color.parseColor("#ff0000");

        SpannableString s = new SpannableString(helpText);//定义hyperspan
        s.setSpan(new UnderlineSpan(), 0, helpText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                boolean  isChinese = LanguageUtil.isChinese(getApplicationContext());
                String url = isChinese ? "https://www.vendor.example/qa_468.html" : "https://www.vendor.example/qa_469.html";

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };

        s.setSpan(span, 0, helpText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(colorId), 0, helpText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private void initProgramEditFragment() {
        // An editor restored with the saved state is reused instead of adding another one.
        programEditFragment = fragmentManager.findFragmentById(R.id.fl_content);
        if (programEditFragment != null) {
            return;
        }
        // With no stored kind this falls back to EDIT_TYPE_SIMPLE, so a first launch opens the
        // single-color editor.
        if (getPrefs().getInt(KEY_EDIT_TYPE, EDIT_TYPE_SIMPLE) == EDIT_TYPE_SIMPLE) {
            switchProgramEditFragment(new ProgramEditFragment());
        } else {
            switchProgramEditFragment(new FCProgramEditFragment());
        }
    }

    private SharedPreferences getPrefs() {
        if (mPrefs == null) {
            mPrefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    private void saveEditType(int editType) {
        // apply() writes in the background, so the value is in memory at once but may reach disk
        // later.
        getPrefs().edit().putInt(KEY_EDIT_TYPE, editType).apply();
    }

    /**
     * Stops the service and the card link started in onStart and unregisters from the bus joined
     * in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, TickService.class));
        DeviceLinkManager.getInstance().stopLink();
        EventBusHelper.unregister(this);
    }

    /**
     * The header and the editor refresh only when isDeviceChanged reports a change. A null device
     * counts as a change only if a card was set before, and the header then goes back to the help
     * link.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(DeviceChangeEvent event) {
        Card device = event.getDevice();
        if (isDeviceChanged(device)) {
            currentCard = device;
            updateHeader(device);
            applyCardToEditor(device);
        }
    }

    /**
     * The header is always refreshed, so a new name or version shows even for the same card. The
     * editor is touched only on a real change.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdate(DeviceUpdateEvent event) {
        Card device = event.getDevice();
        updateHeader(device);
        if (isDeviceChanged(device)) {
            currentCard = device;
            applyCardToEditor(device);
        }
    }

    /**
     * A null device is a change only when a card was held, so null followed by null is false. A
     * new id, width or height is always a change. With the same id and size, a SimpleColorCard is
     * a change only when its color or gray mode differs from the cached value, and any other card
     * type returns false.
     */
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    private boolean isDeviceChanged(Card device) {
        if (device == null) {
            return currentCard != null;
        }
        if (currentCard == null
                || !device.getCardId().equals(currentCard.getCardId())
                || device.getWidth() != currentCard.getWidth()
                || device.getHeight() != currentCard.getHeight()) {
            return true;
        }
        if (device instanceof SimpleColorCard) {
            SimpleColorCard simpleDevice = (SimpleColorCard) device;
            if (simpleDevice.getColorModeValue() != colorMode || simpleDevice.getGrayModeValue() != grayMode) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null device only reaches dismissLockedDialog. A device whose kind matches the current
     * editor resizes that editor. Otherwise the new kind is saved and a fresh editor of that kind
     * is created, and this call does not pass it the size.
     */
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    private void applyCardToEditor(Card device) {
        // 卡变化的时候, 关闭之前显示的对话框
        dismissLockedDialog(device);
        if (device instanceof SimpleColorCard) {
            if (programEditFragment instanceof ProgramEditFragment) {
                ProgramEditFragment fragment = (ProgramEditFragment) programEditFragment;
                SimpleColorCard simpleCard = (SimpleColorCard) device;
                // The cache is updated only in this branch, after a mode change has been applied
                // to an existing single-color editor.
                colorMode = simpleCard.getColorModeValue();
                grayMode = simpleCard.getGrayModeValue();
                fragment.updateScreenSize(simpleCard.getWidth(), simpleCard.getHeight(),
                        simpleCard.getColorModeValue(), simpleCard.getGrayModeValue());
            } else {
                saveEditType(EDIT_TYPE_SIMPLE);
                switchProgramEditFragment(new ProgramEditFragment());
            }
            // The upgrade dialog is considered only for single-color cards and only while the
            // activity is started.
            if (isStarted) {
                showXR809UpgradeDialog(device.getCardId());
            }
        } else if (device instanceof FullColorCard) {
            if (programEditFragment instanceof FCProgramEditFragment) {
                ((FCProgramEditFragment) programEditFragment).setScreenSize(
                        device.getWidth(), device.getHeight(), device.getModelName());
            } else {
                saveEditType(EDIT_TYPE_FULL);
                switchProgramEditFragment(new FCProgramEditFragment());
            }
        }
    }

    /**
     * Keeps a shown dialog only when it belongs to the same card id. A null device or a different
     * id dismisses it and clears the reference, and a dialog that is not added is left alone.
     */
    private void dismissLockedDialog(Card device) {
        String cardId = null;
        if (device != null) {
            cardId = device.getCardId();
        }
        if (lockedPwdDialog == null) {
            return;
        }
        if (!lockedPwdDialog.isAdded()) {
            return;
        }
        if (cardId == null || !cardId.equals(lockedPwdDialog.cardId)) {
            lockedPwdDialog.dismissAllowingStateLoss();
            lockedPwdDialog = null;
        }
    }

    private DeviceLockedSetPwdDialog lockedPwdDialog;
    private XR809FinishUpgradeDialog xr809Dialog;

    /**
     * Shows the dialog only when the stored device info reports an unfinished upgrade and no
     * earlier instance is still added. The reference is kept only for that check.
     */
    private void showXR809UpgradeDialog(String cardId) {
        DeviceExtInfo extInfo = DeviceInfoManager.getInstance().findDevice(cardId);
        if (extInfo == null || !extInfo.isXR809UpgradeNotFinish()) {
            return;
        }
        if (xr809Dialog != null && xr809Dialog.isAdded()) {
            // 已经显示
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        xr809Dialog = XR809FinishUpgradeDialog.newInstance(cardId);
        xr809Dialog.showFragment(fm, "XR809FinishUpgradeDialog");
    }


    /**
     * The single-color screen goes through saveScreen and the full-color screen through
     * saveDefaultScreen. Nothing is saved when no editor exists.
     */
    private void saveCurrentScreen() {
        Log.d(TAG, "saveCurrentScreen: ");
        if (programEditFragment instanceof ProgramEditFragment) {
            ProgramEditFragment editFragment = (ProgramEditFragment) programEditFragment;
            @SuppressWarnings("ConstantConditions")
            Screen screen = editFragment.getScreen();
            ScreenStorage.saveScreen(getApplicationContext(), screen);
        } else if (programEditFragment instanceof FCProgramEditFragment) {
            FCProgramEditFragment editFragment = (FCProgramEditFragment) programEditFragment;
            com.galtedex.fullcolorprogram.model.Screen screen = editFragment.getScreen();
            ScreenStorage.saveDefaultScreen(getApplicationContext(), screen);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before the service and link start, so card events that arrive from now on can offer
        // the upgrade dialog.
        isStarted = true;
        try {
            // A failure to start the service is only printed, and the link is started regardless.
            startService(new Intent(this, TickService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DeviceLinkManager.getInstance().startLink();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //进入后台, 把当前的节目数据保存一下;
        isStarted = false;
        saveCurrentScreen();
    }


    @Override
    public void openFragment(Fragment fragment, int position) {

        // Stored so that closeTopOverlay can later pass it to switchPage.
        overlayPosition = position;

        // Positions 1 and 2 choose an enter animation, and any other value shows without one. The
        // matching exit animation is picked later by switchPage(int) from overlayPosition.
        if (position == 1) {
            showOverlayFragment(fragment, 2130771998, 0);
        } else if (position == 2) {
            showOverlayFragment(fragment, 2130771999, 0);
        } else {
            showOverlayFragment(fragment, 0, 0);
        }
    }

    /**
     * Acts only while the overlay is added. A non-zero outAnim fades the container from 1 to 0
     * over 300 ms alongside the transaction, while zero hides it at once. The container stays
     * transparent until showOverlayFragment resets its alpha.
     */
    public void dismissOverlay(@AnimRes @AnimatorRes int inAnim, @AnimRes @AnimatorRes int outAnim) {
        if (overlayFragment != null && overlayFragment.isAdded()) {
            if (outAnim != 0) {
                animateContentAlpha(false);
            } else {
                overlayContainer.setAlpha(0f);
            }
            @SuppressWarnings("UnnecessaryLocalVariable")
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(inAnim, outAnim);
            ft.remove(overlayFragment);
            ft.commitAllowingStateLoss();
            overlayFragment = null;
        }
    }

    /**
     * The replace removes whatever the overlay container holds. A non-zero inAnim fades the
     * container in, while zero makes it opaque at once. The reference is set right away, although
     * a commit allowing state loss runs later and can be dropped after the state is saved.
     */
    public void showOverlayFragment(Fragment fragment,
                                    @AnimRes @AnimatorRes int inAnim,
                                    @AnimRes @AnimatorRes int outAnim) {
        if (inAnim != 0) {
            animateContentAlpha(true);
        } else {
            overlayContainer.setAlpha(1f);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(inAnim, outAnim);
        ft.replace(overlayContainer.getId(), fragment, fragment.getTag());
        ft.commitAllowingStateLoss();
        overlayFragment = fragment;
    }

    private void animateContentAlpha(boolean show) {
        ObjectAnimator oa;
        if (show) {
            oa = ObjectAnimator.ofFloat(overlayContainer, "alpha", 0f, 1f);

        } else {
            oa = ObjectAnimator.ofFloat(overlayContainer, "alpha", 1f, 0f);
        }
        // Fade duration in milliseconds for both directions.
        oa.setDuration(300);
        oa.start();
    }

    /**
     * Adding and removing share one transaction and one pair of animations. Only a side fragment
     * that is still added is removed, and a null argument just clears the container.
     */
    private void setSideFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(2130772002, 2130772003);
        if (sideFragment != null && sideFragment.isAdded()) {
            ft.remove(sideFragment);
            sideFragment = null;
        }
        if (fragment != null) {
            ft.add(sideContainer.getId(), fragment, fragment.getTag());
            sideFragment = fragment;
        }
        ft.commitAllowingStateLoss();
    }

    private void switchProgramEditFragment(@NonNull Fragment fragment) {
        Log.d(TAG, "switchProgramEdit: " + fragment.getClass().getSimpleName());
        if (fragment instanceof ProgramEditFragment) {
            // Every new single-color editor gets an empty argument bundle before it is added.
            fragment.setArguments(new Bundle());
        }
        @SuppressWarnings("UnnecessaryLocalVariable")
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The remove and the add share one transaction, so the content area ends up holding only
        // the new editor. The field points at the new editor before the commit runs.
        if (programEditFragment != null && programEditFragment.isAdded()) {
            ft.remove(programEditFragment);
        }
        ft.add(R.id.fl_content, fragment, fragment.getTag());

        programEditFragment = fragment;
        ft.commitAllowingStateLoss();
    }


    private void onWifiButtonClick(View v) {
        openWifiSettings();
    }

    private void onSendButtonClick(View v) {
        sendProgram();
    }

    private void onSelectDeviceClick(View v) {
        showSelectDeviceDialog();
    }

    // 打开 WIFI 设置页面
    private void openWifiSettings() {
        if (isFastClick()) {
            return;
        }
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Does nothing unless the device link has a card with an id. The dialog opens with that id,
     * and its result goes to onDeviceSelected.
     */
    private void showSelectDeviceDialog() {
        String cardId = null;
        Card card = DeviceLinkManager.getInstance().getCard();
        if (card != null) {
            cardId = card.getCardId();
        }
        if (cardId == null) {
            return;
        }
        SelectDeviceDialog dialog = SelectDeviceDialog.newInstance(cardId);
        dialog.setListener(HomeActivity::onDeviceSelected);
        dialog.show(getSupportFragmentManager(), "SelectDeviceDialog");
    }

    /**
     * Only the first config in the result is used, and the device link is asked to select that
     * card.
     */
    private static void onDeviceSelected(List<CardConfig> result) {
        CardConfig card = result.get(0);
        DeviceLinkManager.getInstance().selectCard(card.getCardId());
    }

    /**
     * Ignored on a repeated tap. Either editor's screen is saved first, so the stored program
     * matches what is being sent.
     */
    private void sendProgram() {//发送节目入口
        if (isFastClick()) {
            return;
        }
        if (programEditFragment instanceof ProgramEditFragment) {
            ProgramEditFragment editFragment = (ProgramEditFragment) programEditFragment;
            @SuppressWarnings("ConstantConditions")
            Screen screen = editFragment.getScreen();
            ScreenStorage.saveScreen(getApplicationContext(), screen);

            // The dialog gets the object returned by deepCopy, or the live screen when deepCopy
            // returns null.
            Screen screenCopy = (Screen) screen.deepCopy();
            if (screenCopy == null) {
                screenCopy = screen;
            }
            SendProgramDialog dialog = SendProgramDialog.newInstance(screenCopy, currentCard);
            dialog.showFragment(getSupportFragmentManager(), "SendProgramDialog");
        } else if (programEditFragment instanceof FCProgramEditFragment) {
            FCProgramEditFragment editFragment = (FCProgramEditFragment) programEditFragment;
            com.galtedex.fullcolorprogram.model.Screen screen = editFragment.getScreen();

            ScreenStorage.saveDefaultScreen(getApplicationContext(), screen);
            // The full-color dialog receives the live screen object itself.
            FCSendProgramDialog dialog = FCSendProgramDialog.newInstance(screen, currentCard);
            dialog.showFragment(getSupportFragmentManager(), "FCSendProgramDialog");
        }

    }

    /**
     * A single-color card shows its name and a full-color card its id. Any other or null card
     * restores the clickable help link. A null version clears and hides the version view.
     */
    private void updateHeader(Card device) {

        String cardName = null;
        String version = null;
        if (device instanceof SimpleColorCard) {
            cardName = device.getName();
            version = device.getVersion();
        } else if (device instanceof FullColorCard) {
            cardName = device.getCardId();
            version = device.getVersion();
        }
        if (cardName == null) {
            headerTitleView.setText(buildHelpLinkText());
            headerTitleView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            headerTitleView.setText(cardName);
            // A card name gets a fixed text color, and its movement method is removed so the text
            // is no longer clickable.
            headerTitleView.setTextColor(0xff0066ff);
            headerTitleView.setMovementMethod(null);
        }
        if (version == null) {
            versionView.setText("");
            versionView.setVisibility(View.GONE);
        } else {

            versionView.setText(version);
            versionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the shared guide view and masks the Wi-Fi button, with the tip placed above it.
     * Tapping the guide text hides the mask, and the dismiss listener continues the guide.
     */
    private void showFirstGuide() {
        guideView = LayoutInflater.from(this).inflate(2131493122, null);
        guideTextView = guideView.findViewById(R.id.tv_guide2);
        guideHintView = guideView.findViewById(R.id.tv_guideHint);
        firstGuideMask = GuideMaskView.GuideBuilder.newInstance(this).setTargetView(firstActionButton).setCustomGuideView(guideView)
                .setDirection(GuideMaskView.GuidePosition.TOP)
                .setShape(GuideMaskView.GuideShape.RECTANGULAR)
                .setBgColor(getResources().getColor(2131099852)).setOnDismissListener(this::onFirstGuideDismissed).build();
        guideTextView.setOnClickListener(this::onFirstGuideClicked);
        firstGuideMask.show();
    }

    private void onFirstGuideClicked(View view) {
        firstGuideMask.hide();
    }

    /**
     * The guide continues only with a single-color editor, which opens its program list in guide
     * mode. With the full-color editor the guide ends here.
     */
    private void onFirstGuideDismissed() {
        firstGuideMask.hide();
        if (programEditFragment instanceof ProgramEditFragment) {
            ProgramEditFragment fragment = (ProgramEditFragment) programEditFragment;
            fragment.openProgramListWithGuide();
        }
    }

    private void onSecondGuideClicked(View view) {
        secondGuideMask.hide();
    }

    private void onSecondGuideDismissed() {
        secondGuideMask.hide();
    }
}
