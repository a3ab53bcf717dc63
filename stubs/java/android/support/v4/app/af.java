/*
 * Stand-in for the support library's chained notification builder (obfuscated name "af"), used by
 * DownloadTask to show download progress. Each call hands on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class af {

    private final Notification.Builder builder;

    @SuppressWarnings("deprecation")
    public af(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Content title. */
    public af a(String title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Content text. */
    public af b(String text) {
        builder.setContentText(text);
        return this;
    }

    /** Progress bar: maximum, current value, indeterminate. */
    public af a(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    /** Ongoing (not dismissable by the user). */
    public af a(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    /** Time shown on the notification, in milliseconds since the epoch. */
    public af a(long when) {
        builder.setWhen(when);
        return this;
    }

    /** Small icon resource id. */
    public af a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Intent sent when the notification is tapped. */
    public af a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        return builder.build();
    }
}
