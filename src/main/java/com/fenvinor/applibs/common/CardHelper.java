/*
 * Static factories keyed on CardType: getTickAdapter and newCard pick the full- or simple-color
 * implementation and return null for any other type, while createCardConfig flattens a card into a
 * CardConfig summary.
 */
package com.fenvinor.applibs.common;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.ITickAdapter;
import com.fenvinor.applibs.service.imp.FullColorTickAdapter;
import com.fenvinor.applibs.service.imp.SimpleColorTickAdapter;

public class CardHelper {
    public static ITickAdapter getTickAdapter(CardType cardType) {
        if (cardType == CardType.FULL_COLOR) {
            return new FullColorTickAdapter();
        } else if (cardType == CardType.SIMPLE_COLOR) {
            return new SimpleColorTickAdapter();
        }
        return null;
    }

    public static Card newCard(String cardId, CardType type) {
        if (type == CardType.FULL_COLOR) {
            return new FullColorCard(cardId);
        } else if (type == CardType.SIMPLE_COLOR) {
            return new SimpleColorCard(cardId);
        }
        return null;
    }

    /**
     * The online flag is passed as the string "true" or "false". Net params, size and model are
     * dereferenced without checks, so the card must have all three.
     */
    public static CardConfig createCardConfig(Card card) {
        String isOnLine = card.isOnline() ? "true" : "false";
        CardConfig cardConfig;
        // Simple-color cards use the constructor that also takes color and gray mode from the
        // screen params, which must therefore be set; other types pass their own type ordinal and
        // no modes.
        if (card.getType() == CardType.SIMPLE_COLOR) {
            SimpleColorCard.ColorMode colorMode = ((SimpleColorCard) card).getScreenParams().getColorMode();
            SimpleColorCard.GrayMode grayMode = ((SimpleColorCard) card).getScreenParams().getGrayMode();
            cardConfig = new CardConfig(card.getCardId(), card.getName(),
                    card.getNetParams().getIpAddress(), card.getSize().getHeight(),
                    card.getSize().getWidth(), card.getModel().getName(),
                    card.getLastUpdateTime(), CardType.SIMPLE_COLOR.ordinal(), colorMode, grayMode, isOnLine, card.getScreenStatus());
        } else {
            cardConfig = new CardConfig(card.getCardId(), card.getName(),
                    card.getNetParams().getIpAddress(), card.getSize().getHeight(),
                    card.getSize().getWidth(), card.getModel().getName(),
                    card.getLastUpdateTime(), card.getType().ordinal(), isOnLine, card.getScreenStatus());
        }
        // The model id is applied after construction for both branches.
        cardConfig.setModelId(card.getModel().getId());
        return cardConfig;
    }
}
