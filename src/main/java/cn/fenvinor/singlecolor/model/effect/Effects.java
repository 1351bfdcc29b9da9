package cn.fenvinor.singlecolor.model.effect;

/**
 * Play effect of a text or image frame: how the frame enters, how fast, how long it stays and
 * how often it plays. Stored as JSON inside the owner's XML element.
 */
public class Effects {
    public int type;
    public int effect;
    public int speed;
    public int holdTime;
    public int playCount = 1;
    public boolean displayStatic;
    public boolean clearImmediately;
    public boolean random;
    public boolean headtail;

    public Effects() {
    }
}
