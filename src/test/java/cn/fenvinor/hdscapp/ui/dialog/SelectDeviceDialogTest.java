package cn.fenvinor.hdscapp.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.service.imp.TickService;

import app.card.CardManager;
import app.cardconfig.GuidUtils;
import cards.CardStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The card dialog lists the cards the search found and hands on the one the user checks. */
@RunWith(RobolectricTestRunner.class)
public class SelectDeviceDialogTest {

    @Rule
    public final Screens screens = new Screens();

    private ServiceController<TickService> search;

    @Before
    public void setUp() throws Exception {
        CardStandIn.start();
        // The home screen links full-colour cards of model QF4 only; the stand-in reports that model.
        CardStandIn.fullColor().modelId = 2;
        search = Robolectric.buildService(TickService.class).create();
    }

    @After
    public void tearDown() {
        search.destroy();
        // The stand-in goes back to its own model for the tests after this one.
        CardStandIn.fullColor().modelId = 1;
        CardStandIn.stop();
    }

    @Test
    public void listsTheFoundCardsAndHandsOnTheCheckedOne() throws Exception {
        String simpleId = GuidUtils.toGuidString(CardStandIn.simpleColor().guid);
        String fullId = CardStandIn.fullColor().id;
        for (int i = 0; i < 100 && (CardManager.getInstance().getCard(simpleId) == null
                || CardManager.getInstance().getCard(fullId) == null
                || !"QF4".equals(CardManager.getInstance().getCard(fullId).getModelName())); i++) {
            Thread.sleep(100);
        }
        FragmentActivity host = screens.start(FragmentActivity.class);
        List<CardConfig> chosen = new ArrayList<>();
        SelectDeviceDialog dialog = SelectDeviceDialog.newInstance(simpleId);
        dialog.setListener(chosen::addAll);
        dialog.show(host.getSupportFragmentManager(), "SelectDeviceDialog");
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = dialog.getView().findViewById(R.id.view_list);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.layout_empty).getVisibility());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);

        // Full-colour cards come first; the linked single-colour card starts checked.
        RecyclerView.ViewHolder fullRow = list.findViewHolderForAdapterPosition(0);
        assertNotNull(fullRow);
        fullRow.itemView.performClick();
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, chosen.size());
        assertEquals(fullId, chosen.get(0).getCardId());
    }

    @Test
    public void settingTheLockOfAFullColourCardDoesNotLeaveTheDialogWaiting() throws Exception {
        DeviceLockedSetPwdDialog dialog = confirmNewLock(screens.start(FragmentActivity.class), CardStandIn.fullColor().id);
        shadowOf(Looper.getMainLooper()).idle();
        // The lock is set on single-colour cards only, so the dialog fails back to the input.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.id_input_panel).getVisibility());
    }

    @Test
    public void aLockResultArrivingAfterTheScreenTurnedDoesNotCrash() throws Exception {
        ActivityController<FragmentActivity> host = screens.controller(FragmentActivity.class, null);
        confirmNewLock(host.get(), GuidUtils.toGuidString(CardStandIn.simpleColor().guid));
        // The screen turns while the card is being sent the lock; the old dialog's result comes after.
        host.recreate();
        for (int i = 0; i < 100 && !"Lamp2026x".equals(CardStandIn.simpleColor().lockPassword); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the search to find the card, then sets a new lock on it through the lock dialog on host. */
    private DeviceLockedSetPwdDialog confirmNewLock(FragmentActivity host, String cardId) throws InterruptedException {
        for (int i = 0; i < 100 && CardManager.getInstance().getCard(cardId) == null; i++) {
            Thread.sleep(100);
        }
        DeviceLockedSetPwdDialog dialog = new DeviceLockedSetPwdDialog();
        Bundle args = new Bundle();
        args.putString("CARD_ID", cardId);
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "DeviceLockedSetPwdDialog");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.getView().findViewById(R.id.id_pwd_edit)).setText("Lamp2026x");
        ((EditText) dialog.getView().findViewById(R.id.id_confirm_pwd_edit)).setText("Lamp2026x");
        dialog.getView().findViewById(R.id.id_btn_confirm).performClick();
        return dialog;
    }
}
