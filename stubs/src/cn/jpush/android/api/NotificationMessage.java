// Stand-in for the JPush (cn.jpush.android) notification message. A plain stand-in, not the real SDK: only the
// fields the app reads.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    /** The notification's extras as a JSON object text. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationTitle='" + notificationTitle + "', notificationExtras='"
                + notificationExtras + "'}";
    }
}
