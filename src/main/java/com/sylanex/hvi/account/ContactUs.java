/*
 * Shows the support contact screen: two email addresses, a web page and a phone number are set as
 * underlined text. Taps on them open an email chooser, a Chrome custom tab or the dialer, and two
 * buttons open the demo setup screen and a live chat window. Each tap handler reads its target
 * back from its TextView, so the text on screen and the action target always match.
 */
package com.sylanex.hvi.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.sylanex.hvi.R;
import com.sylanex.hvi.helps_support.DemoSetup;
import com.sylanex.hvi.util.BaseActivity;
import com.zoho.livechat.android.ZohoLiveChat;

public class ContactUs extends BaseActivity {
    /**
     * Bound in onCreate; the click handlers read their text at tap time, not when the views are
     * bound.
     */
    TextView email,email1,web1,contact;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_contact);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.contact_us);

        email = (TextView) findViewById(R.id.email);
        email1 = (TextView) findViewById(R.id.email1);
        web1=findViewById(R.id.web1);
        contact=findViewById(R.id.contact);

        //Underline Email
        SpannableString email_str = new SpannableString("support@portal.example");
        // The span runs from 0 to the full length with no flags, so the whole address is
        // underlined. getText().toString() later drops the span and returns the plain text.
        email_str.setSpan(new UnderlineSpan(), 0, email_str.length(), 0);
        email.setText(email_str);

        SpannableString email1_str = new SpannableString("contact@vendor.example");
        email1_str.setSpan(new UnderlineSpan(), 0, email1_str.length(), 0);
        email1.setText(email1_str);

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = "";
                input = email.getText().toString();
                // ACTION_SENDTO with a mailto: URI limits the chooser to email apps, and the
                // subject line is the app name string.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + input));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name1));
                startActivity(Intent.createChooser(intent, getString(R.string.ChooseEmail)));
            }
        });

        email1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = "";
                input = email1.getText().toString();
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + input));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name1));
                startActivity(Intent.createChooser(intent, getString(R.string.ChooseEmail)));
            }
        });
        Button demoSetup = findViewById(R.id.demoSetup);
        demoSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent SetupPage= new Intent(ContactUs.this, DemoSetup.class);
                startActivity(SetupPage);
            }
        });
        Button chatUs = findViewById(R.id.btn_chat);
        chatUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the live chat window and makes the conversation list visible through the
                // chat library's static API.
                ZohoLiveChat.Chat.show();
                ZohoLiveChat.Conversation.setVisibility(true);
            }
        });

        //Underline WebPage
        SpannableString web_page = new SpannableString("https://portal.example");
        web_page.setSpan(new UnderlineSpan(), 0, web_page.length(), 0);
        web1.setText(web_page);

        SpannableString contact_no = new SpannableString("+1 5550100199");
        contact_no.setSpan(new UnderlineSpan(), 0, contact_no.length(), 0);
        contact.setText(contact_no);

        web1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input1="";
                input1=web1.getText().toString();
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(ContactUs.this, R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                // setPackage pins the custom tab to the Chrome package instead of the user's
                // default browser. The toolbar uses colorAccent and includes the default share
                // item.
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(ContactUs.this, Uri.parse(input1));
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input1="";
                input1=contact.getText().toString();
                Intent intent1= new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only puts the number into the dialer and the user still places the
                // call, so no call permission is needed.
                intent1.setData(Uri.parse("tel:" + input1));
                startActivity(intent1);
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
