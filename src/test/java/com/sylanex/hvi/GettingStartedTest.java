/*
 * Robolectric tests that build two screens directly and drive their buttons. GettingStarted is
 * clicked button by button, and each started intent is read back from Robolectric's record instead
 * of being launched. CaptchatestActivity is clicked once, and its generated image and answer text
 * are checked. Before each test an email is stored in SharedValue, ahead of any activity being
 * built.
 */
package com.sylanex.hvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylanex.hvi.helps_support.DemoSetup;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.inspection_form.ChecklistHome;
import com.sylanex.hvi.login.CaptchatestActivity;
import com.sylanex.hvi.scheduler.ScheduleHome;
import com.sylanex.hvi.team_managemant.TeamActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.VehicleList;
import com.sylanex.hvi.workorder.CreateWorkOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Screens nothing opens: the getting-started steps and the captcha test screen. */
@RunWith(RobolectricTestRunner.class)
public class GettingStartedTest {
    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so the screens find the email under the userEmail key
        // when they read it during setup.
        new SharedValue(context).setValue("userEmail", "owner@fleet.test");
    }

    @Test
    public void eachGettingStartedButtonOpensItsScreen() {
        GettingStarted start = Robolectric.buildActivity(GettingStarted.class).setup().get();
        // The two arrays are paired by index: button i must start screens[i], so a new button
        // needs its class at the same position.
        int[] buttons = {R.id.btn_start_1, R.id.btn_start_2, R.id.btn_start_3, R.id.btn_start_4,
                R.id.btn_start_5, R.id.btn_start_6, R.id.demo_setup};
        Class<?>[] screens = {VehicleList.class, TeamActivity.class, NewInspectionActivity.class, ChecklistHome.class,
                CreateWorkOrder.class, ScheduleHome.class, DemoSetup.class};
        for (int i = 0; i < buttons.length; i++) {
            start.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the oldest recorded intent off the queue, so each
            // click's intent is used up before the next click; a click that starts nothing gives
            // null and fails on getComponent.
            Intent next = Shadows.shadowOf(start).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // The loop checks only the target class; these repeat clicks check the extras as well,
        // origin "new" for btn_start_3 and source "insert" for btn_start_5.
        start.findViewById(R.id.btn_start_3).performClick();
        assertEquals("new", Shadows.shadowOf(start).getNextStartedActivity().getStringExtra("origin"));
        start.findViewById(R.id.btn_start_5).performClick();
        assertEquals("insert", Shadows.shadowOf(start).getNextStartedActivity().getStringExtra("source"));

        start.findViewById(R.id.btn_email).performClick();
        Intent chooser = Shadows.shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT, so the action, mailto data and
        // subject are read from that inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@mail.example", mail.getDataString());
        assertEquals(context.getString(R.string.app_name1), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        start.findViewById(R.id.btn_chat).performClick();
        // The chat button starts no activity, so the queue is empty and null comes back.
        assertNull(Shadows.shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void captchaButtonShowsAQuestionAndItsAnswer() {
        CaptchatestActivity captcha = Robolectric.buildActivity(CaptchatestActivity.class).setup().get();
        captcha.findViewById(R.id.button1).performClick();
        // The image view's drawable must be a BitmapDrawable or the cast fails; its bitmap is
        // expected at 300 by 100 pixels.
        Bitmap image = ((BitmapDrawable) ((ImageView) captcha.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        assertNotNull(image);
        assertEquals(300, image.getWidth());
        assertEquals(100, image.getHeight());
        int answer = Integer.parseInt(((TextView) captcha.findViewById(R.id.textView1)).getText().toString());
        // The text must parse as an integer, so a non-numeric answer fails before the inclusive
        // range check of 0 to 81.
        assertTrue(answer >= 0 && answer <= 81);
    }
}
