package com.sylanex.hvi.inspection.new_inspection;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.inspection.draft_inspection.DraftDB;
import com.sylanex.hvi.util.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Edits the note of one answered checklist item of an inspection in progress, with optional speech
 * input. Started for result (999) by ExpandableListAdapter with the extras id (item), inspection_id
 * (the draft), checklist (the item's text, shown as title), type (insert or update) and, on update,
 * note. The note is stored on the item's DraftDB row.
 */
public class Note_Activity extends BaseActivity {

    EditText et_note;
    MaterialButton done, cancel;
    String inspection_id, checklist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_dialog_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        checklist = getIntent().getStringExtra("checklist");
        inspection_id = getIntent().getStringExtra("inspection_id");
        if (actionBar != null) {
            actionBar.setTitle(checklist);
        }

        et_note = findViewById(R.id.et_note);
        done = findViewById(R.id.done);
        cancel = findViewById(R.id.cancel);
        ImageView mic = findViewById(R.id.mic);
        mic.setVisibility(View.VISIBLE);

        cancel.setOnClickListener(v -> finish());

        done.setOnClickListener(v -> doneInspection());

        mic.setOnClickListener(v -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
            try {
                // Request code 222 must match the check in onActivityResult.
                startActivityForResult(intent, 222);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(Note_Activity.this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
            }
        });

        // On update the current note is preloaded, unless it is blank.
        String type = getIntent().getStringExtra("type");
        if (type != null && type.equals("update")) {
            String note = getIntent().getStringExtra("note");
            if (note != null && !note.trim().isEmpty()) {
                et_note.setText(note);
                et_note.setSelection(note.length());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognition candidate is used, appended after a space.
            if (list != null && list.size() > 0) {
                String note = et_note.getText().toString() + " " + list.get(0);
                et_note.setText(note);
                et_note.setSelection(et_note.length());
            }
        }
    }

    /**
     * An empty note is refused. The item's row already exists (the adapter only opens this screen
     * for answered items), so only its note is updated; RESULT_OK tells the caller to redraw.
     */
    private void doneInspection() {
        String id = getIntent().getStringExtra("id");
        String note = et_note.getText().toString();
        if (note.trim().isEmpty()) {
            Toast.makeText(Note_Activity.this, R.string.requiredInput, Toast.LENGTH_SHORT).show();
            return;
        }

        new DraftDB(Note_Activity.this).updateInspectionNote(inspection_id, id, note);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
