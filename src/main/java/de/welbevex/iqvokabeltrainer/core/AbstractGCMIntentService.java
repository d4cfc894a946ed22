/*
 * Receives push messages through LPGCMService and turns each one into a system notification.
 * onMessage pulls the text and id out of the LPMessage and hands them to sendNotification. Tapping
 * the notification opens SplashActivity with the message id attached as an extra.
 */
package de.welbevex.iqvokabeltrainer.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalvafen.LPGCMService;
import com.jalvafen.rpc.model.LPMessage;

public class AbstractGCMIntentService extends LPGCMService {
    public static final String PUSH_EXTRA_MESSAGE_ID = "de.welbevex.iqvokabeltrainer.push_message_id";

    @Override
    protected void onMessage(Context context, LPMessage pushMessage) {
        String message = pushMessage.getMessage();
        int messageId = pushMessage.getMessageId();
        sendNotification(context, message, messageId);
    }

    public static void sendNotification(final Context context, String message, int messageId){
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra(PUSH_EXTRA_MESSAGE_ID, messageId);

        // Using messageId as the request code keeps one PendingIntent per id. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one with the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, messageId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
        .setSmallIcon(R.drawable.icon)
        .setTicker(message)
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(message)
        .setContentIntent(contentIntent);

        Notification notif = builder.build();

        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new push replaces the notification already shown, so at most
        // one is visible at a time.
        mgr.notify(0, notif);
    }
}
