// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), written for this project: the service base class that receives push messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Nothing pushes here; tests call onMessageReceived(new RemoteMessage(bundle)) themselves. */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
