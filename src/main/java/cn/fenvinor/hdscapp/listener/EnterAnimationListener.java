/*
 * Callbacks around an enter animation: one as it starts, one when it ends.
 */
package cn.fenvinor.hdscapp.listener;

public interface EnterAnimationListener {

    void onEnterAnimationStart();

    void onEnterAnimationEnd();
}
