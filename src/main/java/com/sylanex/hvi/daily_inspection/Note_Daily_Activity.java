/*
 * Edits the free-text note for one inspection entry and saves it with DailyInspectionDB.update(id,
 * note). The intent supplies the action-bar title ("checklist"), the mode ("type"), the existing
 * note for "update", and the row "id". The mic button starts speech recognition with request code
 * 222, and the top result is appended to the current text. Done saves only non-empty text and
 * returns RESULT_OK. Cancel and the Up button finish without setting a result.
 */
package com.sylanex.hvi.daily_inspection;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class Note_Daily_Activity extends BaseActivity {


    EditText et_note;
    Button done, cancel;
    String checklist = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_dialog_activity);


        ActionBar actionBar = getSupportActionBar();
        // This requires a theme that provides a support action bar, because getSupportActionBar
        // returns null otherwise.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        checklist = getIntent().getStringExtra("checklist");
        actionBar.setTitle(checklist);


        et_note = findViewById(R.id.et_note);


        done = findViewById(R.id.done);
        cancel = findViewById(R.id.cancel);
        ImageView mic = findViewById(R.id.mic);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneInspection();
            }
        });

        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
                startActivityForResult(i, 222);
            }
        });

        // The "type" extra must be present, since equals is called on it directly. Only "update"
        // pre-fills the field.
        String type = getIntent().getStringExtra("type");
        if (type.equals("update")) {
            String note = getIntent().getStringExtra("note");
            // A note that is blank after trimming is not copied in. Otherwise the cursor is placed
            // after the last character.
            if (note != null && !note.trim().isEmpty()) {
                et_note.setText(note);
                et_note.setSelection(note.length());
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the speech request, when it succeeded and returned data, is handled. The first
        // entry of EXTRA_RESULTS is the recognizer's best match.
        if (requestCode == 222 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String new_text = text.get(0);
            String old_text = et_note.getText().toString();
            // A space is always inserted before the recognized text. An empty field plus "brake
            // worn" therefore becomes " brake worn".
            et_note.setText(old_text + " " + new_text);
            et_note.setSelection(et_note.length());
        }
    }


    private void doneInspection() {
        String id = getIntent().getStringExtra("id");
        String note = et_note.getText().toString();

        // Only a zero-length note is rejected. Whitespace-only text, including the leading space
        // left by speech input, passes and is saved.
        if (note.isEmpty())
            Toast.makeText(this, R.string.requiredInput, Toast.LENGTH_SHORT).show();
        else {
            Log.i("refreshAdapter", id + "");
            new DailyInspectionDB(this).update(id, note);
            // RESULT_OK tells the caller the note was stored. Cancel and Up leave the default
            // cancelled result.
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
