/*
 * Shows progress while a program is sent to a controller card. onCreateView builds a
 * SendProgressHandler and a send task bound to it, binds views, and initData looks up the card by
 * id, shows its model name, card name and size, then starts the task on a new thread. The task
 * reports through handler messages whose arg1 is a percentage or -1 for failure, and the handler
 * turns these into progress, success or error displays. The host activity must implement
 * SendProgramDelegate; it is told when the screen is busy and when the user closes it.
 */
package cn.fenvinor.hdscapp.ui.program;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fullcolor.task.SimpleColorSendProgramTask;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.lang.ref.WeakReference;

import app.card.CardManager;

public class SendProgramFragment extends Fragment {

    public interface SendProgramDelegate {
        void setBusy(boolean busy);

        void onCancel();
    }

    private Card card;
    private View backgroundView;
    private TextView nameText;
    private TextView cardNameText;
    private TextView sizeText;
    private TextView progressText;
    private TextView statusText;
    private Button retryButton;
    private Button closeButton;

    /**
     * Runs from onCreateView, so the send starts as soon as the view is built.
     */
    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Bitmap image = arguments.getParcelable("BlurImage");
            backgroundView.setBackground(new BitmapDrawable(getResources(), image));
            String cardId = arguments.getString("CardId");
            card = CardManager.getInstance().getCard(cardId);
            // With an unknown card id, nothing is shown and no send is started.
            if (card == null) {
                Log.w("SendProgramFragment", "initData:: card is null!");
                return;
            }

            String typeName = card.getModel().getName();
            // A missing or empty model name is shown as "HD-?".
            if (typeName == null || typeName.length() == 0) {
                typeName = "HD-?";
            }

            // Every "PLUS" in the name is shortened to "+", so a name ending in "PLUS" ends in
            // "+".
            if (typeName.contains("PLUS")) {
                typeName = typeName.replace("PLUS", "+");
            }

            nameText.setText(typeName);
            cardNameText.setText(card.getName());
            sizeText.setText(card.getSize().getWidth() + " * " + card.getSize().getHeight());

            startSend(card);
        }
    }

    private void bindClickListeners() {
        backgroundView.setOnClickListener(SendProgramFragment::onBackgroundClicked);
        retryButton.setOnClickListener(this::onRetryClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void bindViews(View view) {
        backgroundView = view.findViewById(R.id.backgroundView);
        nameText = view.findViewById(R.id.nameText);
        cardNameText = view.findViewById(R.id.cardNameText);
        sizeText = view.findViewById(R.id.sizeText);
        progressText = view.findViewById(R.id.progressText);
        statusText = view.findViewById(R.id.statusText);
        retryButton = view.findViewById(R.id.retryButton);
        closeButton = view.findViewById(R.id.closeButton);
    }

    // swallows clicks on the background
    private static void onBackgroundClicked(View v) {

    }

    private void onRetryClicked(View v) {
        if (card != null) {
            startSend(card);
        }
    }

    private void onCloseClicked(View v) {
        delegate.onCancel();
    }

    private SendProgramDelegate delegate;

    /**
     * Retry is offered only when retry is true; otherwise only close is shown. Either way the
     * delegate is told the screen is no longer busy.
     */
    private void showError(String message, boolean retry) {
        statusText.setText(message);
        // Opaque ARGB color used for error text.
        statusText.setTextColor(0xffff3300);
        statusText.setVisibility(View.VISIBLE);
        if (retry) {
            retryButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            retryButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
        delegate.setBusy(false);
    }

    /**
     * Success always hides retry and shows close, so the user leaves through onCancel.
     */
    private void showSuccess() {
        statusText.setText(getString(R.string.send_programs_success));
        statusText.setTextColor(0xff33ff00);
        statusText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        delegate.setBusy(false);
    }

    @SuppressLint("SetTextI18n")
    private void showProgress(int progress) {
        progressText.setText(progress + "%");
        delegate.setBusy(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler must exist before the task, because the task is built around it.
        uiHandler = new SendProgressHandler(SendProgramFragment.this);
        sendProgramTask = new SimpleColorSendProgramTask(getContext(), uiHandler);
        View view = inflater.inflate(R.layout.fragment_send_program, container, false);
        bindViews(view);
        bindClickListeners();
        initData();
        return view;
    }

    /**
     * Receives progress messages from the send task and updates the screen.
     */
    private static class SendProgressHandler extends Handler {
        private WeakReference<SendProgramFragment> fragmentRef;

        public SendProgressHandler(SendProgramFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SendProgramFragment f = fragmentRef.get();
            // After the fragment is detached, messages are dropped; this keeps getString,
            // getContext and the cleared delegate from being used.
            if (f == null || !f.isAdded()) {
                Log.d("UIHandler", "handleMessage:: fragment is closed!");
                return;
            }

            // arg1 is the progress in percent, -1 on failure
            int progress = msg.arg1;
            // On failure, a ResultMsg is turned into a localized message with retry allowed, a
            // String is shown as-is with only close, and any other object shows an empty message.
            if (progress == -1) {
                Object obj = msg.obj;
                String errorMessage = "";
                boolean retry = false;
                if (obj instanceof ResultMsg) {
                    errorMessage = ((ResultMsg) obj).getErrorMessage(f.getContext());
                    retry = true;
                } else if (obj instanceof String) {
                    errorMessage = (String) obj;
                }
                f.showError(errorMessage, retry);
            } else if (progress >= 100) {
                f.showProgress(100);
                f.showSuccess();
            } else {
                f.showProgress(progress);
            }
        }
    }

    private Screen screen;

    private Handler uiHandler;
    private SimpleColorSendProgramTask sendProgramTask;

    /**
     * Clears the status area and buttons, sets screen and card id, then runs the same task object
     * on a new thread; retry reuses this task.
     */
    private void startSend(Card card) {
        closeButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the status row's space, so the layout does not shift
        // when a result appears.
        statusText.setVisibility(View.INVISIBLE);
        sendProgramTask.setScreen(screen);
        sendProgramTask.setCardId(card.getCardId());
        new Thread(sendProgramTask).start();
        delegate.setBusy(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement SendProgramDelegate fails at once with a
        // RuntimeException.
        if (context instanceof SendProgramDelegate) {
            delegate = (SendProgramDelegate) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SendProgramDelegate");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; later handler messages are then skipped by the isAdded check.
        delegate = null;
    }

}
