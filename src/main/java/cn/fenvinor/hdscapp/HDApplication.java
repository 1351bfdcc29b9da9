package cn.fenvinor.hdscapp;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

import app.card.CardModelListManager;

/**
 * The application: holds the process-wide instance and context that the code reaches through the static
 * getters, initialises xUtils for the databases and loads the card model lists.
 */
public class HDApplication extends Application {

    private static HDApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        x.Ext.init(this);
        // The card model lists: the cached or bundled ones now, the server's in the background.
        CardModelListManager.getInstance().init(this, false);
    }

    public static HDApplication getApp() {
        return app;
    }

    public static HDApplication getInstance() {
        return app;
    }

    public static Context getAppContext() {
        return app.getApplicationContext();
    }

    public static Context getContext() {
        return app.getApplicationContext();
    }
}
