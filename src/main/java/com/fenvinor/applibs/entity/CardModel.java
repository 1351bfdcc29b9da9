/*
 * Describes one card model parsed from a JSON entry: its id, name, pixel count, maximum screen
 * size, video-area capacity codes, communication links and hub modules. The constructor turns the
 * communication names into support flags and the hub entries into HubInfo records, and the query
 * methods answer capability questions from those parsed values. Lookup of a model by type and id
 * goes through CardModelListManager. Each video code packs two counts in its low eight bits: the
 * high four bits count 1920x1080 areas and the low four count 1280x720 areas.
 */
package com.fenvinor.applibs.entity;

import androidx.annotation.NonNull;

import app.card.CardModelListManager;

import com.fenvinor.applibs.entity.enumeration.CardType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardModel implements Serializable {
    private static final String TAG = "CardModel";

    private final CardType              mCardType;
    private final int                   mId;
    private final String                mName;
    private final int                   mPixels;
    private final List<Integer>         mVideoSupport; // 低8位: 高4位和低4位各为一类视频区域的数量
    private final ScreenSize            mMax;
    private final List<String>          mCommunication;
    private       boolean               mSupportUSB;
    private       boolean               mSupportNet;
    private       boolean               mSupport3G4G;
    private       boolean               mSupportWiFi;
    private       boolean               mSupportGPRS;
    private       boolean               mSupportCOM;
    private final List<HubInfo>         mHubList;

    public CardModel(@NonNull CardType type, @NonNull JSONObject json) throws JSONException {
        mCardType      = type;
        // id, name and pixels are mandatory; a missing or mistyped value throws JSONException and
        // no model is built.
        mId            = json.getInt("id");
        mName          = json.getString("name");
        mPixels        = json.getInt("pixels");

        if (json.has("max")) {
            JSONObject max = json.getJSONObject("max");
            mMax = new ScreenSize(max.getInt("width"), max.getInt("height"));
        } else {
            // Without a max entry the limit falls back to 9999 by 9999.
            mMax = new ScreenSize(9999, 9999);
        }

        mVideoSupport = new ArrayList<>();
        if (json.has("video_support")) {
            JSONArray support = json.getJSONArray("video_support");
            for (int i=0; i < support.length(); i++) {
                mVideoSupport.add(support.getInt(i));
            }
        }

        mCommunication = new ArrayList<>();
        if (json.has("communication")) {
            JSONArray comm = json.getJSONArray("communication");
            for (int i=0; i<comm.length(); i++) {
                // Names are matched case-sensitively. Every entry is kept in the list, but only
                // the six known names set a flag, and repeats just set the same flag again.
                String s = comm.getString(i);
                mCommunication.add(s);
                if ("USB".equals(s)) {
                    mSupportUSB = true;
                } else if ("NET".equals(s)) {
                    mSupportNet = true;
                } else if ("3G/4G".equals(s)){
                    mSupport3G4G = true;
                } else if ("WIFI".equals(s)){
                    mSupportWiFi = true;
                }else if ("GPRS".equals(s)){
                    mSupportGPRS = true;
                } else if("COM".equals(s)){
                    mSupportCOM = true;
                }
            }
        }

        mHubList = new ArrayList<>();
        if (json.has("hub")) {
            JSONArray hub = json.getJSONArray("hub");
            for (int i = 0; i < hub.length(); i++){
                JSONObject jhub = hub.getJSONObject(i);
                // type and count are both required for each hub entry, or the constructor throws.
                HubInfo hubInfo = new HubInfo();
                hubInfo.type  = jhub.getString("type");
                hubInfo.count = jhub.getInt("count");
                mHubList.add(hubInfo);
            }
        }
    }

    public CardType getCardType() {
        return mCardType;
    }

    public List<String> getCommunication() {
        // Returns a new list on each call, so changes made by the caller do not reach the model.
        return new ArrayList<>(mCommunication);
    }

    public List<HubInfo> getHubList() {
        // A new list, but the HubInfo objects in it are the model's own, so editing their fields
        // changes the model.
        return new ArrayList<>(mHubList);
    }

    public int getHubNetworkPorts(){
       if(mHubList.size()>0){
           for(HubInfo hubInfo : mHubList){
               // The first hub entry whose type is exactly net decides the count; with none, the
               // result is 0.
               if(hubInfo.type.equals("net")){
                   return hubInfo.count;
               }
           }
       }
        return 0;
    }
    public int getHubSupportScanFileType(){
        if(mHubList.size()>0){
            for(HubInfo hubInfo : mHubList){
                // Entries are checked in list order, and the first that matches any of these types
                // decides: a type starting with 50 gives 0, 08 or 12 gives 1, and 75 gives 2. An
                // entry matching none is skipped, and 0 is returned when nothing matches.
                if(hubInfo.type.startsWith("50")){
                    return 0;
                }else if(hubInfo.type.equals("08") || hubInfo.type.equals("12")){
                    return 1;
                }else if(hubInfo.type.equals("75")){
                    return 2;
                }
            }
        }
        return 0;
    }
    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getPixels() { return mPixels; }

    public int getMaxWidth() {
        return mMax != null ? mMax.getWidth() : 0;
    }

    public int getMaxHeight() {
        return mMax != null ? mMax.getHeight() : 0;
    }

    public ScreenSize getMax() {
        return  mMax;
    }

    public boolean isSupportUSB() { return mSupportUSB; }

    public boolean isSupportNet() { return mSupportNet; }

    public boolean isSupportVideo() {
        // An empty list or any zero code means no video support; every code must be non-zero.
        if (mVideoSupport.size() > 0) {
            for (Integer v : mVideoSupport) {
                if (v == 0) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isSupportAddVideo(List<ScreenSize> videoResolutionList){
        int          defAreaCount      = 0;
        int          resourceAreaCount = 0;
        // Only 1080p and 720p areas are counted, in either orientation; any other resolution
        // places no demand on the card.
        for (int index = 0;index<videoResolutionList.size();index++) {
            int          width        = videoResolutionList.get(index).getWidth();
            int          height       = videoResolutionList.get(index).getHeight();
            if((width == 1080 && height == 1920) ||(width == 1920 && height == 1080)){
                defAreaCount++;
            }else if((width == 720 && height == 1280) ||(width == 1280 && height == 720)){
                resourceAreaCount++;
            }
        }
        for (int i : mVideoSupport) {
            // The binary digits are read back as a decimal number so %08d can pad them to eight
            // characters. For example, 33 gives binary 100001, padded to 00100001, which splits
            // into 2 large slots and 1 small slot. The split expects each code to fit in eight
            // bits.
            String str = String.format("%08d", Integer.valueOf(Integer.toBinaryString(i)));
            String         defAreaBits = str.substring(0, 4);
            String         resourceAreaBits = str.substring(4, 8);
            // Any single code that covers both counts is enough. With code 33, two 1080p areas and
            // one 720p area fit; three 1080p areas do not.
            if(Integer.valueOf(defAreaBits, 2) >= defAreaCount && Integer.valueOf(resourceAreaBits, 2) >= resourceAreaCount) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportAddVideoArea(int areaOfFullScreen){
        // Reads only the first code, so the list must not be empty; an empty list makes get(0)
        // throw.
        String int2binary = String.format("%08d", Integer.valueOf(Integer.toBinaryString(mVideoSupport.get(0))));
        String  defAreaStr  = int2binary.substring(0, 4);
        String  resourceAreaStr = int2binary.substring(4, 8);
        int defAreaCount = Integer.valueOf(defAreaStr, 2);
        int resourceAreaCount = Integer.valueOf(resourceAreaStr, 2);
        // The test is strictly greater: code 33 gives 2 + 1 = 3 slots, which is enough for 2
        // full-screen areas but not for 3.
        return defAreaCount+resourceAreaCount>areaOfFullScreen;
    }

    public boolean isSupport3G4G() {
        return mSupport3G4G;
    }

    public boolean isSupportWiFi(){
        return mSupportWiFi;
    }

    public boolean isSupportGPRS() {
        return mSupportGPRS;
    }

    public boolean isSupportCOM(){return mSupportCOM;}
    public static CardModel get(CardType type, int mod) {
        // Whatever the singleton manager's findModel returns for this type and id is passed
        // through unchanged.
        return CardModelListManager.getInstance().findModel(type, mod);
    }

    public static class HubInfo implements Serializable {
        public String   type;   // 模块名
        public int      count;  // 数量
    }
}
