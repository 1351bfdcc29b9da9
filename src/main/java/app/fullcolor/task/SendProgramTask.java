package app.fullcolor.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galtedex.fullcolorprogram.model.AnimationText;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Video;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import app.card.CardManager;
import app.card.CardUtils;
import app.device.session.CommandResults;
import app.fullcolor.service.FcDeviceService;
import app.options.DeviceStatusText;
import app.options.ProgramExporter;
import app.util.FileHasher;
import app.util.FileUtils;
import app.upload.RemoteCardUploader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Exports the screen into the card's program directory and uploads it, reporting to the handler
 * with what=100 for progress and what=15439 for errors (card id in obj, code in arg1). Set the
 * card id, screen and password before running.
 */
public class SendProgramTask implements Runnable {
    private final WeakReference<Context> contextRef;
    private final Handler handler;
    private String cardId;
    private Screen screen;
    /**
     * Stays empty when setPassword is never called.
     */
    private String password = "";

    /**
     * Guards sendSuccess and sendDone, which SendResultHandler writes on the main thread while
     * ensureScreenSize waits on them.
     */
    private final Object lock;
    private boolean sendSuccess;
    private boolean sendDone;

    private static final String TAG = "FCSendProgramTask";

    public SendProgramTask(Context context, Handler handler) {
        this.contextRef = new WeakReference<>(context);
        this.handler = handler;
        this.lock = new Object();
    }

    /**
     * arg1 carries the success ordinal, arg2 the state, and the card id goes into the data bundle
     * under "cardId"; run reports -1 before its checks and 0 after export.
     */
    public void sendProgress(int writeState) {
        Message message = Message.obtain();
        message.what = 100;
        message.arg1 = CommandResults.SessionResultCode.success.ordinal();
        message.arg2 = writeState;
        Bundle b = new Bundle();
        b.putString("cardId",cardId);
        message.setData(b);
        handler.sendMessage(message);
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        Context context = contextRef.get();
        // Local copy, so a later setScreen does not change the screen this run works on.
        Screen screen = this.screen;
        sendProgress(-1);

        // The cast requires cardId to name a full-color card known to CardManager.
        FullColorCard card = (FullColorCard) CardManager.getInstance().getCard(cardId);
        // Capability errors are 8 for unsupported video and 9 for unsupported animated text, with
        // video checked first.
        if(!card.isSupportVideo() && hasVideo(screen)) {
            sendErrorCode(8);
            return;
        }

        if(!card.isSupportAnimatedWord() && hasAnimatedText(screen)) {
            sendErrorCode(9);
            return;
        }

        String programPath = FileUtils.getProgramDir(context, cardId);
        if(programPath == null) {
            sendErrorCode(1);
            return;
        }
        // The model name is stored first because the resolution check reads it back through
        // getCardModel.
        screen.setCardModel(card.getModelName());
        if(!CardUtils.isResolutionSupported(screen.getWidth(), screen.getHeight(),
                screen.getCardModel())) {
            sendErrorCode(10);
            return;
        }

        // On failure the caller was already told, by sendErrorCode or by the forwarded upload
        // failure, except when the wait was interrupted.
        if(!ensureScreenSize(context, screen, card, programPath)) {
            Log.d(TAG,"correctScreenSize error!");
            return;
        }

        ProgramExporter exporter = new ProgramExporter(context);
        exporter.setVerify(false);

        File srcFile = exporter.export(screen, new File(programPath),true);
        // A missing or empty export reports the exporter's own error code.
        if(srcFile == null || srcFile.length() == 0) {
            sendErrorCode(exporter.getErrorCode());
            return;
        }
        sendProgress(0);

        String md5 = FileHasher.computeHash(srcFile);
        String uploadFileName = exporter.getFileName();
        RemoteCardUploader.upload(cardId, md5, uploadFileName);

        Log.d(TAG, "send program >>> " + cardId);
        HashMap<String, String> params = exporter.getUploadParams();
        FcDeviceService fcDeviceService = new FcDeviceService(card, context);
        // Further progress and errors for this upload reach the caller's handler with what 100.
        fcDeviceService.uploadFile(handler, 100, srcFile.getAbsolutePath(), params, password);
    }

    private boolean ensureScreenSize(Context context, Screen screen, FullColorCard card, String programPath) {
        if (isVersionAtLeast(card.getVersion(), 7, 2, 32, 0)) return true;

        if (screen.getWidth() <= card.getWidth() && screen.getHeight() <= card.getHeight()) return true;
        Screen emptyScreen = new Screen();
        emptyScreen.setName(screen.getName());
        emptyScreen.setCardModel(screen.getCardModel());
        emptyScreen.setWidth(screen.getWidth());
        emptyScreen.setHeight(screen.getHeight());

        ProgramExporter exporter = new ProgramExporter(context);
        exporter.setVerify(false);
        File srcFile = exporter.export(emptyScreen, new File(programPath), false);
        if (srcFile == null || srcFile.length() == 0) {
            sendErrorCode(exporter.getErrorCode());
            return false;
        }
        Log.d(TAG, "send empty program: >>>");
        HashMap<String, String> params = exporter.getUploadParams();

        // Both flags are reset before the upload starts, so a result left from an earlier run
        // cannot end this wait.
        synchronized (lock) {
            sendSuccess = false;
            sendDone = false;
        }
        FcDeviceService fcDeviceService = new FcDeviceService(card, context);
        fcDeviceService.uploadFile(new SendResultHandler(), 100, srcFile.getAbsolutePath(), params, password);

        synchronized (lock) {
            try {
                // The loop tolerates spurious wakeups; an interrupt returns false without
                // informing the caller's handler.
                while (!sendDone) {
                    lock.wait();
                }
                return sendSuccess;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private class SendResultHandler extends Handler {
        public SendResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Success codes with arg2 up to 100 are progress and a value above 100 marks
            // completion; any other code is forwarded to the caller and ends the wait with
            // failure.
            CommandResults.SessionResultCode code = DeviceStatusText.statusFromCode(msg.arg1);
            if(code == CommandResults.SessionResultCode.success
                    || code == CommandResults.SessionResultCode.appExternSendSuccess) {
                if(msg.arg2 <= 100) {
                    Log.d(TAG, "send empty program progress: " + msg.arg2);
                } else {
                    Log.d(TAG, "send empty program finish!");

                    synchronized (lock) {
                        sendSuccess = true;
                        sendDone = true;
                        lock.notifyAll();
                    }
                }
            } else {
                Message message = Message.obtain();
                // A fresh copy is sent because the incoming message is recycled once handleMessage
                // returns.
                message.copyFrom(msg);
                handler.sendMessage(message);
                synchronized (lock) {
                    sendSuccess = false;
                    sendDone = true;
                    lock.notifyAll();
                }
            }
        }
    }

    public static boolean isVersionAtLeast(String version, int... limits) {
        if (version == null || version.length() == 0) return false;
        int[] vs = new int[4];
        try {
            String[] s = version.split("[.]");
            vs[0] = Integer.parseInt(s[0]);
            vs[1] = Integer.parseInt(s[1]);
            vs[2] = Integer.parseInt(s[2]);
            vs[3] = Integer.parseInt(s[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for(int i=0; i<limits.length; i++) {
            if (vs[i] >= limits[i]) {
                if (vs[i] > limits[i]) return true;
            } else {
                return false;
            }
        }
        return true;
    }

    private void sendErrorCode(int error) {
        Message message = Message.obtain();
        message.what = 15439;
        message.obj = cardId;
        message.arg1 = error;
        handler.sendMessage(message);
    }

    /**
     * Walks only screen, then program, then area, then the area's direct children; the casts
     * assume screens hold only Program children and programs only Area children.
     */
    public boolean hasAnimatedText(Screen screen) {
        for(int i=0; i<screen.getChildCount(); i++) {
            Program p  = (Program) screen.getChildAt(i);
            for(int j=0; j<p.getChildCount(); j++) {
                Area a  = (Area) p.getChildAt(j);
                for(int k=0; k<a.getChildCount(); k++) {
                    Node n = a.getChildAt(k);
                    if(n instanceof AnimationText) return true;
                }
            }
        }

        return false;
    }

    /**
     * Same three-level walk as hasAnimatedText, looking for Video nodes.
     */
    public boolean hasVideo(Screen screen) {
        for(int i=0; i<screen.getChildCount(); i++) {
            Program p  = (Program) screen.getChildAt(i);
            for(int j=0; j<p.getChildCount(); j++) {
                Area a  = (Area) p.getChildAt(j);
                for(int k=0; k<a.getChildCount(); k++) {
                    Node n = a.getChildAt(k);
                    if(n instanceof Video) return true;
                }
            }
        }

        return false;
    }
}
