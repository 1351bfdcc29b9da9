/*
 * Keeps one process-wide, in-memory list of cards, indexed by card id and built from incoming
 * packets. updateCard looks the packet's id up with getCard and syncs the existing card with the
 * packet info. When no card has that id and the info carries a "card" entry, it creates a card of
 * the packet's type through CardUtils, syncs it and registers it. The list is synchronized, and
 * every iteration holds its lock. getCards hands callers a snapshot copy.
 */
package app.card;

import android.util.Log;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.PacketEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile CardManager instance = null;
    private final List<Card> cards = Collections.synchronizedList(new ArrayList<>());

    private CardManager() {

    }

    public static CardManager getInstance() {
        if (instance == null) {
            synchronized (CardManager.class) {
                if (instance == null) {
                    instance = new CardManager();
                }
            }
        }
        return instance;
    }

    /**
     * A card with a null id is ignored. A duplicate id logs a warning and keeps the card already
     * stored. The scan and the add run under one lock, so two threads cannot both insert the same
     * id.
     */
    private void addCard(Card card) {
        String cardId = card.getCardId();
        if (cardId == null) {
            return;
        }
        synchronized (cards) {
            for (Card c : cards) {
                if (cardId.equals(c.getCardId())) {
                    Log.w("CardManager", "addCard: card already exists: " + cardId);
                    return;
                }
            }
            cards.add(card);
        }
    }

    public Card getCard(String cardId) {
        if (cardId == null) return null;
        synchronized (cards) {
            for (Card card : cards) {
                if (cardId.equals(card.getCardId())) {
                    return card;
                }
            }
        }
        return null;
    }

    public List<Card> getCards() {
        synchronized (cards) {
            return new ArrayList<>(cards);
        }
    }

    /**
     * A packet for an unknown id whose info has no "card" key is dropped. So is a packet whose
     * type createCard does not map to a card class.
     */
    public void updateCard(PacketEntity item) {
        Card card = getCard(item.cardId);
        if (card != null) {
            card.sync(item.info);
        } else if (item.info.has("card")) {
            card = CardUtils.createCard(item.cardId, item.cardType);
            if (card == null) {
                return;
            }
            card.sync(item.info);
            // add card to cards
            addCard(card);
        }
    }


}
