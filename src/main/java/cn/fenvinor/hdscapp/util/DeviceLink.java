/*
 * Polls for a usable card once a second on a background thread and publishes changes over the
 * default EventBus. A usable card is online, is a SimpleColorCard and has a model that supports
 * Wi-Fi; the first such card in CardManager's list is taken. A DeviceChangeEvent is posted, and
 * the stored card replaced, when a card appears, disappears or the stored card goes offline. A
 * DeviceUpdateEvent with the stored card follows every poll. The singleton is created in a static
 * initializer, and init() starts the loop.
 */
package cn.fenvinor.hdscapp.util;

import android.os.SystemClock;

import cn.fenvinor.hdscapp.entity.event.DeviceChangeEvent;
import cn.fenvinor.hdscapp.entity.event.DeviceUpdateEvent;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class DeviceLink {

    private static final String TAG = "DeviceLink";
    private static DeviceLink sInstance;

    private Thread mThread;
    private SimpleColorCard mCurrentCard;

    static {
        sInstance = new DeviceLink();
    }

    private DeviceLink() {

    }

    public static DeviceLink getInstance() {
        return sInstance;
    }

    /**
     * A thread is started only when none exists or the previous one has ended, so repeated calls
     * do not run parallel polling loops.
     */
    public void init() {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(new DeviceLinkMonitorTask());
            mThread.start();
        }
    }

    public SimpleColorCard getCurrentCard() {
        return mCurrentCard;
    }

    private void notifyDeviceChange(@Nullable SimpleColorCard c) {
        mCurrentCard = c;
        EventBus.getDefault().post(new DeviceChangeEvent(c));
    }

    private class DeviceLinkMonitorTask implements Runnable {
        private boolean mCancel;

        @Override
        public void run() {
            mCancel = false;
            while (!mCancel) {
                try {
                    SimpleColorCard card = findOnlineCard();
                    // When a card is found while the stored card is still online, the stored card
                    // is kept even if the first match is now a different card.
                    if (card == null && mCurrentCard != null) {
                        notifyDeviceChange(null);
                    } else if (card != null && mCurrentCard == null) {
                        notifyDeviceChange(card);
                    } else if (card != null && mCurrentCard != null && !mCurrentCard.isOnline()) {
                        notifyDeviceChange(card);
                    }

                    EventBus.getDefault().post(new DeviceUpdateEvent(mCurrentCard));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SystemClock.sleep(1000);
            }
        }

        public void cancel() {
            mCancel = true;
        }

        private SimpleColorCard findOnlineCard() {
            List<Card> cardList = filterCards();
            if (cardList.size() > 0) {
                Card card = cardList.get(0);
                return (SimpleColorCard) card;
            } else {
                return null;
            }
        }

        private List<Card> filterCards() {
            List<Card> cardList = CardManager.getInstance().getCardList();
            List<Card> cards = new ArrayList<>(cardList);
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                if (!card.isOnline() || !(card instanceof SimpleColorCard) || card.getModel() == null || !card.getModel().isSupportWiFi()) {
                    // Stepping i back after removal keeps the element that shifted into slot i
                    // from being skipped.
                    cards.remove(card);
                    i--;
                }
            }
            return cards;
        }
    }
}
