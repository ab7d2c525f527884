/*
 * Shows four category cards, and tapping any of them opens DownloadChecklist for that category.
 * Each card passes its category as "1" to "4", together with the "industry" extra this screen was
 * started with. The screen closes itself after the tap only when it was opened with source
 * "inspection".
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

public class Category extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.category);

        final CardView ll1 = findViewById(R.id.ll1);
        final CardView ll2 = findViewById(R.id.ll2);
        final CardView ll3 = findViewById(R.id.ll3);
        final CardView ll4 = findViewById(R.id.ll4);

        // The cards map one to one onto category strings: ll1 sends "1", ll2 sends "2", and so on
        // up to ll4.
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goDownloadedChecklist("1");
            }
        });

        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goDownloadedChecklist("2");
            }
        });

        ll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goDownloadedChecklist("3");
            }
        });

        ll4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goDownloadedChecklist("4");
            }
        });
    }

    /**
     * DownloadChecklist always gets source "category" from here, which puts it in its library
     * branch. The industry is passed through unchanged, so a null industry stays null. The call
     * uses request code 501, the same code DownloadChecklist sets as its result when the user
     * saves.
     */
    private void goDownloadedChecklist(String cat){
        String source = getIntent().getStringExtra("source");

        String industry = getIntent().getStringExtra("industry");
        Intent intent = new Intent(this, DownloadChecklist.class);
        intent.putExtra("source", "category");
        intent.putExtra("category", cat);
        intent.putExtra("industry", industry);

        startActivityForResult(intent, 501);

        // The null check comes first because the screen may be started without a "source" extra.
        // When the source is "inspection", finishing right after the launch keeps this screen out
        // of the back stack beneath the list.
        if(source != null) {
            if (source.equals("inspection")) {
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
