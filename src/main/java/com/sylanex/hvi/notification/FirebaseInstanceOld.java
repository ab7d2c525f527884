/*
 * Turns the data map of a Firebase Cloud Messaging RemoteMessage into a local Android notification
 * for the signed-in user. onMessageReceived reads a fixed set of keys from the map and checks a
 * stored notification switch. It also compares the stored role, email and user ID with the
 * payload's target fields, and only on a match dispatches on the "area" key to one of the send
 * methods. Each send method builds the same kind of notification: default sound, large and small
 * icons, expandable body text, and a tap action that opens one activity. It posts on one of two
 * channels, created on first use on Android O and later. Random request codes and notification IDs
 * keep each post separate, so new posts do not replace or overwrite earlier ones.
 */
package com.sylanex.hvi.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.parts.PartsList;
import com.sylanex.hvi.scheduler.ScheduleHome;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.WorkOrderHome;

import java.util.Random;

/**
 * Declares no fields, so every call stands alone and shares nothing but the channels it registers
 * with the system. The handlers are instance methods of an activity subclass, so getSystemService,
 * getResources, getString and getApplicationContext all resolve against this activity as the
 * Context.
 */
public class FirebaseInstanceOld extends BaseActivity {


    /**
     * Reads all payload keys first, then applies two gates: the "notificationswitch" flag, then a
     * role match. For role "admin", the stored email must equal both master_email and assign. For
     * role "employee", the stored email must equal master_email and the stored user ID must equal
     * assign. Example: stored role "employee", email E, ID "42"; a payload with master_email E and
     * assign "42" takes the employee path, while assign E would match neither path. Any exception,
     * including a null area, ends in the empty catch, and nothing is posted.
     */
    public void onMessageReceived(RemoteMessage message) {
        // This log runs before the try block, so it is the only trace that a message arrived when
        // a later step throws.
        Log.i("avd2",""+message.getData().get("area"));
        try{
            // Map lookups for absent keys return null. A null value later concatenated into a
            // title or body shows up as the text "null", while title and message values are passed
            // through unchanged.
            String area = message.getData().get("area");
            String master_email = message.getData().get("master_email");
            String assign = message.getData().get("assign");
            String url = message.getData().get("url");
            String vehicle =message.getData().get("vehicle_number");
            String wo_number =message.getData().get("wo_number");
            String wo_status =message.getData().get("wo_status");
            String report_number =message.getData().get("report_number");
            String note_title =message.getData().get("title");
            String note_message =message.getData().get("message");
            String tank_id =message.getData().get("tank_id");
            String level =message.getData().get("fuel_level");
            String percentage =message.getData().get("fuel_percentage");

            // The switch defaults to true when it was never stored, so notifications are on until
            // the user turns them off.
            SharedValue shrd = new SharedValue(getApplicationContext());
            Boolean n_switch=shrd.getBoolean("notificationswitch",true);
            Log.i("avd2",""+n_switch);
            if(n_switch){
                // Each stored value defaults to the empty string, so a device with no stored role
                // matches neither branch and shows nothing.
                String admin=shrd.getValue("admin",""); String useremail=shrd.getValue("userEmail","");
                String userid=shrd.getValue("userID","");
                Log.i("avd2",""+admin); Log.i("avd2",""+useremail);
                Log.i("avd2",""+userid);
                Log.i("avd3",""+master_email);
                Log.i("avd3",""+assign);


                // The admin test needs the stored email to equal master_email and assign at once,
                // so assign must carry an email for admins. The employee test below compares
                // assign with the user ID instead.
                if(admin.equals("admin") && useremail.equals(master_email) && useremail.equals(assign)){
                    // The WorkOrderDB sync runs before the notification is built. If the sync
                    // throws, control jumps to the outer catch and the assignment notification is
                    // never posted.
                    if(area.equalsIgnoreCase("workorder_assignment")){ new WorkOrderDB(FirebaseInstanceOld.this).workorderSync(); sendNotificationWorkorderAssigned(vehicle,wo_number);}
                    // The areas are checked with separate if statements rather than else-if, but
                    // their values are distinct, so at most one handler runs per message. Matching
                    // ignores case, so "Missed_Inspection" also matches. A null area throws here
                    // on the first comparison and is caught below.
                    if(area.equalsIgnoreCase("missed_inspection")){ sendNotificationMissedInspection(note_title,note_message); }
                    if(area.equalsIgnoreCase("inspection_fault")){ sendNotificationInspectionFault(vehicle,report_number); }
                    if(area.equalsIgnoreCase("corrective_action")){ sendNotificationCorrectiveAction(vehicle,report_number); }
                    if(area.equalsIgnoreCase("workorder_status")){ sendNotificationWorkorderStatus(vehicle,wo_number,wo_status); }
                    if(area.equalsIgnoreCase("incident_report")){ sendNotificationIncident(vehicle,report_number); }
                    // The tank, level and percentage values go to the fuel handler as strings,
                    // unparsed, so any format the sender uses is shown as is.
                    if(area.equalsIgnoreCase("fuel_bunker_alert")){ sendNotificationFuelBunkerAlert(tank_id,level,percentage);  }

                    // General reminders reuse the missed-inspection handler, so they open
                    // NewInspectionActivity and show the payload's own title and message on
                    // channel "jrs_channel_1".
                    if(area.equalsIgnoreCase("general_reminder")){ sendNotificationMissedInspection(note_title,note_message); }
                    // Service-schedule and parts alerts both show the payload's title and message
                    // unchanged; they differ only in the activity opened on tap.
                    if(area.equalsIgnoreCase("service_schedule")){ sendNotificationServiceSchedule(note_title,note_message); }
                    if(area.equalsIgnoreCase("parts_alert")){ sendNotificationLowParts(note_title,note_message); }

                    // The "avd3" log marks entry into this case only on the admin path; the
                    // employee path calls the same handler without logging.
                    if(area.equalsIgnoreCase("first_inspection")){  Log.i("avd3","enter");
                        sendNotificationInspection(note_title,note_message); }
                    // The first-inspection case above posts on channel "jrs_channel_1123", while
                    // this first-workorder case posts on "jrs_channel_1", so the two can carry
                    // different user-chosen channel settings.
                    if(area.equalsIgnoreCase("first_workorder")){  sendNotificationWorkorder(note_title,note_message); }



                    // The "url" area is handled only in the admin branch. The employee branch has
                    // no such case, so an employee receiving area "url" gets no notification.
                    if(area.equalsIgnoreCase("url")){  sendTestNotification(note_title,note_message,url); }
                }else{
                    // Reached only when the admin test fails, which covers both a non-admin role
                    // and an admin whose emails do not match. An admin with a mismatched email
                    // also fails here, because the role is not "employee".
                    if(admin.equals("employee") && useremail.equals(master_email) && userid.equals(assign)){
                        // Same dispatch table as the admin branch, in the same order, with the
                        // same handlers per area, except that the "url" case is absent.
                        if(area.equalsIgnoreCase("workorder_assignment")){ new WorkOrderDB(FirebaseInstanceOld.this).workorderSync(); sendNotificationWorkorderAssigned(vehicle,wo_number);}
                        if(area.equalsIgnoreCase("missed_inspection")){ sendNotificationMissedInspection(note_title,note_message); }
                        if(area.equalsIgnoreCase("inspection_fault")){ sendNotificationInspectionFault(vehicle,report_number); }
                        if(area.equalsIgnoreCase("corrective_action")){ sendNotificationCorrectiveAction(vehicle,report_number); }
                        if(area.equalsIgnoreCase("workorder_status")){ sendNotificationWorkorderStatus(vehicle,wo_number,wo_status); }
                        if(area.equalsIgnoreCase("incident_report")){ sendNotificationIncident(vehicle,report_number); }
                        if(area.equalsIgnoreCase("fuel_bunker_alert")){ sendNotificationFuelBunkerAlert(tank_id,level,percentage);  }
                        if(area.equalsIgnoreCase("general_reminder")){ sendNotificationMissedInspection(note_title,note_message); }
                        if(area.equalsIgnoreCase("service_schedule")){ sendNotificationServiceSchedule(note_title,note_message); }
                        if(area.equalsIgnoreCase("parts_alert")){ sendNotificationLowParts(note_title,note_message); }
                        if(area.equalsIgnoreCase("first_inspection")){ sendNotificationInspection(note_title,note_message); }
                        if(area.equalsIgnoreCase("first_workorder")){ sendNotificationWorkorder(note_title,note_message); }
                    }
                }
            }
        }catch (Exception e){}

    }



    /**
     * Builds a notification whose tap opens MainActivity with extras "source" = "url" and "url" =
     * link. The concatenation with an empty string turns a null link into the text "null" rather
     * than leaving the extra unset. It posts on channel "jrs_channel_1123". Any exception inside
     * is swallowed by the empty catch, so the notification is simply not shown.
     */
    public void sendTestNotification(String title,String message,String link){
        try{

            NotificationCompat.Builder builder;
            // getSystemService may return null. Every later use of the manager is guarded, so a
            // null manager means no channel is created and no notification is posted, without an
            // exception.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The large icon is decoded from a resource on each call. The small icon set later is
            // a separate drawable.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
            Intent intent = new Intent(FirebaseInstanceOld.this, MainActivity.class);
            Bundle bundle = new Bundle();
            // These two extras are the only data passed to MainActivity by this handler. The other
            // handlers attach an empty bundle.
            bundle.putString("source","url");
            bundle.putString("url",""+link);
            intent.putExtras(bundle);
            // A random request code keeps each PendingIntent distinct. Intents that differ only in
            // extras would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT would
            // overwrite the extras of earlier notifications with the newest link. FLAG_IMMUTABLE
            // gives the explicit mutability that Android 12 and later require.
            PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // Channels exist only from Android O (API 26). There the builder must name a channel,
            // so the channel is looked up and created if absent. Older versions use the
            // single-argument builder with no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // getNotificationChannel returns null until the channel is registered, so creation
                // happens once per install. Later calls reuse the channel the system already
                // holds, including any importance or sound the user has changed.
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1123") : null;
                if (mChannel == null) {
                    // IMPORTANCE_HIGH lets the notification appear as a heads-up banner on O and
                    // later. The system fixes the importance at creation, so changing this line
                    // has no effect on devices where the channel already exists.
                    mChannel = new NotificationChannel("jrs_channel_1123", "jrs_channel123", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription("jrs_first_channel123");
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1123");
            }else{
                // This constructor has no channel ID and is used only below API 26, where channels
                // do not apply.
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            // On O and later the channel's sound governs, so this sound setting takes effect only
            // on older versions.
            builder.setSound(defaultSoundUri);
            // Auto-cancel removes the notification when the user taps it and the PendingIntent
            // fires.
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.hvilogo);
            builder.setContentTitle(title);
            // BigTextStyle lets a long message expand beyond the single collapsed line. No
            // separate content text is set, so only the expanded style carries the message.
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            builder.setStyle(bigStyle);
            builder.setContentIntent(pendingIntent);
            Notification mNotification = builder.build();
            if (notificationManager != null) {
                // A new random ID per post means each message adds a notification instead of
                // replacing the last one; reusing a fixed ID would keep only the newest.
                notificationManager.notify(new Random().nextInt(), mNotification);
            }

        }catch(Exception e){}
    }

    /**
     * Shows the payload's title and message and opens NewInspectionActivity on tap. It shares
     * channel "jrs_channel_1123" with the url handler. Failures are swallowed and nothing is
     * shown.
     */
    public void sendNotificationInspection(String title,String message){
        try{

            NotificationCompat.Builder builder;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
            Intent intent = new Intent(FirebaseInstanceOld.this, NewInspectionActivity.class);
            Bundle bundle = new Bundle();
            // The bundle is empty, so the activity starts with no extras from this notification.
            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1123") : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel("jrs_channel_1123", "jrs_channel123", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription("jrs_first_channel123");
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1123");
            }else{
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(defaultSoundUri);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.hvilogo);
            builder.setContentTitle(title);
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            builder.setStyle(bigStyle);
            builder.setContentIntent(pendingIntent);
            Notification mNotification = builder.build();
            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), mNotification);
            }

        }catch(Exception e){}
    }
    /**
     * Shows the payload's title and message and opens CreateWorkOrder on tap, on channel
     * "jrs_channel_1". It is built the same way as the other handlers apart from the target
     * activity.
     */
    public void sendNotificationWorkorder(String title,String message){
      try{

          NotificationCompat.Builder builder;
          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
          Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
          Intent intent = new Intent(FirebaseInstanceOld.this, CreateWorkOrder.class);
          Bundle bundle = new Bundle();
          intent.putExtras(bundle);
          PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              // This channel ID is shared by every handler except the url and first-inspection
              // ones. Whichever of them runs first creates it, and the rest find it already
              // present.
              NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1") : null;
              if (mChannel == null) {
                  mChannel = new NotificationChannel("jrs_channel_1", "jrs_channel", NotificationManager.IMPORTANCE_HIGH);
                  mChannel.setDescription("jrs_first_channel");
                  if (notificationManager != null) {
                      notificationManager.createNotificationChannel(mChannel);
                  }
              }
              builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1");
          }else{
              builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
          }
          builder.setColor(getResources().getColor(R.color.colorPrimary));
          builder.setLargeIcon(icon);
          builder.setSound(defaultSoundUri);
          builder.setAutoCancel(true);
          builder.setSmallIcon(R.drawable.hvilogo);
          builder.setContentTitle(title);
          NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
          bigStyle.bigText(message);
          builder.setStyle(bigStyle);
          builder.setContentIntent(pendingIntent);
          Notification mNotification = builder.build();
          if (notificationManager != null) {
              notificationManager.notify(new Random().nextInt(), mNotification);
          }

      }catch(Exception e){}
    }

    /**
     * Builds its text from the payload rather than taking a title: the report number goes in the
     * title and the vehicle in the body. Tapping opens MainActivity with no extras. Failures are
     * swallowed.
     */
    public void sendNotificationCorrectiveAction(String vehicle,String report_number){
        try{

            NotificationCompat.Builder builder;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
            Intent intent = new Intent(FirebaseInstanceOld.this, MainActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1") : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel("jrs_channel_1", "jrs_channel", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription("jrs_first_channel");
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1");
            }else{
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(defaultSoundUri);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.hvilogo);
            // Example: report_number "R7" and vehicle "V12" give the title "Corrective action has
            // been taken on report : R7" and the body "Vehicle# - V12".
            builder.setContentTitle("Corrective action has been taken on report : "+report_number);
            String message = "Vehicle# - "+vehicle;
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            builder.setStyle(bigStyle);
            builder.setContentIntent(pendingIntent);
            Notification mNotification = builder.build();
            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), mNotification);
            }

        }catch(Exception e){}
    }

    /**
     * Shows a fuel alert built from three payload strings and opens MainActivity on tap. The
     * values are only concatenated, never parsed, so a non-numeric level or percentage is shown as
     * is.
     */
    public void sendNotificationFuelBunkerAlert(String tank,String level,String percentage){
      try{

          NotificationCompat.Builder builder;
          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
          Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
          Intent intent = new Intent(FirebaseInstanceOld.this, MainActivity.class);
          Bundle bundle = new Bundle();
          intent.putExtras(bundle);
          PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1") : null;
              if (mChannel == null) {
                  mChannel = new NotificationChannel("jrs_channel_1", "jrs_channel", NotificationManager.IMPORTANCE_HIGH);
                  mChannel.setDescription("jrs_first_channel");
                  if (notificationManager != null) {
                      notificationManager.createNotificationChannel(mChannel);
                  }
              }
              builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1");
          }else{
              builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
          }
          builder.setColor(getResources().getColor(R.color.colorPrimary));
          builder.setLargeIcon(icon);
          builder.setSound(defaultSoundUri);
          builder.setAutoCancel(true);
          builder.setSmallIcon(R.drawable.hvilogo);
          // Example: percentage "15%", tank "T1" and level "300" give the title "Fuel bunker low -
          // 15%" and the body "Tank ID - T1 Bunker Level - 300". The percentage is shown exactly
          // as received, including any unit text.
          builder.setContentTitle("Fuel bunker low -  "+percentage);
          String message = "Tank ID - "+tank+" Bunker Level - "+level;
          NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
          bigStyle.bigText(message);
          builder.setStyle(bigStyle);
          builder.setContentIntent(pendingIntent);
          Notification mNotification = builder.build();
          if (notificationManager != null) {
              notificationManager.notify(new Random().nextInt(), mNotification);
          }

      }catch(Exception e){}
    }

    /**
     * Shows an incident alert and opens MainActivity on tap. The vehicle goes in the title and the
     * report number in the body, the reverse of the corrective-action and fault handlers.
     */
    public void sendNotificationIncident(String vehicle,String report_number){
       try{

           NotificationCompat.Builder builder;
           NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
           Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
           Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
           Intent intent = new Intent(FirebaseInstanceOld.this, MainActivity.class);
           Bundle bundle = new Bundle();
           intent.putExtras(bundle);
           PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1") : null;
               if (mChannel == null) {
                   mChannel = new NotificationChannel("jrs_channel_1", "jrs_channel", NotificationManager.IMPORTANCE_HIGH);
                   mChannel.setDescription("jrs_first_channel");
                   if (notificationManager != null) {
                       notificationManager.createNotificationChannel(mChannel);
                   }
               }
               builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1");
           }else{
               builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
           }
           builder.setColor(getResources().getColor(R.color.colorPrimary));
           builder.setLargeIcon(icon);
           builder.setSound(defaultSoundUri);
           builder.setAutoCancel(true);
           builder.setSmallIcon(R.drawable.hvilogo);
           // Example: vehicle "V12" and report_number "R7" give the title "Incident happen on
           // Vehicle# : V12" and the body "Report# - R7".
           builder.setContentTitle("Incident happen on Vehicle# : "+vehicle);
           String message = "Report# - "+report_number;
           NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
           bigStyle.bigText(message);
           builder.setStyle(bigStyle);
           builder.setContentIntent(pendingIntent);
           Notification mNotification = builder.build();
           if (notificationManager != null) {
               notificationManager.notify(new Random().nextInt(), mNotification);
           }

       }catch(Exception e){}
    }

    /**
     * Shows an inspection-fault alert and opens MainActivity on tap, with the report number in the
     * title and the vehicle in the body.
     */
    public void sendNotificationInspectionFault(String vehicle,String report_number){
        try{

            NotificationCompat.Builder builder;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
            Intent intent = new Intent(FirebaseInstanceOld.this, MainActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1") : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel("jrs_channel_1", "jrs_channel", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription("jrs_first_channel");
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1");
            }else{
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(defaultSoundUri);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.hvilogo);
            // Example: report_number "R9" gives the title "Fault detected on report : R9". With a
            // missing vehicle key, the body reads "Vehicle# - null".
            builder.setContentTitle("Fault detected on report : "+report_number);
            String message = "Vehicle# - "+vehicle;
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            builder.setStyle(bigStyle);
            builder.setContentIntent(pendingIntent);
            Notification mNotification = builder.build();
            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), mNotification);
            }

        }catch(Exception e){}
    }

    /**
     * Used for both "missed_inspection" and "general_reminder" areas. It shows the payload's title
     * and message and opens NewInspectionActivity on tap, on channel "jrs_channel_1" rather than
     * the channel used by the first-inspection handler.
     */
    public void sendNotificationMissedInspection(String title,String message){
        try{

            NotificationCompat.Builder builder;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
            Intent intent = new Intent(FirebaseInstanceOld.this, NewInspectionActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1") : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel("jrs_channel_1", "jrs_channel", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription("jrs_first_channel");
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1");
            }else{
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(defaultSoundUri);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.hvilogo);
            builder.setContentTitle(title);
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            builder.setStyle(bigStyle);
            builder.setContentIntent(pendingIntent);
            Notification mNotification = builder.build();
            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), mNotification);
            }

        }catch(Exception e){}
    }

    /**
     * Shows a new-assignment alert and opens WorkOrderHome on tap. The title comes from a string
     * resource, so it follows the device locale, and the small icon is the work-order drawable
     * rather than the app logo.
     */
    public void sendNotificationWorkorderAssigned(String vehicle,String wo_number){
      try{

          NotificationCompat.Builder builder;
          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
          Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
          Intent intent = new Intent(FirebaseInstanceOld.this, WorkOrderHome.class);
          Bundle bundle = new Bundle();
          intent.putExtras(bundle);
          PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1") : null;
              if (mChannel == null) {
                  mChannel = new NotificationChannel("jrs_channel_1", "jrs_channel", NotificationManager.IMPORTANCE_HIGH);
                  mChannel.setDescription("jrs_first_channel");
                  if (notificationManager != null) {
                      notificationManager.createNotificationChannel(mChannel);
                  }
              }
              builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1");
          }else{
              builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
          }
          builder.setColor(getResources().getColor(R.color.colorPrimary));
          builder.setLargeIcon(icon);
          builder.setSound(defaultSoundUri);
          builder.setAutoCancel(true);
          builder.setSmallIcon(R.drawable.ic_workorder);
          // getString resolves against this activity's resources. This is the only title here
          // taken from a resource; the other titles are either literal or come from the payload.
          builder.setContentTitle(getString(R.string.new_workorder_assigned_to_you));
          // Example: wo_number "1001" and vehicle "V12" give the body "Wo# - 1001  Vehicle# -
          // V12", with two spaces between the parts.
          String message = "Wo# - "+wo_number+"  Vehicle# - "+vehicle;
          NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
          bigStyle.bigText(message);
          builder.setStyle(bigStyle);
          builder.setContentIntent(pendingIntent);
          Notification mNotification = builder.build();
          if (notificationManager != null) {
              notificationManager.notify(new Random().nextInt(), mNotification);
          }

      }catch(Exception e){}
    }

    /**
     * Shows a work-order status change and opens WorkOrderHome on tap. The body has the same
     * layout as the assignment alert, but the title embeds the status text from the payload.
     */
    public void sendNotificationWorkorderStatus(String vehicle,String wo_number,String wo_status){
      try{

          NotificationCompat.Builder builder;
          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
          Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
          Intent intent = new Intent(FirebaseInstanceOld.this, WorkOrderHome.class);
          Bundle bundle = new Bundle();
          intent.putExtras(bundle);
          PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1") : null;
              if (mChannel == null) {
                  mChannel = new NotificationChannel("jrs_channel_1", "jrs_channel", NotificationManager.IMPORTANCE_HIGH);
                  mChannel.setDescription("jrs_first_channel");
                  if (notificationManager != null) {
                      notificationManager.createNotificationChannel(mChannel);
                  }
              }
              builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1");
          }else{
              builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
          }
          builder.setColor(getResources().getColor(R.color.colorPrimary));
          builder.setLargeIcon(icon);
          builder.setSound(defaultSoundUri);
          builder.setAutoCancel(true);
          builder.setSmallIcon(R.drawable.ic_workorder);
          // Example: wo_status "closed" gives the title "A Workorder has been closed". A missing
          // status gives "A Workorder has been null".
          builder.setContentTitle("A Workorder has been "+wo_status);
          String message = "Wo# - "+wo_number+"  Vehicle# - "+vehicle;
          NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
          bigStyle.bigText(message);
          builder.setStyle(bigStyle);
          builder.setContentIntent(pendingIntent);
          Notification mNotification = builder.build();
          if (notificationManager != null) {
              notificationManager.notify(new Random().nextInt(), mNotification);
          }

      }catch(Exception e){}
    }

    /**
     * Shows the payload's title and message and opens ScheduleHome on tap, on channel
     * "jrs_channel_1".
     */
    public void sendNotificationServiceSchedule(String title,String message){
       try{

           NotificationCompat.Builder builder;
           NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
           Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
           Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
           Intent intent = new Intent(FirebaseInstanceOld.this, ScheduleHome.class);
           Bundle bundle = new Bundle();
           intent.putExtras(bundle);
           PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1") : null;
               if (mChannel == null) {
                   mChannel = new NotificationChannel("jrs_channel_1", "jrs_channel", NotificationManager.IMPORTANCE_HIGH);
                   mChannel.setDescription("jrs_first_channel");
                   if (notificationManager != null) {
                       notificationManager.createNotificationChannel(mChannel);
                   }
               }
               builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1");
           }else{
               builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
           }
           builder.setColor(getResources().getColor(R.color.colorPrimary));
           builder.setLargeIcon(icon);
           builder.setSound(defaultSoundUri);
           builder.setAutoCancel(true);
           builder.setSmallIcon(R.drawable.hvilogo);
           builder.setContentTitle(title);
           NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
           bigStyle.bigText(message);
           builder.setStyle(bigStyle);
           builder.setContentIntent(pendingIntent);
           Notification mNotification = builder.build();
           if (notificationManager != null) {
               notificationManager.notify(new Random().nextInt(), mNotification);
           }

       }catch(Exception e){}
    }

    /**
     * Shows the payload's title and message and opens PartsList on tap, on channel
     * "jrs_channel_1".
     */
    public void sendNotificationLowParts(String title,String message){
       try{

           NotificationCompat.Builder builder;
           NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
           Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
           Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
           Intent intent = new Intent(FirebaseInstanceOld.this, PartsList.class);
           Bundle bundle = new Bundle();
           intent.putExtras(bundle);
           PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1") : null;
               if (mChannel == null) {
                   mChannel = new NotificationChannel("jrs_channel_1", "jrs_channel", NotificationManager.IMPORTANCE_HIGH);
                   mChannel.setDescription("jrs_first_channel");
                   if (notificationManager != null) {
                       notificationManager.createNotificationChannel(mChannel);
                   }
               }
               builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1");
           }else{
               builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
           }
           builder.setColor(getResources().getColor(R.color.colorPrimary));
           builder.setLargeIcon(icon);
           builder.setSound(defaultSoundUri);
           builder.setAutoCancel(true);
           builder.setSmallIcon(R.drawable.hvilogo);
           builder.setContentTitle(title);
           NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
           bigStyle.bigText(message);
           builder.setStyle(bigStyle);
           builder.setContentIntent(pendingIntent);
           Notification mNotification = builder.build();
           if (notificationManager != null) {
               notificationManager.notify(new Random().nextInt(), mNotification);
           }

       }catch(Exception e){}
    }

    /**
     * Takes only a body. The title is the fixed text "Offer Notification", the small icon is the
     * generic notifications drawable, and a tap opens WorkOrderHome. No area in onMessageReceived
     * routes to this method.
     */
    public void sendNotificationOffer(String message){
        try{

            NotificationCompat.Builder builder;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo);
            Intent intent = new Intent(FirebaseInstanceOld.this, WorkOrderHome.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseInstanceOld.this,new Random().nextInt(),intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = notificationManager != null ? notificationManager.getNotificationChannel("jrs_channel_1") : null;
                if (mChannel == null) {
                    mChannel = new NotificationChannel("jrs_channel_1", "jrs_channel", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription("jrs_first_channel");
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this, "jrs_channel_1");
            }else{
                builder = new NotificationCompat.Builder(FirebaseInstanceOld.this);
            }
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setLargeIcon(icon);
            builder.setSound(defaultSoundUri);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_notifications);
            builder.setContentTitle("Offer Notification");
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            builder.setStyle(bigStyle);
            builder.setContentIntent(pendingIntent);
            Notification mNotification = builder.build();
            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), mNotification);
            }

        }catch(Exception e){}
    }




}
