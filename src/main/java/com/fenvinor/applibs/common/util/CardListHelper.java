/*
 * Keeps a cached list of card configurations in step with the cards CardManager holds, and stores
 * that list as JSON at the card-list path. getCardConfigList loads the file on the first call or
 * when the cache is empty, and marks stale cards as offline. It then merges live card state into
 * the cache, sorts it, and rewrites the list and per-card files on a call-count schedule.
 * getCardList goes the other way: it turns configs that have no live card into Card objects, built
 * from USB data or from per-card files. addCard and remove edit the same cached list when a USB
 * card is plugged in or removed, and both act on cardConfigs directly, so it must already be
 * loaded.
 */
package com.fenvinor.applibs.common.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CardListHelper {
    /**
     * Cache shared by every method here. It is null until the first load and is rebuilt from the
     * file only when the call counter is zero or the list is empty.
     */
    private static List<CardConfig> cardConfigs;
    /**
     * Cards returned by getCardList. It is taken from CardManager on first use and then extended
     * with cards rebuilt from configs.
     */
    private static List<Card> cardListArray;
    /**
     * Counts completed getCardConfigList calls and drives when the cache is reloaded and when
     * files are rewritten. It does not advance when that method throws.
     */
    private static int requestTime = 0;

    /**
     * A config whose ip equals this value is treated as a USB-connected card rather than a network
     * card.
     */
    private static final String usbIPAddress = "0.0.0.0";

    public static String getCardListPath(Context context) {
        return FileHelper.getCardListFilePath(context);
    }


    //获取cardconfig列表
    public static List<CardConfig> getCardConfigList(Context context) {
        // Any failure, such as a parse error or a card whose type does not match its class, is
        // logged. The cache is then returned as it stands, which may be null or only partly
        // merged.
        try {
            Gson gson = new Gson();
            String filePath = getCardListPath(context);
            //首次请求或列表为空时读取本地文件
            if (requestTime == 0 || cardConfigs == null || cardConfigs.size() == 0) {
                cardConfigs = gson.fromJson(FileHelper.ReadFile(filePath), new TypeToken<List<CardConfig>>() {
                }.getType());
                // A null parse result starts an empty list, so the merging and sorting below still
                // have a list to work on.
                if (cardConfigs == null) {
                    cardConfigs = new ArrayList<CardConfig>();
                } else {
                    for (CardConfig cardConfig : cardConfigs) {
                        // Configs read from the file with no online flag are treated as offline.
                        if (cardConfig.getIsOnline() == null) {
                            cardConfig.setIsOnline("false");
                        } else if (cardConfig.getIsOnline().equals("true")) {
                            //超过6秒未更新，改状态为false
                            if (new Date().getTime() - cardConfig.getUpdateTime().getTime() > 6000) {
                                cardConfig.setIsOnline("false");
                            }
                        }
                    }
                }
            }
            List<Card> cardList = CardManager.getInstance().getCardList();
            //根据CardManager的卡列表更新cardConfigs列表
            addConfig(context, cardConfigs, cardList);
            // The order comes from CardConfigComparator. The cache is sorted in place, so callers
            // holding the returned list see the new order.
            if (cardConfigs != null && cardConfigs.size() > 0) {
                CardConfigComparator comparator = new CardConfigComparator();
                Collections.sort(cardConfigs, comparator);
            }
            //文件不存在，或者请求次数为8的倍数时写文件

            if ((!FileHelper.fileIsExist(filePath)) || (FileHelper.fileIsExist(filePath))
                    && (requestTime > 0 && (requestTime % 8 == 0))) {
                // An empty cache is never written, so a missing file stays missing until at least
                // one config exists.
                if (cardConfigs != null && cardConfigs.size() > 0) {
                    String str = gson.toJson(cardConfigs);
                    FileHelper.writeData(str, filePath);
                }
            }
            //首次、第8次以及每15次请求时写卡配置文件
            if (requestTime == 0 || 8 == requestTime || (requestTime > 0) && (requestTime % 15 == 0)) {
                // The counter is checked before it is incremented, so this runs on the 1st call
                // (0), the 9th (8), and the 16th, 31st and 46th (15, 30, 45).
                CardFileHelper cardFileHelper = new CardFileHelper();
                cardFileHelper.createCardFile(context, cardFileHelper, cardList);
            }
            // Incremented only after both writes, so both schedules above count earlier calls
            // only.
            requestTime++;
            return cardConfigs;
        } catch (Exception e) {
            LogHelper.WriteLog(context, e);
            return cardConfigs;
        }

    }

    //获取Card列表
    public static List<Card> getCardList(Context context) {
        // Loads the config cache on demand. That call also merges CardManager cards and advances
        // the call counter.
        if (cardConfigs == null) {
            cardConfigs = getCardConfigList(context);
        }
        if (cardConfigs != null) {
            // Taken from CardManager only once. Later calls reuse the same reference and only
            // append to it.
            if (cardListArray == null)
                cardListArray = CardManager.getInstance().getCardList();

            // Iterates a snapshot of the configs rather than the shared cache itself.
            ArrayList<CardConfig> list = new ArrayList<>();
            list.addAll(cardConfigs);
            Iterator<CardConfig> iterator = list.iterator();
            while (iterator.hasNext()) {
                CardConfig cardConfig = iterator.next();
                boolean isExist = false;
                // A config counts as present when any card already in the list has the same card
                // id. Matching cards are left untouched.
                if (cardListArray != null) {
                    synchronized (cardListArray) {
                        for (final Card child : cardListArray) {
                            if (cardConfig.getCardId().equals(child.getCardId())) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                }

                if (!isExist) {
                    if (usbIPAddress.equals(cardConfig.getIp())) {//usb的卡
                        Card card;
                        // cardType is stored as a CardType ordinal, so any value other than
                        // SIMPLE_COLOR's ordinal builds a full-colour card.
                        if (cardConfig.getCardType() == CardType.SIMPLE_COLOR.ordinal()) {
                            card = new SimpleColorCard(cardConfig.getCardId());
                        } else {
                            card = new FullColorCard(cardConfig.getCardId());
                        }
                        card.syncUSBCard(cardConfig);
                        cardListArray.add(card);
                    } else { //网络卡
                        // Network cards are rebuilt only from their per-card file. When the file
                        // is missing or cannot be resolved, the config is left without a card.
                        String filePath = FileHelper.getCardPath(context, cardConfig.getCardId());
                        if (FileHelper.fileIsExist(filePath)) {
                            Card cardNew = CardFileHelper.resolveCard(EnumHelper.valueOf(CardType.class, cardConfig.getCardType()), filePath);
                            if (cardNew != null)
                                cardListArray.add(cardNew);
                        }
                    }
                }
            }
        }
        return cardListArray;
    }

    //usb接入调用
    public static void addCard(Context context, CardConfig cardConfig) {
        // Registers a USB card. Its config is added only when no config with the same id exists,
        // and then the whole list is rewritten. A card built from the config joins CardManager's
        // list unless one with that id is already there.
        Gson gson = new Gson();
        addConfig(cardConfigs, cardConfig);
        String jsonData = gson.toJson(cardConfigs);
        String filePath = getCardListPath(context);
        FileHelper.writeData(jsonData, filePath);

        Card card;
        if (cardConfig.getCardType() == CardType.SIMPLE_COLOR.ordinal()) {
            card = new SimpleColorCard(cardConfig.getCardId());
        } else {
            card = new FullColorCard(cardConfig.getCardId());
        }
        card.syncUSBCard(cardConfig);

        List<Card> cardList = CardManager.getInstance().getCardList();
        boolean isExist = false;
        // Checking and adding under the list's lock stops two cards with the same id from being
        // added by concurrent callers that also lock it.
        synchronized (cardList) {
            for (final Card child : cardList) {
                if (child.getCardId().equals(card.getCardId())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                cardList.add(card);
            }
        }

        // The per-card file is written from the freshly built card, even when a card with this id
        // was already in the list.
        String path = FileHelper.getCardPath(context, cardConfig.getCardId());
        CardFileHelper cardFileHelper = new CardFileHelper();
        cardFileHelper.createOrUpdateCardInfo(path, card);
    }

    //usb删除卡调用
    public static void remove(Context context, CardConfig cardConfig, boolean isDelFile) {
        // Drops the card from CardManager and from the cache, then rewrites the whole config list
        // so the file no longer contains it.
        Gson gson = new Gson();
        removeConfig(context, cardConfigs, cardConfig, isDelFile);
        String jsonData = gson.toJson(cardConfigs);
        String filePath = getCardListPath(context);
        FileHelper.writeData(jsonData, filePath);
    }

    /**
     * Builds a config from a live card's state and appends it; simple-colour cards also record
     * their colour and gray modes. A card without a model gets no config, so it is treated as new
     * again on every merge.
     */
    private static void addConfig(List<CardConfig> configs, Card card, String modelName, Date updateTime) {
        String isOnline;
        if (card.isOnline()) {
            isOnline = "true";
        } else {
            isOnline = "false";
        }
        CardConfig config;
        if (card.getType() == CardType.SIMPLE_COLOR) {
            SimpleColorCard.ColorMode colorMode = card.getScreenParams().getColorMode();
            SimpleColorCard.GrayMode grayMode = card.getScreenParams().getGrayMode();
            config = new CardConfig(card.getCardId(), card.getName(), card.getNetParams().getIpAddress(), card.getSize().getHeight()
                    , card.getSize().getWidth(), modelName, updateTime, CardType.SIMPLE_COLOR.ordinal(), colorMode, grayMode, isOnline, card.getScreenStatus());
        } else {
            config = new CardConfig(card.getCardId(), card.getName(), card.getNetParams().getIpAddress(), card.getSize().getHeight()
                    , card.getSize().getWidth(), modelName, updateTime, card.getType().ordinal(), isOnline, card.getScreenStatus());
        }
        // Only cards with a model are recorded, and their model id is stored on the config.
        if (card.getModel() != null) {
            config.setModelId(card.getModel().getId());
            configs.add(config);
        }
    }

    //根据卡号从文件中获取ProgramId
    private static String getProgramId(Context context, String cardId) {
        // Returns the programId field of the card's JSON file. It returns an empty string when the
        // file is missing, the key is absent, or the content does not parse.
        String path = FileHelper.getCardPath(context, cardId);
        String jsonData;
        String programId = "";
        if (FileHelper.fileIsExist(path)) {
            jsonData = FileHelper.ReadFile(path);
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                if (jsonObject.has("programId")) {
                    programId = jsonObject.getString("programId");
                }
            } catch (Exception ex) {
                programId = "";
            }
        }
        return programId;
    }

    //根据卡列表更新或新增配置
    private static void addConfig(Context context, List<CardConfig> configs, List<Card> cardList) {
        // Merges each live card into configs by card id. When any tracked field differs, every
        // tracked field is copied from the card. The online flag is refreshed on each pass, but
        // the update time only while the card is online. Each card also receives the programId
        // read from its file, and cards with no config get a new one. The type check decides the
        // cast, so a SIMPLE_COLOR card must be a SimpleColorCard and any other type a
        // FullColorCard.
        synchronized (cardList) {
            for (int i = 0; i < cardList.size(); i++) {
                Card card = cardList.get(i);
                boolean isExist = false;
                // Reads the per-card file for every card on every merge, whether or not the card
                // already has a config.
                String programId = getProgramId(context, card.getCardId());
                String modelName = "";
                if (card.getModel() != null && card.getModel().getName() != null) {
                    modelName = card.getModel().getName();
                }
                // Linear search by card id. Only the first matching config is updated, because of
                // the break below.
                for (int j = 0; j < configs.size(); j++) {
                    CardConfig cardConfig = configs.get(j);
                    if (cardConfig.getCardId().equals(card.getCardId())) {
                        isExist = true;
                        if (card.getType() == CardType.SIMPLE_COLOR) {
                            SimpleColorCard curCard = (SimpleColorCard) card;
                            SimpleColorCard.ColorMode colorMode = card.getScreenParams().getColorMode();
                            SimpleColorCard.GrayMode grayMode = card.getScreenParams().getGrayMode();
                            // Example: a config with width 64 and a card now reporting 128 fails
                            // this test, so ip, name, size, model name, run state and both modes
                            // are all rewritten together.
                            if ((cardConfig.getColorMode() != colorMode) || (cardConfig.getGrayMode() != grayMode) ||
                                    (!cardConfig.getModelName().equals(modelName)) || (!cardConfig.getCardName().equals(card.getName())) ||
                                    (cardConfig.getRunState() != card.getScreenStatus()) || (cardConfig.getWidth() != card.getSize().getWidth())
                                    || (cardConfig.getHeight() != card.getSize().getHeight()) || (!cardConfig.getIp().equals(card.getNetParams().getIpAddress()))) {
                                cardConfig.setColorMode(curCard.getColorMode());
                                cardConfig.setGrayMode(curCard.getGrayMode());
                                cardConfig.setIp(card.getNetParams().getIpAddress());
                                cardConfig.setCardName(card.getName());
                                cardConfig.setHeight(card.getSize().getHeight());
                                cardConfig.setWidth(card.getSize().getWidth());
                                cardConfig.setModelName(modelName);
                                cardConfig.setRunState(card.getScreenStatus());
                            }
                            // Set outside the change test so an online card keeps a recent update
                            // time in the saved list. The 6-second check uses that time when the
                            // file is next loaded.
                            cardConfig.setIsOnline(card.isOnline() ? "true" : "false");
                            if (card.isOnline())
                                cardConfig.setUpdateTime(card.getLastUpdateTime());

                            curCard.setProgramId(programId);
                        } else {
                            FullColorCard curCard = (FullColorCard) card;
                            // Full-colour cards compare the same fields as simple-colour ones,
                            // minus the colour and gray modes.
                            if ((!cardConfig.getModelName().equals(modelName)) || (!cardConfig.getCardName().equals(card.getName())) ||
                                    (cardConfig.getRunState() != card.getScreenStatus()) || (cardConfig.getWidth() != card.getSize().getWidth())
                                    || (cardConfig.getHeight() != card.getSize().getHeight()) || (!cardConfig.getIp().equals(card.getNetParams().getIpAddress()))) {
                                cardConfig.setIp(card.getNetParams().getIpAddress());
                                cardConfig.setCardName(card.getName());
                                cardConfig.setHeight(card.getSize().getHeight());
                                cardConfig.setWidth(card.getSize().getWidth());
                                cardConfig.setModelName(modelName);
                                cardConfig.setRunState(card.getScreenStatus());
                            }
                            cardConfig.setIsOnline(card.isOnline() ? "true" : "false");
                            if (card.isOnline())
                                cardConfig.setUpdateTime(card.getLastUpdateTime());

                            curCard.setProgramId(programId);
                        }
                        break;
                    }
                }
                // No config has this id, so the card gets its programId and a new config through
                // the four-argument overload, which skips cards without a model.
                if (!isExist) {
                    if (CardType.SIMPLE_COLOR == card.getType()) {
                        SimpleColorCard curCard = (SimpleColorCard) card;
                        curCard.setProgramId(programId);
                        addConfig(configs, curCard, modelName, card.getLastUpdateTime());
                    } else {
                        FullColorCard curCard = (FullColorCard) card;
                        curCard.setProgramId(programId);
                        addConfig(configs, curCard, modelName, card.getLastUpdateTime());
                    }
                }
            }
        }
    }

    //增加cardconfig到list列表
    private static void addConfig(List<CardConfig> configs, CardConfig configNew) {
        // Appends configNew only when no config shares its card id; a duplicate leaves the
        // existing entry unchanged.
        boolean isExist = false;
        CardConfig config;
        for (int i = 0; i < configs.size(); i++) {
            config = configs.get(i);
            if (configNew.getCardId().equals(config.getCardId())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            configs.add(configNew);
        }
    }

    private static void removeConfig(Context context, List<CardConfig> configs, CardConfig removeConfig, boolean isDelFile) {
        // Removes at most one card and one config, each the first match by card id. The per-card
        // file is deleted only when a config matched and isDelFile is set.
        List<Card> cardList = CardManager.getInstance().getCardList();
        synchronized (cardList) {
            if (cardList != null && cardList.size() > 0) {
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i).getCardId().equals(removeConfig.getCardId())) {
                        // Breaking right after the removal stops at the first match, before the
                        // shifted indexes matter.
                        cardList.remove(i);
                        break;
                    }
                }
            }
        }

        CardConfig config;
        for (int i = 0; i < configs.size(); i++) {
            config = configs.get(i);
            if (removeConfig.getCardId().equals(config.getCardId())) {
                configs.remove(i);
                if (isDelFile) {
                    FileHelper.deleteFile(FileHelper.getCardPath(context, removeConfig.getCardId()));
                }
                break;
            }
        }

    }
}
