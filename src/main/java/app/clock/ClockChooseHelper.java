/*
 * Final class with two static methods that each take a clock setting listener and a clock choice
 * model; neither method reads or changes any state.
 */
package app.clock;

import cn.fenvinor.hdscapp.entity.model.ClockChooseModel;
import cn.fenvinor.hdscapp.ui.adapter.ClockSettingAdapter;

public final class ClockChooseHelper {

    public static void applyClockChoice(ClockSettingAdapter.ClockSettingListener listener, ClockChooseModel clockChooseModel) {
    }

    public static void resetClockChoice(ClockSettingAdapter.ClockSettingListener listener, ClockChooseModel clockChooseModel) {
    }
}
