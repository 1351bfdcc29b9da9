/*
 * Shows a ten-key keypad with three indicator slots and tells a listener when three taps match a
 * code fixed in onClick. onAttach picks the listener, and onViewCreated tags each digit button
 * with its value and sends every click to onClick. onClick counts taps in pressCount, stores each
 * tapped digit in the matching tag field and restyles the matching slot. On the third tap it
 * compares all three digits: a mismatch restyles every slot with another drawable and vibrates,
 * while a match clears the state and calls the listener.
 */
package cn.fenvinor.hdscapp.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;

import cn.fenvinor.hdscapp.util.VibratorUtil;

public class SettingsPasswordFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and stays null when neither the parent fragment nor the context implements
     * the interface; a correct code is then accepted but nobody is told.
     */
    private OnPasswordMatchedListener matchedListener;

    /**
     * Taps in the current attempt, from 0 to 3; onClick puts it back to 0 after every third tap,
     * whatever the result.
     */
    int pressCount = 0;
    /**
     * Digits from the first, second and third tap, with -1 meaning not entered yet; after a failed
     * attempt they keep the old digits until the next taps overwrite them.
     */
    int firstTag = -1;
    int secondTag = -1;
    int thirdTag = -1;

    private Button firstSlotButton;
    private Button secondSlotButton;
    private Button thirdSlotButton;
    private Button digit0Button, digit1Button, digit2Button, digit3Button, digit4Button, digit5Button, digit6Button, digit7Button, digit8Button, digit9Button;

    public interface OnPasswordMatchedListener {
        void onPasswordMatched();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent fragment is checked first, so it wins over the host activity when both
        // implement the listener.
        if (getParentFragment() instanceof OnPasswordMatchedListener) {
            matchedListener = (OnPasswordMatchedListener) getParentFragment();
        } else if (context instanceof OnPasswordMatchedListener) {
            matchedListener = (OnPasswordMatchedListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131492996, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bind buttons
        firstSlotButton = view.findViewById(R.id.first_slot_button);
        secondSlotButton = view.findViewById(R.id.second_slot_button);
        thirdSlotButton = view.findViewById(R.id.third_slot_button);

        digit0Button = view.findViewById(R.id.digit_0_button);
        digit1Button = view.findViewById(R.id.digit_1_button);
        digit2Button = view.findViewById(R.id.digit_2_button);
        digit3Button = view.findViewById(R.id.digit_3_button);
        digit4Button = view.findViewById(R.id.digit_4_button);
        digit5Button = view.findViewById(R.id.digit_5_button);
        digit6Button = view.findViewById(R.id.digit_6_button);
        digit7Button = view.findViewById(R.id.digit_7_button);
        digit8Button = view.findViewById(R.id.digit_8_button);
        digit9Button = view.findViewById(R.id.digit_9_button);

        // The tag holds the digit that onClick reads back with an int cast, so any view routed to
        // onClick must carry an Integer tag.
        digit0Button.setTag(0);
        digit1Button.setTag(1);
        digit2Button.setTag(2);
        digit3Button.setTag(3);
        digit4Button.setTag(4);
        digit5Button.setTag(5);
        digit6Button.setTag(6);
        digit7Button.setTag(7);
        digit8Button.setTag(8);
        digit9Button.setTag(9);

        // All ten keys share this fragment as their listener; the slot buttons only show progress
        // and have no click handler.
        digit0Button.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The pre-increment makes the first tap count as 1; for taps 3, 1, 4 the three branches
        // store firstTag 3, secondTag 1 and thirdTag 4, each lighting its own slot.
        if (++pressCount == 1) {
            firstTag = (int) view.getTag();
            firstSlotButton.setBackground(getResources().getDrawable(2131231117));
        }
        if (pressCount == 2) {
            secondTag = (int) view.getTag();
            secondSlotButton.setBackground(getResources().getDrawable(2131231117));
        }
        if (pressCount == 3) {
            thirdTag = (int) view.getTag();
            thirdSlotButton.setBackground(getResources().getDrawable(2131231117));
        }

        // Example: taps 3, 1, 4 fail the check, so all three slots change drawable together and
        // the device vibrates for 500 ms.
        if (pressCount == 3) {
            if (firstTag != 8 || secondTag != 8 || thirdTag != 8) {
                firstSlotButton.setBackground(getResources().getDrawable(2131231118));
                secondSlotButton.setBackground(getResources().getDrawable(2131231118));
                thirdSlotButton.setBackground(getResources().getDrawable(2131231118));
                VibratorUtil.Vibrate(HDApplication.getAppContext(), 500L);
            }
            // On a match the tags go back to -1 and pressCount to 0 before the callback, so the
            // keypad is ready for a fresh entry if the listener keeps this fragment on screen.
            if (firstTag == 8 && secondTag == 8 && thirdTag == 8) {

                pressCount = 0;
                firstTag = -1;
                secondTag = -1;
                thirdTag = -1;

                if (matchedListener != null) {
                    matchedListener.onPasswordMatched();
                }
            }
            // Runs after both outcomes, so the next tap always starts again in slot one.
            pressCount = 0;
        }
    }
}
