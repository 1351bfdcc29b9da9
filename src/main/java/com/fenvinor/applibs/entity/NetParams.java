/*
 * Holds a device's network settings (MAC, IP, netmask, gateway, DNS) as strings that start from
 * all-zero defaults. There are three update paths: sync reads short JSON keys, syncFromFile reads
 * keys named after the fields, and syncFromUSBCard copies a single IP from a CardConfig. Each JSON
 * path overwrites only the fields whose keys are present and leaves the rest as they were.
 */
package com.fenvinor.applibs.entity;

import androidx.annotation.NonNull;
import android.util.Log;

import com.fenvinor.applibs.common.model.CardConfig;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NetParams implements IParams, Serializable {

	private static final String DEF_IP_ADDRESS  = "0.0.0.0";
	private static final String DEF_MAC_ADDRESS = "00:00:00:00:00:00";

	private static final String TAG = "NetParams";
	private String mMacAddress= DEF_MAC_ADDRESS;
	private String mIpAddress = DEF_IP_ADDRESS;
	private String mNetMask   = DEF_IP_ADDRESS;
	private String mGateway   = DEF_IP_ADDRESS;
	private String mDNS       = DEF_IP_ADDRESS;

	public NetParams() {

	}

	@Override
	public void sync(@NonNull JSONObject obj) {
		// If getString throws, the remaining keys are skipped. Fields read before the error keep
		// their new values, and later fields keep their old ones.
		try {
			if (obj.has("ip")) {
				this.mIpAddress = obj.getString("ip");
			}
			if (obj.has("mac")) {
				this.mMacAddress = obj.getString("mac");
			}
			if (obj.has("netMask")) {
				this.mNetMask = obj.getString("netMask");
			}
			if (obj.has("gateway")) {
				this.mGateway = obj.getString("gateway");
			}
			if (obj.has("dns")) {
				this.mDNS = obj.getString("dns");
			}
		} catch (JSONException e) {
			Log.w(TAG, e.toString());
		}
	}

	/**
	 * Reads keys named after the fields, such as mIpAddress and mGateway, but reads the netmask
	 * under the plain key netMask.
	 */
	public void syncFromFile(@NonNull JSONObject obj) {
		try {
			if (obj.has("mIpAddress")) {
				this.mIpAddress = obj.getString("mIpAddress");
			}
			if (obj.has("mMacAddress")) {
				this.mMacAddress = obj.getString("mMacAddress");
			}
			if (obj.has("netMask")) {
				this.mNetMask = obj.getString("netMask");
			}
			if (obj.has("mGateway")) {
				this.mGateway = obj.getString("mGateway");
			}
			if (obj.has("mDNS")) {
				this.mDNS = obj.getString("mDNS");
			}
		} catch (JSONException e) {
			Log.w(TAG, e.toString());
		}
	}

	/**
	 * usb 接入云控配置
	 * @param cardConfig
	 */
	public void syncFromUSBCard(CardConfig cardConfig) {
		// All four address fields receive the card's IP, and the MAC is left unchanged.
		this.mDNS = this.mGateway = this.mNetMask = this.mIpAddress = cardConfig.getIp();
	}

	public String getMacAddress() {
		return this.mMacAddress;
	}

	public String getIpAddress() {
		return this.mIpAddress;
	}

	public String getNetMask() {
		return this.mNetMask;
	}

	public String getGateway() {
		return this.mGateway;
	}

	public String getDNS() {
		return this.mDNS;
	}
}
