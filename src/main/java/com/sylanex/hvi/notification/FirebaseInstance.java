/*
 * Handles incoming Firebase Cloud Messaging data messages. onMessageReceived reads fields from the
 * data map and drops the message unless the stored notification switch is on and the message's
 * owner and assignee match the signed-in user. It then branches on the "area" value. Work order
 * and inspection types build their own heading and details, post a notification and append a row
 * to LocalNotificationDB, and all of them except incident_report first call a sync method on
 * WorkOrderDB or InspectionDB. Most other types post the server's own title and message.
 * sentNotification builds each notification on one shared channel, with a PendingIntent that opens
 * the chosen screen.
 */
package com.sylanex.hvi.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.helps_support.BlankActivity;
import com.sylanex.hvi.helps_support.guide.PortalView;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.parts.PartsList;
import com.sylanex.hvi.scheduler.ScheduleHome;
import com.sylanex.hvi.subscription.FlexiPlan;
import com.sylanex.hvi.team_managemant.AddTeamMember;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.AddUpdateVehicle;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.WorkOrderHome;
import com.microsoft.clarity.Clarity;

import java.util.ArrayList;
import java.util.Random;

public class FirebaseInstance extends FirebaseMessagingService {

    /**
     * Public no-argument constructor so the Android system can instantiate the service.
     */
    public FirebaseInstance() {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // area ends up holding the heading that was shown, and is stored as part of the history
        // row.
        String area = "";

        // Any exception, including a null "area" key reaching equalsIgnoreCase, is caught and
        // logged, so a malformed message simply shows nothing.
        try {
            // A key missing from the data map yields null, and the string concatenations below
            // then render it as the text "null".
            String noti_type = remoteMessage.getData().get("area");
            String ownerEmail = remoteMessage.getData().get("master_email");
            String assignTo = remoteMessage.getData().get("assign");
            String url = remoteMessage.getData().get("url");
            String vehicle_number = remoteMessage.getData().get("vehicle_number");
            String wo_number = remoteMessage.getData().get("wo_number");
            String wo_status = remoteMessage.getData().get("wo_status");
            String report_number = remoteMessage.getData().get("report_number");
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");

            SharedValue sharedValue1 = new SharedValue(getApplicationContext());
            // Notifications default to on when the notificationswitch preference was never saved;
            // when it is false, nothing is shown, synced or stored.
            Boolean sid = sharedValue1.getBoolean("notificationswitch", true);
            // noti_type + "" turns a missing area into "null" text before it reaches the custom
            // tag and the log.
            Clarity.setCustomTag("notification", noti_type + "");
            Log.i("avd", noti_type + "");

            // copy_values is the positional row passed to LocalNotificationDB: these seven payload
            // values, then the heading and details that a storing branch appends. Keep this order
            // in step with insertNotification when changing either side.
            ArrayList<String> copy_values = new ArrayList<>();
            copy_values.add(noti_type);
            copy_values.add(ownerEmail);
            copy_values.add(url);
            copy_values.add(vehicle_number);
            copy_values.add(wo_number);
            copy_values.add(wo_status);
            copy_values.add(report_number);
            if (sid) {
                String role = sharedValue1.getValue("admin", "");
                String oemail = sharedValue1.getValue("userEmail", "");
                // Admins match when the stored userEmail equals both master_email and assign.
                // Employees match when userEmail equals master_email and their stored userID
                // equals assign. For example, an employee with userID "42" under owner email O
                // accepts master_email O with assign "42". Any other stored role matches nothing.
                String eid = sharedValue1.getValue("userID", "");

                // Only handle messages addressed to the signed-in user
                if ((role.equals("admin") && oemail.equals(ownerEmail) && oemail.equals(assignTo)) || (role.equals("employee") && oemail.equals(ownerEmail) && eid.equals(assignTo))) {

                    // Each type is a separate if rather than else-if, so a message runs only the
                    // blocks whose type name equals its area, ignoring case.
                    if (noti_type.equalsIgnoreCase("workorder_assignment")) {

                        // The sync call runs before the notification is built, so an exception
                        // there leaves neither a notification nor a history row.
                        WorkOrderDB workOrderDB = new WorkOrderDB(this);
                        workOrderDB.workorderSyncByWO_Number(wo_number);
                        String details = getString(R.string.workorder)+" - " + wo_number + ",  " + getString(R.string.vehicle_number)+" - " + vehicle_number;

                        Intent intent = new Intent(FirebaseInstance.this, WorkOrderHome.class);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);

                        // The heading is passed first and the details second; the same heading is
                        // then stored as area so the history row matches what the user saw.
                        sentNotification("A Work Order has been assigned to you. Please review the details and begin work", details, intent);
                        area = "A Work Order has been assigned to you. Please review the details and begin work";
                        copy_values.add(area);
                        copy_values.add(details);
                        LocalNotificationDB localNotificationDB = new LocalNotificationDB(this);
                        localNotificationDB.insertNotification(copy_values);
                    }

                    if (noti_type.equalsIgnoreCase("workorder_status")) {

                        WorkOrderDB workOrderDB = new WorkOrderDB(this);
                        workOrderDB.workorderSyncByWO_Number(wo_number);
                        String details;
                        String title1 = getString(R.string.a_workorder_has_been) + " " + wo_status;
                        // wo_status is compared with localized string resources, so only a status
                        // equal to the current locale's text hits the first two cases. For
                        // example, a status of "On Hold" falls to the last case and reads "A Work
                        // Order status updated to 'On Hold'". A null wo_status throws here after
                        // the sync has run, and the outer catch drops the message.
                        if (wo_status.equals(getString(R.string.initiated))) {
                            title1 = "A Work Order has been created";
                        } else if (wo_status.equals(getString(R.string.complete))) {
                            title1 = "A Work Order has been marked as 'Completed'";
                        } else {
                            title1 = "A Work Order status updated to '" + wo_status + "'";
                        }

                        // Details read like "<work order label> - 17,  <vehicle label> - TRK9",
                        // with two spaces after the comma, the same format the assignment branch
                        // uses.
                        details = getString(R.string.workorder)+" - " + wo_number + ",  " + getString(R.string.vehicle_number)+ " - " + vehicle_number;
                        Intent intent = new Intent(FirebaseInstance.this, WorkOrderHome.class);
                        sentNotification(title1, details, intent);
                        area = title1;
                        copy_values.add(area);
                        copy_values.add(details);
                        LocalNotificationDB localNotificationDB = new LocalNotificationDB(this);
                        localNotificationDB.insertNotification(copy_values);

                    }

                    // breakdown, inspection_fault and corrective_action all sync the inspection by
                    // report number, open MainActivity and store a history row; they differ only
                    // in heading.
                    if (noti_type.equalsIgnoreCase("breakdown")) {

                        InspectionDB inspectionDB = new InspectionDB(this);
                        inspectionDB.inspectionSyncByReportNumber(report_number);
                        String details = getString(R.string.report_no)+" - " + report_number + ",  " + getString(R.string.vehicle_number)+" - " + vehicle_number;
                        Intent intent = new Intent(FirebaseInstance.this, MainActivity.class);
                        sentNotification("A Breakdown has been reported on vehicle", details, intent);
                        area = "A Breakdown has been reported on vehicle";
                        copy_values.add(area);
                        copy_values.add(details);
                        LocalNotificationDB localNotificationDB = new LocalNotificationDB(this);
                        localNotificationDB.insertNotification(copy_values);

                    }

                    if (noti_type.equalsIgnoreCase("inspection_fault")) {
                        InspectionDB inspectionDB = new InspectionDB(this);
                        inspectionDB.inspectionSyncByReportNumber(report_number);
                        String details = getString(R.string.report_no)+" - " + report_number + ",  "+ getString(R.string.vehicle_number)+" - " + vehicle_number;
                        Intent intent = new Intent(FirebaseInstance.this, MainActivity.class);

                        sentNotification("A fault has been reported on vehicle", details, intent);
                        area = "A fault has been reported on vehicle";
                        copy_values.add(area);
                        copy_values.add(details);
                        LocalNotificationDB localNotificationDB = new LocalNotificationDB(this);
                        localNotificationDB.insertNotification(copy_values);
                    }

                    if (noti_type.equalsIgnoreCase("corrective_action")) {

                        InspectionDB inspectionDB = new InspectionDB(this);
                        inspectionDB.inspectionSyncByReportNumber(report_number);
                        String title1 = getString(R.string.corrective_action_has_been_taken_on_report);
                        String details = getString(R.string.report_no)+" - " + report_number + ",  " + getString(R.string.vehicle_number)+" - " + vehicle_number;
                        Intent intent = new Intent(FirebaseInstance.this, MainActivity.class);
                        sentNotification(title1, details, intent);
                        area =title1;
                        copy_values.add(title1);
                        copy_values.add(details);
                        LocalNotificationDB localNotificationDB = new LocalNotificationDB(this);
                        localNotificationDB.insertNotification(copy_values);
                    }

                    // Unlike the other stored types, incident_report makes no sync call before
                    // notifying.
                    if (noti_type.equalsIgnoreCase("incident_report")) {
                        String title1 = getString(R.string.incident_happen_on_vehicle);
                        String details = getString(R.string.report_no)+" - " + report_number + ",  " + getString(R.string.vehicle_number)+" - " + vehicle_number;
                        Intent intent = new Intent(FirebaseInstance.this, MainActivity.class);
                        sentNotification(title1, details, intent);
                        area = title1;
                        copy_values.add(title1);
                        copy_values.add(details);
                        LocalNotificationDB localNotificationDB = new LocalNotificationDB(this);
                        localNotificationDB.insertNotification(copy_values);
                    }


                    // From here on, types show the server's title and message unchanged and write
                    // nothing to LocalNotificationDB.
                    if (noti_type.equalsIgnoreCase("missed_inspection")) {
                        Intent intent = new Intent(FirebaseInstance.this, NewInspectionActivity.class);
                        sentNotification(title, message, intent);
                    }

                    if (noti_type.equalsIgnoreCase("general_reminder")) {
                        Intent intent = new Intent(FirebaseInstance.this, MainActivity.class);
                        sentNotification(title, message, intent);
                    }

                    if (noti_type.equalsIgnoreCase("service_schedule")) {
                        Intent intent = new Intent(FirebaseInstance.this, ScheduleHome.class);
                        sentNotification(title, message, intent);
                    }

                    if (noti_type.equalsIgnoreCase("parts_alert")) {
                        Intent intent = new Intent(FirebaseInstance.this, PartsList.class);
                        sentNotification(title, message, intent);
                    }

                    if (noti_type.equalsIgnoreCase("first_inspection")) {
                        Intent intent = new Intent(FirebaseInstance.this, NewInspectionActivity.class);
                        sentNotification(title, message, intent);
                    }

                    if (noti_type.equalsIgnoreCase("first_workorder")) {
                        Intent intent = new Intent(FirebaseInstance.this, CreateWorkOrder.class);
                        intent.putExtra("source", "insert");
                        sentNotification(title, message, intent);
                    }

                    if (noti_type.equalsIgnoreCase("url")) {

                        Intent intent = new Intent(FirebaseInstance.this, MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("source", "url");
                        // url + "" stores the text "null" rather than a null extra when the
                        // payload has no url.
                        bundle.putString("url", url + "");
                        intent.putExtras(bundle);
                        sentNotification(title, message, intent);

                    }

                    if (noti_type.equalsIgnoreCase("web_portal")) {
                        Intent intent = new Intent(FirebaseInstance.this, PortalView.class);
                        sentNotification(title, message, intent);
                    }

                    if (noti_type.equalsIgnoreCase("help_support")) {
                        Intent intent = new Intent(FirebaseInstance.this, BlankActivity.class);
                        sentNotification(title, message, intent);
                    }

                    if (noti_type.equalsIgnoreCase("integration")) {
                    }


                    if (noti_type.equalsIgnoreCase("subscription")) {
                        Intent intent = new Intent(FirebaseInstance.this, FlexiPlan.class);
                        sentNotification(title, message, intent);
                    }

                    if (noti_type.equalsIgnoreCase("add_vehicle")) {
                        Intent intent = new Intent(FirebaseInstance.this, AddUpdateVehicle.class);
                        intent.putExtra("update", "Add");
                        sentNotification(title, message, intent);
                    }

                    if (noti_type.equalsIgnoreCase("add_team")) {
                        Intent intent = new Intent(FirebaseInstance.this, AddTeamMember.class);
                        intent.putExtra("source", "insert");
                        sentNotification(title, message, intent);
                    }

                    if (noti_type.equalsIgnoreCase("select_inspection_form")) {
                    }

                    if (noti_type.equalsIgnoreCase("select_inspection_form")) {
                    }
                }
            }


        } catch (Exception e) {
            // Failures are logged and swallowed. A branch that fails partway can leave data
            // already synced or a notification already posted without its history row.
            Log.e("FirebaseInstance", "Failed to handle push message", e);
        }

    }


    /**
     * Arguments go by position, whatever their names: the first string becomes the content title
     * and the second the expanded big text. For example, the breakdown branch passes its heading
     * first, so the heading shows as the title with the report and vehicle line below it.
     */
    public void sentNotification(String body, String title, Intent intent) {
        //Random
        Random rand = new Random();
        // A fresh random request code keeps each PendingIntent separate. Under
        // FLAG_UPDATE_CURRENT, two intents for the same activity with one request code would share
        // a PendingIntent, and the later extras would replace the earlier ones. FLAG_IMMUTABLE is
        // required for PendingIntents on Android 12 and later.
        int nnoValue = rand.nextInt();
        //Notification Push Intent
        PendingIntent fcmIntent = PendingIntent.getActivity(FirebaseInstance.this, nnoValue, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        //builder
        String id = "hvi_channel_1";

        // Channels exist only from API 26 and must be created before posting to them; creating an
        // existing id again does not reset the importance or sound the user has chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, "General", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
        // Below API 26 NotificationCompat ignores the channel id.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, id);
        mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.heavylogo));
        mBuilder.setSmallIcon(R.drawable.ic_notifications);
        // This sound takes effect only below API 26; from then on the channel's own settings
        // decide the sound.
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(body);
        // No content text is set, so the second argument reaches the user only through this
        // BigTextStyle.
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(title);
        mBuilder.setStyle(bigText);
        mBuilder.setContentIntent(fcmIntent);
        NotificationManagerCompat mailNotification = NotificationManagerCompat.from(this);
        // A random notification id makes each message a new entry instead of replacing the
        // previous one; a repeated random value would replace the older notification.
        mailNotification.notify(new Random().nextInt(), mBuilder.build());

    }
}
