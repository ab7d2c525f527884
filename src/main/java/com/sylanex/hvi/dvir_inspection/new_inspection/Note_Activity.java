/*
 * Lets the user type or dictate a note for one checklist entry of an inspection and saves it to
 * the local draft database. The caller passes the checklist title, which is shown in the action
 * bar, the inspection id, an entry id and a type extra; with type "update" the existing note is
 * preloaded. The mic button starts system speech recognition, and the first recognised phrase is
 * appended to the text. Done stores the note through DraftDB.updateInspectionNote and returns
 * RESULT_OK, while cancel and the Up button close the screen without a result.
 */
package com.sylanex.hvi.dvir_inspection.new_inspection;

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

public class Note_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_dialog_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        checklist = getIntent().getStringExtra("checklist");
        inspection_id = getIntent().getStringExtra("inspection_id");
        actionBar.setTitle(checklist);

        et_note = findViewById(R.id.et_note);

        done = findViewById(R.id.done);
        cancel = findViewById(R.id.cancel);
        ImageView mic = findViewById(R.id.mic);
        mic.setVisibility(View.VISIBLE);

        cancel.setOnClickListener(v -> finish());

        done.setOnClickListener(v -> doneInspection());

        mic.setOnClickListener(v -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Speech is recognised in the device's current locale, passed as a language tag.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
            // The request code 222 is the value that onActivityResult checks for.
            startActivityForResult(intent, 222);
        });

        String type = getIntent().getStringExtra("type");
        // The caller must always supply the type extra; only the value "update" preloads an
        // existing note.
        if (type.equals("update")) {
            String note = getIntent().getStringExtra("note");
            // Blank or whitespace-only notes are not preloaded, and a real note is shown with the
            // cursor placed after its last character.
            if (note != null && !note.trim().isEmpty()) {
                et_note.setText(note);
                et_note.setSelection(note.length());
            }
        }

    }

    EditText et_note;


    MaterialButton done, cancel;
    String inspection_id, checklist;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222 && resultCode == RESULT_OK) {

            if (data != null) {
                ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first entry of the recognizer's result list is used; any other
                // candidates are ignored.
                String str = list.get(0);
                String note = et_note.getText().toString();
                // Example: existing text "brake worn" plus the recognised "left side" gives "brake
                // worn left side"; on an empty field the result starts with a space, " left side".
                note = note + " " + str;
                et_note.setText(note);
                // Moves the cursor to the end so that further typing continues after the dictated
                // words.
                et_note.setSelection(et_note.length());

            }
        }

    }

    private void doneInspection() {

        // The "id" extra together with inspection_id selects which record's note DraftDB updates.
        String id = getIntent().getStringExtra("id");
        String note = et_note.getText().toString();
        // Only a completely empty field is rejected; a note made only of spaces passes and is
        // saved.
        if (note.isEmpty()) {
            Toast.makeText(Note_Activity.this, R.string.requiredInput, Toast.LENGTH_SHORT).show();
            return;
        }

        DraftDB draftDB = new DraftDB(Note_Activity.this);
        draftDB.updateInspectionNote(inspection_id, id, note);
        // RESULT_OK tells the calling screen that the note was stored.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's Up button closes the screen without setting a result, just like cancel.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
