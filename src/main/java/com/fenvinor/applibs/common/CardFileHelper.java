/*
 * Converts display cards to and from JSON files. resolveCard reads a file with Gson into a simple-
 * or full-color file shape chosen by the card type, builds the matching card and lets it pull its
 * state from both the mapped object and the raw JSON. createOrUpdateCardInfo goes the other way,
 * copying common card fields plus type-specific program id, brightness, time-switch and hardware
 * settings into a CardFile subclass and writing it with Gson. createCardFile runs this over a
 * list, first filling a missing program id through getProgramId, which reads it back from the
 * card's existing file. getJsonData and putBrightCardJson build a separate, hand-assembled
 * org.json form wrapped under a "card" key.
 */
package com.fenvinor.applibs.common;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvinor.applibs.common.util.DateHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.NetParams;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.TimeSwitchViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenParams;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CardFileHelper {

    /**
     * Returns null for a card type other than SIMPLE_COLOR or FULL_COLOR, when Gson yields no
     * object, and on any exception from reading or parsing, so callers cannot tell a missing file
     * from a malformed one.
     */
    public static Card resolveCard(CardType cardType, String filePath) {
        try {
            String cardInfo = FileHelper.ReadFile(filePath);
            Gson gson = new Gson();
            SimpleCardFile simpleCardFile = null;
            FullCardFile fullCardFile = null;
            if (cardType == CardType.SIMPLE_COLOR) {
                simpleCardFile = gson.fromJson(cardInfo, SimpleCardFile.class);
            } else {
                fullCardFile = gson.fromJson(cardInfo, FullCardFile.class);
            }
            // The raw JSONObject is parsed as well, so each card's syncFromFile receives both the
            // Gson-mapped file and the untyped JSON.
            JSONObject cardJson = new JSONObject(cardInfo);
            if (cardType == CardType.SIMPLE_COLOR && simpleCardFile != null) {
                SimpleColorCard card = new SimpleColorCard(simpleCardFile.mCardId);
                card.syncFromFile(cardJson, simpleCardFile);

                // For simple-color cards the file's non-empty program id is set after
                // syncFromFile, so it has the last word; full-color cards get it before syncing.
                if (simpleCardFile != null && simpleCardFile.programId != null && simpleCardFile.programId.length() > 0) {
                    card.setProgramId(simpleCardFile.programId);
                }
                return card;
            } else if (CardType.FULL_COLOR == cardType && fullCardFile != null) {
                FullColorCard card = new FullColorCard(fullCardFile.mCardId);
                if (fullCardFile != null && fullCardFile.programId != null && fullCardFile.programId.length() > 0) {
                    card.setProgramId(fullCardFile.programId);
                }
                card.syncFromFile(cardJson, fullCardFile);
                return card;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public void createCardFile(Context context, CardFileHelper cardFileHelper, List<Card> cards) {
        // Holding the list's own monitor matches the lock Collections.synchronizedList uses for
        // its methods, so a list such as CardManager's cannot change while this loop iterates it.
        synchronized (cards) {
            for (Card card : cards) {
                String cardPath = FileHelper.getCardPath(context, card.getCardId());
                if (card.getType() == CardType.SIMPLE_COLOR) {
                    SimpleColorCard simpleColorCard = (SimpleColorCard) card;
                    String programId = simpleColorCard.getProgramId();
                    // A card without a program id takes the one stored in its existing file, or
                    // the empty string when the file has none or cannot be parsed.
                    if (programId == null || programId.length() <= 0) {
                        programId = cardFileHelper.getProgramId(context, card.getCardId());
                    }
                    simpleColorCard.setProgramId(programId);
                    cardFileHelper.createOrUpdateCardInfo(cardPath, simpleColorCard);
                } else {
                    // Every card whose type is not SIMPLE_COLOR is cast to FullColorCard here.
                    FullColorCard fullColorCard = (FullColorCard) card;
                    String programId = fullColorCard.getProgramId();
                    if (programId == null || programId.length() <= 0) {
                        programId = cardFileHelper.getProgramId(context, card.getCardId());
                    }
                    fullColorCard.setProgramId(programId);
                    cardFileHelper.createOrUpdateCardInfo(cardPath, fullColorCard);
                }
            }
        }

    }

    public void createOrUpdateCardInfo(String path, Card card) {
        createOrUpdateCardInfo(path, card, CardOperate.Insert);
    }

    public void createOrUpdateCardInfo(String path, Card card, CardOperate type) {
        CardFile cardFile = null;
        // FULL_COLOR gets a FullCardFile and every other type a SimpleCardFile, matching the class
        // used for serialization below.
        if (card.getType() == CardType.FULL_COLOR) {
            cardFile = new FullCardFile();
        } else {
            cardFile = new SimpleCardFile();
        }
        cardFile.mCardId = card.getCardId();
        cardFile.mCardName = card.getName();
        // The type is saved as its enum ordinal, so reordering CardType changes how existing files
        // are read.
        cardFile.mCardType = card.getType().ordinal();
        cardFile.net = card.getNetParams();
        cardFile.params = card.getParams();
        cardFile.height = card.getSize().getHeight();
        cardFile.width = card.getSize().getWidth();
        cardFile.screenParams = card.getScreenParams();
        // The CPU type is dereferenced without a check, so the card must report one.
        cardFile.cpuType = card.getCpuType().toString();

        CardModel model = card.getModel();
        // A missing model or an empty model name is stored as "Unknow".
        if (model != null && model.getName() != null && model.getName().length() != 0) {
            cardFile.mCardModelName = card.getModel().getName();
        } else {
            cardFile.mCardModelName = "Unknow";
        }
        // Full-color files always get brightness and time-switch sections, since null models are
        // replaced by default-constructed ones; only this branch records the card version.
        if (card.getType() == CardType.FULL_COLOR) {
            ((FullCardFile) cardFile).programId = ((FullColorCard) card).getProgramId();
            ((FullCardFile) cardFile).bright = ((FullColorCard) card).getBrightSettingsViewModel();
            if (((FullCardFile) cardFile).bright == null) {
                ((FullCardFile) cardFile).bright = new BrightSettingsViewModel();
            }
            ((FullCardFile) cardFile).timeSwitch = ((FullColorCard) card).getTimeSwitchModel();
            if (((FullCardFile) cardFile).timeSwitch == null) {
                ((FullCardFile) cardFile).timeSwitch = new TimeSwitchViewModel();
            }
            cardFile.version = card.getVersion();
        } else if (card.getType() == CardType.SIMPLE_COLOR) {
            ((SimpleCardFile) cardFile).programId = ((SimpleColorCard) card).getProgramId();
            //亮度
            ScreenParams screenParams = card.getScreenParams();
            // With no screen params the simple-color file keeps null brightness, time-switch and
            // hardware sections, which Gson leaves out of the output.
            if (screenParams != null) {
                int firstBrightTimeSeconds = screenParams.getDefaultBrightValue();
                BrightModel.BrightType brightType = screenParams.getBrightType();
                com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel vmodelBright = new com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel(brightType, firstBrightTimeSeconds);
                List<com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel.BrightItemViewModel> items = new ArrayList<>();
                // The three items copy the first, second and third scheduled brightness slots in
                // that order, each time turned into a date by DateHelper.getDate from its seconds
                // value.
                items.add(vmodelBright.new BrightItemViewModel(
                        screenParams.getIsFirstBrightEnable(),
                        DateHelper.getDate(screenParams.getFirstBrightTimeSeconds()),
                        screenParams.getFirstBrightValue()
                ));
                items.add(vmodelBright.new BrightItemViewModel(
                        screenParams.getIsSecondBrightEnable(),
                        DateHelper.getDate(screenParams.getSecondBrightTimeSeconds()),
                        screenParams.getSecondBrightValue()
                ));
                items.add(vmodelBright.new BrightItemViewModel(
                        screenParams.getIsThirdBrightEnable(),
                        DateHelper.getDate(screenParams.getThirdBrightTimeSeconds()),
                        screenParams.getThirdBrightValue()
                ));
                vmodelBright.setViewModels(items);
                ((SimpleCardFile) cardFile).bright = vmodelBright;
                //时间开关
                boolean isEnable = screenParams.getEnable();
                Calendar start = Calendar.getInstance();
                int seconds = screenParams.getSwitchOnTime();
                // Seconds since midnight become hour and minute, dropping leftover seconds: 30600
                // gives hour 8 and minute (30600 - 28800) / 60 = 30, i.e. 08:30:00 on the current
                // day.
                int hour = seconds / 3600;
                start.set(Calendar.HOUR_OF_DAY, hour);
                start.set(Calendar.MINUTE, (seconds - hour * 3600) / 60);
                start.set(Calendar.SECOND, 0);

                Calendar end = Calendar.getInstance();
                seconds = screenParams.getSwitchOffTime();
                // A negative off time is wrapped into the day, so -3600 becomes 82800, i.e. 23:00;
                // the on time is not wrapped.
                if (seconds < 0) {
                    seconds = seconds + 86400;
                }

                hour = seconds / 3600;
                end.set(Calendar.HOUR_OF_DAY, hour);
                end.set(Calendar.MINUTE, (seconds - hour * 3600) / 60);
                end.set(Calendar.SECOND, 0);

                ((SimpleCardFile) cardFile).timeSwitch = new com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel(isEnable, start, end);
                //硬件设置
                SimpleColorCard.ColorMode mode = screenParams.getColorMode();
                SimpleColorCard.GrayMode grayMode = screenParams.getGrayMode();
                ScreenSettingViewModel settingViewModel = new ScreenSettingViewModel(card.getSize().getWidth(), card.getSize().getHeight(), grayMode, mode);
                // Each raw signal-property code from the screen params is mapped to a DataProperty
                // by the settings view model.
                DataProperty dataProperty = settingViewModel.getDataProperty(screenParams.getDataProperty());
                DataProperty oeProperty = settingViewModel.getDataProperty(screenParams.getOEProperty());
                DataProperty lockProperty = settingViewModel.getDataProperty(screenParams.getLockProperty());
                DataProperty clkProperty = settingViewModel.getDataProperty(screenParams.getClkProperty());
                DataProperty stProperty = settingViewModel.getDataProperty(screenParams.getSTProperty());
                boolean isUsing138 = screenParams.getIsUsing138();
                int clockFrequence = screenParams.getClokcFrequence();
                int memorySize = screenParams.getMemorySize();
                int lineRemove = screenParams.getLineRemove();
                int priorityType = screenParams.getPriorityType();
                int scanFrequence = screenParams.getScanFrequence();
                int icType = screenParams.getICType();


                // Arguments are positional; note that lineRemove and scanFrequence come before
                // memorySize and priorityType here, unlike the local declarations above.
                settingViewModel.setHardWareSettingViewModel(settingViewModel.new HardWareSettingViewModel(
                        dataProperty,
                        oeProperty,
                        lockProperty,
                        clkProperty,
                        stProperty,
                        isUsing138,
                        clockFrequence,
                        lineRemove,
                        scanFrequence,
                        memorySize,
                        priorityType,
                        icType
                ));
                ((SimpleCardFile) cardFile).settingViewModel = settingViewModel;
            }
        }

        // The concrete file class is passed to Gson because cardFile is declared as CardFile, and
        // serializing by that type would drop the subclass fields.
        Gson gson = new Gson();
        String cardInfo;
        if (card.getType() == CardType.FULL_COLOR) {
            cardInfo = gson.toJson(cardFile, FullCardFile.class);
        } else {
            cardInfo = gson.toJson(cardFile, SimpleCardFile.class);
        }
        FileHelper.writeData(cardInfo, path);
    }

    public static boolean fileIsExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    public String getProgramId(Context context, String cardId) {
        // Stays "" when the file's JSON has no programId entry or fails to parse; the error is
        // only logged.
        String programId = "";
        Card card = CardManager.getInstance().getCard(cardId);
        String cardFilePath = FileHelper.getCardPath(context, cardId);
        String cardInfo = FileHelper.ReadFile(cardFilePath);
        try {
            JSONObject jsonObject = new JSONObject(cardInfo);
            // The key matches the programId field of both CardFile subclasses, since Gson names
            // JSON entries after fields; the value read is also pushed onto the in-memory card
            // from CardManager.
            programId = jsonObject.optString("programId", "");
            if (card.getType() == CardType.SIMPLE_COLOR) {
                ((SimpleColorCard) card).setProgramId(programId);
            } else {
                ((FullColorCard) card).setProgramId(programId);
            }
        } catch (JSONException e) {
            Log.d("getProgramIdError", e.getMessage());
        }
        return programId;
    }

    /**
     * Returns null when cardFile is null or a JSONException occurs before the final wrapping; the
     * result has the form {"card": {...}}.
     */
    private String getJsonData(CardFile cardFile) {
        String cardJsonData = null;
        try {
            StringBuilder bufferString = new StringBuilder();
            if (cardFile != null) {
                JSONObject cardObject = new JSONObject();
                cardObject.put("cardId", cardFile.mCardId);
                cardObject.put("cardName", cardFile.mCardName);
                cardObject.put("cardType", cardFile.mCardType);
                cardObject.put("version", cardFile.version);
                cardObject.put("cardModel", cardFile.mCardModelName);
                cardObject.put("height", cardFile.height);
                cardObject.put("width", cardFile.width);
                // Network fields are written only when net params exist; the full-color branch
                // adds timeSwitch and brightSettings entries, each only when its model is
                // non-null.
                if (cardFile.net != null) {
                    JSONObject netParamsJson = new JSONObject();
                    netParamsJson.put("mac", cardFile.net.getMacAddress());
                    netParamsJson.put("ip", cardFile.net.getIpAddress());
                    netParamsJson.put("netMask", cardFile.net.getNetMask());
                    netParamsJson.put("gateway", cardFile.net.getGateway());
                    netParamsJson.put("dns", cardFile.net.getDNS());
                    cardObject.put("net", netParamsJson);
                }
                if (cardFile instanceof FullCardFile) {
                    // 满彩
                    FullCardFile fullCardFile = (FullCardFile) cardFile;
                    if (fullCardFile.timeSwitch != null) {
                        JSONObject swtichObject = new JSONObject();
                        swtichObject.put("isEnable", fullCardFile.timeSwitch.getIsEnable());
                        JSONArray array = new JSONArray();
                        List<TimeSwitchViewModel.TimeSwitchItemViewModel> models = fullCardFile.timeSwitch.getViewModels();
                        for (int i = 0; i < models.size(); i++) {
                            JSONObject object = new JSONObject();
                            TimeSwitchViewModel.TimeSwitchItemViewModel model = models.get(i);
                            object.put("isEnable", model.getIsEnable());
                            object.put("startTime", model.getStartTime().getTimeInMillis());
                            object.put("endTime", model.getEndTime().getTimeInMillis());
                            array.put(object);
                        }
                        cardObject.put("timeSwitch", swtichObject);
                    }
                    if (fullCardFile.bright != null) {
                        JSONObject brightJsonObject = new JSONObject();

                        BrightSettingsViewModel bright = fullCardFile.bright;
                        brightJsonObject.put("distinguishNetworkPort", bright.getDistinguishNetworkPort());
                        JSONObject container1 = putBrightCardJson(bright, 1);
                        JSONObject container2 = putBrightCardJson(bright, 2);

                        brightJsonObject.put("netcardBrightInfo1", container1);
                        brightJsonObject.put("netcardBrightInfo2", container2);
                        // The brightness type is stored as its enum ordinal.
                        brightJsonObject.put("type", bright.getType().ordinal());
                        cardObject.put("brightSettings", brightJsonObject);
                    }
                }
                JSONStringer jsonStringer = new JSONStringer();
                cardJsonData = jsonStringer.object().key("card").value(cardObject).endObject().toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cardJsonData;
    }

    /**
     * netcardNo 2 selects the second network card's brightness info; any other value selects the
     * first.
     */
    private JSONObject putBrightCardJson(BrightSettingsViewModel bright, int netcardNo) {
        JSONObject container = new JSONObject();
        try {
            BrightSettingsViewModel.NetcardBrightInfo netcard1 = bright.getNetcardBrightInfo1();
            if (netcardNo == 2) {
                netcard1 = bright.getNetcardBrightInfo2();
            }
            List<BrightSettingsViewModel.CustomBrightItem> items = netcard1.getCustomBright();
            JSONArray array = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                BrightSettingsViewModel.CustomBrightItem item = items.get(i);
                JSONObject object = new JSONObject();
                object.put("isEnable", item.getIsEnable());
                object.put("brightPrecent", item.getBrightPrecent());
                // Times are written as epoch milliseconds from each item's Calendar.
                object.put("startTime", item.getStartTime().getTimeInMillis());
                object.put("endTime", item.getEndTime().getTimeInMillis());
                array.put(object);
            }
            container.put("defaultBright", netcard1.getDefaultBright());
            container.put("customerBright", array);
        } catch (JSONException e) {
            Log.d("putBrightCardJsonError", e.getMessage());
        }
        return container;
    }

    /**
     * Gson maps these public fields directly to and from JSON keys of the same name, so renaming a
     * field breaks reading files already written.
     */
    public class SimpleCardFile extends CardFile implements Serializable {
        public String programId;

        public ScreenSettingViewModel settingViewModel;

        public com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel bright;

        public com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel timeSwitch;

        public SimpleCardFile() {
            super();
        }
    }

    public class FullCardFile extends CardFile implements Serializable {
        public String programId;

        public TimeSwitchViewModel timeSwitch;

        public BrightSettingsViewModel bright;

        public FullCardFile() {
            super();
        }
    }

    /**
     * Fields shared by both card file shapes; like the subclasses, JSON keys follow these field
     * names, e.g. "mCardId".
     */
    public class CardFile implements Serializable {
        public String mCardId;
        public String mCardName;
        public int mCardType;
        public int height;
        public int width;
        public String mCardModelName;
        public String cpuType;
        public String version;
        public NetParams net;
        public Card.Params params;
        public ScreenParams screenParams;
    }

    /**
     * Operation kinds accepted by createOrUpdateCardInfo; the two-argument overload passes Insert.
     */
    enum CardOperate {
        Insert, Update, UpdateProgramId, Delete
    }
}
