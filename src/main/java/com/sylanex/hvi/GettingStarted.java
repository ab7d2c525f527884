/*
 * Serves as a help screen that walks the user through six setup steps and offers support contacts.
 * onCreate wires nine buttons to this activity as their one shared click listener, and onClick
 * picks an action by the clicked view's id. Step buttons open feature screens with request code
 * 201, and two of them add an extra to the intent. The email button opens a chooser for a mailto
 * intent, the chat button shows the live chat widget, and demo setup starts its screen without
 * waiting for a result. The toolbar Up arrow closes the activity.
 */
package com.sylanex.hvi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.helps_support.DemoSetup;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.inspection_form.ChecklistHome;
import com.sylanex.hvi.scheduler.ScheduleHome;
import com.sylanex.hvi.team_managemant.TeamActivity;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.vehicle.VehicleList;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.zoho.livechat.android.ZohoLiveChat;

public class GettingStarted extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getting_started);
        // This assumes the activity's theme supplies an action bar. The Up arrow enabled here is
        // handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        MaterialButton btn_step1=findViewById(R.id.btn_start_1);
        MaterialButton btn_step2=findViewById(R.id.btn_start_2);
        MaterialButton btn_step3=findViewById(R.id.btn_start_3);
        MaterialButton btn_step4=findViewById(R.id.btn_start_4);
        MaterialButton btn_step5=findViewById(R.id.btn_start_5);
        MaterialButton btn_step6=findViewById(R.id.btn_start_6);

        MaterialButton btnEmail= findViewById(R.id.btn_email);
        MaterialButton btn_chat=findViewById(R.id.btn_chat);
        MaterialButton btnDemoSetup=findViewById(R.id.demo_setup);

        // All nine buttons share this activity as their listener. A new button needs both a
        // setOnClickListener call here and a matching case in onClick, or its taps reach no
        // action.
        btn_step1.setOnClickListener(this);
        btn_step2.setOnClickListener(this);
        btn_step3.setOnClickListener(this);
        btn_step4.setOnClickListener(this);
        btn_step5.setOnClickListener(this);
        btn_step6.setOnClickListener(this);

        btnEmail.setOnClickListener(this);
        btn_chat.setOnClickListener(this);
        btnDemoSetup.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow finishes this screen instead of navigating to a declared parent, so the
            // user returns to whatever opened it. Any other menu item falls through to the
            // superclass.
            case android.R.id.home: {
                finish();
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.btn_start_1:
                intent=new Intent(GettingStarted.this,VehicleList.class);
                // Every step button uses the same request code 201, so returned results cannot be
                // told apart by request code alone.
                startActivityForResult(intent,201);
                break;
            case R.id.btn_start_2:
                intent=new Intent(GettingStarted.this, TeamActivity.class);
                startActivityForResult(intent,201);
                break;
            case R.id.btn_start_3:
                intent=new Intent(GettingStarted.this, NewInspectionActivity.class);
                // Only steps 3 and 5 attach an extra: "origin" set to "new" here, and "source" set
                // to "insert" for the work order screen.
                intent.putExtra("origin","new");
                startActivityForResult(intent,201);

                break;
            case R.id.btn_start_4:
                intent=new Intent(GettingStarted.this, ChecklistHome.class);
                startActivityForResult(intent,201);

                break;
            case R.id.btn_start_5:
                intent=new Intent(GettingStarted.this, CreateWorkOrder.class);
                intent.putExtra("source","insert");
                startActivityForResult(intent,201);

                break;
            case R.id.btn_start_6:
                intent=new Intent(GettingStarted.this, ScheduleHome.class);
                startActivityForResult(intent,201);
                break;
            case R.id.btn_email:
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The subject
                // is filled from the app name string.
                intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:contact@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name1));
                startActivity(Intent.createChooser(intent, getString(R.string.ChooseEmail)));
                break;
            case R.id.btn_chat:
                // The chat widget is shown first, then its conversation view is made visible.
                ZohoLiveChat.Chat.show();
                ZohoLiveChat.Conversation.setVisibility(true);
                break;
            case R.id.demo_setup:
                // The demo setup screen is started with plain startActivity, so no result comes
                // back, unlike the step buttons.
                startActivity(new Intent(GettingStarted.this, DemoSetup.class));
                break;
        }

    }

}
