package com.obrono.gallery.GService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.Enumeration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Test
    public void actionsCancelTheNotificationThenPlayOrShareItsFile() {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(TestDevice.storage(), "DCIM/Camera/clip.mp4");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 7 is posted first so that cancelling it through the job id in the intent
        // can be observed.
        notifications.notify(7, new Notification());

        tap(app, NotificationReceiver.NotificationReceiverType.CANCEL, video);
        assertNull(Shadows.shadowOf(notifications).getNotification(7));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        tap(app, NotificationReceiver.NotificationReceiverType.PLAY, video);
        Intent play = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(video), play.getData());

        tap(app, NotificationReceiver.NotificationReceiverType.SHARE, video);
        Intent share = Shadows.shadowOf(app).getNextStartedActivity();
        // A share may arrive wrapped in a chooser that carries the real intent in EXTRA_INTENT;
        // unwrapping it lets the type check work either way.
        Intent sent = share.hasExtra(Intent.EXTRA_INTENT) ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertEquals("video/*", sent.getType());
    }

    /**
     * Builds the intent a notification action would deliver, with the action type, job id 7, the
     * file path and the Video query type as an ordinal, and hands it to a new receiver on the
     * calling thread.
     */
    private static void tap(Application app, NotificationReceiver.NotificationReceiverType type, File file) {
        Intent action = new Intent(app, NotificationReceiver.class)
                .putExtra(NotificationReceiver.EXTRA_NOTIFICATION_TYPE, type)
                .putExtra(NotificationReceiver.EXTRA_JOB_ID, 7)
                .putExtra(NotificationReceiver.EXTRA_FILE_PATH, file.getPath())
                .putExtra(NotificationReceiver.EXTRA_FILE_TYPE, Enumeration.FolderQueryType.Video.ordinal());
        new NotificationReceiver().onReceive(app, action);
    }
}
