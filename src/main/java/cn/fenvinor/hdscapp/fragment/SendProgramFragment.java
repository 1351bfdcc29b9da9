/*
 * Shows the progress of sending a program to one card over a blurred snapshot of the previous
 * screen. newInstance packs the bitmap and card id into arguments, and onCreateView builds a
 * UIHandler and an SCSendProgramTask before initData looks the card up, fills the labels and
 * starts the first send. The task runs on its own thread and reports back through handler
 * messages. The handler turns each message into a progress, success or failure update, and each of
 * these shows or hides the retry and back buttons and tells the host through SendProgramDelegate
 * whether a send is running. mScreen is read at every send, so a screen set after the view is
 * created only reaches the task on a retry.
 */
package cn.fenvinor.hdscapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.task.SCSendProgramTask;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.lang.ref.WeakReference;

public class SendProgramFragment extends Fragment {

    private static final String TAG = "SendProgramFragment";

    private View mBlurBg;
    private TextView mTxtModelName;
    private TextView mTxtCardName;
    private TextView mTxtCardSize;
    private TextView mTxtProgress;
    private TextView mTxtSendState;
    private Button mBtnRetry;
    private Button mBtnBack;

    private Screen mScreen;
    private Card mCard;

    private Handler mHandler;
    private SCSendProgramTask mSCSendProgramTask;

    private SendProgramDelegate mListener;

    /**
     * The "BlurImage" and "CardId" keys must match the ones initData reads back.
     */
    public static SendProgramFragment newInstance(Bitmap blurImage, String cardId) {
        SendProgramFragment fragment = new SendProgramFragment();

        Bundle args = new Bundle();
        args.putParcelable("BlurImage", blurImage);
        args.putString("CardId", cardId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, because later UI callbacks call mListener without a null
        // check.
        if (context instanceof SendProgramDelegate) {
            mListener = (SendProgramDelegate) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SendProgramDelegate");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The handler and task must exist before initData runs, since initData starts a send at
        // once.
        mHandler = new UIHandler(this);
        mSCSendProgramTask = new SCSendProgramTask(getContext(), mHandler);

        View fragment = inflater.inflate(R.layout.fragment_sc_send_program, container, false);
        initView(fragment);
        initListener();
        initData();
        return fragment;
    }

    public void setScreen(Screen screen) {
        mScreen = screen;
    }

    private void initView(View fragment) {
        mBlurBg = fragment.findViewById(R.id.blur_bg);
        mTxtModelName = fragment.findViewById(R.id.txt_model_name);
        mTxtCardName = fragment.findViewById(R.id.txt_card_name);
        mTxtCardSize = fragment.findViewById(R.id.txt_card_size);
        mTxtProgress = fragment.findViewById(R.id.txt_progress);
        mTxtSendState = fragment.findViewById(R.id.txt_send_state);
        mBtnRetry = fragment.findViewById(R.id.btn_retry);
        mBtnBack = fragment.findViewById(R.id.btn_back);
    }

    private void initListener() {
        // An empty listener still makes the background clickable, so it consumes touches instead
        // of letting them reach views underneath.
        mBlurBg.setOnClickListener(view -> {
            // do nothing
        });

        mBtnRetry.setOnClickListener(view -> {
            // mCard stays null when the lookup in initData failed, and in that case retry does
            // nothing.
            if (mCard != null) {
                sendProgram(mCard);
            }
        });

        mBtnBack.setOnClickListener(view -> {
            mListener.onSendProgramFinish();
        });
    }

    private void initData() {
        Bundle arguments = getArguments();

        if (arguments != null) {
            Bitmap blurImage = arguments.getParcelable("BlurImage");
            mBlurBg.setBackground(new BitmapDrawable(getResources(), blurImage));

            String cardId = arguments.getString("CardId");

            // On a null card, nothing is sent and the labels keep their layout defaults.
            mCard = CardManager.getInstance().getCard(cardId);

            if (mCard == null) {
                Log.w(TAG, "initData:: card is null!");
                return;
            }

            String modelName = mCard.getModel().getName();
            // A null or empty model name shows as "HD-?". Otherwise each "PLUS" becomes "+", so
            // "ABCPLUS" shows as "ABC+".
            if (modelName == null || modelName.length() == 0) {
                modelName = "HD-?";
            }
            if (modelName.contains("PLUS")) {
                modelName = modelName.replace("PLUS", "+");
            }
            mTxtModelName.setText(modelName);

            mTxtCardName.setText(mCard.getName());

            // Builds text such as "64 * 32" from width and height.
            String size = mCard.getSize().getWidth() + " * " + mCard.getSize().getHeight();
            mTxtCardSize.setText(size);

            sendProgram(mCard);
        }
    }

    private void sendProgram(Card card) {
        // Both buttons and the state text stay hidden while sending, so no second send can start
        // until the handler reports a result.
        mBtnBack.setVisibility(View.GONE);
        mBtnRetry.setVisibility(View.GONE);
        mTxtSendState.setVisibility(View.INVISIBLE);

        mSCSendProgramTask.setScreen(mScreen);
        mSCSendProgramTask.setCardId(card.getCardId());
        // Each send starts a new thread around the same task object, which reports progress
        // through mHandler.
        new Thread(mSCSendProgramTask).start();

        mListener.onSendProgramState(true);
    }

    private void onSendSuccess() {
        mTxtSendState.setText(getString(R.string.send_success));
        mTxtSendState.setTextColor(0xFF33FF00);
        mTxtSendState.setVisibility(View.VISIBLE);

        mBtnRetry.setVisibility(View.GONE);
        mBtnBack.setVisibility(View.VISIBLE);

        mListener.onSendProgramState(false);
    }

    /**
     * needRetry decides which single button is offered. It is true only for failures reported as a
     * ResultMsg.
     */
    private void onSendFailed(String errorMessage, boolean needRetry) {
        mTxtSendState.setText(errorMessage);
        mTxtSendState.setTextColor(0xFFFF3300);
        mTxtSendState.setVisibility(View.VISIBLE);

        if (needRetry) {
            mBtnRetry.setVisibility(View.VISIBLE);
            mBtnBack.setVisibility(View.GONE);
        } else {
            mBtnRetry.setVisibility(View.GONE);
            mBtnBack.setVisibility(View.VISIBLE);
        }

        mListener.onSendProgramState(false);
    }

    @SuppressLint("SetTextI18n")
    private void onUpdateProgress(int value) {
        mTxtProgress.setText(value + "%");

        mListener.onSendProgramState(true);
    }

    private static class UIHandler extends Handler {

        private static final String TAG = "UIHandler";

        /**
         * A weak reference lets a removed fragment be collected while messages are still queued.
         */
        private WeakReference<SendProgramFragment> mActivityWeakReference;

        public UIHandler(SendProgramFragment fragment) {
            mActivityWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SendProgramFragment fragment = mActivityWeakReference.get();
            // Messages arriving after the fragment is removed are dropped, so no view or the
            // cleared listener is touched.
            if (fragment == null || !fragment.isAdded()) {
                Log.d(TAG, "handleMessage:: fragment is closed!");
                return;
            }

            int percentage = msg.arg1;
            // arg1 is the protocol: -1 means failure, with obj being a retryable ResultMsg or a
            // final String; 100 or more means success; anything else is a percentage. For example,
            // arg1 = 150 shows "100%" and then success.
            if (percentage == -1) {
                String errorMessage = "";
                boolean needRetry = false;
                if (msg.obj instanceof ResultMsg) {
                    ResultMsg resultMsg = (ResultMsg) msg.obj;
                    errorMessage = resultMsg.getErrorMessage(fragment.getContext());
                    needRetry = true;
                } else if (msg.obj instanceof String) {
                    errorMessage = (String) msg.obj;
                }
                fragment.onSendFailed(errorMessage, needRetry);
            } else if (percentage >= 100) {
                fragment.onUpdateProgress(100);
                fragment.onSendSuccess();
            } else {
                fragment.onUpdateProgress(percentage);
            }
        }
    }

    /**
     * The host uses running=true while a send is in progress and false once it succeeds or fails.
     * onSendProgramFinish is called only from the back button.
     */
    public interface SendProgramDelegate {
        void onSendProgramState(boolean running);

        void onSendProgramFinish();
    }
}
