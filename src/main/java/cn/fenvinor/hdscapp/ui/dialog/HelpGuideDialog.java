/*
 * Guide dialog that offers two choices: open the usage help screen with a fade transition, or
 * close. Both buttons are wired once the layout is inflated. Both paths end by dismissing the
 * dialog.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.ui.setting.UsingHelpActivity;

public class HelpGuideDialog extends BaseDialog {

    private void dismissDialog() {
        // Close the guide dialog.
        dismissAllowingStateLoss();
    }

    private void openHelpPage() {
        // Open the usage help page
        Activity mActivity = getActivity();
        // Without an attached activity the help page is skipped, but the dialog still closes.
        if(mActivity != null){
            startActivity(new Intent().setClass(mActivity, UsingHelpActivity.class));
            mActivity.overridePendingTransition(R.anim.activity_alpha_in,R.anim.activity_alpha_out);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Opens the help page.
     */
    private void onHelpClicked(View v) {
        openHelpPage();
    }

    /**
     * Close the guide page.
     */
    private void onCloseClicked(View v) {
        dismissDialog();
    }

    public static HelpGuideDialog newInstance() {
        HelpGuideDialog dialog = new HelpGuideDialog();
        // The bundle is empty, and parseArguments reads nothing beyond what the base class does.
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this::onHelpClicked);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this::onCloseClicked);
        // does not support pressing anywhere outside the dialog to cancel it
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    protected Object getLayout() {
        return R.layout.dialog_help_guide;
    }
}
