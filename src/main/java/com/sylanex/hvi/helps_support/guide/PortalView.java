/*
 * Screen that opens a web portal signed in as the stored user and can copy the portal's plain
 * login address to the clipboard. When the screen is created it reads the saved role, identifier
 * and password from SharedValue and builds a login URL. The explore button opens that URL in a
 * Chrome custom tab and falls back to the device's default browser.
 */
package com.sylanex.hvi.helps_support.guide;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

public class PortalView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portal_view);

        Button portal_explore = (Button) findViewById(R.id.portal_explore);
        TextView copy_link = (TextView) findViewById(R.id.copy_link);


        SharedValue sharedValue = new SharedValue(PortalView.this);
        String email = sharedValue.getValue("userEmail", null);
        String password = sharedValue.getValue("password", null);
        // A missing role reads as the string "null", which is not "employee", so it takes the
        // email branch.
        String position = sharedValue.getValue("admin", "null");
        String LoginUrl;
        // Employees sign in with their user ID and type=2, and every other role uses the email
        // with type=1; Uri.encode leaves '@' unescaped in the identifier, while the password is
        // fully percent-encoded.
        if (position.equalsIgnoreCase("employee")) {
            String userid = sharedValue.getValue("userID", "null");
            LoginUrl = "https://fleetportal.example/portal/mobile_login.html?src=HVI_Android&type=2&id=" + Uri.encode(userid, "@") + "&pass=" + Uri.encode(password);
        } else {
            LoginUrl = "https://fleetportal.example/portal/mobile_login.html?src=HVI_Android&type=1&id=" + Uri.encode(email, "@") + "&pass=" + Uri.encode(password);
        }

        portal_explore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(PortalView.this, R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Pinning the package to Chrome makes launchUrl throw when Chrome is absent,
                    // which sends control to the catch below.
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(PortalView.this, android.net.Uri.parse(LoginUrl));
                } catch (Exception e) {
                    // The fallback targets the user's default browser app with the same URL; if
                    // nothing resolves, the click does nothing.
                    Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                    intent.setData(Uri.parse(LoginUrl));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }

            }
        });

        copy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the general login page address, which, unlike LoginUrl, carries no
                // identifier or password.
                ClipData clip = ClipData.newPlainText("URL", "https://fleetportal.example/portal/login.html");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(PortalView.this, R.string.copied, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
