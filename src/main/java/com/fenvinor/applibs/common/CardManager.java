/*
 * Holds the process-wide card list and applies incoming sync messages to it. getInstance creates
 * the single instance on first call; sync looks up a card by id, creates and adds one only when
 * the message's JSON has a "card" entry, and hands the JSON to the card's own sync. onCardSync
 * forwards to the one registered listener.
 */
package com.fenvinor.applibs.common;

import app.card.CardUtils;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.SyncMsg;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 屏卡数据管理类
 */
public class CardManager {
    private static CardManager sInstance = null;
    private OnCardSyncListener mOnCardSyncListener;
    /**
     * getCardList returns this live list, so callers iterating it should lock the list itself, as
     * getCard, sync and CardFileHelper.createCardFile do.
     */
    private final List<Card> mCardList = Collections.synchronizedList(new ArrayList<>());

    private CardManager() {
    }

    public void setOnCardSyncListener(OnCardSyncListener onCardSyncListener) {
        // Only one listener is kept; setting another replaces it.
        mOnCardSyncListener = onCardSyncListener;
    }

    /**
     * 获取屏卡列表
     */
    public List<Card> getCardList() {
        return mCardList;
    }

    /**
     * Returns the first card whose id equals cardId, or null when none matches.
     */
    public Card getCard(String cardId) {
        synchronized (mCardList) {
            for (Card card : mCardList) {
                if (card.getCardId().equals(cardId)) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * 更新屏卡信息
     */
    public void sync(SyncMsg syncMsg) {
        synchronized (mCardList) {
            // The lock is reentrant, so calling getCard while holding it is allowed; the lookup
            // and any add form one step for other code locking the list.
            Card card = getCard(syncMsg.cardId);
            if (card == null) {
                if (syncMsg.obj.has("card")) { //验证返回数据是否存在屏卡
                    card = newCard(syncMsg.cardType, syncMsg.cardId);
                    if (card != null) {
                        // The card is added and then synced under the same lock, so code that
                        // locks the list never sees it before its first sync.
                        mCardList.add(card);
                        card.sync(syncMsg.obj);
                    }
                }
            } else {
                card.sync(syncMsg.obj);
            }
        }
    }


    public void onCardSync() {
        // Does nothing when no listener has been set.
        if (mOnCardSyncListener != null) {
            mOnCardSyncListener.onCardSync();
        }
    }

    /**
     * 新建屏卡对象
     *
     * @param cardType 屏卡类型
     * @param cardId   屏卡ID
     */
    private Card newCard(CardType cardType, String cardId) {
        return CardUtils.createCard(cardId, cardType);
    }

    public static CardManager getInstance() {
        if (sInstance == null) {
            sInstance = new CardManager();
        }
        return sInstance;
    }

    public interface OnCardSyncListener {
        void onCardSync();
    }
}
