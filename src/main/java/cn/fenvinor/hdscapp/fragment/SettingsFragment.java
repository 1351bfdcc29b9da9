/*
 * Settings menu whose rows either open another settings activity or send a command to the
 * connected single-colour card. Navigation rows use ClickRecorder.isTooFast(500) to ignore quick
 * repeat taps. Command rows use isTooManyTimes(4, 3000) and show a toast when it trips. A command
 * first checks for an online card with findDevice, shows a loading dialog, and then queues work on
 * a single-thread executor. The worker reports back through showExecuteResult, which posts a toast
 * and dismisses the dialog on the main thread. onDestroy marks the fragment destroyed, drops
 * queued posts and shuts the executor down, so results that arrive late are ignored.
 */
package cn.fenvinor.hdscapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.hdscapp.FirmwareActivity;
import cn.fenvinor.hdscapp.FontManagementActivity;
import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.HardwareSettingsActivity;
import cn.fenvinor.hdscapp.IHomeDelegate;
import cn.fenvinor.hdscapp.LanguageSettingsActivity;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.SharedSoftActivity;
import cn.fenvinor.hdscapp.SwitchSettingsActivity;
import cn.fenvinor.hdscapp.WiFiSettingsActivity;
import cn.fenvinor.hdscapp.base.BaseFragment;
import cn.fenvinor.hdscapp.dialog.BrightnessSettingsDialog;
import cn.fenvinor.hdscapp.dialog.LoadingDialog;
import cn.fenvinor.hdscapp.util.ClickRecorder;
import cn.fenvinor.hdscapp.util.DeviceLink;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.common.util.AppVersions;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.TimeSettingsModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.transmit.simpleColor.ScDeviceService;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";
    private ClickRecorder mClickRecorder = new ClickRecorder();

    protected IHomeDelegate mHomeDelegate;
    /**
     * Stays null until the first command result, when showExecuteResult creates it on the main
     * looper.
     */
    private Handler mHandler;
    /**
     * Created on the first command. With one thread, commands run one at a time in the order they
     * were clicked.
     */
    private ExecutorService mExecutor;
    private LoadingDialog mLoadingDialog;
    /**
     * Read by runnables posted from worker threads, which can still arrive after onDestroy has
     * cleared the handler's queue.
     */
    private boolean mDestroyed;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The delegate supplies the current screen and removes this fragment after a
        // hardware-settings jump.
        if (context instanceof IHomeDelegate) {
            mHomeDelegate = (IHomeDelegate) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement mHomeDelegate");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.tv_screen_params).setOnClickListener(
                (v) -> jumpToHardwareParamsClick());
        view.findViewById(R.id.tv_brightness).setOnClickListener((v) -> setBrightnessClick());
        view.findViewById(R.id.tv_open_screen).setOnClickListener((v) -> setOpenScreenClick());
        view.findViewById(R.id.tv_close_screen).setOnClickListener((v) -> setCloseScreenClick());
        view.findViewById(R.id.tv_switch_machine).setOnClickListener((v) ->
                jumpToSwitchMachineClick());
        view.findViewById(R.id.tv_correcting_time).setOnClickListener((v) ->
                setCorrectingTimeClick());
        view.findViewById(R.id.tv_wifi).setOnClickListener((v) -> jumpToWiFiClick());
        view.findViewById(R.id.tv_upgrade_firmware)
                .setOnClickListener((v) -> jumpToUpgradeFirmwareClick());
        view.findViewById(R.id.tv_add_typeface).setOnClickListener((v) -> jumpToAddTypefaceClick());
        view.findViewById(R.id.tv_language).setOnClickListener((v) -> jumpToLanguageClick());
        view.findViewById(R.id.tv_shared_soft).setOnClickListener((v) -> jumpToSharedSoftClick());

        TextView mTxtAppVersion = view.findViewById(R.id.tv_app_version);
        // The version label is filled only while attached to an activity, and otherwise keeps its
        // layout text.
        if (getActivity() != null && isAdded()) {
            String appVersion = AppVersions.getVersionName(getActivity());
            mTxtAppVersion.setText(appVersion);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set first and queued posts are removed before the worker is interrupted. A
        // task already blocked in the service may still post afterwards, and the mDestroyed check
        // drops that post.
        mDestroyed = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    private void jumpToHardwareParamsClick() {
        if (mClickRecorder.isTooFast(500)) {
            return;
        }

        if (getActivity() != null && isAdded()) {

            Intent intent = new Intent();
            intent.setClass(getActivity(), HardwareSettingsActivity.class);

            Screen screen;

            // The screen's size and colour and gray levels go into the intent as extras. Without a
            // delegate the activity opens with none.
            if (mHomeDelegate != null) {
                screen = mHomeDelegate.getCurrentScreen();
                int width = screen.width;
                int height = screen.height;
                int colorLevel = screen.colorLevel;
                int grayLevel = screen.grayLevel;

                intent.putExtra("Width", width);
                intent.putExtra("Height", height);
                intent.putExtra("ColorLevel", colorLevel);
                intent.putExtra("GrayLevel", grayLevel);
            }

            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.enter_from_right, 0);

            // Once the hardware settings activity is started, the home screen is asked to remove
            // this settings fragment.
            mHomeDelegate.removeSettingsFragment();
        }

    }

    private void setBrightnessClick() {
        if (mClickRecorder.isTooFast(500)) {
            return;
        }

        // findDevice shows its own toast, so callers just return on null.
        if (findDevice() == null) {
            return;
        }

        // The dialog is shown only while a fragment manager exists and the fragment is added.
        FragmentManager fm = getFragmentManager();
        if (fm != null && isAdded()) {
            BrightnessSettingsDialog dialog = new BrightnessSettingsDialog();
            dialog.show(fm, "BrightnessSettingsDialog");
        }

    }

    private void setOpenScreenClick() {
        int threeSecond = 3000;
        if (mClickRecorder.isTooManyTimes(4, threeSecond)) {
            Toast.makeText(HDApplication.getApp(),
                    getString(R.string.operate_too_frequent), Toast.LENGTH_SHORT).show();
            return;
        }

        SimpleColorCard card;
        if ((card = findDevice()) == null) {
            return;
        }

        // The loading dialog is shown before the task is queued. It is hidden from
        // showExecuteResult, or replaced by the next command's.
        showProgressView(getString(R.string.button_setting));

        // The lambda runs on the executor thread. Every outcome, including any exception shown
        // through its toString, ends in showExecuteResult, which dismisses the loading dialog.
        executeTask(() -> {
            try {
                ScDeviceService scDeviceService = new ScDeviceService();
                ResultMsg resultMsg = scDeviceService.setScreenSwitch(card, ScreenSwitch.ON);
                if (resultMsg.isSuccess()) {
                    showExecuteResult(getString(R.string.open_screen_success));
                } else {
                    showExecuteResult(resultMsg.getErrorMessage(HDApplication.getApp()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showExecuteResult(e.toString());
            }
        });
    }

    private void setCloseScreenClick() {
        int threeSecond = 3000;
        if (mClickRecorder.isTooManyTimes(4, threeSecond)) {
            Toast.makeText(HDApplication.getApp(),
                    getString(R.string.operate_too_frequent), Toast.LENGTH_SHORT).show();
            return;
        }

        SimpleColorCard card;
        if ((card = findDevice()) == null) {
            return;
        }

        showProgressView(getString(R.string.button_setting));

        // Same flow as opening the screen, but with ScreenSwitch.OFF and its own success text.
        executeTask(() -> {
            try {
                ScDeviceService scDeviceService = new ScDeviceService();
                ResultMsg resultMsg = scDeviceService.setScreenSwitch(card, ScreenSwitch.OFF);
                if (resultMsg.isSuccess()) {
                    showExecuteResult(getString(R.string.close_screen_success));
                } else {
                    showExecuteResult(resultMsg.getErrorMessage(HDApplication.getApp()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showExecuteResult(e.toString());
            }
        });
    }

    private void jumpToSwitchMachineClick() {
        if (mClickRecorder.isTooFast(500)) {
            return;
        }

        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SwitchSettingsActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.enter_from_right, 0);
        }
    }

    private void setCorrectingTimeClick() {
        int threeSecond = 3000;
        if (mClickRecorder.isTooManyTimes(4, threeSecond)) {
            Toast.makeText(HDApplication.getApp(),
                    getString(R.string.operate_too_frequent), Toast.LENGTH_SHORT).show();
            return;
        }

        SimpleColorCard card;
        if ((card = findDevice()) == null) {
            return;
        }

        showProgressView(getString(R.string.button_setting));

        executeTask(() -> {
            try {
                // The time is read when the task starts on the worker, not at the click. A command
                // queued behind another one sends the later time.
                Calendar calendar = Calendar.getInstance();
                TimeSettingsModel timeSettingsModel = new TimeSettingsModel(card, calendar);
                ScDeviceService scDeviceService = new ScDeviceService();
                ResultMsg resultMsg = scDeviceService.setTime(timeSettingsModel);
                if (resultMsg.isSuccess()) {
                    showExecuteResult(getString(R.string.correct_time_success));
                } else {
                    showExecuteResult(resultMsg.getErrorMessage(HDApplication.getApp()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showExecuteResult(e.toString());
            }

        });
    }

    private void jumpToWiFiClick() {
        if (mClickRecorder.isTooFast(500)) {
            return;
        }

        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WiFiSettingsActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.enter_from_right, 0);
        }
    }

    private void jumpToUpgradeFirmwareClick() {
        if (mClickRecorder.isTooFast(500)) {
            return;
        }

        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FirmwareActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.enter_from_right, 0);
        }
    }

    private void jumpToAddTypefaceClick() {
        if (mClickRecorder.isTooFast(500)) {
            return;
        }

        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FontManagementActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.enter_from_right, 0);
        }
    }

    private void jumpToLanguageClick() {
        if (mClickRecorder.isTooFast(500)) {
            return;
        }

        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LanguageSettingsActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.enter_from_right, 0);
        }
    }

    private void jumpToSharedSoftClick() {
        if (mClickRecorder.isTooFast(500)) {
            return;
        }

        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SharedSoftActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.enter_from_right, 0);
        }
    }

    private SimpleColorCard findDevice() {
        // A missing card and an offline card are handled alike: a toast is shown and null is
        // returned.
        SimpleColorCard card = DeviceLink.getInstance().getCurrentCard();
        if (card == null || !card.isOnline()) {
            Toast.makeText(HDApplication.getApp(),
                    getString(R.string.not_connect_to_device), Toast.LENGTH_SHORT).show();
            return null;
        }
        return card;
    }

    private void showProgressView(String msg) {
        FragmentManager fm = getFragmentManager();
        // Without a fragment manager no dialog is shown and mLoadingDialog keeps its previous
        // value.
        if (fm != null) {
            // A second command's dialog takes the place of the first one's, which would stay open.
            hideProgressView();
            mLoadingDialog = LoadingDialog.newInstance(msg);
            mLoadingDialog.show(fm, "LoadingDialog");
        }
    }

    private void hideProgressView() {
        if (mLoadingDialog != null) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
            // activity has saved its state. Clearing the field makes a second call a no-op.
            mLoadingDialog.dismissAllowingStateLoss();
            mLoadingDialog = null;
        }
    }


    private void executeTask(Runnable runnable) {
        // A shut-down or missing executor is replaced, so executeTask always has a live one to
        // queue on.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mExecutor.execute(runnable);
    }

    private void showExecuteResult(String msg) {
        // Called from worker threads. Posting to the main looper keeps the toast and the dialog
        // dismissal on the UI thread.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        mHandler.post(() -> {
            // After onDestroy the dialog and context may no longer be valid, so the result is
            // discarded.
            if (mDestroyed) {
                return;
            }
            Toast.makeText(HDApplication.getApp(), msg, Toast.LENGTH_SHORT).show();
            // This dismisses whichever loading dialog is current at the moment the post runs.
            hideProgressView();
        });
    }

}
