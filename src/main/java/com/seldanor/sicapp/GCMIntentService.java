package com.seldanor.sicapp;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {
	AppLogger logger = new AppLogger("GCMIntentService");
	
    private NotificationManager mNotificationManager;
    
    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras     = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras skip all handling but still reach the wake lock release below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type, ignoring the ones
             * that are not handled.
             */

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            } else if ("gcm".equals(messageType) && extras.containsKey("command")) {

                // Handle messages based on command
            	int received_command = Integer.parseInt(extras.getString("command")); 

                // Command values other than 0 and 1 are ignored.
                switch(received_command) {
                /*
                 *  Se il messaggio è di aggiornamento, allora imposta la variabile 
                 *  "aggiornamento" nella tabella update e mostra la notifica.
                 */
                case 0:
                	logger.info("onHandleIntent", "UPDATE");
                	
            		DbManager db = new DbManager(this);
            		
            		db.open();
            		
            		// The table is emptied first so the "aggiornamento" marker is its only row.
            		// ContinuaActivity reads that row's supdate.
            		db.deleteAll(7);
            		
            		// A negative result means the insert failed. It is only logged, and the
            		// notification is still posted.
            		if(db.insertRow(7, new String[]{ "aggiornamento" }) < 0)
            			logger.warn("onHandleIntent", "Inserimento tabella update non riuscito");
            		db.close();
                    sendNotification(extras.toString());
                    break;
                    
                case 1:
                	logger.info("onHandleIntent", "LOG");
                	Thread t = new Thread(new LogSender(this));
					t.start();
                	
					try {
						// join blocks this IntentService worker thread until LogSender finishes.
						// Later intents wait, and the wake lock is held until then.
						t.join();
					} catch (InterruptedException e) {
						logger.error("onHandleIntent", e.getMessage());
					}
                    break;
                }
            }
        }
        
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Logs the message and posts the update notification.
    private void sendNotification(String msg) {
    	logger.info("sendNotification", msg);
    	
    	
        mNotificationManager = (NotificationManager)
        		this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens UpdateActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, UpdateActivity.class), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle("Aggiornamento SicApp");

        mBuilder.setContentIntent(contentIntent);
        // The fixed id 1 means each new notification replaces the previous one.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
