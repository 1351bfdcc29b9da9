package com.fenvinor.applibs.entity.model.simplecolor;

import androidx.annotation.NonNull;

import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the single-colour model list. Besides the common keys it reads "max_gray" (a bit
 * per supported gray depth), "support_flag" (bit 1: RGB), "default_flash" (program bytes),
 * "smart_setting" and "xr809" (both 0/1).
 */
public class SimpleColorCardModel extends CardModel {
    private final int maxGray;
    private final int supportFlag;
    private final int defaultFlash;
    private final boolean supportSmartSetting;
    private final boolean xr809Card;

    public SimpleColorCardModel(@NonNull JSONObject json) throws JSONException {
        super(CardType.SIMPLE_COLOR, json);
        maxGray = json.optInt("max_gray", 1);
        supportFlag = json.optInt("support_flag", 0);
        defaultFlash = json.optInt("default_flash", getPixels());
        supportSmartSetting = json.optInt("smart_setting", 0) == 1;
        xr809Card = json.optInt("xr809", 0) == 1;
    }

    public int getMaxGray() {
        return maxGray;
    }

    public int getSupportFlag() {
        return supportFlag;
    }

    public int getDefaultFlash() {
        return defaultFlash;
    }

    public boolean isSupportSmartSetting() {
        return supportSmartSetting;
    }

    public boolean isXR809Card() {
        return xr809Card;
    }
}
