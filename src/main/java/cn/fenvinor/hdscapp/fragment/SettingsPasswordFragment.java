/*
 * Shows a three-digit keypad lock for settings. The ten digit buttons feed onClick, which records
 * up to three digits and colours one of three hint dots for each digit. After the third digit the
 * entry is compared against a fixed code. A mismatch greys the dots and vibrates the phone, while
 * a match clears the stored digits and calls the registered SettingsPasswordClickListener.
 * onViewCreated must run before any click, since it binds the hint buttons that onClick repaints.
 * The listener can be set at any time, because onClick checks it for null.
 */
package cn.fenvinor.hdscapp.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.util.VibratorUtil;

public class SettingsPasswordFragment extends Fragment implements View.OnClickListener {

    /**
     * One hint dot per digit position, the left one for the first digit; onClick paints them blue
     * as digits arrive and grey again after a wrong code.
     */
    private Button passHintButtonLeft;
    private Button passHintButtonCenter;
    private Button passHintButtonRight;
    /**
     * The ten digit keys; each carries its own digit as an Integer tag, which onClick reads back
     * as the entered value.
     */
    private Button button0, button1, button2, button3, button4, button5,
            button6, button7, button8, button9;

    /**
     * 密码输入总数
     */
    int passInputPassCount = 0;
    /**
     * 录入的第一个密码，（默认为未录入）
     */
    int passValuePassFirst = -1;
    /**
     * 录入的第二个密码，（默认为未录入）
     */
    int passValuePassSecond = -1;
    /**
     * 录入的第三个密码，（默认为未录入）
     */
    int passValuePassThird = -1;

    /**
     * SettingsPasswordFragment Onclick listener
     */
    private SettingsPasswordClickListener mSettingsPasswordClickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_pwd, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passHintButtonLeft = (Button) view.findViewById(R.id.screen_button_pwd_left);
        passHintButtonCenter = (Button) view.findViewById(R.id.screen_button_pwd_center);
        passHintButtonRight = (Button) view.findViewById(R.id.screen_button_pwd_right);

        button0 = (Button) view.findViewById(R.id.item_button_0);
        button1 = (Button) view.findViewById(R.id.item_button_1);
        button2 = (Button) view.findViewById(R.id.item_button_2);
        button3 = (Button) view.findViewById(R.id.item_button_3);
        button4 = (Button) view.findViewById(R.id.item_button_4);
        button5 = (Button) view.findViewById(R.id.item_button_5);
        button6 = (Button) view.findViewById(R.id.item_button_6);
        button7 = (Button) view.findViewById(R.id.item_button_7);
        button8 = (Button) view.findViewById(R.id.item_button_8);
        button9 = (Button) view.findViewById(R.id.item_button_9);

        // onClick casts the tag to Integer, so every button that uses this listener needs an
        // Integer tag like these.
        button0.setTag(0);
        button1.setTag(1);
        button2.setTag(2);
        button3.setTag(3);
        button4.setTag(4);
        button5.setTag(5);
        button6.setTag(6);
        button7.setTag(7);
        button8.setTag(8);
        button9.setTag(9);

        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // The counter runs 1, 2, 3 within one attempt and is set back to 0 after the third press,
        // so the fourth press overwrites the first digit. Example: a wrong first digit followed by
        // two correct ones gives a mismatch at count 3; the dots go grey, the phone vibrates and
        // the next press starts again at count 1.
        passInputPassCount++;
        if (passInputPassCount == 1) {
            passValuePassFirst = (Integer) view.getTag();

            // 第一个密码输入完成后，更新密码提示框背景图片
            passHintButtonLeft.setBackground(getResources().getDrawable(R.drawable.oval_bg_0099ff));
        }
        if (passInputPassCount == 2) {
            passValuePassSecond = (Integer) view.getTag();

            // 第二个密码输入完成后，更新密码提示框背景图片
            passHintButtonCenter.setBackground(getResources().getDrawable(R.drawable.oval_bg_0099ff));
        }
        if (passInputPassCount == 3) {
            passValuePassThird = (Integer) view.getTag();

            // 第三个密码输入完成后，更新密码提示框背景图片
            passHintButtonRight.setBackground(getResources().getDrawable(R.drawable.oval_bg_0099ff));
        }
        if (passInputPassCount == 3) {
            // This test and the one below are exact opposites, so on the third digit exactly one
            // of the two branches runs.
            if ((passValuePassFirst != 8) || (passValuePassSecond != 8) || (passValuePassThird != 8)) {
                // 密码输入错误后，恢复密码寸入框的原本背景（即没有密码输入状态的提示框背景图片）
                passHintButtonLeft.setBackground(getResources().getDrawable(R.drawable.oval_bg_cccccc));
                passHintButtonCenter.setBackground(getResources().getDrawable(R.drawable.oval_bg_cccccc));
                passHintButtonRight.setBackground(getResources().getDrawable(R.drawable.oval_bg_cccccc));

                // 密码输入错误时，振动手机
                VibratorUtil.Vibrate(HDApplication.getApp(), 500L);
            }
            if ((passValuePassFirst == 8) && (passValuePassSecond == 8) && (passValuePassThird == 8)) {

                //清空输入的密码
                passInputPassCount = 0;
                passValuePassFirst = -1;
                passValuePassSecond = -1;
                passValuePassThird = -1;

                // The listener is optional; without one, a correct code only clears the stored
                // digits.
                if (mSettingsPasswordClickListener != null)
                    mSettingsPasswordClickListener.onSettingsPasswordPass();
            }
            // 清空输入的密码操作次数计数
            passInputPassCount = 0;
        }

    }

    public void setSettingsPasswordClickListener(SettingsPasswordClickListener mSettingsPasswordClickListener) {
        this.mSettingsPasswordClickListener = mSettingsPasswordClickListener;
    }

    /**
     * Callbacks for the screen hosting this fragment; onSettingsPasswordPass fires once for each
     * correct three-digit entry.
     */
    public interface SettingsPasswordClickListener {
        void onSettingsPasswordPass();

        void onSettingsPasswordFragmentFinish();
    }
}
