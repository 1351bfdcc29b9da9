/*
 * Public-field record of one feedback submission: machine id and model, type, title, content,
 * contact, timestamp, version and signature.
 */
package cn.fenvinor.hdscapp.entity.model;

public class FeedBackParams {

    public String machineId;
    public String machineModel;

    public String type;
    public String title;
    public String content;
    public String contactInformation;
    public long datetime;
    public String version;
    public String signature;

}
