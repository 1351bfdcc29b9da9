/*
 * Holds the state of one controller card as last reported by the device: name, model, screen size
 * and rotation, network parameters and a few security flags. sync merges a JSON report into these
 * fields and records the connection count for the card's type at that moment. isOnline compares
 * that recorded count with the current count, and getLastUpdateTime reflects the last sync made
 * while online. Subclasses supply the screen status and version. The video, throw and device-lock
 * capability checks return false at this level.
 */
package com.fenvinor.applibs.entity;

import androidx.annotation.NonNull;

import app.tick.ConnectionState;

import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.ScreenRotate;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCardModel;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Card implements Serializable {

    public String       mCardName; // 名称
    public CardModel    mCardModel; // 型号
    public ScreenSize   mSize;     // 屏尺寸

    /**
     * Stays kZero_RT until a report carries ScreenR. sync reads ScreenR before size, so the
     * width/height swap uses the newly reported rotation.
     */
    private ScreenRotate mScreenRotate = ScreenRotate.kZero_RT;

    private final CardType  mCardType;
    private final String    mCardId;
    private final NetParams mNetParams;     // 网络参数
    /**
     * Held per card, so a sync of one card changes only what that card returns.
     */
    private Date     mLastUpdateTime = new Date(0, 1, 1, 0,0); //最后更新时间

    /**
     * Connection count captured by syncTick. It stays 0 until the first sync, so before then
     * isOnline holds only while the type's count is at most 6.
     */
    private long    mTick;    // 最近一次同步时的连接计数
    /**
     * Set from wifiPswSimple: only the value 1 makes it false.
     */
    private boolean mWifiPwdSafe;  // 无线WiFi密码是否安全
    private boolean mEnableDeviceLock;
    private boolean mDeviceLockPrompted;

    protected Card(CardType type, String id)
    {
        mCardType       = type;
        mCardId         = id;
        // Created once and kept for the card's lifetime; sync updates it in place.
        mNetParams      = new NetParams();
        // Zero size until a report with both width and height arrives.
        mSize           = new ScreenSize(0, 0);
    }

    public String getCardId() {
        return mCardId;
    }
    public CardType getType() {
        return mCardType;
    }

    public boolean isDeviceLockPrompted() {
        return mDeviceLockPrompted;
    }

    public void setDeviceLockPrompted(boolean promted) {
        mDeviceLockPrompted = promted;
    }

    public String getIpAddress() {
        return mNetParams.getIpAddress();
    }

    public NetParams getNetParams() {
        return mNetParams;
    }

    public boolean isEnableDeviceLock() {
        return mEnableDeviceLock;
    }

    public boolean isSupportDeviceLock(){
        return false;
    }

    public boolean isLCDCard() {
        // A null model yields false. Besides the two named models, a full-colour model counts when
        // it reports itself as part of the LCD series.
        String modelName = mCardModel!=null ? mCardModel.getName() : null;
        return "M10".equals(modelName) || "M20".equals(modelName)
                || (mCardModel instanceof FullColorCardModel && ((FullColorCardModel) mCardModel).isLcdSerials());
    }

    public boolean isOnline() {
        // Online while no more than 6 counts have passed since the last sync. With a current count
        // of 10, a tick of 4 gives 6 and is online; a tick of 3 gives 7 and is not.
        return ConnectionState.getCount(mCardType) - mTick <= 6;
    }

    public boolean isWifiPwdSafe() {
        return mWifiPwdSafe;
    }

    public Date getLastUpdateTime() {
        return mLastUpdateTime;
    }

    abstract public int getScreenStatus();

    public ScreenSize getSize() {
        return mSize;
    }

    public int getWidth() { return mSize.getWidth();}

    public int getHeight() {
        return mSize.getHeight();
    }

    public String getName() {
        return mCardName;
    }

    abstract public String getVersion();

    public CardModel getModel() {
        return mCardModel;
    }

    public String getModelName() {
        return mCardModel!=null ? mCardModel.getName() : "";
    }

    public boolean isSupportVideo() {
        return false;
    }

    public boolean isSupportThrow(){
        return false;
    }

    public void sync(@NonNull JSONObject json) {
        // The tick is taken before parsing, so even a report that fails to parse marks the card as
        // recently seen.
        syncTick();
        try {
            // Each key is optional; an absent key leaves the current value unchanged.
            if (json.has("card")) {
                JSONObject card = json.getJSONObject("card");
                if (card.has("name")) {
                    mCardName = card.getString("name");
                }
                if (card.has("model")) {
                    mCardModel = CardModel.get(getType(), card.getInt("model"));
                }
                if (card.has("ScreenR")) {
                    mScreenRotate = ScreenRotate.mapInt(card.getInt("ScreenR"));
                }
                if (card.has("size")) {
                    JSONObject size = card.getJSONObject("size");
                    if(size.has("width") && size.has("height")) {
                        int     width  = size.getInt("width");
                        int     height = size.getInt("height");
                        // For 90 or 270 degrees the reported dimensions are swapped, so a reported
                        // 64x32 is stored as 32x64.
                        if (mScreenRotate == ScreenRotate.k90_RT || mScreenRotate == ScreenRotate.k270_RT) {
                            mSize = new ScreenSize(height, width);
                        } else {
                            mSize = new ScreenSize(width, height);
                        }
                    }
                }
                if (card.has("wifiPswSimple")) {
                    mWifiPwdSafe = card.getInt("wifiPswSimple") != 1;
                }
                if (card.has("enableDeviceLock")) {
                    mEnableDeviceLock = card.getInt("enableDeviceLock") == 1;
                }
            }
            if (json.has("net")) {
                mNetParams.sync(json.getJSONObject("net"));
            }
        } catch (JSONException e) {
            // The exception is only printed. Fields updated before the failing key keep their new
            // values, and later keys, including the net section, are skipped.
            e.printStackTrace();
        }
    }

    protected void syncTick() {
        mTick = ConnectionState.getCount(mCardType);
        // Checked straight after the tick is stored, so the update time normally advances on each
        // sync.
        if(isOnline()){
            mLastUpdateTime = new Date();
        }
    }
}
