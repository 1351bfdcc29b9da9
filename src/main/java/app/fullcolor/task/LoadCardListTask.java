/*
 * Builds the list of card configurations for a device-type filter. It takes every card from
 * CardManager and keeps online cards that pass the filter. It converts each with CardUtils, orders
 * them, and returns them with the current mode for BaseTask to deliver. Device type 1 drops
 * full-color cards, 2 drops simple-color cards and 0 keeps both; cards of other classes pass for
 * any value.
 */
package app.fullcolor.task;

import android.content.Context;
import android.os.Handler;

import cn.fenvinor.hdscapp.entity.model.DeviceListFilter;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.card.CardManager;
import app.card.CardUtils;
import app.util.CardConfigComparator;

public class LoadCardListTask extends BaseTask<DeviceListFilter, LoadCardListTask.CardListResult> {
    /**
     * Held weakly; if the context is collected before the task runs, the result carries mode but a
     * null card list.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Copied unchanged into each result; set it with setMode before the task runs.
     */
    private int mode;

    /**
     * cards stays null when the context was gone; mode echoes the task's mode at compute time.
     */
    public static class CardListResult {
        public List<CardConfig> cards;
        public int mode;
    }

    public LoadCardListTask(Context context, Handler handler, int what) {
        super(handler, what);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected CardListResult computeResult(DeviceListFilter filter) {
        // No filter means device type 0, which lets every card class through.
        int model = 0;
        if(filter != null) {
            model = filter.getDeviceType();
        }

        CardListResult result = new CardListResult();
        result.mode = mode;
        Context context = contextRef.get();
        if(context == null) {
            return result;
        }
        List<Card> cards = CardManager.getInstance().getCards();

        List<CardConfig> list = new ArrayList<>();
        for(int i=0; i<cards.size(); i++) {
            Card card = cards.get(i);
            if(card.getModel() == null) continue; //型号为空的卡片不显示
            boolean showIt = isCardOnline(card, model);
            if(showIt) {
                addCard(list, card);
            }
        }

        sortCards(list);
        result.cards = list;
        return result;
    }

    public void setMode(int newMode) {
        this.mode = newMode;
    }

    /**
     * Applies the type filter as well as the online check: full-color cards must also report the
     * model name "QF4", and only cards passing these tests are judged by isOnline.
     */
    private static boolean isCardOnline(Card card, int model) {
        if(card instanceof SimpleColorCard) {
            if(model != 1 && model != 0)
                return false;
        } else if(card instanceof FullColorCard) {
            if(model != 2 && model != 0)
                return false;

            if(!"QF4".equals(card.getModelName())) return false;
        }

        return card.isOnline();
    }

    /**
     * Sorts in place with CardConfigComparator, then stably moves full-color configs ahead of all
     * others while keeping comparator order within each group; for example, sorted [S1, F1, S2,
     * F2] becomes [F1, F2, S1, S2].
     */
    private static void sortCards(List<CardConfig> cardConfigList) {
        Collections.sort(cardConfigList, new CardConfigComparator());

        List<CardConfig> compressCards = new ArrayList<>();
        List<CardConfig> noCompressCards = new ArrayList<>();

        for(int i=0; i<cardConfigList.size(); i++) {
            CardConfig config = cardConfigList.get(i);
            if(config.getCardType() == CardType.FULL_COLOR.ordinal()) {
                compressCards.add(config);
            } else {
                noCompressCards.add(config);
            }
        }
        cardConfigList.clear();
        cardConfigList.addAll(compressCards);
        cardConfigList.addAll(noCompressCards);
    }

    private static void addCard(List<CardConfig> cardConfigList, Card card) {
        CardConfig cardConfig = CardUtils.toCardConfig(card);
        cardConfigList.add(cardConfig);
    }
}
