/*
 * Dialog that sets the connected card's brightness from a seek bar. Each progress change updates
 * the percent label and restarts a 500 ms delay on mHandler. When the delay fires, setBrightness
 * saves the percent to preferences and sends it to the device on a single background thread. While
 * a send is running, new requests are pushed back another second, and only the latest percent is
 * sent. A failure comes back as a message and is shown as a toast.
 */
package cn.fenvinor.hdscapp.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.util.DeviceLink;

import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.transmit.simpleColor.ScDeviceService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrightnessSettingsDialog extends BaseDialog {

    private static final String TAG = "BrightnessSettingsDialo";

    private static final int MSG_CODE_SET_RESULT = 0xFF01;
    private static final int MSG_CODE_SET_DELAY = 0xFF02;

    private TextView mTxtProgress;
    private SharedPreferences mSharedPreferences;

    private int mPercent;
    private ExecutorService mExecutor;
    /**
     * The flag is set on the handler path and cleared on the worker thread. It is volatile so that
     * the worker's reset is visible to the next setBrightness call.
     */
    private volatile boolean mExecuting;

    @Override
    protected Object setLayout() {
        return R.layout.dialog_brightness_setting;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mTxtProgress = view.findViewById(R.id.txt_progress);

        SeekBar seekBar = view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "onProgressChanged::" + progress);
                // Seek bar progress is offset by 2 so the lowest brightness is 2%
                mPercent = 2 + progress;
                mTxtProgress.setText(mPercent + "%");
                // The pending message is removed before a new one is posted, so a drag sends only
                // once the bar has rested for 500 ms.
                mHandler.removeMessages(MSG_CODE_SET_DELAY);
                mHandler.sendEmptyMessageDelayed(MSG_CODE_SET_DELAY, 500);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The value falls back to 50 when nothing was saved. The saved value is a percent, so 2 is
        // subtracted to get the progress; for example, 50 becomes progress 48, which displays as
        // 50%.
        int lastTime = getSp().getInt("lastSettingValue", 50);

        // Setting the progress can fire onProgressChanged, which would schedule a send of the
        // restored value.
        seekBar.setProgress(lastTime - 2);
    }

    private SharedPreferences getSp() {
        if (mSharedPreferences == null) {
            mSharedPreferences = HDApplication.getApp().getSharedPreferences("Brightness", Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    private void setBrightness(final int percent) {
        // The retry does not capture percent. onHandleMessage reads mPercent when the message
        // fires, so the newest slider value is the one sent.
        if (mExecuting) {
            mHandler.removeMessages(MSG_CODE_SET_DELAY);
            mHandler.sendEmptyMessageDelayed(MSG_CODE_SET_DELAY, 1000L);
            Log.d(TAG, "setBrightness:: last task is not finish!");
            return;
        }
        Log.d(TAG, "setBrightness::" + percent);
        // The value is saved before the device call, so it is kept even when the call fails.
        getSp().edit().putInt("lastSettingValue", percent).apply();
        mExecuting = true;
        executeTask(() -> {
            SimpleColorCard card = DeviceLink.getInstance().getCurrentCard();
            BrightSettingsViewModel model = new BrightSettingsViewModel(card, percent);
            ResultMsg result = new ScDeviceService().setBright(model);
            if (!result.isSuccess()) {
                Message msg = Message.obtain();
                msg.what = MSG_CODE_SET_RESULT;
                // The error text is built on the worker thread, while the toast is shown from
                // onHandleMessage.
                msg.obj = result.getErrorMessage(HDApplication.getApp());
                msg.arg1 = -1;
                mHandler.sendMessage(msg);
            } else {
                Log.d(TAG, "setBrightness:: success!");
            }
            mExecuting = false;
        });


    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        if (msg.what == MSG_CODE_SET_RESULT) {
            Toast.makeText(HDApplication.getApp(), (String) msg.obj, Toast.LENGTH_SHORT).show();
        } else if (msg.what == MSG_CODE_SET_DELAY) {
            setBrightness(mPercent);
        }
    }

    private void executeTask(Runnable runnable) {
        // A shut-down executor cannot accept new tasks, so a new one is created after
        // onDestroyView. Its single thread runs the sends one at a time, in order.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mExecutor.execute(runnable);
    }

    @Override
    public void onDestroyView() {
        // shutdown lets a task that is already running finish but accepts no new ones.
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        super.onDestroyView();
    }


}
