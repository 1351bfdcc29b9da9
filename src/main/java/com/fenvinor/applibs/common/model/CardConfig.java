/*
 * Holds the data of one card's list entry. The two constructors fill the fixed fields, and the
 * longer one also sets the colour and gray modes. cardId, width, height and cardType have no
 * setter, so they change only by building a new object. Because the class implements Serializable,
 * its field types must stay serializable for it to be passed that way.
 */
package com.fenvinor.applibs.common.model;

import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.Serializable;
import java.util.Date;

/**
 * A card as the device lists show it: id, name, address, size, model, when it was last seen,
 * whether it is online ("true"/"false") and its screen state.
 */
public class CardConfig implements Serializable {
    private String cardId;
    private String cardName;
    private String ip;
    private int width;
    private int height;
    private String modelName;
    private Date updateTime;
    private int cardType;
    /**
     * colorMode and grayMode stay null when the shorter constructor is used, so readers must allow
     * for that.
     */
    private SimpleColorCard.ColorMode colorMode;
    private SimpleColorCard.GrayMode grayMode;
    /**
     * This field is compared as text. A check such as "true".equals(getIsOnline()) treats null as
     * offline.
     */
    private String isOnline;
    private int runState;
    /**
     * modelId, firmwareVersion and checked are set by no constructor. They start at 0, null and
     * false until their setters run.
     */
    private int modelId;
    private String firmwareVersion;
    private boolean checked;

    public CardConfig(String cardId, String cardName, String ip, int width, int height, String modelName,
                      Date updateTime, int cardType, String isOnline, int runState) {
        this.cardId = cardId;
        this.cardName = cardName;
        this.ip = ip;
        this.width = width;
        this.height = height;
        this.modelName = modelName;
        this.updateTime = updateTime;
        this.cardType = cardType;
        this.isOnline = isOnline;
        this.runState = runState;
    }

    public CardConfig(String cardId, String cardName, String ip, int width, int height, String modelName,
                      Date updateTime, int cardType, SimpleColorCard.ColorMode colorMode,
                      SimpleColorCard.GrayMode grayMode, String isOnline, int runState) {
        // Delegates first, so the shared fields are assigned in one place and only the two modes
        // are added here.
        this(cardId, cardName, ip, width, height, modelName, updateTime, cardType, isOnline, runState);
        this.colorMode = colorMode;
        this.grayMode = grayMode;
    }

    public String getCardId() { return cardId; }
    public String getCardName() { return cardName; }
    public void setCardName(String cardName) { this.cardName = cardName; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = modelName; }
    public Date getUpdateTime() { return updateTime; }
    public void setUpdateTime(Date updateTime) { this.updateTime = updateTime; }
    public int getCardType() { return cardType; }
    public SimpleColorCard.ColorMode getColorMode() { return colorMode; }
    public void setColorMode(SimpleColorCard.ColorMode colorMode) { this.colorMode = colorMode; }
    public SimpleColorCard.GrayMode getGrayMode() { return grayMode; }
    public void setGrayMode(SimpleColorCard.GrayMode grayMode) { this.grayMode = grayMode; }
    public String getIsOnline() { return isOnline; }
    public void setIsOnline(String isOnline) { this.isOnline = isOnline; }
    public int getRunState() { return runState; }
    public void setRunState(int runState) { this.runState = runState; }
    public int getModelId() { return modelId; }
    public void setModelId(int modelId) { this.modelId = modelId; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
