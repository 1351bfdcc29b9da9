/*
 * Collects a title, content and contact entry from the user and posts them, with device and app
 * details, as signed JSON to a fixed feedback endpoint. onCreate inflates the layout, initViews
 * binds the inputs and the back button, and setListeners then wires submit, so initViews must run
 * first. A submit passes through the checks in onSubmitClick into sendFeedback, which shows a
 * blocking loading dialog. The asynchronous callback moves back to the UI thread to dismiss that
 * dialog and then either closes the screen or shows a failure toast.
 */
package cn.fenvinor.hdscapp.ui.setting;

import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import http.HttpCall;
import http.MediaType;
import http.RequestBody;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.model.FeedBackParams;

import app.dialog.MessageDialog;
import app.options.SystemUtils;
import app.security.SignUtils;
import app.util.ActivityUtil;
import app.util.StatusBarHelper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AboutFeedbackActivity extends BaseActivity {
    private static String feedbackUrl = "https://feedback-server.example/v1/system/feedback";
    private EditText contactInput;
    private EditText contentInput;
    /**
     * Holds at most one dialog at a time; showLoadingDialog replaces it, and dismissLoadingDialog
     * closes it only while it is showing, so calling dismiss with no dialog or an already closed
     * one does nothing.
     */
    private MessageDialog loadingDialog;
    private Button submitButton;
    private EditText titleInput;

    private void dismissLoadingDialog() {
        if (this.loadingDialog == null || !this.loadingDialog.isShowing()) {
            return;
        }
        this.loadingDialog.dismiss();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Checks run in the order title, content, contact and stop at the first empty field, so only
     * one toast appears and it names that field. TextUtils.isEmpty rejects only null or zero
     * length, so a field holding only spaces passes.
     */
    private void onSubmitClick(View view) {
        if (isFastClick()) {
            return;
        }
        if (TextUtils.isEmpty(this.titleInput.getText())) {
            showToast(getString(R.string.feedback_title_empty));
        } else if (TextUtils.isEmpty(this.contentInput.getText())) {
            showToast(getString(R.string.feedback_content_empty));
        } else if (TextUtils.isEmpty(this.contactInput.getText())) {
            showToast(getString(R.string.feedback_contact_empty));
        } else {
            sendFeedback();
        }
    }

    private void setListeners() {
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                AboutFeedbackActivity.this.onSubmitClick(view);
            }
        });
    }

    private void initViews() {
        StatusBarHelper.setup(this);
        ActivityUtil.setup(this);
        findViewById(2131296371).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                AboutFeedbackActivity.this.onBackClick(view);
            }
        });
        this.titleInput = findViewById(2131296509);
        this.contentInput = findViewById(2131296503);
        this.contactInput = findViewById(2131296506);
        this.submitButton = findViewById(2131296375);
    }

    /**
     * Builds a new client on every submission, with connect, read, write and call timeouts of 10
     * seconds each.
     */
    private void sendFeedback() {
        showLoadingDialog(getString(R.string.uploading_feedback));
        HttpClient client = new HttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).callTimeout(10L, TimeUnit.SECONDS).build();
        FeedBackParams params = new FeedBackParams();
        params.type = "app";
        params.version = SystemUtils.getAppVersionName(this);
        params.machineModel = "LedArt";
        params.machineId = SystemUtils.getDeviceId(this);
        params.title = this.titleInput.getText().toString();
        params.content = this.contentInput.getText().toString();
        params.contactInformation = this.contactInput.getText().toString();
        // One timestamp feeds both the signature and datetime, so the two always carry the same
        // millisecond value; reading the clock twice could make them differ.
        long nowTime = new Date().getTime();
        // Signed over type, version and timestamp with a shared salt
        params.signature = SignUtils.sign("app" + SystemUtils.getAppVersionName(this) + nowTime + "FEEDBACK_SALT_PLACEHOLDER");
        params.datetime = nowTime;
        String jsonBody = new Gson().toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonBody);
        // Both callbacks post their UI work through runOnUiThread, so the dialog and toast calls
        // run on the UI thread whichever thread the client delivers on. A response that is not
        // successful is handled exactly like a network failure.
        client.newCall(new HttpRequest.HttpRequestBuilder().url(feedbackUrl).post(body).build()).enqueue(new HttpCallback() {
            private void showFailure() {
                AboutFeedbackActivity.this.dismissLoadingDialog();
                AboutFeedbackActivity.this.showToast(AboutFeedbackActivity.this.getString(R.string.feedback_failure));
            }

            // Closes the dialog before finishing the activity that owns it, then shows the success
            // toast.
            private void showSuccess() {
                AboutFeedbackActivity.this.dismissLoadingDialog();
                AboutFeedbackActivity.this.finish();
                AboutFeedbackActivity.this.showToast(AboutFeedbackActivity.this.getString(R.string.feedback_success));
            }

            @Override
            public void onFailure(HttpCall call, IOException e) {
                AboutFeedbackActivity.this.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        showFailure();
                    }
                });
            }

            @Override
            public void onResponse(HttpCall call, HttpResponse response) {
                if (response.isSuccessful()) {
                    AboutFeedbackActivity.this.runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            showSuccess();
                        }
                    });
                } else {
                    AboutFeedbackActivity.this.runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            showFailure();
                        }
                    });
                }
            }
        });
    }

    /**
     * When a dialog already exists it is dismissed and rebuilt, because the message is set only at
     * creation. The dialog can't be cancelled by the back key or by touching outside, so only the
     * request callbacks end it.
     */
    private void showLoadingDialog(String msg) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new MessageDialog.Builder(this).setMessage(msg).setCancelable(false).setCanceledOnTouchOutside(false).create();
        } else {
            this.loadingDialog.dismiss();
            this.loadingDialog = new MessageDialog.Builder(this).setMessage(msg).setCancelable(false).setCanceledOnTouchOutside(false).create();
        }
        this.loadingDialog.show();
    }

    @Override // android.app.Activity
    public void finish() {
        super.finish();
        overridePendingTransition(0, 2130772001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492892);
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
