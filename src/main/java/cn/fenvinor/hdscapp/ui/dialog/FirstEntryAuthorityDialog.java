/*
 * Shows a first-launch consent dialog with a title, body text, up to two buttons, and a line
 * holding two clickable agreement links. The two factory methods put every text into the
 * arguments; the privacy variant also adds a content title and sets isPrivacy to true.
 * onViewCreated reads the arguments back and lays out the views. Either button reports to the
 * listener, 0 for the "no" button and 1 for the "yes" button, then dismisses; the links open the
 * service agreement and privacy agreement screens.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.StatusBarHelper;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.ui.common.LoginServiceAgreementActivity;
import cn.fenvinor.hdscapp.ui.common.PrivacyAgreementActivity;

/**第一次进入APP时的权限弹窗*/
public class FirstEntryAuthorityDialog extends BaseDialog {
    /**
     * Held as a field, not in the arguments; when it is null, button clicks only dismiss.
     */
    private TextChoiceListener listener;

    public interface TextChoiceListener {
        /**
         * Receives 0 from the "no" button and 1 from the "yes" button.
         */
        void onChoice(int choice);
    }

    /**
     * Sets isPrivacy to false and stores no content title, so that title is hidden and the content
     * is centred vertically.
     */
    public static FirstEntryAuthorityDialog newInstance(String title, String content,
                                                        String button1, String button2) {
        FirstEntryAuthorityDialog dialog = new FirstEntryAuthorityDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("isPrivacy", false);
        args.putString("content", content);
        args.putString("button1", button1);
        args.putString("button2", button2);
        dialog.setArguments(args);
        return dialog;
    }

    public static FirstEntryAuthorityDialog newPrivacyInstance(String title, String contentTitle,
                                                               String content,
                                                               String button1, String button2) {
        FirstEntryAuthorityDialog dialog = new FirstEntryAuthorityDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("contentTitle", contentTitle);
        args.putBoolean("isPrivacy", true);
        args.putString("content", content);
        args.putString("button1", button1);
        args.putString("button2", button2);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(TextChoiceListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The status bar is set up only while an activity is attached.
        if (getActivity() != null && isAdded()){
            StatusBarHelper.setup(getActivity());
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉默认背景
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //设置足够大，防止背景弹窗长度与弹窗高度不一致
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return inflater.inflate(2131492973, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btn1 = view.findViewById(R.id.id_btn_no);
        btn1.setOnClickListener(this::onButton1Click);
        Button btn2 = view.findViewById(R.id.id_btn_yes);
        btn2.setOnClickListener(this::onButton2Click);

        TextView titleView = view.findViewById(R.id.id_title);
        TextView contentTitle = view.findViewById(R.id.id_content_title);
        TextView contentView = view.findViewById(R.id.id_content);
        TextView privacyAgreement = view.findViewById(R.id.id_privacy_agreement);
        LinearLayout contentLayout = view.findViewById(R.id.id_content_layout);
        View splitLine = view.findViewById(R.id.id_splite_cross);

        Bundle args = getArguments();
        // Without arguments, the views keep their layout defaults and only the click listeners are
        // set.
        if (args != null) {
            String title = args.getString("title");
            String cTitle = args.getString("contentTitle");
            boolean isPrivacy = args.getBoolean("isPrivacy");
            String content = args.getString("content");
            String button1 = args.getString("button1");
            String button2 = args.getString("button2");

            titleView.setText(title);
            contentView.setText(content);
            // The content title is visible only in the privacy variant; in the other variant it is
            // hidden but still given text, which is null there.
            contentTitle.setVisibility(isPrivacy ? View.VISIBLE : View.GONE);

            if (!isPrivacy) {
                contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            }
            contentTitle.setText(cTitle);

            privacyAgreement.setText(buildAgreementText());
            // 必须设置此项，否则点击没用
            privacyAgreement.setMovementMethod(LinkMovementMethod.getInstance());

            // A null or empty label hides that button, so a single-button dialog needs only one
            // label.
            if (TextUtils.isEmpty(button1)) {
                btn1.setVisibility(View.GONE);
                btn1.setText("");
            } else {
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(button1);
            }
            if (TextUtils.isEmpty(button2)) {
                btn2.setVisibility(View.GONE);
                btn2.setText("");
            } else {
                btn2.setVisibility(View.VISIBLE);
                btn2.setText(button2);
            }

            // The dividing line appears only when both buttons are shown.
            if (TextUtils.isEmpty(button1) || TextUtils.isEmpty(button2)) {
                splitLine.setVisibility(View.GONE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**构建协议文本*/
    private SpannableString buildAgreementText() {
        String text1 = getString(2131690158);
        String text2 = getString(2131690262);
        String text3 = getString(2131690129);
        // Link ranges follow from the part lengths. For example, with lengths 5, 4 and 3 the first
        // link covers [5,9), the "、" sits at 9, and the second link covers [10,13); the +1 in
        // start2 skips that separator.
        String text = text1 + text2 + "、" + text3;
        int linkColor = Color.parseColor("#3399ff");

        int start1 = text1.length();
        int end1 = text1.length() + text2.length();
        SpannableString spannable = new SpannableString(text);
        // Underline, click handling and colour are applied to the same range for each link.
        spannable.setSpan(new UnderlineSpan(), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // requireContext works here because a link can be clicked only while the dialog is
                // showing.
                startActivity(new Intent(requireContext(), LoginServiceAgreementActivity.class));
            }
        }, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(linkColor), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start2 = text1.length() + text2.length() + 1;
        int end2 = text1.length() + text2.length() + 1 + text3.length();
        spannable.setSpan(new UnderlineSpan(), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(requireContext(), PrivacyAgreementActivity.class));
            }
        }, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(linkColor), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void onButton1Click(View v) {
        reject();
    }

    private void onButton2Click(View v) {
        accept();
    }

    /**点击"同意"*/
    private void accept() {
        // The listener is told before dismissing, so it sees the choice while this dialog is still
        // attached.
        if (listener != null) {
            listener.onChoice(1);
        }
        dismissAllowingStateLoss();
    }

    /**点击"拒绝" */
    private void reject() {
        if (listener != null) {
            listener.onChoice(0);
        }
        dismissAllowingStateLoss();
    }
}
