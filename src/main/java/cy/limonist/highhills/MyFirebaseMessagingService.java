/*
 * Turns incoming Firebase data messages into local notifications that open the Notifications
 * screen. onMessageReceived pulls a JSON string from the message data and hands its title, body
 * and sound to showNotification. showNotification picks a sound and channel, creates the channel
 * on Android 8 and later, and posts the notification.
 */
package cy.limonist.highhills;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cy.limonist.classes.USER;
import cy.limonist.highhills.app.main.Notifications;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    public int mNotificationId;

    private SharedPreferences myPrefs;
    private SharedPreferences.Editor editor;
    private USER main_user;



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The payload is expected under the data key "message" as a JSON object string, not as
        // Firebase notification fields.
        String jsonMessage = remoteMessage.getData().get("message");

        try {
            JSONObject jsonObject = new JSONObject(jsonMessage);

            // getString throws if any of these four keys is missing, so a payload lacking any one
            // of them shows nothing.
            String title = jsonObject.getString("title");
            String body = jsonObject.getString("body");
            String sound = jsonObject.getString("sound");
            String cls=jsonObject.getString("click_action");
            showNotification(title,body, sound, cls);


        } catch (Exception e) {
            // Any parse or lookup failure is only logged, and no notification is posted for that
            // message.
            e.printStackTrace();
        }

    }

    /**
     * Show notification
     */



    private void showNotification(String title, String body ,String sound,String cls) {

        String channel_id="my_channel_01";
        String channel_name="my_channel";
        // The activity receives call_type "1", and the timestamp action set below makes each
        // intent distinct.
        Intent notificationIntent = new Intent(this, Notifications.class);
        notificationIntent.putExtra("call_type","1");
        // Start the Activity in a new task, clearing any activities above it
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Create the PendingIntent
        notificationIntent.setAction(""+System.currentTimeMillis());
        // Request code 0 is reused, but the unique action keeps FLAG_UPDATE_CURRENT from rewriting
        // the extras of an older pending notification's intent.
        PendingIntent notifyIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        Uri soundUri;

        // Only the exact value "door_bell" selects the doorbell sound and the reminder channel.
        // Any other value, for example "beep", falls back to the beep resource on my_channel_01.
        if (sound.contentEquals("door_bell")) {
            soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/"+R.raw.door_bell);
            channel_id = "my_channel_reminder_01";
            channel_name = "my_channel_reminder";
        } else {
            soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/"+R.raw.beep);
        }

        // Builder sound and style apply below Android 8. From Android 8 on, the channel's sound
        // governs.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channel_id)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setContentIntent(notifyIntent)
                        .setSound(soundUri)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(body))
                        ;

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists does not change its sound or importance,
            // so the settings from first creation persist.
            NotificationChannel mChannel = new NotificationChannel(channel_id, channel_name, importance);
            mChannel.setDescription(description);

            //AudioAttributes
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(soundUri, audioAttributes);

            NotificationManager mNotificationManager = getSystemService(
                    NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // The fixed id 101 makes each new message replace the previously shown notification rather
        // than stack beside it.
        notificationManager.notify(101, builder.build());
    }



}
