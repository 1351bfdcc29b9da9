package cn.fenvinor.singlecolor.model.effect;

/**
 * Play effect of a text or image frame: how the frame enters, how fast, how long it stays and
 * how often it plays. Type 0 is a continuous move (effects above 200), type 1 a page effect that
 * holds each frame for holdTime seconds; effect 0 shows the frame as it is. Stored as JSON inside
 * the owner's XML element.
 */
public class Effects {
    public int type = 1;
    public int effect;
    public int speed = 5;
    public int holdTime = 3;
    public int playCount = 1;
    public boolean displayStatic = true;
    public boolean clearImmediately;
    public boolean random;
    public boolean headtail;

    public Effects() {
    }
}
