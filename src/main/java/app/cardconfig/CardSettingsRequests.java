/*
 * Builds configuration commands for a display control card, sends them over UDP and reads settings
 * back. Most public methods take the card's IP address and device-lock flag, wrap a payload in a
 * Frame tagged with a ProtocolCommand, and send it synchronously through a new UdpCmdTransmitter
 * whose ResultMsg is returned. Several write paths first ask WifiSettingHelper whether the card's
 * Wi-Fi AP password is simple; if it is, they return a WifiApPswSimple result carrying the check
 * and send nothing. Read methods report success and state on the caller's ResultMsg. When the card
 * cannot answer, they fall back to cached card data, a local file or defaults. Screen hardware
 * settings are written by patching fixed byte offsets in a template file and passing the new file
 * to SmartSettingsTransmitter.
 */
package app.cardconfig;

import android.os.Handler;
import android.os.Message;

import app.card.CardManager;
import com.fenvinor.applibs.constant.ReceiveCmdConstant;
import app.util.CalendarUtils;
import app.util.DateTimeUtils;
import app.util.EnumUtils;
import app.util.FileUtils;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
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
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so calls share no state and each one creates its own transmitter for a single
 * exchange.
 */
public class CardSettingsRequests {

    /**
     * Changes only a DEVICE_KEY_ERROR reply, and only when the caller gave no password (null or
     * empty), marking it PasswordNotSet. A missing password is then reported apart from a wrong
     * one. Every other reply passes through unchanged, and the same object is returned.
     */
    private ResultMsg markPasswordNotSet(ResultMsg resultMsg, String password) {
        if (resultMsg.getReplyState() == ReplyState.DEVICE_KEY_ERROR
                && (password == null || password.length() == 0)) {
            resultMsg.setState(TransmitState.PasswordNotSet);
        }
        return resultMsg;
    }

    /**
     * Sends the GET_VERSION sub-request under GET_PARAMETERS with no password and returns the raw
     * reply, without the PasswordNotSet mapping the write commands apply.
     */
    public ResultMsg queryCardParams(Card card) {
        byte[] data = CardPacketBuilder.wrapWithLength(ReceiveCmdConstant.GET_VERSION);
        String targetIp = card.getNetParams().getIpAddress();
        boolean executeDeviceLock = card.isSupportDeviceLock();
        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.GET_PARAMETERS)
                .setData(data)
                .setCardId(card.getCardId())
                .setDeviceLock(executeDeviceLock)
                .build();
        UdpCmdTransmitter transmitter = new UdpCmdTransmitter(targetIp);
        return transmitter.transmit(frame);
    }

    /**
     * Uses msg as an out-parameter. The card is looked up by msg's card id, and msg receives the
     * success flag and state while the view model is the return value. On the success path the
     * card must be a SimpleColorCard and the reply object a CardSyncModel, or the casts throw.
     */
    public ScreenSettingModel readScreenSettings(ResultMsg msg) {
        Card card = CardManager.getInstance().getCard(msg.getCardId());
        String targetIp = card.getNetParams().getIpAddress();
        boolean executeDeviceLock = card.isSupportDeviceLock();
        byte[] data = CardPacketBuilder.wrapWithLength(ReceiveCmdConstant.GET_SCREEN);
        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.GET_PARAMETERS)
                .setData(data)
                .setCardId(card.getCardId())
                .setDeviceLock(executeDeviceLock)
                .build();

        UdpCmdTransmitter transmitter = new UdpCmdTransmitter(targetIp);
        ResultMsg resultMsg = transmitter.transmit(frame);
        if (resultMsg.isSuccess()) {
            msg.setState(TransmitState.SUCCESS);
            msg.setSuccess(true);

            CardSyncModel cardSyncModel = (CardSyncModel) resultMsg.getObj();
            SimpleColorCard simpleColorCard = (SimpleColorCard) card;
            SimpleColorCard.ColorMode colorMode = simpleColorCard.getColorModeByValue(cardSyncModel.getnScreenColor());
            SimpleColorCard.GrayMode grayMode = simpleColorCard.getGrayModebyValue(cardSyncModel.getnScreenGray());
            ScreenSettingViewModel screenSettingViewModel = new ScreenSettingViewModel(cardSyncModel.getnScreenWidth(),
                    cardSyncModel.getnScreenHeight(), grayMode, colorMode);

            // The data, OE, locking, CLK and data-mirror values from the reply are each mapped to
            // a DataProperty by the same lookup.
            DataProperty enableDataProperty = screenSettingViewModel.getDataProperty(cardSyncModel.getnDataPolarity());
            DataProperty enableOePolarity = screenSettingViewModel.getDataProperty(cardSyncModel.getnOEPolarity());
            DataProperty enableLockPolarity = screenSettingViewModel.getDataProperty(cardSyncModel.getnLockingPolarity());
            DataProperty enableClkPolarity = screenSettingViewModel.getDataProperty(cardSyncModel.getCLK());
            DataProperty enableDataMirror = screenSettingViewModel.getDataProperty(cardSyncModel.getnDataMirror());

            // Only the value 1 turns the display IC on; 0 or any other value gives false.
            boolean bUseDisplayIc = cardSyncModel.getbUse138() == 1;
            // A zero refresh frequency is replaced by 1, so a reply of 0 yields 1 while a reply of
            // 5 stays 5.
            int nRefreshFrequence = cardSyncModel.getnRefreshFrequency() == 0 ? 1 : cardSyncModel.getnRefreshFrequency();
            int nLineRemove = cardSyncModel.getLineRemove();
            int nScanFrequence = cardSyncModel.getScanFrequence();

            ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel = new ScreenSettingViewModel.HardWareSettingViewModel(
                    enableDataProperty, enableOePolarity, enableLockPolarity, enableClkPolarity, enableDataMirror,
                    bUseDisplayIc, nRefreshFrequence, nLineRemove, nScanFrequence
            );
            screenSettingViewModel.setHardWareSettingViewModel(hardWareSettingViewModel);
            screenSettingViewModel.setSingleHeight(cardSyncModel.getSingleHeight());
            screenSettingViewModel.setSingleWidth(cardSyncModel.getSingleWidth());
            screenSettingViewModel.setFileId(cardSyncModel.getSsFileId());
            return screenSettingViewModel;
        } else {
            // On failure the transmitter's state is copied to msg, and a default model is
            // returned: data polarity high, the other four low, no display IC, refresh 1, line
            // remove 80, scan 1. The line-remove default of 80 is also what
            // buildHardwareSettingFile substitutes for an out-of-range value.
            msg.setState(resultMsg.getState());
            msg.setSuccess(false);
            ScreenSettingViewModel screenSettingViewModel = new ScreenSettingViewModel();
            ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel = new ScreenSettingViewModel.HardWareSettingViewModel(
                    DataProperty.HighPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity,
                    DataProperty.LowPolarity, DataProperty.LowPolarity, false, 1, 80, 1);
            screenSettingViewModel.setHardWareSettingViewModel(hardWareSettingViewModel);
            return screenSettingViewModel;
        }
    }

    /**
     * Chooses where the switch times come from. FromSyncType asks the card and falls back to the
     * card's cached SwitchParams, then to the local file. FromCardType tries the cache, then the
     * file. FromFileType reads the file. Any other result of the enum lookup uses defaults.
     * resultMsg is an out-parameter for success and state.
     */
    public TimeSwitchModel readTimeSwitch(ResultMsg resultMsg, int resultType) {
        TimeSwitchModel timeSwitchModel;
        Card card = CardManager.getInstance().getCard(resultMsg.getCardId());
        GetResultType suggestedResultType = EnumUtils.getEnumConstant(GetResultType.class,
                resultType);
        if (suggestedResultType == GetResultType.FromSyncType) {
            byte[] data = CardPacketBuilder.wrapWithLength(ReceiveCmdConstant.GET_TIMESWITCH);
            String targetIp = card.getNetParams().getIpAddress();
            boolean executeDeviceLock = card.isSupportDeviceLock();
            Frame frame = new Frame.Builder()
                    .setCommand(ProtocolCommand.GET_PARAMETERS)
                    .setData(data)
                    .setCardId(card.getCardId())
                    .setDeviceLock(executeDeviceLock)
                    .build();

            UdpCmdTransmitter transmitter = new UdpCmdTransmitter(targetIp);
            ResultMsg msg = transmitter.transmit(frame);
            if (msg.isSuccess()) {
                resultMsg.setState(TransmitState.SUCCESS);
                resultMsg.setSuccess(true);
                CardSyncModel cardSyncModel = (CardSyncModel) msg.getObj();
                Calendar openCalendar = Calendar.getInstance();
                // Boot-up time is seconds since midnight, split into hour, minute and second. For
                // example, 30600 gives hour 8, the remainder 1800 gives minute 30 and second 0, so
                // 08:30:00. The calendar keeps today's date and its current milliseconds.
                int bootUpTime = cardSyncModel.getnBootuUpTime();

                openCalendar.set(Calendar.HOUR_OF_DAY, bootUpTime / 3600);
                bootUpTime = bootUpTime % 3600;
                openCalendar.set(Calendar.MINUTE, bootUpTime / 60);
                openCalendar.set(Calendar.SECOND, bootUpTime % 60);

                Calendar closeCalendar = Calendar.getInstance();
                int shutDownTime = cardSyncModel.getnShutDownTime();
                // A negative shutdown time is moved forward by one day (86400 s). For example,
                // -3600 becomes 82800, which sets 23:00:00.
                if (shutDownTime < 0) {
                    shutDownTime = shutDownTime + (24 * 3600);
                }
                closeCalendar.set(Calendar.HOUR_OF_DAY, shutDownTime / 3600);
                shutDownTime = shutDownTime % 3600;
                closeCalendar.set(Calendar.MINUTE, shutDownTime / 60);
                closeCalendar.set(Calendar.SECOND, shutDownTime % 60);

                boolean enable = cardSyncModel.getbUseTimerSwitch();
                return new TimeSwitchViewModel(enable, openCalendar, closeCalendar);
            } else {
                // When the card does not answer, cached switch parameters still count as SUCCESS.
                // This branch requires the card to be a SimpleColorCard.
                SimpleColorCard simpleColorCard = (SimpleColorCard) card;
                if (simpleColorCard.getSwitchParams() != null) {
                    resultMsg.setState(TransmitState.SUCCESS);
                    resultMsg.setSuccess(true);
                    SimpleColorCard.SwitchParams switchParams = simpleColorCard.getSwitchParams();
                    timeSwitchModel = new TimeSwitchViewModel(switchParams.getEnable(),
                            switchParams.getSwitchOnCalendar(), switchParams.getSwitchOffCalendar());
                    return timeSwitchModel;
                } else {
                    return parseTimeSwitch(resultMsg, card, GetResultType.FromFileType);
                }
            }
        } else if (suggestedResultType == GetResultType.FromCardType) {
            SimpleColorCard simpleColorCard = (SimpleColorCard) card;
            if (simpleColorCard.getSwitchParams() != null) {
                resultMsg.setState(TransmitState.SUCCESS);
                resultMsg.setSuccess(true);
                SimpleColorCard.SwitchParams switchParams = simpleColorCard.getSwitchParams();
                timeSwitchModel = new TimeSwitchViewModel(switchParams.getEnable(),
                        switchParams.getSwitchOnCalendar(), switchParams.getSwitchOffCalendar());
            } else {
                return parseTimeSwitch(resultMsg, card, GetResultType.FromFileType);
            }
        } else if (suggestedResultType == GetResultType.FromFileType) {
            return parseTimeSwitch(resultMsg, card, suggestedResultType);
        } else {
            return parseTimeSwitch(resultMsg, card, GetResultType.FromDefaultData);
        }
        // Reached only from the FromCardType branch with cached parameters; every other path has
        // already returned.
        return timeSwitchModel;
    }

    /**
     * FromDefaultData marks success with arg1 set to 3 and returns an empty model without reading
     * any file. Any other type reads the card's Switch file, whose JSON holds mEnable plus
     * mSwitchOnTime and mSwitchOffTime in seconds since midnight.
     */
    private TimeSwitchModel parseTimeSwitch(ResultMsg resultMsg, Card card, GetResultType getResultType) {
        if (getResultType == GetResultType.FromDefaultData) {
            resultMsg.setSuccess(true);
            resultMsg.setArg1(3);
            return new TimeSwitchViewModel();
        }
        String localProgramName = FileUtils.readCardFile(resultMsg.getContext(), card,
                FileUtils.FileType.Switch);
        // If the file path is not valid content, the result is failure with state UNKNOWN and an
        // empty model.
        if (FileUtils.isValidContent(localProgramName)) {
            try {
                String jsonStr = FileUtils.readFile(localProgramName);
                JSONObject jsonObject = new JSONObject(jsonStr);
                // org.json getters throw JSONException when a key is missing or has the wrong
                // type, which lands in the catch below with state UNKNOWN.
                boolean enable = jsonObject.getBoolean("mEnable");
                int onByteTime = jsonObject.getInt("mSwitchOnTime");
                int offByteTime = jsonObject.getInt("mSwitchOffTime");

                Calendar openCalendar = Calendar.getInstance();
                // Same seconds-to-time split as the card reply, so 64800 gives 18:00:00.
                openCalendar.set(Calendar.HOUR_OF_DAY, onByteTime / 3600);
                onByteTime = onByteTime % 3600;
                openCalendar.set(Calendar.MINUTE, onByteTime / 60);
                openCalendar.set(Calendar.SECOND, onByteTime % 60);

                Calendar closeCalendar = Calendar.getInstance();
                closeCalendar.set(Calendar.HOUR_OF_DAY, offByteTime / 3600);
                offByteTime = offByteTime % 3600;
                closeCalendar.set(Calendar.MINUTE, offByteTime / 60);
                closeCalendar.set(Calendar.SECOND, offByteTime % 60);

                TimeSwitchModel timeSwitchModel = new TimeSwitchViewModel(enable, openCalendar, closeCalendar);
                resultMsg.setSuccess(true);
                resultMsg.setState(TransmitState.SUCCESS);
                return timeSwitchModel;
            } catch (JSONException e) {
                resultMsg.setSuccess(false);
                resultMsg.setState(TransmitState.UNKNOWN);
                return new TimeSwitchViewModel();
            }
        } else {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.UNKNOWN);
            return new TimeSwitchViewModel();
        }
    }

    /**
     * The returned CheckWifiResult's isWifiApPwdSimple flag decides whether a write is refused;
     * the result object itself goes back to the caller.
     */
    private CheckWifiResult checkWifiApPassword(Card card) {
        return WifiSettingHelper.isApPasswordSimple(card);
    }

    /**
     * Reads a settings template from model.getFilePath(), or else uses model.getFileData(). It
     * overwrites fixed offsets with values from the hardware view model, writes the result to
     * model.getCreateFilePath() and returns that file's absolute path. Any exception is printed
     * and yields null, which sendScreenSettingFile reports as an UNKNOWN failure.
     */
    private String buildHardwareSettingFile(ScreenSettingViewModel model) {
        try {
            String path = model.getFilePath();
            // The template is read one byte at a time into this 9216-byte buffer, so a template
            // file longer than 9216 bytes throws and the method returns null.
            byte[] bytes = new byte[9 * 1024];
            ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel = model.getHardWareSettingViewModel();
            File file = new File(path);
            if (file.exists()) {
                try (InputStream inputStream = new FileInputStream(file)) {
                    int i = 0;
                    int data;
                    while ((data = inputStream.read()) != -1) {
                        bytes[i] = (byte) data;
                        i++;
                    }
                }
            } else if (model.getFileData() != null && model.getFileData().length > 0) {
                bytes = model.getFileData();
            }

            // size and count are the same length: the file's length when it exists, otherwise the
            // buffer's length. The output file has exactly this many bytes.
            int size = file.exists() ? (int) file.length() : bytes.length;
            long count = file.exists() ? file.length() : bytes.length;
            // The template must be at least 61 bytes long, since offset 60 is written; a shorter
            // one throws and yields null.
            byte[] patched = new byte[size];
            System.arraycopy(bytes, 0, patched, 0, size);
            int lineRemove = hardWareSettingViewModel.getLineRemove();
            // Line remove must be 0–100; anything else becomes 80. For example, 120 becomes 80 and
            // 50 stays 50.
            lineRemove = (lineRemove < 0 || 100 < lineRemove) ? 80 : lineRemove;
            int nPriorityType = hardWareSettingViewModel.getPriorityType();
            // Priority type must be 0, 1 or 2; anything else becomes 1.
            nPriorityType = (nPriorityType < 0 || nPriorityType > 2) ? 1 : nPriorityType;
            int nCLKPolarity = hardWareSettingViewModel.getCLKPolarity().ordinal();
            // The CLK polarity ordinal must be 0 or 1; anything else becomes 1.
            nCLKPolarity = (nCLKPolarity != 0 && nCLKPolarity != 1) ? 1 : nCLKPolarity;
            // The colouring way is kept from template byte 58. Java bytes are signed, so stored
            // values 0x80–0xFF read as negative and are reset to 0.
            byte nColorningWay = patched[58];
            nColorningWay = (nColorningWay < 0) ? (byte) 0 : nColorningWay;
            byte colorMemMirror = patched[59];
            // The colour memory mirror is kept from template byte 59 only if it is 0 or 1;
            // otherwise it becomes 0.
            colorMemMirror = (colorMemMirror != 0 && colorMemMirror != 1) ? 0 : colorMemMirror;
            int bUseDisplayIc = hardWareSettingViewModel.getIcType();
            bUseDisplayIc = (bUseDisplayIc != 0 && bUseDisplayIc != 1) ? 0 : bUseDisplayIc;
            // Byte 6 packs several flags. It is unpacked into an array, its first five entries are
            // replaced below, and it is repacked at offset 6. Any further entries keep their
            // template values.
            byte[] enablePolarity = CardSyncModel.getSixBinaryToIntResult(patched[6]);

            int nDataPolarity = hardWareSettingViewModel.getDataPolarity().ordinal();
            int nOEPolarity = hardWareSettingViewModel.getOEPolarity().ordinal();
            int bUse138 = hardWareSettingViewModel.getisUsing138() ? 1 : 0;
            int nDataMirror = hardWareSettingViewModel.getDataMirrorPolarity().ordinal();

            int nLockingPolarity = hardWareSettingViewModel.getLockMemeryPolarity().ordinal();
            // Only the locking polarity is limited to 0 or 1 (else 0); the data, OE and
            // data-mirror ordinals and the 138 flag are written as they are.
            nLockingPolarity = nLockingPolarity == 0 || nLockingPolarity == 1 ? nLockingPolarity : 0;

            enablePolarity[0] = (byte) nDataPolarity;
            enablePolarity[1] = (byte) nOEPolarity;
            enablePolarity[2] = (byte) bUse138;
            enablePolarity[3] = (byte) nDataMirror;
            enablePolarity[4] = (byte) nLockingPolarity;

            patched[6] = (byte) CardSyncModel.getSixBinaryResult(enablePolarity);
            // The clock frequency from the view model is split into two bytes that go to offsets
            // 13 and 14.
            byte[] nRefreshFrequencyArg = CardSyncModel.intTo2Bytes(hardWareSettingViewModel.getClockFrequence());
            int nScanFrequence = hardWareSettingViewModel.getScanFrequence();
            // Scan frequency must be 0–9; anything else becomes 1.
            nScanFrequence = (nScanFrequence < 0 || nScanFrequence > 9) ? 1 : nScanFrequence;
            // Offsets written: 13–14 refresh frequency, 15 priority type, 43 display IC, 53 CLK
            // polarity, 55 line remove, 58 colouring way, 59 colour mirror, 60 scan frequency. All
            // other bytes keep the template's values.
            patched[13] = nRefreshFrequencyArg[0];
            patched[14] = nRefreshFrequencyArg[1];
            patched[15] = (byte) nPriorityType;
            patched[43] = (byte) bUseDisplayIc;
            patched[53] = (byte) nCLKPolarity;
            patched[55] = (byte) lineRemove;
            patched[58] = nColorningWay;
            patched[59] = colorMemMirror;
            patched[60] = (byte) nScanFrequence;
            // The patched bytes are copied back into the working buffer and then trimmed to count
            // bytes, so a zero-padded 9216-byte buffer still produces a file only as long as the
            // template.
            System.arraycopy(patched, 0, bytes, 0, (int) count);
            byte[] buffer = new byte[(int) count];
            System.arraycopy(bytes, 0, buffer, 0, (int) count);
            File outputFile = new File(model.getCreateFilePath());
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            outputStream.write(buffer);
            outputStream.close();
            return outputFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns nothing; the outcome goes to the Handler. If the AP password is simple, it posts a
     * message with what set to the SimpleColorSendProgram ordinal, arg1 -1 and the failing
     * ResultMsg as obj. Otherwise a FileTransmitter built with the same handler sends the file
     * using the given password.
     */
    public void sendProgramAsync(Card card, Handler handler, String transferFilePath, String password) {
        CheckWifiResult checkWifiResult = checkWifiApPassword(card);
        if (checkWifiResult.isWifiApPwdSimple()) {
            ResultMsg resultMsg = new ResultMsg(card.getCardId(), false,
                    TransmitState.WifiApPswSimple);
            resultMsg.setObj(checkWifiResult);
            Message message = Message.obtain();
            message.what = ResultCode.SimpleColorSendProgram.ordinal();
            message.arg1 = -1;
            message.obj = resultMsg;
            handler.sendMessage(message);
        } else {
            FileTransmitter transmitter = new FileTransmitter(card, handler);
            transmitter.setPassword(password);
            transmitter.transmit(transferFilePath);
        }
    }

    /**
     * The payload is the byte 0x02 followed by rebootType cast to a byte, so only its low 8 bits
     * are sent (258 sends 2). This command skips the Wi-Fi password check.
     */
    public ResultMsg rebootCard(Card card, int rebootType, String password) {
        byte[] data = new byte[]{0x02, (byte) rebootType};
        String targetIp = card.getNetParams().getIpAddress();
        boolean executeDeviceLock = card.isSupportDeviceLock();
        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.REBOOT)
                .setData(data)
                .setCardId(card.getCardId())
                .setDeviceLock(executeDeviceLock)
                .setPassword(password)
                .build();
        UdpCmdTransmitter transmitter = new UdpCmdTransmitter(targetIp);
        ResultMsg resultMsg = transmitter.transmit(frame);
        return markPasswordNotSet(resultMsg, password);
    }

    /**
     * brightModel must be a BrightSettingsViewModel holding at least three items. Only the first
     * three schedule entries (enable flag, percent, time of day) are sent, along with the type and
     * overall percent. Any exception inside the try, such as a short list, is swallowed and ends
     * in the UNKNOWN result at the end.
     */
    public ResultMsg setBrightness(BrightModel brightModel, String password) {
        Card card = brightModel.getCard();
        CheckWifiResult checkWifiResult = checkWifiApPassword(card);
        if (checkWifiResult.isWifiApPwdSimple()) {
            ResultMsg resultMsg = new ResultMsg(card.getCardId(), false,
                    TransmitState.WifiApPswSimple);
            resultMsg.setObj(checkWifiResult);
            return resultMsg;
        } else {
            try {
                // The payload is fixed at 15 bytes: 0x0f (15) in byte 0, then the bytes from
                // buildBrightBytes from offset 1. Those bytes must fit in the remaining 14, or
                // arraycopy throws and the result is UNKNOWN.
                byte[] data = new byte[15];
                data[0] = 0x0f;
                BrightSettingsViewModel brightSettingsViewModel = (BrightSettingsViewModel) brightModel;
                List<BrightSettingsViewModel.BrightItemViewModel> brightItemList = brightSettingsViewModel.getViewModels();
                BrightSettingsViewModel.BrightItemViewModel itemViewModel1 = brightItemList.get(0);
                BrightSettingsViewModel.BrightItemViewModel itemViewModel2 = brightItemList.get(1);
                BrightSettingsViewModel.BrightItemViewModel itemViewModel3 = brightItemList.get(2);
                boolean enable[] = new boolean[]{itemViewModel1.getIsEnable(), itemViewModel2.getIsEnable(), itemViewModel3.getIsEnable()};
                int percents[] = new int[]{itemViewModel1.getPercent(), itemViewModel2.getPercent(), itemViewModel3.getPercent()};
                // Each schedule time is converted to seconds since midnight before packing.
                int times[] = new int[]{DateTimeUtils.toSecondsOfDay(itemViewModel1.getTime()),
                        DateTimeUtils.toSecondsOfDay(itemViewModel2.getTime()), DateTimeUtils.toSecondsOfDay(itemViewModel3.getTime())};

                byte[] bytes = CardPacketBuilder.buildBrightBytes(brightSettingsViewModel.getType(),
                        brightSettingsViewModel.getPercent(), enable, percents, times);
                System.arraycopy(bytes, 0, data, 1, bytes.length);

                String targetIp = card.getNetParams().getIpAddress();
                boolean executeDeviceLock = card.isSupportDeviceLock();
                Frame frame = new Frame.Builder()
                        .setCommand(ProtocolCommand.SET_LUMINANCE)
                        .setData(data)
                        .setCardId(card.getCardId())
                        .setPassword(password)
                        .setDeviceLock(executeDeviceLock)
                        .build();
                UdpCmdTransmitter transmitter = new UdpCmdTransmitter(targetIp);
                ResultMsg resultMsg = transmitter.transmit(frame);
                return markPasswordNotSet(resultMsg, password);
            } catch (Exception e) {

            }
        }

        // Reached only when the try block above throws.
        return new ResultMsg(card.getCardId(), false, TransmitState.UNKNOWN);
    }

    /**
     * Sends the given bytes unchanged with device lock forced off and no password. It addresses
     * card.getIpAddress() rather than the network parameters, and does no Wi-Fi check or
     * PasswordNotSet mapping.
     */
    public ResultMsg setGuid(Card card, byte[] bytes) {
        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.SET_GUID)
                .setData(bytes)
                .setCardId(card.getCardId())
                .setDeviceLock(false)
                .build();
        UdpCmdTransmitter transmitter = new UdpCmdTransmitter(card.getIpAddress());
        return transmitter.transmit(frame);
    }

    public ResultMsg setDeviceLock(Card card, String password, String deviceLocale) {
        // The string is encoded with the platform default charset; a null deviceLocale throws,
        // since nothing here catches it.
        byte[] bytesDeivceLock = deviceLocale.getBytes();
        int lockLen = bytesDeivceLock.length;
        byte[] data = new byte[4 + lockLen];
        data[0] = 0x04;
        data[1] = 0x01;
        // The payload is 0x04, 0x01, the encoded length as two big-endian bytes, then the bytes
        // themselves. For example, 300 bytes gives a header of 0x01, 0x2C. Only the low 16 bits of
        // the length are stored.
        data[2] = (byte) (lockLen >> 8 & 0xFF);
        data[3] = (byte) (lockLen & 0xFF);
        System.arraycopy(bytesDeivceLock, 0, data, 4, lockLen);
        String targetIp = card.getIpAddress();
        boolean executeDeviceLock = card.isSupportDeviceLock();
        Frame frame = new Frame.Builder()
                .setCommand(ProtocolCommand.SET_DEVICE_LOCK)
                .setData(data)
                .setCardId(card.getCardId())
                .setPassword(password)
                .setDeviceLock(executeDeviceLock)
                .build();
        UdpCmdTransmitter transmitter = new UdpCmdTransmitter(targetIp);
        ResultMsg resultMsg = transmitter.transmit(frame);
        return markPasswordNotSet(resultMsg, password);
    }


    /**
     * After the Wi-Fi check, the patched settings file is built and handed to
     * SmartSettingsTransmitter with the password. A null path returns a fresh ResultMsg with no
     * card id, failure and state UNKNOWN.
     */
    public ResultMsg sendScreenSettingFile(ScreenSettingViewModel screenSettingViewModel, String password) {
        Card card = screenSettingViewModel.getCard();
        CheckWifiResult checkWifiResult = checkWifiApPassword(card);
        if (checkWifiResult.isWifiApPwdSimple()) {
            ResultMsg resultMsg = new ResultMsg(card.getCardId(), false,
                    TransmitState.WifiApPswSimple);
            resultMsg.setObj(checkWifiResult);
            return resultMsg;
        } else {
            String screenSetFilePath = buildHardwareSettingFile(screenSettingViewModel);
            if (screenSetFilePath == null) {
                ResultMsg resultMsg = new ResultMsg();
                resultMsg.setSuccess(false);
                resultMsg.setState(TransmitState.UNKNOWN);
                return resultMsg;
            } else {
                SmartSettingsTransmitter smartSettingsTransmitter = new SmartSettingsTransmitter(card);
                smartSettingsTransmitter.setPassword(password);
                // This reply is returned without the PasswordNotSet mapping used by the UDP
                // commands.
                return smartSettingsTransmitter.transmit(screenSetFilePath);
            }
        }
    }

    /**
     * The card must be a SimpleColorCard for the cast in buildCardParams. A null parameter block
     * returns a failure with state UNKNOWN and no card id, and nothing is sent.
     */
    public ResultMsg setScreenParameters(Card card, int nWidth, int nHeight, SimpleColorCard.ColorMode colorMode,
                                         SimpleColorCard.GrayMode grayMode, boolean isWidthFrountNext,
                                         String password) {
        CheckWifiResult checkWifiResult = checkWifiApPassword(card);
        if (checkWifiResult.isWifiApPwdSimple()) {
            ResultMsg resultMsg = new ResultMsg(card.getCardId(), false,
                    TransmitState.WifiApPswSimple);
            resultMsg.setObj(checkWifiResult);
            return resultMsg;
        } else {
            byte[] cardParams = CardPacketBuilder.buildCardParams((SimpleColorCard) card,
                    nWidth, nHeight, isWidthFrountNext,
                    colorMode, grayMode);
            if (cardParams == null) {
                ResultMsg resultMsg = new ResultMsg();
                resultMsg.setSuccess(false);
                resultMsg.setState(TransmitState.UNKNOWN);
                return resultMsg;
            } else {
                String targetIp = card.getNetParams().getIpAddress();
                boolean executeDeviceLock = card.isSupportDeviceLock();
                Frame frame = new Frame.Builder()
                        .setCommand(ProtocolCommand.SET_SCREEN_PARAMETER)
                        .setData(cardParams)
                        .setCardId(card.getCardId())
                        .setPassword(password)
                        .setDeviceLock(executeDeviceLock)
                        .build();
                UdpCmdTransmitter transmitter = new UdpCmdTransmitter(targetIp);
                ResultMsg resultMsg = transmitter.transmit(frame);
                return markPasswordNotSet(resultMsg, password);
            }
        }
    }

    /**
     * Handles only SIMPLE_COLOR cards; any other card type returns null, which callers must
     * handle. Any exception while building or sending gives REPLY_ERROR.
     */
    public ResultMsg setTime(TimeSettingsModel timeSettingsModel, String password) {
        Card card = timeSettingsModel.getCard();
        if (card.getType() == CardType.SIMPLE_COLOR) {
            CheckWifiResult checkWifiResult = checkWifiApPassword(card);
            if (checkWifiResult.isWifiApPwdSimple()) {
                ResultMsg resultMsg = new ResultMsg(card.getCardId(), false,
                        TransmitState.WifiApPswSimple);
                resultMsg.setObj(checkWifiResult);
                return resultMsg;
            } else {
                try {
                    String targetIp = card.getNetParams().getIpAddress();
                    Calendar calendar = timeSettingsModel.getDate();
                    // Converts the offset-adjusted milliseconds to seconds. If the calendar's zone
                    // observes daylight saving and the date falls inside it, 3600 s are added.
                    long timestamp = DateTimeUtils.getMillisWithOffset(calendar) / 1000;
                    TimeZone timezone = calendar.getTimeZone();
                    if (timezone.useDaylightTime() && timezone.inDaylightTime(calendar.getTime())) {
                        timestamp = timestamp + 3600;
                    }

                    // 14 bytes are filled exactly: the length byte 14, a 4-byte timestamp, a
                    // 1-byte DST flag, and 4-byte start and end rules (1+4+1+4+4). ByteBuffer
                    // writes ints big-endian by default, and the timestamp is truncated to int.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(14);
                    byteBuffer.put((byte) 14);
                    byteBuffer.putInt((int) timestamp);

                    if (timezone.useDaylightTime()) { // using dst
                        Calendar timeStartCalendar = CalendarUtils.getDstStartCalendar();
                        Calendar timeEndCalendar = CalendarUtils.getDstEndCalendar();
                        // Each DST rule packs the 1-based month at bit 16, week of month at bit
                        // 12, day of week at bit 8 and Calendar.HOUR, the 12-hour field, in the
                        // low bits. For example, March, week 2, Sunday (1), hour 2 gives 0x032102
                        // = 205058.
                        int startFlag = (timeStartCalendar.get(Calendar.MONTH) + 1) << 16 | (timeStartCalendar.get(Calendar.WEEK_OF_MONTH)) << 12 |
                                (timeStartCalendar.get(Calendar.DAY_OF_WEEK)) << 8 | (timeStartCalendar.get(Calendar.HOUR));
                        int endFlag = (timeEndCalendar.get(Calendar.MONTH) + 1) << 16 | (timeEndCalendar.get(Calendar.WEEK_OF_MONTH)) << 12 |
                                (timeEndCalendar.get(Calendar.DAY_OF_WEEK)) << 8 | (timeEndCalendar.get(Calendar.HOUR));

                        byteBuffer.put((byte) 1);
                        byteBuffer.putInt(startFlag);
                        byteBuffer.putInt(endFlag);
                    } else {
                        // Without daylight saving the flag is 0 and both rules are zero, keeping
                        // the payload at 14 bytes.
                        byteBuffer.put((byte) 0);
                        byteBuffer.putInt(0);
                        byteBuffer.putInt(0);
                    }

                    boolean executeDeviceLock = card.isSupportDeviceLock();
                    Frame frame = new Frame.Builder()
                            .setCommand(ProtocolCommand.SET_TIME)
                            .setBuffer(byteBuffer)
                            .setCardId(card.getCardId())
                            .setPassword(password)
                            .setDeviceLock(executeDeviceLock)
                            .build();
                    UdpCmdTransmitter transmitter = new UdpCmdTransmitter(targetIp);
                    ResultMsg resultMsg = transmitter.transmit(frame);
                    return markPasswordNotSet(resultMsg, password);
                } catch (Exception e) {
                    return new ResultMsg(card.getCardId(), false, TransmitState.REPLY_ERROR);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * timeSwitchModel must be a TimeSwitchViewModel. Open and close times are sent as seconds
     * since midnight with the enable flag, and any exception gives REPLY_ERROR.
     */
    public ResultMsg setTimeSwitch(TimeSwitchModel timeSwitchModel, String passwordForDeviceLock) {
        Card card = timeSwitchModel.getCard();
        CheckWifiResult checkWifiResult = checkWifiApPassword(card);
        if (checkWifiResult.isWifiApPwdSimple()) {
            ResultMsg resultMsg = new ResultMsg(card.getCardId(), false,
                    TransmitState.WifiApPswSimple);
            resultMsg.setObj(checkWifiResult);
            return resultMsg;
        } else {
            try {
                TimeSwitchViewModel timeSwitchViewModel = (TimeSwitchViewModel) timeSwitchModel;
                byte[] timeBytes = CardPacketBuilder.buildSwitchBytes(DateTimeUtils.getSecondsOfDay(timeSwitchViewModel.getOpenTime()),
                        DateTimeUtils.getSecondsOfDay(timeSwitchViewModel.getCloseTime()), timeSwitchViewModel.getIsEnable());
                byte[] data = new byte[1 + timeBytes.length];
                // The first byte holds the whole payload length including itself. If
                // buildSwitchBytes returned 8 bytes, data would be 9 long with data[0] = 9.
                data[0] = (byte) data.length;
                System.arraycopy(timeBytes, 0, data, 1, timeBytes.length);
                String targetIp = card.getNetParams().getIpAddress();
                boolean executeDeviceLock = card.isSupportDeviceLock();
                Frame frame = new Frame.Builder()
                        .setCommand(ProtocolCommand.SET_TIME_SWITCH)
                        .setData(data)
                        .setCardId(card.getCardId())
                        .setPassword(passwordForDeviceLock)
                        .setDeviceLock(executeDeviceLock)
                        .build();
                UdpCmdTransmitter transmitter = new UdpCmdTransmitter(targetIp);
                ResultMsg resultMsg = transmitter.transmit(frame);
                return markPasswordNotSet(resultMsg, passwordForDeviceLock);
            } catch (Exception e) {
                return new ResultMsg(card.getCardId(), false, TransmitState.REPLY_ERROR);
            }
        }
    }

    /**
     * Runs only the Wi-Fi AP password check and sends nothing. Callers get either the
     * WifiApPswSimple failure carrying the check, or a SUCCESS result for the card.
     */
    public ResultMsg validateWifiPassword(Card card) {
        CheckWifiResult checkWifiResult = checkWifiApPassword(card);
        if (checkWifiResult.isWifiApPwdSimple()) {
            ResultMsg resultMsg = new ResultMsg(card.getCardId(), false,
                    TransmitState.WifiApPswSimple);
            resultMsg.setObj(checkWifiResult);
            return resultMsg;
        } else {
            return new ResultMsg(card.getCardId(), true, TransmitState.SUCCESS);
        }
    }
}
