/*
 * Callback carrying a result string flagged as an error or not, plus a dismissal notice.
 */
package app.dialog;

public interface ResultListener {
    void onResult(String result, boolean isError);
    void onDismiss();
}
