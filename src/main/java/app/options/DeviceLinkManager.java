/*
 * Tracks which connected controller card the app works with by polling the card list once a second
 * on a background thread. Each poll picks a supported card, preferring the remembered cardId. It
 * posts DeviceChangeEvent when the chosen card's id differs from the current one, or
 * DeviceUpdateEvent when the same card is chosen again. selectCard switches cards directly and
 * makes that card's id the preference for later polls. Polling runs between startLink and
 * stopLink.
 */
package app.options;


import cn.fenvinor.hdscapp.entity.event.DeviceChangeEvent;
import cn.fenvinor.hdscapp.entity.event.DeviceUpdateEvent;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import app.card.CardManager;
import event.EventBusManager;

import java.util.List;

public class DeviceLinkManager {
    /**
     * Preferred card id. It is set by the first card ever chosen and after that changes only
     * through selectCard.
     */
    private String cardId;
    private Card card;
    private Thread linkThread;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile DeviceLinkManager instance;

    private DeviceLinkManager() {
    }

    public static DeviceLinkManager getInstance() {
        if (instance == null) {
            synchronized (DeviceLinkManager.class) {
                if (instance == null) {
                    instance = new DeviceLinkManager();
                }
            }
        }
        return instance;
    }

    /**
     * The event is posted on every call, including when current is null because no card is
     * available.
     */
    private synchronized void setCurrentCard(Card current, boolean change) {
        if (current != null && (cardId == null || change)) {
            cardId = current.getCardId();
        }
        card = current;
        EventBusManager.getDefault().post(new DeviceChangeEvent(current));
    }

    public Card getCard() {
        return card;
    }

    public FullColorCard getFullColorCard() {
        return card instanceof FullColorCard ? (FullColorCard) card : null;
    }

    public SimpleColorCard getSimpleColorCard() {
        return card instanceof SimpleColorCard ? (SimpleColorCard) card : null;
    }

    public void startLink() {
        // Only one polling thread runs at a time; a call made while it is alive does nothing.
        if (linkThread == null || !linkThread.isAlive()) {
            linkThread = new Thread(new LinkTask());
            linkThread.setName("DeviceLink");
            linkThread.start();
        }
    }

    /** Ends the link loop started by startLink; the current card is kept. */
    public void stopLink() {
        if (linkThread != null) {
            linkThread.interrupt();
            linkThread = null;
        }
    }

    public void selectCard(String cardId) {
        Card card = CardManager.getInstance().getCard(cardId);
        if (card != null) {
            setCurrentCard(card, true);
        }
    }

    private class LinkTask implements Runnable {
        private boolean stopped;

        /**
         * Offline cards and cards without a model are rejected. Any SimpleColorCard qualifies,
         * while a FullColorCard qualifies only when its model name is QF4.
         */
        private boolean isSupportedCard(Card card) {
            if (!card.isOnline()) {
                return false;
            }
            if (card.getModel() == null) {
                return false;
            }
            if (card instanceof SimpleColorCard) {
                return true;
            }
            if (card instanceof FullColorCard) {
                return "QF4".equals(card.getModelName());
            }
            return false;
        }

        /**
         * Returns the first supported card, unless a later supported card has the preferred id.
         * With supported cards A, B and C and preference B, the result is B; with no preference,
         * or one not in the list, it is A; with nothing supported it is null.
         */
        private Card findBestCard(String cardId) {
            List<Card> cards = CardManager.getInstance().getCards();
            Card bestCard = null;
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                if (isSupportedCard(card)) {
                    if (bestCard == null) {
                        bestCard = card;
                    } else if (card.getCardId().equals(cardId)) {
                        bestCard = card;
                    }
                }
            }
            return bestCard;
        }

        @Override
        public void run() {
            stopped = false;
            boolean changed;
            while (!stopped) {
                try {
                    Card oldCard = card;
                    Card newCard = findBestCard(cardId);
                    // changed is true when exactly one of the old and new cards is null, or when
                    // both exist with different ids. A card with the same id counts as unchanged
                    // even if it is a different object.
                    changed = !((newCard != null) ? (oldCard != null && oldCard.getCardId().equals(newCard.getCardId())) : (oldCard == null));
                    if (changed) {
                        setCurrentCard(newCard, false);
                    }
                    // When the card is unchanged, the fresh object is posted as an update, but the
                    // card field keeps the old object.
                    if (!changed && newCard != null) {
                        EventBusManager.getDefault().post(new DeviceUpdateEvent(newCard));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // An interrupt that arrives during a poll leaves the interrupt flag set, so
                    // this sleep throws at once and the loop still ends.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // stopLink interrupts the wait.
                    stopped = true;
                }
            }
        }
    }
}
