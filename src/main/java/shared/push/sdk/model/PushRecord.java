/*
 * Holds one push_record row, with every column as a string.
 */
package shared.push.sdk.model;

public class PushRecord {
    public String msgId;
    public String notiFlag;
    public String popupFlag;
    public String expireTime;
    public String retryCount;
}
