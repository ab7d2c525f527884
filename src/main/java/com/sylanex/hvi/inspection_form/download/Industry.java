/*
 * Shows a set of industry category cards and opens a checklist screen when one is tapped. Most
 * cards go through goCategory, which starts DownloadChecklist with source "category" and a short
 * industry code. One card opens the downloaded list and another opens ChecklistHome. If this
 * screen was itself started with source "inspection", it finishes right after launching the next
 * screen, so going back skips it and returns to the screen before it.
 */
package com.sylanex.hvi.inspection_form.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.sylanex.hvi.R;
import com.sylanex.hvi.inspection_form.ChecklistHome;

public class Industry extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.industry);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.inspection_form);

        // Each card is paired below with one destination; ll_all sends "all" as its industry code.
        CardView ll_all = findViewById(R.id.ll_all);
        CardView ll0 = findViewById(R.id.ll0);
        CardView ll20 = findViewById(R.id.ll20);
        CardView ll1 = findViewById(R.id.ll1);
        CardView ll2 = findViewById(R.id.ll2);
        CardView ll3 = findViewById(R.id.ll3);
        CardView ll4 = findViewById(R.id.ll4);
        CardView ll5 = findViewById(R.id.ll5);
        CardView ll6 = findViewById(R.id.ll6);
        CardView ll7 = findViewById(R.id.ll7);
        CardView ll8 = findViewById(R.id.ll8);
        CardView ll9 = findViewById(R.id.ll9);
        CardView ll10 = findViewById(R.id.ll10);

        // Opens ChecklistHome with no extras; the same source check as in goCategory keeps an
        // inspection-started flow from coming back here.
        ll0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent IH = new Intent(Industry.this, ChecklistHome.class);
                startActivity(IH);
                String src = getIntent().getStringExtra("source");
                if (src != null && src.equals("inspection")) {
                    finish();
                }
            }
        });

        // Opens DownloadChecklist with source "downloaded" and no industry code, under the same
        // request code 501 that goCategory uses.
        ll20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String src = getIntent().getStringExtra("source");
                Intent IH = new Intent(Industry.this, DownloadChecklist.class);
                IH.putExtra("source", "downloaded");
                startActivityForResult(IH, 501);
                if (src != null && src.equals("inspection")) {
                    finish();
                }
            }
        });

        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCategory("all");
            }
        });

        // Each category card differs only in the two-letter code, which is sent unchanged as the
        // "industry" extra.
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCategory("co");
            }
        });

        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCategory("mi");
            }
        });

        ll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCategory("tr");
            }
        });

        ll4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCategory("ag");
            }
        });

        ll5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCategory("wo");
            }
        });

        ll6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCategory("fo");
            }
        });

        ll7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCategory("ut");
            }
        });

        ll8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCategory("wa");
            }
        });

        ll9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCategory("oi");
            }
        });

        ll10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCategory("go");
            }
        });

    }

    /**
     * Shared launcher for every category card. The source extra is read at tap time from the
     * intent that started this activity, not from the one being built here.
     */
    private void goCategory(String category) {
        String src = getIntent().getStringExtra("source");
        Intent IH = new Intent(Industry.this, DownloadChecklist.class);
        IH.putExtra("source", "category");
        IH.putExtra("industry", category);
        startActivityForResult(IH, 501);
        // finish() runs after startActivityForResult, so the next screen is already started when
        // this one closes.
        if (src != null && src.equals("inspection")) {
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
