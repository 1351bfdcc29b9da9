/*
 * Covers the two answers to the weak-password reminder, and the screen and dialog that set a new
 * access-point password. The first test shows ModifyWiFiPwdReminderDialog on a bare
 * FragmentActivity and records which listener method fires. The others go through
 * WifiDialogs.openModifyWifiPwd to ModifyWifiPwdActivity, or show ModifyWifiPwdDialog directly
 * through confirmNewPassword, then watch standIn.wifiJson or the dialog's panels. The main looper
 * is idled after each show, so the dialog's view exists before it is read.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import cn.fenvinor.hdscapp.LinkedCardScreens;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.ui.common.ModifyWifiPwdActivity;
import cn.fenvinor.hdscapp.ui.dialog.ModifyWiFiPwdReminderDialog;
import cn.fenvinor.hdscapp.ui.dialog.ModifyWifiPwdDialog;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.options.WifiDialogs;
import app.tick.CardSearchTest;

/**
 * The reminder about a weak access-point password either keeps it (and is not shown again) or
 * leads to the password change, which sets a new password on the card.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiPasswordReminderTest extends LinkedCardScreens {

    @Test
    public void keepingTheWeakPasswordIsRemembered() {
        // A plain FragmentActivity is enough as host, because the dialog needs only its fragment
        // manager.
        FragmentActivity host = screens.start(FragmentActivity.class);
        List<String> heard = new ArrayList<>();
        ModifyWiFiPwdReminderDialog dialog = new ModifyWiFiPwdReminderDialog();
        // onCancelled records "change" and onConfirmed records "keep". The list therefore shows
        // which answer the OK button gives, and a single entry shows that it fired once.
        dialog.setListener(new ModifyWiFiPwdReminderDialog.ReminderListener() {
            @Override
            public void onCancelled() {
                heard.add("change");
            }

            @Override
            public void onConfirmed() {
                heard.add("keep");
            }
        });
        dialog.show(host.getSupportFragmentManager(), "ModifyWiFiPwdReminderDialog");
        // show() commits the fragment asynchronously, and idling runs that transaction so
        // getView() is no longer null.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.reminder_ok_btn).performClick();
        assertEquals(List.of("keep"), heard);
        // Keeping the password is remembered as a true CheckPwd flag in the CheckWiFiMark
        // preferences. The default of false makes a missing key fail the check.
        assertTrue(host.getSharedPreferences("CheckWiFiMark", Context.MODE_PRIVATE).getBoolean("CheckPwd", false));
    }

    @Test
    public void changingItSetsTheNewPasswordOnTheCard() {
        FragmentActivity host = screens.start(FragmentActivity.class);
        WifiDialogs.openModifyWifiPwd(host, card.getCardId(), "SC-standin", "88888888");
        // The helper only starts an activity. The test takes that intent from the host's shadow
        // and starts ModifyWifiPwdActivity with it, so the screen gets the card id, name and
        // current password passed above.
        Intent started = shadowOf(host).getNextStartedActivity();
        ModifyWifiPwdActivity activity = screens.start(ModifyWifiPwdActivity.class, started);
        ((EditText) activity.findViewById(R.id.et_new_wifi)).setText("Lamp2026x");
        ((EditText) activity.findViewById(R.id.et_confirm_wifi)).setText("Lamp2026x");
        activity.findViewById(R.id.btn_confirm_wifi_password).performClick();
        StandIn.waitFor(() -> standIn.wifiJson.contains("Lamp2026x"));
        // Parsing the JSON checks that the password sits under "ap", not merely somewhere in the
        // text.
        assertEquals("Lamp2026x", JsonParser.parseString(standIn.wifiJson).getAsJsonObject()
                .getAsJsonObject("ap").get("password").getAsString());
    }

    @Test
    public void changingThePasswordOfAFullColourCardDoesNotLeaveTheDialogVerifying() throws Exception {
        // Uses the id of a full-colour card found by CardSearchTest, so the dialog runs against a
        // card it has no request for.
        String fullId = CardSearchTest.searchFullColorCard().getCardId();
        ModifyWifiPwdDialog dialog = confirmNewPassword(screens.start(FragmentActivity.class), fullId);
        // Idling lets the failed send report back on the main thread before the panel is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The card has no request for it, so the dialog fails back to the input instead of waiting.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.input_panel).getVisibility());
    }

    @Test
    public void aResultArrivingAfterTheDialogIsGoneDoesNotCrash() {
        // A controller is used instead of a started activity, so the host can be recreated while
        // the send is still running.
        ActivityController<FragmentActivity> host = screens.controller(FragmentActivity.class, null);
        confirmNewPassword(host.get(), card.getCardId());
        // The screen turns while the card is being sent the new password.
        host.recreate();
        StandIn.waitFor(() -> standIn.wifiJson.contains("Lamp2026x"));
        // The old dialog's result then arrives, 30 s after the card answered.
        StandIn.waitFor(() -> false, 1000);
    }

    /** Sets a new access-point password on the card through the password dialog on host. */
    private static ModifyWifiPwdDialog confirmNewPassword(FragmentActivity host, String cardId) {
        ModifyWifiPwdDialog dialog = new ModifyWifiPwdDialog();
        Bundle args = new Bundle();
        // The dialog finds its card through the CARD_ID argument.
        args.putString("CARD_ID", cardId);
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "ModifyWifiPwdDialog");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.getView().findViewById(R.id.password1_edit)).setText("Lamp2026x");
        ((EditText) dialog.getView().findViewById(R.id.password2_edit)).setText("Lamp2026x");
        dialog.getView().findViewById(R.id.wifi_confirm_btn).performClick();
        // The dialog is returned so callers can inspect its panels after the send.
        return dialog;
    }
}
