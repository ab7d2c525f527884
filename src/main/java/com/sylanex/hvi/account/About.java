/*
 * Builds the about screen: an action bar with a back arrow and the app name as title, a text view
 * with the app name, and a version line. The version line is built from the build's generated
 * version name and code.
 */
package com.sylanex.hvi.account;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.sylanex.hvi.BuildConfig;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;

/**
 * Shows the app name and the installed version name and code.
 */
public class About extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.app_name);

        TextView tv_app_name = findViewById(R.id.tv_app_name);
        TextView tv_version = findViewById(R.id.tv_version);

        tv_app_name.setText(R.string.app_name);
        // The version line has the form "Version <name> (<code>)". Both values are fixed when the
        // app is built.
        tv_version.setText("Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow acts like the back button. Every other item is handed to the
        // base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
