/*
 * Scans for Wi-Fi networks and returns those whose SSID starts with a known model prefix,
 * strongest first, with the connected network moved to the front. Model prefixes come from a JSON
 * asset loaded once per task instance into wifiNames. computeResult starts a WifiScanner and polls
 * up to six seconds for its first callback. On timeout it falls back to the WifiManager's last
 * scan results, and the filtered list then goes through BaseTask to the handler.
 */
package app.fullcolor.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wifi.WifiScanner;

public class LoadWifiListTask extends BaseTask<Integer, LoadWifiListTask.WifiListResult> {
    private WifiManager wifiManager;
    private WeakReference<Context> contextRef;
    /**
     * Filled on the first computeResult and reused afterwards; a failed asset read is not retried,
     * because the appended "HD" prefix already makes the list non-empty.
     */
    private List<String> wifiNames = new ArrayList<>();

    /**
     * context must be non-null; the WifiManager comes from the application context rather than the
     * weakly held one.
     */
    public LoadWifiListTask(Context context, Handler handler, int what) {
        super(handler, what);
        this.wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * wifiList is never null; connectedBssid is set only when the connected network survives
     * filtering.
     */
    public static class WifiListResult {
        public List<ScanResult> wifiList;
        public String connectedBssid;
        public boolean wifiEnabled;
    }

    @Override
    protected WifiListResult computeResult(Integer integer) {
        WifiListResult result = new WifiListResult();
        result.wifiList = new ArrayList<>();
        result.wifiEnabled = wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;

        // When Wi-Fi is off the result has an empty list and wifiEnabled false, so callers can
        // tell "off" from "nothing found".
        if(!result.wifiEnabled) {
            Log.d("LoadWiFiListTask", "doInBackground::Wi-Fi is not enabled.");
            return result;
        }

        if(wifiNames.size() == 0) {
            loadModelsFromAssets();
            wifiNames.add("HD");
        }

        // The atomic flag is set by the scanner's listener and read by the polling loop below.
        AtomicBoolean hasResult = new AtomicBoolean(false);
        List<ScanResult> scanResults = new ArrayList<>();
        WifiScanner wifiScanner = WifiScanner.create(contextRef.get());
        wifiScanner.setListener(scanResults1 -> addScanResults(hasResult, scanResults, scanResults1)).start();

        long startTime = SystemClock.elapsedRealtime();
        // Checks every 100 ms and waits at most 6000 ms of elapsed real time, which wall-clock
        // changes do not affect.
        while (SystemClock.elapsedRealtime() - startTime < 6000L && !hasResult.get()) {
            SystemClock.sleep(100);
        }

        // On timeout the scanner is stopped and the WifiManager's cached results, which may be
        // older, are used instead.
        if (!hasResult.get()) {
            Log.d("LoadWiFiListTask", "handleTask: Scan time out!");
            wifiScanner.stop();
            //todo 这里是否要等相关action通知最后再获取
            scanResults.addAll(wifiManager.getScanResults());
        }

        // An empty scan still returns wifiEnabled true with an empty list.
        if(scanResults.isEmpty()) return result;
        Log.d("LoadWiFiListTask", "handleTask::find wifi: " + scanResults.size());

        // Sorting first makes removeDuplicateSsid, which keeps the first occurrence, keep the
        // strongest entry of each SSID.
        sortByLevel(scanResults);
        removeDuplicateSsid(scanResults);

        List<ScanResult> resultList = new ArrayList<>();
        for(ScanResult scanResult : scanResults) {
            // Only whether a model matched is used; the matched name is discarded.
            String model = matchModel(wifiNames, scanResult.SSID);
            if(model != null) {
                resultList.add(scanResult);
            }
        }
        result.wifiList.addAll(resultList);

        ScanResult connectedWifiResult = null;
        WifiInfo connectionInfo = wifiManager.getConnectionInfo(); //could be null
        if(connectionInfo != null) {
            SupplicantState wifiState = connectionInfo.getSupplicantState();
            String connectedWifiBssid = connectionInfo.getBSSID();//xx:xx:xx:xx:xx:xx

            Log.d("LoadWiFiListTask", "current wifi state: " + wifiState);
            // Only a fully associated connection counts, and it is matched by BSSID against the
            // filtered list alone.
            if(wifiState == SupplicantState.COMPLETED && connectedWifiBssid != null) {
                for(ScanResult scanResult : result.wifiList) {
                    if(connectedWifiBssid.equals(scanResult.BSSID)) {
                        connectedWifiResult = scanResult;
                        break;
                    }
                }
            }
        }

        // The connected network goes to index 0 even ahead of stronger ones; the rest stay ordered
        // by signal level.
        if(connectedWifiResult != null) {
            result.wifiList.remove(connectedWifiResult);
            result.wifiList.add(0, connectedWifiResult);
            result.connectedBssid = connectedWifiResult.BSSID;
        }
        return result;
    }

    private static void addScanResults(AtomicBoolean hasResult, List<ScanResult> list1, List<ScanResult> list2) {
        hasResult.set(true);
        list1.addAll(list2);
    }

    /**
     * Reversed arguments give descending level, so -45 dBm sorts before -70 dBm.
     */
    private static int compareByLevel(ScanResult o1, ScanResult o2) {
        return Integer.compare(o2.level, o1.level);
    }

    /**
     * Clears list, reads the whole stream as one string and adds each element's "name"; on an I/O
     * or JSON error the names added before the failure remain.
     */
    private void readModelList(InputStream inputStream, List<String> list) {
        try {
            list.clear();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            StringBuilder string = new StringBuilder();
            while((line = reader.readLine()) != null) {
                string.append(line);
            }

            JSONArray jsonArray = new JSONArray(string.toString());
            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                list.add(name);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a context wifiNames stays empty until the caller appends "HD"; the stream is closed
     * in finally whether or not parsing succeeded.
     */
    private void loadModelsFromAssets() {
        AssetManager assetManager;
        InputStream inputStream = null;

        try {
            Context context = contextRef.get();
            if(context == null) return;
            assetManager = context.getAssets();
            if (assetManager != null) {
                inputStream = assetManager.open("simple_color_models.json");
                readModelList(inputStream, wifiNames);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Upper-cases and trims the SSID, then returns the first entry that is a prefix of it; entries
     * are compared as stored, so only their upper-case form can match.
     */
    private String matchModel(List<String> modelList, String ssid) {
        if(TextUtils.isEmpty(ssid)) return null;

        String ssidNew = ssid.toUpperCase().trim();
        for (int i = 0; i < modelList.size(); i++) {
            String model = modelList.get(i);
            // "W60-75" also matches SSIDs beginning "W607", for example "w6075-ab" becomes
            // "W6075-AB" and returns "W60-75".
            if("W60-75".equals(model) && ssidNew.startsWith("W607")) {
                return model;
            }
            if (ssidNew.startsWith(model)) {
                return model;
            }
        }

        return null;
    }

    /**
     * Removes, in place, null or empty SSIDs and every later repeat of an SSID (case-sensitive); i
     * steps back after each removal so the element shifted into slot i is still examined.
     */
    private void removeDuplicateSsid(List<ScanResult> scanResults) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult scanResult = scanResults.get(i);
            String ssid = scanResult.SSID;
            if(ssid == null || ssid.length() == 0) {
                scanResults.remove(i);
                i--;
                continue;
            }
            if (!list.contains(ssid)) {
                list.add(ssid);
            } else {
                scanResults.remove(i);
                i--;
            }
        }
    }

    private void sortByLevel(List<ScanResult> scanResults) {
        Comparator<ScanResult> comparator = (o1, o2) -> compareByLevel(o1, o2);
        // Sets a process-wide system property before sorting; it stays set after this method
        // returns.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(scanResults, comparator);
    }
}
