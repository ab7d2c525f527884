/*
 * Walks the subscription screens in an emulated Android runtime against a local backend server
 * whose billing refuses payments: opening the current plan, picking a plan, currency and vehicle
 * count, going to payment, cancelling, and the pay-later form. Tests chain screens by reading the
 * intent each screen started and building the next screen from it, and hand results back by
 * feeding them to the screen that asked. Server-side effects are checked through the recorded
 * calls and parameters and through the server's subscription rows. Asynchronous work is awaited
 * with the local polling helper, which idles the main looper on every round.
 */
package com.sylanex.hvi.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.SharedValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Plans: choosing and paying for a plan (billing refuses), the current plan, cancelling, and the pay-later form. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {
    private static final String OWNER = "owner@fleet.test";
    private final BackendServer server = new BackendServer();
    private Context context;
    private SharedValue shared;

    @Before
    public void signIn() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        shared.setValue("admin", "admin");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void annualEuroPlanGoesToPaymentWhereTheRefusedCheckoutLeavesTheUserUnpaid() throws Exception {
        // With no subscription rows on the server the plan opens as "New", with neither the cancel
        // button nor the cancelled label shown.
        CurrentPlan current = openCurrentPlan();
        assertEquals(View.GONE, current.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, current.findViewById(R.id.canceled).getVisibility());
        assertEquals("New", shared.getValue("status", null));

        current.findViewById(R.id.btn_pro).performClick();
        ShadowActivity.IntentForResult toPlans = Shadows.shadowOf(current).getNextStartedActivityForResult();
        assertEquals(FlexiPlan.class.getName(), toPlans.intent.getComponent().getClassName());
        FlexiPlan plans = Robolectric.buildActivity(FlexiPlan.class, toPlans.intent).setup().get();
        // Currency row 3 is the euro entry, whose monthly price per vehicle shows as 1.80.
        pickCurrency(plans, 3);
        assertEquals("EUR - European Union", text(plans, R.id.title));
        assertEquals("€", text(plans, R.id.currency1));
        assertEquals("1.80", text(plans, R.id.price1));
        plans.findViewById(R.id.toggle_btn2).performClick();
        ShadowLooper.idleMainLooper();
        // The annual toggle lowers the per-vehicle price from 1.80 to 1.35, which is 1.80 × 0.75;
        // the third price shows 4.05, which is 1.35 × 3.
        assertEquals("1.35", text(plans, R.id.price1));
        assertEquals("4.05", text(plans, R.id.price3));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.tv_billed1).getVisibility());

        AlertDialog vehicles = vehicleDialog(plans, R.id.btn_pay1);
        ((EditText) vehicles.findViewById(R.id.count)).setText("10");
        vehicles.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent toPayment = Shadows.shadowOf(plans).getNextStartedActivity();
        assertEquals(PaymentMethod.class.getName(), toPayment.getComponent().getClassName());

        PaymentMethod payment = Robolectric.buildActivity(PaymentMethod.class, toPayment).setup().get();
        assertEquals("Business Annually", text(payment, R.id.tv1));
        assertEquals("10", text(payment, R.id.tv2));
        // The yearly figures follow from the annual price: 1.35 × 12 = 16.20 per vehicle, and
        // 16.20 × 10 vehicles = 162.
        assertEquals("€16.20  /year", text(payment, R.id.tv3));
        assertEquals("€162 /year", text(payment, R.id.tv4));
        // Drains every screen the payment screen has started so far, so the null check after
        // checkout sees only what the pay click starts.
        while (Shadows.shadowOf(payment).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        payment.findViewById(R.id.pay1).performClick();
        // Waits for the checkout call and for its progress dialog to close before reading the
        // call's parameters.
        await(() -> !server.calls("checkout_multi.php").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> checkout = server.calls("checkout_multi.php").get(0).params;
        // The checkout carries the annual plan id, the count of 10 and the currency code in lower
        // case; because billing refuses, no checkout page may open.
        assertEquals("HVI_Multi_Plan_Annually1", checkout.get("plan_id"));
        assertEquals("10", checkout.get("qty"));
        assertEquals("eur", checkout.get("currency"));
        assertNull("no checkout page opens", Shadows.shadowOf(payment).getNextStartedActivity());

        // Returning a cancelled result makes the current plan fetch the subscription again, which
        // is the second fetch call; the status must still be "New" and no row may exist.
        Shadows.shadowOf(current).receiveResult(toPlans.intent, Activity.RESULT_CANCELED, null);
        await(() -> server.calls("getSubscription").size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("New", shared.getValue("status", null));
        assertEquals(View.GONE, current.findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(server.rows().rows(BackendServer.SUBSCRIPTIONS).isEmpty());
    }

    @Test
    public void fewerThanFiveVehiclesOrNoneKeepTheCountDialogOpen() {
        FlexiPlan plans = Robolectric.buildActivity(FlexiPlan.class).setup().get();
        AlertDialog vehicles = vehicleDialog(plans, R.id.btn_pay2);
        // Both a count under five and an empty count must show the minimum-subscription message
        // and leave the count dialog open.
        for (String count : new String[]{"4", ""}) {
            ((EditText) vehicles.findViewById(R.id.count)).setText(count);
            vehicles.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            String refusal = message(ShadowDialog.getLatestDialog());
            assertEquals(context.getString(R.string.minium_subscription), refusal);
            assertTrue(refusal, refusal.contains("minimum subscription is for 5 vehicles"));
            assertTrue(vehicles.isShowing());
        }
        // No payment screen may have been started by either refused count.
        assertNull(Shadows.shadowOf(plans).getNextStartedActivity());
    }

    @Test
    public void aPaidSubscriberCannotBuyAgainAndTheRefusedCancellationKeepsThePlan() throws Exception {
        // A server row with status "Active" makes the plan show as active and blocks buying again.
        server.rows().put(BackendServer.SUBSCRIPTIONS, subscription("Stripe"));
        CurrentPlan current = openCurrentPlan();
        assertEquals("Active", shared.getValue("status", null));
        assertEquals(context.getString(R.string.active), text(current, R.id.tv8));

        current.findViewById(R.id.btn_pro).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.subscription_already_active), message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(Shadows.shadowOf(current).getNextStartedActivity());

        assertEquals(View.VISIBLE, current.findViewById(R.id.btn_cancel).getVisibility());
        current.findViewById(R.id.btn_cancel).performClick();
        Intent toCancel = Shadows.shadowOf(current).getNextStartedActivityForResult().intent;
        CancelSubscription cancel = Robolectric.buildActivity(CancelSubscription.class, toCancel).setup().get();
        cancel.findViewById(R.id.btnSubmit).performClick();
        ShadowLooper.idleMainLooper();
        // Submitting without feedback must be refused with a prompt and must not call the cancel
        // endpoint.
        assertEquals(context.getString(R.string.please_provide_feedback_to_help_us_improve_our_software),
                message(ShadowDialog.getLatestDialog()));
        assertTrue(server.calls("cancel.php").isEmpty());

        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) cancel.findViewById(R.id.etCommentBox)).setText("Too expensive");
        cancel.findViewById(R.id.btnSubmit).performClick();
        await(() -> !server.calls("cancel.php").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        // Cancellation sends the row's subs_id, not its row id, which the fixture keeps different
        // ("sub_1" against "sub-1") so the two cannot be confused.
        assertEquals("sub_1", server.calls("cancel.php").get(0).params.get("subscriptionID"));
        // The refused cancellation must not report a follow-up update, must keep the screen open
        // and must leave the server row "Active".
        assertTrue(server.calls("updateSubscriptionAfterCancel").isEmpty());
        assertFalse(cancel.isFinishing());
        assertEquals("Active", server.rows().rows(BackendServer.SUBSCRIPTIONS).get(0).get("status").getAsString());
    }

    @Test
    public void aPaypalSubscriptionIsSentToPaypalToCancel() throws Exception {
        // A subscription paid through the Paypal method is not cancelled from the app: the user is
        // told to cancel in that account and no cancel call is made.
        server.rows().put(BackendServer.SUBSCRIPTIONS, subscription("Paypal"));
        CurrentPlan current = openCurrentPlan();
        current.findViewById(R.id.btn_cancel).performClick();
        Intent toCancel = Shadows.shadowOf(current).getNextStartedActivityForResult().intent;
        CancelSubscription cancel = Robolectric.buildActivity(CancelSubscription.class, toCancel).setup().get();
        ((EditText) cancel.findViewById(R.id.etCommentBox)).setText("Moving on");
        cancel.findViewById(R.id.btnSubmit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.go_to_paypal_account), message(ShadowDialog.getLatestDialog()));
        assertTrue(server.calls("cancel.php").isEmpty());
    }

    @Test
    public void payLaterFormChecksItsFieldsThenAsksForThePilotAndGoesHome() throws Exception {
        PilotActivity pilot = Robolectric.buildActivity(PilotActivity.class).setup().get();
        // Fields are checked in order and the first failure stops the submit: an empty name marks
        // the first field before the email is looked at.
        pilot.findViewById(R.id.start_pilot).performClick();
        assertEquals(context.getString(R.string.required), error(pilot, R.id.til1));

        type(pilot, R.id.et1, "Dana Driver");
        type(pilot, R.id.et2, "dana@");
        pilot.findViewById(R.id.start_pilot).performClick();
        assertEquals(context.getString(R.string.invalidemail), error(pilot, R.id.til2));

        type(pilot, R.id.et2, "dana@fleet.test");
        type(pilot, R.id.et3, "Dana Haulage");
        type(pilot, R.id.et4, "1 Depot Road");
        type(pilot, R.id.et5, "555 0100");
        pilot.findViewById(R.id.start_pilot).performClick();
        // A complete form closes the screen and sends the user home with the "subscribe" extra set
        // to "yes".
        assertTrue(pilot.isFinishing());
        Intent home = Shadows.shadowOf(pilot).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("yes", home.getStringExtra("subscribe"));

        await(() -> !server.calls("sales_alert.php").isEmpty() && !server.calls("insertSubscription").isEmpty());
        Map<String, String> alert = server.calls("sales_alert.php").get(0).params;
        assertEquals(OWNER, alert.get("master_email"));
        // The sales alert joins company and address with " - " into one field, and the inserted
        // row carries the owner in f1 and the form's email in f11.
        assertEquals("Dana Haulage - 1 Depot Road", alert.get("company"));
        Map<String, String> pilotRow = server.calls("insertSubscription").get(0).params;
        assertEquals(OWNER, pilotRow.get("f1"));
        assertEquals("dana@fleet.test", pilotRow.get("f11"));
        assertTrue("billing refuses the pilot", server.rows().rows(BackendServer.SUBSCRIPTIONS).isEmpty());
    }

    /**
     * Records the fetch count before building the screen, so the wait ends only after this
     * screen's own fetch and its progress dialog have finished.
     */
    private CurrentPlan openCurrentPlan() throws InterruptedException {
        int before = server.calls("getSubscription").size();
        CurrentPlan current = Robolectric.buildActivity(CurrentPlan.class).setup().get();
        await(() -> server.calls("getSubscription").size() > before && !ShadowDialog.getLatestDialog().isShowing());
        return current;
    }

    /**
     * Builds one server-side subscription row for the owner: active, five vehicles, monthly, with
     * subs_id kept different from id and the payment method passed in.
     */
    private static JsonObject subscription(String method) {
        JsonObject plan = new JsonObject();
        plan.addProperty("id", "sub-1");
        plan.addProperty("user", OWNER);
        plan.addProperty("status", "Active");
        plan.addProperty("unit_count", "5");
        plan.addProperty("plan_name", "Business");
        plan.addProperty("unit_amount", "2");
        plan.addProperty("paid_amount", "10");
        plan.addProperty("currency", "USD");
        plan.addProperty("recurring", "month");
        plan.addProperty("start_date", "1700000000");
        plan.addProperty("next_date", "1702592000");
        plan.addProperty("customer_id", "cus_1");
        plan.addProperty("subs_id", "sub_1");
        plan.addProperty("plan_id", "HVI_Multi_Plan0");
        plan.addProperty("subs_method", method);
        plan.addProperty("payload", "{}");
        plan.addProperty("access", "1,2,3");
        return plan;
    }

    /**
     * The currency list is a RecyclerView inside a dialog, which has no view holders until
     * measured and laid out; the 480 by 1600 size is the size given to it here so that the picked
     * row exists.
     */
    private static void pickCurrency(FlexiPlan plans, int row) {
        plans.findViewById(R.id.btn_currency).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /**
     * Clicks a plan's pay button and checks that the dialog shown is the one holding the vehicle
     * count field.
     */
    private static AlertDialog vehicleDialog(FlexiPlan plans, int payButton) {
        plans.findViewById(payButton).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.count) != null);
        return dialog;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Returns the field's error text, or null when it has none.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((com.google.android.material.textfield.TextInputLayout) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Polls every 100 ms for up to 20 seconds, idling the main looper before each check so posted
     * callbacks run; when time runs out it fails with "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
