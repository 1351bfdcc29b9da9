/*
 * Callbacks around an exit animation: one as it starts, one when it ends.
 */
package cn.fenvinor.hdscapp.listener;

public interface ExitAnimationListener {

    void onExitAnimationStart();

    void onExitAnimationEnd();
}
