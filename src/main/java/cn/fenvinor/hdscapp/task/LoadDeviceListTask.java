/*
 * Builds a filtered, ordered device list. handleTask takes a copy of the cards held by CardManager
 * and keeps those that pass a DeviceListFilter. It converts each kept card to a CardConfig and
 * sorts the results, then HandlerAsyncTask posts the Result to the Handler. Call setRefreshType
 * before the task runs, because its value is copied into the Result so the receiver can tell which
 * refresh the list answers.
 */
package cn.fenvinor.hdscapp.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.fenvinor.hdscapp.entity.model.DeviceListFilter;

import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.CardConfigComparator;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadDeviceListTask extends HandlerAsyncTask<DeviceListFilter, LoadDeviceListTask.Result> {

    private static final String TAG = "LoadDeviceListTask";

    private int mRefreshType;
    /**
     * Held weakly so the task does not keep the Context from being collected; handleTask only
     * checks that it is still present.
     */
    private WeakReference<Context> mContextWeakReference;

    public LoadDeviceListTask(Context context, Handler handler, int msgCode) {
        super(handler, msgCode);
        mContextWeakReference = new WeakReference<>(context);
    }

    public void setRefreshType(int refreshType) {
        mRefreshType = refreshType;
    }

    @Override
    protected Result handleTask(DeviceListFilter deviceListFilter) {
        Log.d(TAG, "doInBackground::");
        Result result = new Result();
        result.mRefreshType = mRefreshType;
        Context context = mContextWeakReference.get();
        if (context == null) {
            // mCardConfigs stays null here, so the receiver must handle a null list as well as an
            // empty one.
            return result;
        }

        List<Card> list = CardManager.getInstance().getCardList();

        ArrayList<Card> cardArrayList = new ArrayList<>(list.size());
        cardArrayList.addAll(list);
        List<CardConfig> remoteList = new ArrayList<>();
        for (int i = 0; i < cardArrayList.size(); i++) {
            Card card = cardArrayList.get(i);
            // Cards without a model are skipped before matching, which also keeps matchDevice's
            // getModel().isSupportWiFi() call off a null model.
            if (card.getModel() == null) {
                continue;
            }
            String cardName=card.getModel().getName();
            Log.d(TAG, "doInBackground::"+cardName);
            boolean match = matchDevice(card, deviceListFilter);
            if (match) {
                addConfig(remoteList, card);
            }
        }
        sortDeviceList(remoteList);

        result.mCardConfigs = remoteList;
        return result;
    }

    /**
     * common matched condition
     *
     * @param card             current checked card instance
     * @param deviceListFilter device list filter info
     * @return true satisfied the condition or false no satisfied the condition
     */
    private static boolean matchDevice(Card card, DeviceListFilter deviceListFilter) {
        // deviceType 2 drops SIMPLE_COLOR cards and 1 drops FULL_COLOR cards; any other value
        // keeps both. Each flag enabled after that adds a requirement, so a card must meet every
        // one requested.
        int deviceType = deviceListFilter.getDeviceType();

        if (deviceType == 2 && card.getType() == CardType.SIMPLE_COLOR) {
            return false;
        }
        if (deviceType == 1 && card.getType() == CardType.FULL_COLOR) {
            return false;
        }

        if (deviceListFilter.isOnline() && !card.isOnline()) {
            return false;
        }
        if (deviceListFilter.isSupportVideo() && !card.isSupportVideo()) {
            return false;
        }
        if (deviceListFilter.isSupportThrow() && !card.isSupportThrow()) {
            return false;
        }
        if (deviceListFilter.isSupportWiFi() && !card.getModel().isSupportWiFi()) {
            return false;
        }
        if (deviceListFilter.isSupportRemoteCtrl() && "0.0.0.0".equals(card.getNetParams().getIpAddress())) {
            return false;
        }

        return true;
    }

    /**
     * Sort card config
     *
     * @param list card configs, sorted in place
     */
    private static void sortDeviceList(List<CardConfig> list) {
        // Sorts with CardConfigComparator first, then splits the list in two while keeping that
        // order, so the comparator order survives within each group. Example: a sorted [S1, F1,
        // S2, F2] becomes [F1, F2, S1, S2].
        Collections.sort(list, new CardConfigComparator());
        List<CardConfig> listFull = new ArrayList<>();
        List<CardConfig> listSimple = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            CardConfig config = list.get(i);
            if (config.getCardType() == CardType.FULL_COLOR.ordinal()) {
                listFull.add(config);
            } else {
                listSimple.add(config);
            }
        }
        list.clear();
        //FullColor Card always before Simple Color Card
        list.addAll(listFull);
        list.addAll(listSimple);
    }

    private static void addConfig(List<CardConfig> list, Card card) {
        CardConfig config = CardHelper.createCardConfig(card);
        list.add(config);
    }

    /**
     * device list result
     */
    public static class Result {

        /**
         * Copy of the refresh type set on the task, returned so the Handler can tell which refresh
         * this list belongs to.
         */
        public int mRefreshType;

        public List<CardConfig> mCardConfigs;
    }
}
