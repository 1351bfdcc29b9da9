/*
 * Extends Card with full-colour fields that sync reads from a JSON reply after the base class has
 * read its own part. Each field keeps its current value when its key or enclosing object is
 * missing, so a partial reply updates only what it carries. Feature checks compare the main
 * version against 5.3 through CardUtils.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

import androidx.annotation.NonNull;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

import org.json.JSONObject;

/**
 * A full-colour card, filled from the "card" and "version" objects that FcTickAdapter builds.
 */
public class FullColorCard extends Card {
    private String version = "";
    private String fpgaVersion = "";
    private int cpuType;
    private int screenStatus;
    private long availableSpace;
    private long totalSpace;
    /**
     * sync never touches programId or lastSwitchSettingTime; they change only through their
     * setters.
     */
    private String programId;
    private long lastSwitchSettingTime;

    public FullColorCard(String cardId) {
        super(CardType.FULL_COLOR, cardId);
    }

    @Override
    public void sync(@NonNull JSONObject json) {
        // The base sync runs first, and the full-colour fields are then layered on top.
        super.sync(json);
        JSONObject versions = json.optJSONObject("version");
        if (versions != null) {
            // Each opt call passes the current value as its fallback. For example, a version
            // object without "fpga" leaves the old fpgaVersion in place.
            version = versions.optString("main", version);
            fpgaVersion = versions.optString("fpga", fpgaVersion);
        }
        JSONObject card = json.optJSONObject("card");
        if (card != null) {
            cpuType = card.optInt("cpuType", cpuType);
            // The JSON key is isScreenOpen; its int is stored as the screen status.
            screenStatus = card.optInt("isScreenOpen", screenStatus);
            availableSpace = card.optLong("availableSpace", availableSpace);
            totalSpace = card.optLong("totalSpace", totalSpace);
        }
    }

    /**
     * The main firmware version, e.g. "5.3.0.1".
     */
    @Override
    public String getVersion() {
        return version;
    }

    public String getFpgaVersion() {
        return fpgaVersion;
    }

    public int getCpuType() {
        return cpuType;
    }

    /**
     * 1 while the screen is on.
     */
    @Override
    public int getScreenStatus() {
        return screenStatus;
    }

    public long getAvailableSpace() {
        return availableSpace;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    /**
     * Full-colour cards from firmware 5.3 on take the device lock.
     */
    @Override
    public boolean isSupportDeviceLock() {
        // Compares the main firmware version only, not the FPGA version.
        return app.card.CardUtils.isVersionAtLeast(version, 5, 3);
    }

    /**
     * Animated words need the same firmware.
     */
    public boolean isSupportAnimatedWord() {
        return app.card.CardUtils.isVersionAtLeast(version, 5, 3);
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public long getLastSwitchSettingTime() {
        return lastSwitchSettingTime;
    }

    public void setLastSwitchSettingTime(long lastSwitchSettingTime) {
        this.lastSwitchSettingTime = lastSwitchSettingTime;
    }
}
