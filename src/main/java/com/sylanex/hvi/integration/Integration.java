/*
 * Shows a menu of three integration sources and opens IntegrationView for the one tapped. The
 * activity handles the card clicks itself, and the source code it passes is the only thing that
 * differs between the three entries.
 */
package com.sylanex.hvi.integration;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;

/**
 * Lists the three kinds of integration. Each entry opens IntegrationView with the extra "source":
 * "1" OEM telematics, "2" GPS / IoT sensors, "3" fuel cards.
 */
public class Integration extends BaseActivity implements View.OnClickListener {

    /**
     * Each card is one source; all three share the one click handler below.
     */
    LinearLayout card1, card2, card3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integration);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.integration);

        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        card3 = findViewById(R.id.card3);

        // Registering the activity as the listener sends every card tap to onClick.
        card1.setOnClickListener(this);
        card2.setOnClickListener(this);
        card3.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Integration.this, IntegrationView.class);
        // The default branch covers card3, so any view other than card1 or card2 that reaches here
        // opens source "3".
        switch (view.getId()) {
            case R.id.card1:
                intent.putExtra("source", "1");
                break;
            case R.id.card2:
                intent.putExtra("source", "2");
                break;
            default:
                intent.putExtra("source", "3");
                break;
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes back the same way as the system back button.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
