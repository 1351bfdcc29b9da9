/*
 * Static helpers for cards. They convert a card to a CardConfig, check a requested resolution
 * against a full-color model's limits, compare dotted version strings, and construct a blank card
 * of a given type. isResolutionSupported takes its limits from the list CardModelListManager
 * currently holds.
 */
package app.card;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCardModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.List;

public class CardUtils {

    /**
     * Simple-color cards need their color and gray modes, so they are cast and use the longer
     * constructor. Other types pass their own type ordinal. The online state is passed as the
     * string "true" or "false". The card's net params, size and model must be non-null.
     */
    public static CardConfig toCardConfig(Card card) {
        String online = card.isOnline() ? "true" : "false";
        CardConfig cardConfig;
        if (card.getType() == CardType.SIMPLE_COLOR) {
            SimpleColorCard simpleColorCard = (SimpleColorCard) card;
            SimpleColorCard.ColorMode colorMode = simpleColorCard.getScreenParams().getColorMode();
            SimpleColorCard.GrayMode grayMode = simpleColorCard.getScreenParams().getGrayMode();
            cardConfig = new CardConfig(card.getCardId(), card.getName(), card.getNetParams().getIpAddress(),
                    card.getSize().getWidth(), card.getSize().getHeight(), card.getModel().getName(), card.getLastUpdateTime(),
                    CardType.SIMPLE_COLOR.ordinal(), colorMode, grayMode, online, card.getScreenStatus());
        } else {
            cardConfig = new CardConfig(card.getCardId(), card.getName(), card.getNetParams().getIpAddress(),
                    card.getSize().getWidth(), card.getSize().getHeight(), card.getModel().getName(), card.getLastUpdateTime(),
                    card.getType().ordinal(), online, card.getScreenStatus());
        }
        cardConfig.setModelId(card.getModel().getId());
        cardConfig.setFirmwareVersion(card.getVersion());
        return cardConfig;
    }

    /**
     * Falls back to the default limits when no full-color model has the given name. Sides are
     * compared longer to longer and shorter to shorter, so orientation does not matter. Example
     * with the defaults: 1920x1080 fits both sides, and its 2,073,600 pixels equal the budget
     * 3840*540, so it returns true. 1920x1081 gives 2,075,520 pixels, so it returns false.
     */
    public static boolean isResolutionSupported(int width, int height, String modelName) {
        // find model max/min width and height
        int maxWidth = 3840;
        int maxHeight = 2048;
        int pixels = 3840 * 540;

        List<FullColorCardModel> fullColorModels = CardModelListManager.getInstance().getFullColorModels();
        for (int j = 0; j < fullColorModels.size(); j++) {
            FullColorCardModel model = fullColorModels.get(j);
            if (modelName.equals(model.getName())) {
                maxWidth = model.getMaxWidth();
                maxHeight = model.getMaxHeight();
                pixels = model.getPixels();
                break;
            }
        }

        // Any side below 8 pixels is rejected, whatever the model allows.
        if (width < 8 || height < 8) {
            return false;
        }
        if (Math.max(maxWidth, maxHeight) < Math.max(width, height)
                || Math.min(maxWidth, maxHeight) < Math.min(width, height)) {
            return false;
        }
        return !(width * height > pixels);
    }

    /**
     * Parses up to four dot-separated numbers. A missing or non-numeric part stops parsing,
     * leaving that part and the later ones at 0, so "2.5" becomes 2,5,0,0. Parts are compared in
     * order and the first difference decides. Equal on all requested parts counts as at least.
     * Example: "2.5" against (2,4,9) returns true at the second part. Null or empty returns false.
     */
    public static boolean isVersionAtLeast(String compared, int... versions) {
        if (compared == null || compared.length() == 0) {
            return false;
        }
        int[] currentVersion = new int[4];
        try {
            String[] split = compared.split("[.]");
            currentVersion[0] = Integer.parseInt(split[0]);
            currentVersion[1] = Integer.parseInt(split[1]);
            currentVersion[2] = Integer.parseInt(split[2]);
            currentVersion[3] = Integer.parseInt(split[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < versions.length; i++) {
            if (currentVersion[i] < versions[i]) {
                return false;
            }
            if (currentVersion[i] > versions[i]) {
                return true;
            }
        }

        return true;
    }

    /**
     * Returns null for any other type. updateCard relies on that null to skip the packet.
     */
    public static Card createCard(String cardId, CardType type) {
        if (type == CardType.FULL_COLOR) {
            return new FullColorCard(cardId);
        } else if (type == CardType.SIMPLE_COLOR) {
            return new SimpleColorCard(cardId);
        }
        return null;
    }
}
