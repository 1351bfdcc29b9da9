/*
 * Sends settings and control commands to a single-color card over its network parameters, and
 * reads the card's settings back into view models. Most setters build a small payload whose first
 * byte is the payload's own length. They wrap it with Operate.createCommand or Packet, send it
 * through TransmitCmdService, and turn the reply into a ResultMsg with a TransmitState. The
 * getters find the card through the CardManager singleton by the id in the caller's ResultMsg,
 * update that ResultMsg in place, and pick a data source by GetResultType. Depending on the
 * getter, a failed device read falls back to the card's cached parameters or to a JSON config
 * file, and finally to an empty default model. Hardware settings go another way: reCreateFile
 * patches a copy of a hardware config file at fixed byte offsets, and TransmitSmartSettingsService
 * sends that file.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.os.Handler;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.DSTUtils;
import com.fenvinor.applibs.common.util.DateHelper;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.MathHelper;
import com.fenvinor.applibs.constant.ReceiveCmdConstant;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.NetParams;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.CountTimeType;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.ScreenSettingModel;
import com.fenvinor.applibs.entity.model.TimeSettingsModel;
import com.fenvinor.applibs.entity.model.TimeSwitchModel;
import com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：单色卡操作设备相关方法公共类
 */
public class ScDeviceService {

    /**
     * 发送节目到单元屏.
     *
     * @param card      单元屏信息.
     * @param handler   消息句柄.
     * @param filePath  节目文件地址.
     */
    public void sendProgram(Card card, Handler handler, final String filePath)
    {
        // The whole transfer is handed to TransmitFileService, built with the card, the file path
        // and the handler, and started by calling its run() method. This method returns nothing,
        // so any outcome reaches the caller only through what that service does with the handler.
        new TransmitFileService(card, filePath, handler).run();
    }

    /**
     * 设置亮度
     * @param model    亮度设置模型
     * @return  发送结果
     */
    public ResultMsg setBright(BrightModel model) {
        ResultMsg resultMsg;
        Card card = model.getCard();
        try {

            NetParams netParams = card.getNetParams();

            // Byte 0 holds 15, the full payload length. The brightness parameters are copied in
            // from index 1, so they must fit in 14 bytes, and any bytes they leave unused stay
            // zero.
            int dataSize = 15;
            byte[] data = new byte[dataSize];//内容部分的长度
            int startIndex = 0;
            data[startIndex++] = (byte) dataSize;
            // The model must really be a BrightSettingsViewModel. Otherwise the cast throws and
            // the catch below returns REPLY_ERROR.
            BrightSettingsViewModel settingsViewModel = (BrightSettingsViewModel) model;
            List<BrightSettingsViewModel.BrightItemViewModel> itemViewModels = settingsViewModel.getViewModels();

            // Exactly three time-period items are read. Fewer than three throws and ends in
            // REPLY_ERROR, and any extra items are ignored.
            BrightSettingsViewModel.BrightItemViewModel brightItem0 = itemViewModels.get(0); //时间节点设置
            BrightSettingsViewModel.BrightItemViewModel brightItem1 = itemViewModels.get(1);
            BrightSettingsViewModel.BrightItemViewModel brightItem2 = itemViewModels.get(2);

            boolean[] isEnable = {brightItem0.getIsEnable(), brightItem1.getIsEnable(), brightItem2.getIsEnable()};

            int[] percentValues = {brightItem0.getPercent(), brightItem1.getPercent(), brightItem2.getPercent()};
            int[] timeSecValues = {DateHelper.getSecondByHHmmss(brightItem0.getTime()),
                    DateHelper.getSecondByHHmmss(brightItem1.getTime()),
                    DateHelper.getSecondByHHmmss(brightItem2.getTime())};
            byte[] brightData = TransmitDataHelper.getBrightnessParams(settingsViewModel.getType(), settingsViewModel.getPercent(), isEnable, percentValues, timeSecValues); //获取亮度参数

            System.arraycopy(brightData, 0, data, startIndex, brightData.length);

            // The command is built once and the same service is run again on each attempt.
            TransmitCmdService sendCmdService = new TransmitCmdService(netParams, Operate.createCommand(Command.SET_LUMINANCE, data,data.length));
            boolean isSuccess = false;
            // Up to three attempts, stopping at the first one that succeeds. Three failures lead
            // to CALL_OVER_LIMIT below.
            for (int i = 0; i < 3; i++) {
                isSuccess = sendCmdService.run().isSuccess();
                if(isSuccess)
                    break;
            }
            if (!isSuccess) {
                resultMsg = new ResultMsg(card.getCardId(),false, TransmitState.CALL_OVER_LIMIT);//超过重连次数
                return resultMsg;
            }
            resultMsg = new ResultMsg(card.getCardId(),true,TransmitState.SUCCESS);
            return resultMsg;

        } catch (Exception e) {
            // Any exception, such as a missing item, a wrong model type or missing net params,
            // becomes REPLY_ERROR instead of propagating.
            resultMsg = new ResultMsg(card.getCardId(),false,TransmitState.REPLY_ERROR);//返回错误
            return resultMsg;
        }
    }

    /**
     * 获取亮度
     * @param resultMsg    发送结果
     * @return    亮度模型
     */
    public BrightModel getBright(ResultMsg resultMsg, int outType) throws Exception {
        BrightSettingsViewModel settingsViewModel;
        CardManager cardManager = CardManager.getInstance();
        Card card = cardManager.getCard(resultMsg.getCardId());
        // The int code is mapped to a GetResultType. Each branch returns from its own block, and a
        // code matching no branch drops to the empty model at the end.
        GetResultType outputType = EnumHelper.valueOf(GetResultType.class,outType);

        if (outputType == GetResultType.FromSyncType) {

            try {
                NetParams netParams = card.getNetParams();
                // Only the GET_BRIGHTNESS request bytes are sent. The reply object is expected to
                // be a CardSyncModel.
                byte[] data = TransmitDataHelper.getCommandBytes(ReceiveCmdConstant.GET_BRIGHTNESS);
                TransmitCmdService sendCmdService = new TransmitCmdService(netParams,Operate.createCommand(data,data.length));
                ResultMsg msg = sendCmdService.run();
                if (msg.isSuccess()) {
                    // The caller's resultMsg is marked successful before the model is built, so a
                    // later exception in this block is still caught below and sent to the file
                    // fallback.
                    resultMsg.setState(TransmitState.SUCCESS);
                    resultMsg.setSuccess(true);
                    CardSyncModel syncModel = (CardSyncModel) msg.getObj();

                    // The device mode code maps as 1 to Auto, 2 to ByTimePeriod and anything else
                    // to Default. The custom value is rescaled with MathHelper.getSCHDBright.
                    settingsViewModel = new BrightSettingsViewModel(getBrightTypeEnum(syncModel.getnBrightnessMode()),
                            MathHelper.getSCHDBright(syncModel.getnCustomBrightValue()));
                    List<BrightSettingsViewModel.BrightItemViewModel> itemViewModels = new ArrayList<>();

                    boolean[] useBrightAry = syncModel.getbArrUseBright();
                    int[] brightValueAry = syncModel.getnArrBrightValue();
                    // Each device brightness value is converted in place with getSCHDBright before
                    // it becomes an item.
                    for (int i = 0; i < brightValueAry.length; i++) {
                        brightValueAry[i] = MathHelper.getSCHDBright(brightValueAry[i]);
                    }
                    int[] brightTimeAry = syncModel.getnArrBrightTime();

                    // This assumes the enable, value and time arrays each hold at least three
                    // entries. Each time in seconds is turned into a date by DateHelper.getDate.
                    for (int i = 0; i < 3; i++) {
                        itemViewModels.add(settingsViewModel.new BrightItemViewModel(useBrightAry[i], DateHelper.getDate(brightTimeAry[i]), brightValueAry[i]));
                    }
                    settingsViewModel.setViewModels(itemViewModels);
                    return settingsViewModel;
                }
                else
                {
                    //先取本地数据，再取默认值
                    settingsViewModel = getBrightFromFileOrDefault(resultMsg, card, GetResultType.FromFileType);
                    // With FromFileType the helper reads the luminance config file and sets
                    // resultMsg's success flag. It returns an empty model when the file is missing
                    // or its JSON can't be parsed.
                    return settingsViewModel;
                }

            } catch (Exception ex) {
                //获取亮度失败时先取本地数据，再取默认值
                Log.e("Error", ex.getMessage());
                // This fallback call is outside any try, so an exception thrown while reading the
                // file propagates out of getBright, which declares throws Exception.
                settingsViewModel = getBrightFromFileOrDefault(resultMsg, card, GetResultType.FromFileType);
                return settingsViewModel;
            }
        }
        else if (outputType == GetResultType.FromCardType)
        {
            // FromCardType makes no device request. It builds the model from parameters cached on
            // the card object and leaves resultMsg as it was passed in.
            SimpleColorCard simpleColorCard =(SimpleColorCard)card;
            // A null card or one with no cached brightness parameters gets the empty default
            // model. FromDefaultData makes the helper return at once without reading any file.
            if(simpleColorCard == null || simpleColorCard.getBrightNessParams() == null)
            {
                settingsViewModel = getBrightFromFileOrDefault(resultMsg, card, GetResultType.FromDefaultData);
                return settingsViewModel;
            }

            SimpleColorCard.BrightNessParams brightNessParam = simpleColorCard.getBrightNessParams();
            BrightModel.BrightType brightType = brightNessParam.getBrightType();
            int defaultBrightValue = brightNessParam.getDefaultBrightValue();
            settingsViewModel = new BrightSettingsViewModel(brightType,defaultBrightValue);
            List<BrightSettingsViewModel.BrightItemViewModel> itemViewModels = new ArrayList<>();
            // The three cached periods are laid out in parallel arrays, so index i of each array
            // describes the same period.
            boolean[] isBrightEnable = new boolean[]{brightNessParam.getIsFirstBrightEnableEnable(),brightNessParam.getIsSecondBrightEnable(),
                    brightNessParam.getIsThirdBrightEnable()};
            int[] brightValue = new int[]{brightNessParam.getFirstBrightValue(),brightNessParam.getSecondBrightValue(),
                    brightNessParam.getThirdBrightValue()};
            int[] timeSeconds = new int[]{brightNessParam.getFirstBrightTimeSeconds(),brightNessParam.getSecondBrightTimeSeconds()
                    ,brightNessParam.getThirdBrightTimeSeconds()};
            for (int i = 0; i < 3; i++) {
                itemViewModels.add(settingsViewModel.new BrightItemViewModel(isBrightEnable[i],DateHelper.getDate(timeSeconds[i]),brightValue[i]));
            }
            settingsViewModel.setViewModels(itemViewModels);
            return settingsViewModel;
        }
        else if(outputType == GetResultType.FromFileType)
        {
            // The helper already handles JSONException itself. Any other exception from reading
            // the file is caught here and answered with the default model.
            try {
                settingsViewModel = getBrightFromFileOrDefault(resultMsg, card, outputType);
                return settingsViewModel;
            }
            catch (Exception ex)
            {
                settingsViewModel = getBrightFromFileOrDefault(resultMsg,card,GetResultType.FromDefaultData);
                return settingsViewModel;
            }
        }

        // Reached for FromDefaultData and for any code not handled above.
        return new BrightSettingsViewModel();

    }

    /**
     * 设置单元屏时间
     * @param model        时间设置模型
     * @return    返回获取结果
     */
    public ResultMsg setTime(TimeSettingsModel model) {
        ResultMsg resultMsg;
        Card card = model.getCard();
        // Only SIMPLE_COLOR cards are handled. Any other card type skips everything and the method
        // returns null.
        if (card.getType() == CardType.SIMPLE_COLOR) {
            try {
                NetParams netParams = card.getNetParams();
                // Unlike most setters here, this one sends to the bare IP address instead of the
                // NetParams object.
                String ipAddress = netParams.getIpAddress();

                Calendar calendar = model.getDate();
                TimeZone timeZone = calendar.getTimeZone();

                long mills = DateHelper.getLocalMillTime(calendar);
                // Milliseconds from DateHelper divided by 1000 give seconds, which are stored as a
                // 4-byte int.
                long cardMills = mills / 1000;
                // The 14 bytes are: 1 length byte, 4 time bytes, 1 DST flag byte, 4 DST start
                // bytes and 4 DST end bytes. ByteBuffer writes ints big-endian by default.
                int length = 14;
                ByteBuffer buffer = ByteBuffer.allocate(length);
                buffer.put((byte) length);
                buffer.putInt((int) cardMills);
                // DST is sent only if the calendar's time zone uses daylight time at all. The
                // start and end dates themselves come from DSTUtils.
                if (timeZone.useDaylightTime()) {
                    //夏令时
                    Calendar useDST = DSTUtils.getDSTStart();

                    Calendar useDSTEnd = DSTUtils.getDSTEnd();

                    // Calendar.MONTH counts from 0, so adding 1 gives months 1 to 12.
                    int dstValue = useDST.get(Calendar.MONTH);
                    dstValue = dstValue + 1;
                    int startMonth = dstValue << 16;
                    int weekOfMonth = useDST.get(Calendar.WEEK_OF_MONTH);
                    int startWeekOfMonth = weekOfMonth << 12;

                    int dayOfWeek = useDST.get(Calendar.DAY_OF_WEEK);
                    int startDayOfWeek = dayOfWeek << 8;

                    // The month goes above bit 16, week-of-month into bits 12 to 15, day-of-week
                    // into bits 8 to 11 and the hour into the low byte. For example, March (MONTH
                    // 2, sent as 3), week 2, Sunday (1) and hour 2 give 0x30000 | 0x2000 | 0x100 |
                    // 0x2 = 0x32102.
                    int startDstValue = startMonth | startWeekOfMonth | startDayOfWeek;
                    int startDstHour = useDST.get(Calendar.HOUR);
                    startDstValue |= startDstHour;

                    int endDstValue = useDSTEnd.get(Calendar.MONTH);
                    endDstValue = endDstValue + 1;
                    int endMonth = endDstValue << 16;
                    weekOfMonth = useDSTEnd.get(Calendar.WEEK_OF_MONTH);
                    int endWeekOfMonth = weekOfMonth << 12;
                    dayOfWeek = useDSTEnd.get(Calendar.DAY_OF_WEEK);
                    int endDayOfWeek = dayOfWeek << 8;
                    int endDstHour = useDSTEnd.get(Calendar.HOUR);
                    // The DST end value is packed with the same layout as the start value.
                    endDstValue = endMonth | endWeekOfMonth | endDayOfWeek | endDstHour;

                    buffer.put((byte) 1);
                    buffer.putInt(startDstValue);
                    buffer.putInt(endDstValue);
                } else {
                    // Zero flag and zero dates keep the payload at its fixed 14 bytes.
                    buffer.put((byte) 0);
                    buffer.putInt(0);
                    buffer.putInt(0);
                }
                Packet packet = new Packet(Command.SET_TIME, buffer);
                byte[] data = packet.getData();
                TransmitCmdService sendCmdService = new TransmitCmdService(ipAddress, data);
                boolean isSuccess = false;
                // Up to three attempts, the same as setBright. Three failures are reported as
                // CALL_OVER_LIMIT.
                for (int i = 0; i < 3; i++) {
                    isSuccess = sendCmdService.run().isSuccess();
                    if (isSuccess) {
                        break;
                    }
                }
                if (!isSuccess) {
                    resultMsg = new ResultMsg(card.getCardId(), false,TransmitState.CALL_OVER_LIMIT);//超过重连次数
                    return resultMsg;
                }
                resultMsg = new ResultMsg(card.getCardId(), true,TransmitState.SUCCESS);

                return resultMsg;

            } catch (Exception e) {
                resultMsg = new ResultMsg(card.getCardId(), false,TransmitState.REPLY_ERROR);//返回错误
                return resultMsg;
            }
        }
        return null;
    }

    /**
     * 设置开关机.
     *
     * @param model        开关机模型.
     * @return  发送结果
     */
    public ResultMsg setTimeSwitch(TimeSwitchModel model) {
        ResultMsg resultMsg;
        Card card = model.getCard();

        try {
            NetParams netParams = card.getNetParams();

            TimeSwitchViewModel switchViewModel = (TimeSwitchViewModel) model;
            // The on and off times are turned into seconds by DateHelper. TransmitDataHelper then
            // packs them together with the enable flag.
            long openTimeSecond = DateHelper.getLocalSecondsByCalc(switchViewModel.getOpenTime());
            long closeTimeSecond = DateHelper.getLocalSecondsByCalc(switchViewModel.getCloseTime());
            byte[] timeBytes = TransmitDataHelper.getTimeSwitchParams(openTimeSecond, closeTimeSecond, switchViewModel.getIsEnable());

            // One extra leading byte holds the total length, counting itself. The cast to byte
            // limits the payload to values a signed byte can hold.
            int length = 1 + timeBytes.length;
            byte[] dataBytes = new byte[length];
            byte dataSize = (byte) dataBytes.length;
            int startIndex = 0;
            dataBytes[startIndex++] = dataSize;
            System.arraycopy(timeBytes,0,dataBytes,startIndex,timeBytes.length);

            TransmitCmdService sendCmdService = new TransmitCmdService(netParams, Operate.createCommand(Command.SET_TIME_SWITCH, dataBytes,dataBytes.length));

            // Only one attempt is made here, with no retry loop. A failed reply is still reported
            // as CALL_OVER_LIMIT.
            boolean isSuccess = sendCmdService.run().isSuccess();
            if(!isSuccess)
            {
                resultMsg = new ResultMsg(card.getCardId(), false, TransmitState.CALL_OVER_LIMIT); // 超过重连次数
                return resultMsg;
            }
            resultMsg = new ResultMsg(card.getCardId(), true, TransmitState.SUCCESS);
            return resultMsg;
        } catch (Exception e) {
            resultMsg = new ResultMsg(card.getCardId(), false, TransmitState.REPLY_ERROR); // 发送失败
            return resultMsg;
        }
    }

    /**
     * 获取开关机模型
     * @param result    获取结果
     * @param type      获取方式
     * @return    开关机模型
     */
    public TimeSwitchModel getTimeSwitch(ResultMsg result,int type) {
        CardManager cardManager = CardManager.getInstance();
        Card card = cardManager.getCard(result.getCardId());
        TimeSwitchViewModel model;
        // The int code is mapped to a GetResultType. Codes not matched below end at the default
        // model at the bottom.
        GetResultType resultType = EnumHelper.valueOf(GetResultType.class,type);
        if (resultType == GetResultType.FromSyncType) {
            NetParams netParams = card.getNetParams();
            // Only the GET_TIMESWITCH request bytes are sent. A successful reply carries a
            // CardSyncModel.
            byte[] data = TransmitDataHelper.getCommandBytes(ReceiveCmdConstant.GET_TIMESWITCH);
            TransmitCmdService sendCmdService = new TransmitCmdService(netParams, Operate.createCommand(data,data.length));
            ResultMsg msg = sendCmdService.run();
            if (msg.isSuccess()) {
                result.setState(TransmitState.SUCCESS);
                result.setSuccess(true);
                CardSyncModel syncModel = (CardSyncModel) msg.getObj();

                // The device sends seconds since midnight. They are split into hour, minute and
                // second on a Calendar that otherwise keeps today's date and the current
                // milliseconds. For example, 30615 gives 8 h (28800), with 1815 left over, which
                // is 30 min and 15 s, so 08:30:15.
                Calendar bootUpCalendar = Calendar.getInstance();
                int bootUp = syncModel.getnBootuUpTime();
                int hour = bootUp / 3600;
                bootUpCalendar.set(Calendar.HOUR_OF_DAY, hour);
                int minAndSecond = bootUp % 3600;
                int min = minAndSecond / 60;
                bootUpCalendar.set(Calendar.MINUTE, min);
                int second = minAndSecond % 60;
                bootUpCalendar.set(Calendar.SECOND, second);

                Calendar shutDownCalendar = Calendar.getInstance();
                int shutDown = syncModel.getnShutDownTime();
                // A negative shutdown time is wrapped into the day. For example, -3600 becomes
                // 82800, which is 23:00:00.
                if (shutDown < 0) {
                    shutDown = 86400 + shutDown;
                }
                hour = shutDown / 3600;
                shutDownCalendar.set(Calendar.HOUR_OF_DAY, hour);
                minAndSecond = shutDown % 3600;
                min = minAndSecond / 60;
                shutDownCalendar.set(Calendar.MINUTE, min);
                second = minAndSecond % 60;
                shutDownCalendar.set(Calendar.SECOND, second);

                boolean enable = syncModel.getbUseTimerSwitch();

                model = new TimeSwitchViewModel(enable, bootUpCalendar, shutDownCalendar);
                return model;
            } else {
                // A failed read falls back to the switch parameters cached on the card. This cast
                // and the calls after it are not inside a try.
                SimpleColorCard simpleColorCard = (SimpleColorCard)card;
                if(simpleColorCard.getSwitchParams() == null)
                {
                    // With no cached parameters, the config file is tried next.
                    model = getTimeSwitchFromFileOrDefault(result,card,GetResultType.FromFileType);
                    return model;
                }
                // Cached card parameters count as a successful read for the caller.
                result.setState(TransmitState.SUCCESS);
                result.setSuccess(true);
                SimpleColorCard.SwitchParams switchParams = simpleColorCard.getSwitchParams();
                model = new TimeSwitchViewModel(switchParams.getEnable(),switchParams.getSwitchOnCalendar(),
                        switchParams.getSwitchOffCalendar());
                return model;
            }

        }
        else if(resultType == GetResultType.FromCardType)
        {
            // FromCardType uses the same cached-parameter path as the failed device read above,
            // but without any device request.
            SimpleColorCard simpleColorCard = (SimpleColorCard)card;
            if(simpleColorCard.getSwitchParams() == null)
            {
                model = getTimeSwitchFromFileOrDefault(result,card,GetResultType.FromFileType);
                return model;
            }
            result.setState(TransmitState.SUCCESS);
            result.setSuccess(true);
            SimpleColorCard.SwitchParams switchParams = simpleColorCard.getSwitchParams();
            model = new TimeSwitchViewModel(switchParams.getEnable(),switchParams.getSwitchOnCalendar(),
                    switchParams.getSwitchOffCalendar());
            return model;
        }
        else if(resultType == GetResultType.FromFileType)
        {
            model = getTimeSwitchFromFileOrDefault(result,card,GetResultType.FromFileType);
            return model;
        }
        // FromDefaultData and unmatched codes end here. The helper marks resultMsg successful and
        // sets arg1 to 3.
        model = getTimeSwitchFromFileOrDefault(result,card,GetResultType.FromDefaultData);
        return model;
    }

    /**
     * 设置屏幕参数.
     * @param card    单元屏信息.
     * @param width        屏幕宽度.
     * @param height        屏幕高度.
     * @param colorMode        屏幕颜色模式.
     * @param grayMode        屏幕灰度模式.
     * @return    发送结果.
     */
    public ResultMsg setScreenParams(Card card, int width, int height, SimpleColorCard.ColorMode colorMode, SimpleColorCard.GrayMode grayMode) {

        // TransmitDataHelper builds the parameter payload, and a null result means it couldn't. In
        // that case UNKNOWN is returned and nothing is sent.
        byte[] data = TransmitDataHelper.getParameterBytes((SimpleColorCard)card, width, height, colorMode, grayMode);
        if (data == null) {
            ResultMsg resultMsg = new ResultMsg();
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.UNKNOWN);
            return resultMsg;
        }
        // The reply from TransmitCmdService is returned to the caller unchanged.
        TransmitCmdService sendCmdService = new TransmitCmdService(card.getNetParams(),Operate.createCommand(Command.SET_SCREEN_PARAMETER,data,data.length));
        return sendCmdService.run();

    }

    /**
     * 设置硬件参数
     * @param settingModel  硬件参数模型.
     */
    public ResultMsg setHardwareParams(ScreenSettingModel settingModel) {
        ResultMsg resultMsg;
        // Only a ScreenSettingViewModel carries the file paths and hardware values this path
        // needs.
        if (settingModel instanceof ScreenSettingViewModel) {
            ScreenSettingViewModel screenSettingModel = (ScreenSettingViewModel) settingModel;
            // reCreateFile must run first, because the send reads the file it writes at
            // createFilePath. Its errors are only printed, so the send goes ahead either way.
            reCreateFile(screenSettingModel);
            String ipAddress = screenSettingModel.getCard().getNetParams().getIpAddress();
            // The file is sent to the card's IP address, tagged with the card id.
            TransmitSmartSettingsService sendService = new TransmitSmartSettingsService(ipAddress,screenSettingModel.getCreateFilePath(),settingModel.getCardId());
            return sendService.run();
        } else {
            // Any other model type sends nothing and is reported as a TIME_OUT failure with arg2
            // set to 0.
            resultMsg = new ResultMsg();
            resultMsg.setSuccess(false);
            resultMsg.setArg2(0);
            resultMsg.setState(TransmitState.TIME_OUT);
        }
        return resultMsg;
    }

    /**
     * 获取硬件参数
     * @param resultMsg    模型.
     * @return   返回硬件设置模型.
     */
    public ScreenSettingModel getScreenSetting(ResultMsg resultMsg) {
        ScreenSettingViewModel screenSettingViewModel;
        CardManager cardManager = CardManager.getInstance();
        Card card = cardManager.getCard(resultMsg.getCardId());
        NetParams netParams = card.getNetParams();
        // Only the GET_SCREEN request bytes are sent. A successful reply carries a CardSyncModel.
        byte[] command = TransmitDataHelper.getCommandBytes(ReceiveCmdConstant.GET_SCREEN);
        TransmitCmdService sendService = new TransmitCmdService(netParams,Operate.createCommand(command,command.length));

        ResultMsg msg = sendService.run();
        if (msg.isSuccess()) {
            // The caller's resultMsg is updated in place. The returned model carries the settings.
            resultMsg.setState(TransmitState.SUCCESS);
            resultMsg.setSuccess(true);
            CardSyncModel syncModel = (CardSyncModel) msg.getObj();
            SimpleColorCard simpleColorCard = (SimpleColorCard) card;
            // The color and gray codes are decoded by the card's own lookup methods, so the card
            // must be a SimpleColorCard.
            SimpleColorCard.ColorMode colorMode = simpleColorCard.getColorModeByValue(syncModel.getnScreenColor());

            SimpleColorCard.GrayMode grayMode = simpleColorCard.getGrayModebyValue(syncModel.getnScreenGray());
            screenSettingViewModel = new ScreenSettingViewModel(syncModel.getnScreenWidth(), syncModel.getnScreenHeight(), grayMode, colorMode);
            // Each raw polarity code from the device becomes a DataProperty through the view
            // model's getDataProperty.
            DataProperty dataPolarity = screenSettingViewModel.getDataProperty(syncModel.getnDataPolarity());
            DataProperty oePolarity = screenSettingViewModel.getDataProperty(syncModel.getnOEPolarity());
            DataProperty lockmemeryPolarity = screenSettingViewModel.getDataProperty(syncModel.getnLockingPolarity());
            DataProperty clkPolarity = screenSettingViewModel.getDataProperty(syncModel.getCLK());
            DataProperty dataMirrorPolarity = screenSettingViewModel.getDataProperty(syncModel.getnDataMirror());

            // Only the value 1 means the 138 option is used. Any other value means it is not.
            boolean isWith138 = syncModel.getbUse138() == 1 ? true : false;
            // A refresh frequency of 0 from the device is replaced by 1. Any other value passes
            // through unchanged.
            int refreshFrequency = syncModel.getnRefreshFrequency() == 0 ? 1 : syncModel.getnRefreshFrequency();
            int lineRemove = syncModel.getLineRemove();
            int scanFrequence = syncModel.getScanFrequence();
            screenSettingViewModel.setHardWareSettingViewModel(screenSettingViewModel.new HardWareSettingViewModel(dataPolarity, oePolarity, lockmemeryPolarity
                    , clkPolarity, dataMirrorPolarity, isWith138, refreshFrequency, lineRemove,scanFrequence));

            screenSettingViewModel.setSingleHeight(syncModel.getSingleHeight());
            screenSettingViewModel.setSingleWidth(syncModel.getSingleWidth());
            screenSettingViewModel.setFileId(syncModel.getSsFileId());

        } else {
            // On failure the caller sees the transmit state from the device reply.
            resultMsg.setState(msg.getState());
            resultMsg.setSuccess(false);
            // On failure the caller receives a default model with data polarity high, the others
            // low, no 138, refresh 1, line blanking 80 and scan 1; the resultMsg argument carries
            // the failure state.
            screenSettingViewModel = new ScreenSettingViewModel();
            screenSettingViewModel.setHardWareSettingViewModel(Objects.requireNonNull(screenSettingViewModel).new HardWareSettingViewModel(DataProperty.HighPolarity,
                    DataProperty.LowPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, false, 1, 80,1));
        }
        return screenSettingViewModel;
    }

    /**
     * 重启单元屏.
     * @param card        单元屏.
     * @return  重启结果.
     */
    public ResultMsg sendRebootCmd(Card card) {
        // Byte 0 is the length 2 and byte 1 is the action value 0. setScreenSwitch uses the same
        // command with action 3 or 2.
        byte[] data = new byte[] {2,0};
        TransmitCmdService cmdService = new TransmitCmdService(card.getNetParams(), Operate.createCommand(Command.REBOOT, data, data.length));
        return cmdService.run();
    }

    /**
     * 设置单元屏名称.
     *
     * @param card        单元屏
     * @param name          单元屏名称
     * @return  发送结果.
     */
    public ResultMsg setDeviceName(Card card, String name) {
        // Misc encodes the name, and the bytes are sent as they are, with no length byte added
        // here.
        byte[] dataBytes = Misc.getNameBytes(name);
        Operate operate = Operate.createCommand(Command.SET_CARD_NAME, dataBytes, dataBytes.length);
        TransmitCmdService sendCmdService = new TransmitCmdService(card.getNetParams(), operate);
        return sendCmdService.run();
    }

    /**
     * 设置屏幕开关.
     * @param card        单元屏
     * @param screenSwitch        开关标志
     * @return    发送结果
     */
    public ResultMsg setScreenSwitch(Card card, ScreenSwitch screenSwitch) {
        NetParams netParams = card.getNetParams();
        // ON sends action 3. Any other value, including null, sends 2. Both go through the REBOOT
        // command.
        byte[] dataBytes = new byte[] {2,screenSwitch == ScreenSwitch.ON ? (byte)0x3: (byte) 0x2};
        Operate operate = Operate.createCommand(Command.REBOOT, dataBytes,dataBytes.length);
        TransmitCmdService sendCmdService = new TransmitCmdService(netParams, operate);
        // Retries are turned off, so the switch is tried at most once.
        sendCmdService.setDisableRetry();
        return sendCmdService.run();
    }


    /**
     * 改变单元屏播放的节目编号
     *
     * @param card 单元屏
     * @param index 节目编号
     * @return   发送结果
     */
    public ResultMsg setProgramIndex(Card card, int index)
    {
        NetParams netParams = card.getNetParams();

        // The payload is a length byte 3 followed by the index in the two bytes produced by
        // CardSyncModel.intTo2Bytes, in that helper's byte order.
        byte[] data = new byte[3];
        data[0] = 3;
        byte[] changeIndexBytes =  CardSyncModel.intTo2Bytes(index);
        data[1] = changeIndexBytes[0];
        data[2] = changeIndexBytes[1];

        Operate operate = Operate.createCommand(Command.CHANGE_PROGRAM_INDEX, data, data.length);
        TransmitCmdService sendCmdService = new TransmitCmdService(netParams, operate);
        // Retries are turned off, so the index change is sent at most once.
        sendCmdService.setDisableRetry();
        return sendCmdService.run();
    }

    /**
     * 设置计数
     *
     * @param card 单元屏
     * @param countType 计数类型
     * @return   发送结果
     */
    public ResultMsg countingOrTiming(Card card, CountTimeType countType)
    {
        NetParams netParams = card.getNetParams();

        // Byte 0 is the length 11 and byte 1 is the action code. Bytes 2 to 9 are zero and byte 10
        // is 0xFF.
        byte[] data = new byte[11];
        data[0] = 11;
        switch (countType)
        {
            case COUNT_ADD:
                //计数増
                data[1] = 0x00;
                break;

            case COUNT_SUBTRACT:
                //计数减
                data[1] = 0x01;
                break;

            case COUNT_RESET:
                //计数复位
                data[1] = 0x06;
                break;

            case TIME_START:
                //计时开启
                data[1] = 0x03;
                break;

            case TIME_STOP:
                //计时停止
                data[1] = 0x04;
                break;

            case TIME_RESET:
                //计时复位
                data[1] = 0x05;
                break;
            // An unlisted type leaves byte 1 at 0x00, which is the same code as COUNT_ADD.
            default:
                break;
        }

        // Bytes 2 to 8 are cleared explicitly. Byte 9 is never written and stays zero from the new
        // array.
        for (int i = 2; i <= 8; i++)
        {
            data[i] = 0x00;
        }
        data[10] = (byte)0xFF;

        Operate operate = Operate.createCommand(Command.COUNTING_TIMING, data, data.length);
        TransmitCmdService sendCmdService = new TransmitCmdService(netParams, operate);
        sendCmdService.setDisableRetry();
        return sendCmdService.run();
    }


    /**
     * 获取当前单元屏版本.
     *
     * @param card  单元屏信息.
     * @return 版本号.
     */
    public String getDeviceVersion(Card card) {
        // "--" is returned for a null card or a failed reply.
        String result = "--";
        if (card == null) {
            return result;
        }

        NetParams netParams = card.getNetParams();
        byte[] data = TransmitDataHelper.getCommandBytes(ReceiveCmdConstant.GET_VERSION);
        TransmitCmdService sendService = new TransmitCmdService(netParams,Operate.createCommand(data,data.length));
        ResultMsg msg = sendService.run();
        if (msg.isSuccess()) {
            CardSyncModel cardSyncModel = (CardSyncModel) msg.getObj();
            String strVersion = cardSyncModel.getStrVersion();
            // Text before the first "V" is dropped only when that "V" is not at the start. For
            // example, "ABC V1.2" becomes "V1.2". A string starting with "V", or with no "V" at
            // all, is returned whole.
            int index = strVersion.indexOf("V");
            if(index > 0) {
                strVersion = strVersion.substring(index);
            }
            result = strVersion;
        }
        return result;
    }



    /**
     * 读取原硬件配置文件（或模型中的文件数据），按硬件设置修改其中的部分字段后写入新文件.
     *
     * @param model 硬件设置模型
     */
    private void reCreateFile(ScreenSettingViewModel model) {
        // Everything runs inside one try. An exception thrown before the write only gets printed,
        // and no output file is created.
        try {
            String filePath = model.getFilePath();
            // The 1024-byte buffer holds the source content. If there is neither a file nor model
            // data, its zeros become the content.
            byte[] data = new byte[1024];
            ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel = model.getHardWareSettingViewModel();

            File file = new File(filePath);
            if (file.exists()) {

                InputStream inputStream = new FileInputStream(file);
                try {
                    int len = -1;
                    int i = 0;
                    // The file is read one byte at a time into the buffer.
                    while ((len = inputStream.read()) != -1) {
                        data[i++] = (byte) len;

                    }
                } finally {
                    inputStream.close();
                }
            } else {
                // Model data replaces the buffer only when it is non-empty.
                if (model.getFileData() != null && model.getFileData().length > 0) {
                    data = model.getFileData();
                }
            }


            // The content length is the file size when the file exists, otherwise the length of
            // the buffer in use.
            int byteLength = 0;
            if (file.exists()) {
                byteLength = (int) file.length();
            } else {
                byteLength = data.length;
            }
            byte[] contentBytes = new byte[byteLength];
            for (int i = 0; i < byteLength; i++) {
                contentBytes[i] = data[i];
            }

            //扫描板消隐时间
            int lineRemove = hardWareSettingViewModel.getLineRemove();
            // Line blanking outside 0 to 100 falls back to 80. Priority outside 0 to 2 falls back
            // to 1.
            if (lineRemove < 0 || lineRemove > 100) {
                lineRemove = 80;
            }
            //上下操作顺序
            int priorityType = hardWareSettingViewModel.getPriorityType();
            if (priorityType < 0 || priorityType > 2) {
                priorityType = 1;
            }

            //DUO_CLK_polarity
            int clkPolarityType = hardWareSettingViewModel.getCLKPolarity().ordinal();
            // Only ordinals 0 and 1 are valid CLK polarities. Anything else becomes 1.
            if (clkPolarityType != 0 && clkPolarityType != 1) {
                clkPolarityType = 1;
            }

            //扫描板帧消隐时间
            byte frameRemove = contentBytes[58];//帧消隐时间
            // Frame blanking and voltage keep the values from the source content and are only
            // sanitized. Java bytes are signed, so stored values 0x80 to 0xFF read as negative and
            // become 0.
            if (frameRemove < 0) {
                frameRemove = 0;
            }

            // A voltage other than 0 or 1 becomes 0.
            byte operatingVoltage = contentBytes[59];//扫描板电压参数
            if (operatingVoltage != 0 && operatingVoltage != 1) {
                operatingVoltage = 0;
            }

            //IC类型
            int ICType = hardWareSettingViewModel.getIcType();
            // An IC type other than 0 or 1 becomes 0.
            if (ICType != 0 && ICType != 1) {
                ICType = 0;
            }


            // Byte 6 holds packed flags. The CardSyncModel helper splits it into an array, the
            // first five entries are overwritten below, the rest keep their old values, and
            // getSixBinaryResult packs them back.
            byte[] sixBitByteAry = CardSyncModel.getSixBinaryToIntResult(contentBytes[6]);
            int dataPolarityType = hardWareSettingViewModel.getDataPolarity().ordinal();
            int oePolarityType = hardWareSettingViewModel.getOEPolarity().ordinal();
            int isUsing138 = hardWareSettingViewModel.getisUsing138() ? 1 : 0;
            int dataMirrorPolarityType = hardWareSettingViewModel.getDataMirrorPolarity().ordinal();
            int lockMemeryType = hardWareSettingViewModel.getLockMemeryPolarity().ordinal();
            // A lock polarity ordinal other than 0 or 1 becomes 0.
            if (lockMemeryType != 0 && lockMemeryType != 1)
            {
                lockMemeryType = 0;
            }


            sixBitByteAry[0] = (byte) dataPolarityType;
            sixBitByteAry[1] = (byte) oePolarityType;
            sixBitByteAry[2] = (byte) isUsing138;
            sixBitByteAry[3] = (byte) dataMirrorPolarityType;
            sixBitByteAry[4] = (byte) lockMemeryType;
            byte sixBitByteValue = (byte) CardSyncModel.getSixBinaryResult(sixBitByteAry);
            contentBytes[6] = sixBitByteValue;


            //时钟频率（2字节）
            byte[] frequenceByte = CardSyncModel.intTo2Bytes(hardWareSettingViewModel.getClockFrequence());


            //扫描频率
            int scanFrequency = hardWareSettingViewModel.getScanFrequence();
            // A scan frequency outside 0 to 9 becomes 1.
            if (scanFrequency < 0 || scanFrequency > 9) {
                scanFrequency = 1;
            }

            // These fixed offsets need at least 61 bytes of content. Shorter content throws here
            // and nothing is written.
            contentBytes[13] = frequenceByte[0];
            contentBytes[14] = frequenceByte[1];
            contentBytes[15] = (byte) priorityType;
            contentBytes[43] = (byte) ICType;
            contentBytes[53] = (byte) clkPolarityType;
            contentBytes[55] = (byte) lineRemove;

            contentBytes[58] = frameRemove;//帧消隐时间
            contentBytes[59] = operatingVoltage;//扫描板电压参数

            contentBytes[60] = (byte) scanFrequency; //扫描频率


            // The output has exactly the length of the source content, with only the patched
            // offsets changed.
            int length = contentBytes.length;
            System.arraycopy(contentBytes, 0, data, 0, length);

            byte[] bytes = new byte[length];
            System.arraycopy(data, 0, bytes, 0, length);

            // Any existing file at the create path is overwritten, and the stream is closed in
            // finally even if the write fails.
            File createFile = new File(model.getCreateFilePath());
            FileOutputStream fout = new FileOutputStream(createFile);
            try {
                fout.write(bytes);
            } finally {
                fout.close();
            }


        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * 由亮度类型值获取相应的亮度类型
     * @param type    设备获取到的类型值
     *                01：	    自动调节
     *                02：		时间段调节
     *                其他：	默认亮度
     * @return  亮度类型
     */
    private BrightModel.BrightType getBrightTypeEnum(int type)
    {
        BrightModel.BrightType brightType = BrightModel.BrightType.Default;
        if (type == 1) {
            brightType = BrightModel.BrightType.Auto;
        } else if (type == 2) {
            brightType = BrightModel.BrightType.ByTimePeriod;
        }
        return brightType;
    }

    /**
     * 由本地配置文件中获取亮度设置模型
     * @param resultMsg   获取结果
     * @param card        单元屏
     * @param resultType  获取方式
     * @return   亮度设置模型
     */
    private BrightSettingsViewModel getBrightFromFileOrDefault(ResultMsg resultMsg, Card card, GetResultType resultType) {
        BrightSettingsViewModel settingsViewModel;
        // The default branch returns an empty model and leaves resultMsg untouched.
        if(resultType == GetResultType.FromDefaultData) {
            settingsViewModel = new BrightSettingsViewModel();
            return settingsViewModel;
        }
        // The path comes from the context in resultMsg, the card and the Luminance config type.
        String filePath = FileHelper.getConfigFilePath(resultMsg.getContext(),card, FileHelper.ConfigType.Luminance);
        if (CardFileHelper.fileIsExist(filePath)) {
            try {
                String content = FileHelper.ReadFile(filePath);
                JSONObject jsonObject = new JSONObject(content);
                // optInt and optBoolean return 0 and false for missing keys, so a partial file
                // still loads, with zeros filling the gaps.
                int defaultBright = jsonObject.optInt("defaultBrightValue");
                int firstBright = jsonObject.optInt("firstBrightValue");
                int secondBright = jsonObject.optInt("secondBrightValue");
                int thirdBright = jsonObject.optInt("thirdBrightValue");
                int firstTime = jsonObject.optInt("firstBrightTimeSeconds");
                int secondTime = jsonObject.optInt("secondBrightTimeSeconds");
                int thirdTime = jsonObject.optInt("thirdBrightTimeSeconds");
                boolean isFirstEnable = jsonObject.optBoolean("isFirstBrightEnable");
                boolean isSecondEnable = jsonObject.optBoolean("isSecondBrightEnable");
                boolean isThirdEnable = jsonObject.optBoolean("isThirdBrightEnable");
                BrightModel.BrightType brightType = getBrightTypeEnum(jsonObject.optInt("brightType"));

                settingsViewModel = new BrightSettingsViewModel(brightType,defaultBright);
                List<BrightSettingsViewModel.BrightItemViewModel> itemViewModels = new ArrayList<>();

                boolean[] isEnableAry = {isFirstEnable,isSecondEnable,isThirdEnable};
                int[] brightAry = {firstBright,secondBright,thirdBright};
                int[] timAry = {firstTime,secondTime,thirdTime};
                for (int i = 0; i < 3; i++) {
                    itemViewModels.add(settingsViewModel.new BrightItemViewModel(isEnableAry[i],DateHelper.getDate(timAry[i]),brightAry[i]));
                }
                settingsViewModel.setViewModels(itemViewModels);
                // Only the success flag is set here. The state field is left as the caller had it.
                resultMsg.setSuccess(true);
                return settingsViewModel;
            } catch (JSONException e) {
                // Unparsable JSON gives a failed flag and an empty model.
                resultMsg.setSuccess(false);
                settingsViewModel = new BrightSettingsViewModel();
                return settingsViewModel;
            }
        }
        else
        {
            // A missing config file is reported as a failure, again with an empty model.
            resultMsg.setSuccess(false);
            settingsViewModel = new BrightSettingsViewModel();
            return settingsViewModel;
        }
    }

    /**
     * 由工程配置文件中获取开关屏时间设置模型
     * @param resultMsg   获取结果
     * @param card        单元屏
     * @param resultType  获取方式
     * @return   开关屏时间设置模型
     */
    private TimeSwitchModel getTimeSwitchFromFileOrDefault(ResultMsg resultMsg,Card card,GetResultType resultType) {
        TimeSwitchModel model;
        // The default model is reported as a success, with arg1 set to 3.
        if(resultType == GetResultType.FromDefaultData) {
            model = new TimeSwitchViewModel();
            resultMsg.setSuccess(true);
            resultMsg.setArg1(3);
            return model;
        }
        // The path comes from the context in resultMsg, the card and the Switch config type.
        String filePath = FileHelper.getConfigFilePath(resultMsg.getContext(),card, FileHelper.ConfigType.Switch);
        if (FileHelper.fileIsExist(filePath)) {
            try {
                String content = FileHelper.ReadFile(filePath);

                JSONObject jsonObject = new JSONObject(content);
                // getBoolean and getInt throw JSONException for missing or mistyped keys, which
                // leads to UNKNOWN below.
                boolean enable = jsonObject.getBoolean("mEnable");
                int openTime = jsonObject.getInt("mSwitchOnTime");
                int closeTime = jsonObject.getInt("mSwitchOffTime");

                // The same split into hour, minute and second as in getTimeSwitch, on today's
                // calendar, but negative values are not wrapped here. For example, 75600 gives
                // 21:00:00.
                Calendar openCalendar = Calendar.getInstance();
                int hour = openTime / 3600;
                openCalendar.set(Calendar.HOUR_OF_DAY, hour);
                int minAndSecond = openTime % 3600;
                int min = minAndSecond / 60;
                openCalendar.set(Calendar.MINUTE, min);
                int second = minAndSecond % 60;
                openCalendar.set(Calendar.SECOND, second);

                Calendar closeCalendar = Calendar.getInstance();
                hour = closeTime / 3600;
                closeCalendar.set(Calendar.HOUR_OF_DAY, hour);
                minAndSecond = closeTime % 3600;
                min = minAndSecond / 60;
                closeCalendar.set(Calendar.MINUTE, min);
                second = minAndSecond % 60;
                closeCalendar.set(Calendar.SECOND, second);

                model = new TimeSwitchViewModel(enable, openCalendar, closeCalendar);
                resultMsg.setSuccess(true);
                resultMsg.setState(TransmitState.SUCCESS);
                return model;
            } catch (JSONException e) {
                // Parse failures report UNKNOWN and return an empty model.
                resultMsg.setSuccess(false);
                resultMsg.setState(TransmitState.UNKNOWN);
                model = new TimeSwitchViewModel();
                return model;
            }
        }
        else
        {
            // A missing file reports UNKNOWN and returns an empty model.
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.UNKNOWN);
            model = new TimeSwitchViewModel();
            return model;
        }
    }
}
