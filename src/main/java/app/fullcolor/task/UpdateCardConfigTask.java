/*
 * Starts a firmware upgrade for one simple-color card. On the first run it picks the XR809 upgrade
 * service or the general firmware upgrader by card series and keeps it for later runs. Each run
 * passes the stored password and the source and target paths to that service.
 */
package app.fullcolor.task;

import android.os.Handler;

import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import app.cardconfig.BaseUpgradeService;
import app.cardconfig.FirmwareUpgrader;
import app.cardconfig.XR809UpgradeService;

/**
 * Starts a firmware upgrade for one card; set the paths and password before execute.
 */
public class UpdateCardConfigTask extends BackgroundTask<Integer> {
    private SimpleColorCard card;
    /**
     * Created on the first doInBackground and reused afterwards, so the card's series is checked
     * only once per task.
     */
    private BaseUpgradeService sender;
    private Handler handler;
    private String sourcePath;
    private String targetPath;
    private String password;

    public UpdateCardConfigTask(SimpleColorCard card, Handler handler) {
        this.card = card;
        this.handler = handler;
    }

    @Override
    public void doInBackground(Integer param) {
        if(sender == null) {
            if(card.isXR809Series()) {
                sender = new XR809UpgradeService(card, handler);
            } else {
                sender = new FirmwareUpgrader(card, handler);
            }
        }

        // Applied on every run, so a password set between runs takes effect.
        sender.setPassword(password);
        sender.startUpgrade(sourcePath, targetPath);
    }

    public void setPaths(String sourcePath, String targetPath) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
