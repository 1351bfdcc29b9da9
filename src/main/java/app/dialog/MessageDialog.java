/*
 * Shows a single message in a dialog built from the dialog_progress layout and the CustomDialog
 * theme. Builder collects the message and the cancel settings. create inflates the view, sets the
 * message text and applies the flags. By default the dialog cannot be cancelled by back or by
 * outside touches.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;

public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;
        private boolean showMessage = true;
        private Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflated with no parent because setContentView attaches the view. Each call returns a
         * new dialog.
         */
        public MessageDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
            MessageDialog dialog = new MessageDialog(context, R.style.CustomDialog);
            TextView tvMessage = view.findViewById(R.id.tv_dialog_message);
            if (showMessage) {
                tvMessage.setText(message);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            // On Android, passing true here also makes the dialog cancelable, overriding a false
            // given to setCancelable.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            return dialog;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
