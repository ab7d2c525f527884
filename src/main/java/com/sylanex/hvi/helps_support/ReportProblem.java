/*
 * Lets the user report a problem. A list dialog fills a text field with the issue type, and
 * choosing "other" animates an extra field open. A speech button appends dictated text to the note
 * through onActivityResult. Send requires an issue other than the placeholder and a non-empty
 * note. It then builds a JrsReportIssue and inserts it through the Azure mobile client on a
 * background task, with a non-cancelable progress dialog shown meanwhile. When the insert succeeds,
 * the note and other fields are cleared and a confirmation dialog appears.
 */
package com.sylanex.hvi.helps_support;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.BaseActivity;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Locale;

public class ReportProblem extends BaseActivity {

    /**
     * sp_issue is an EditText used as a picker. It starts with the select_a_problem placeholder
     * (layout), its text is set from issueDialog, and it is compared with that placeholder on send.
     */
    EditText sp_issue, et_Note, etother;
    Button btsend;
    ImageView im_speech;
    TextInputLayout ilother;
    /**
     * Created in onCreate and read by issueDialog, so the issue list must not be opened before
     * onCreate has built it.
     */
    ArrayAdapter<String> adapter = null;
    private MobileServiceClient mClient;
    ProgressDialog progress;
    MaterialAlertDialogBuilder dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_report_problem);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        sp_issue = findViewById(R.id.sp_issue);
        ilother = findViewById(R.id.ilother);
        etother = findViewById(R.id.etother);
        et_Note = findViewById(R.id.et_Note);
        im_speech = findViewById(R.id.im_speech);
        btsend = findViewById(R.id.btsend);
        dialogBuilder = new MaterialAlertDialogBuilder(this);

        try {
            mClient = new AzureClient(this).getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Creates the progress dialog that the send task shows and dismisses. The task's null
        // checks skip that dialog work if this has not run.
        progressStuff();

        im_speech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 is the one onActivityResult matches to append recognized text
                // to the note.
                startSpeechToText(111);
            }
        });


        //Array Adapter for issue types

        String[] st = getResources().getStringArray(R.array.issuetype);
        // Dialog rows come from the issuetype string array, and the row text chosen is what gets
        // sent as the issue type.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, st);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                issueDialog();
            }
        });
        btsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = ReportProblem.this.getSharedPreferences("HVI", MODE_PRIVATE);
                String userEmail = settings.getString("userEmail", null);

                String issue = sp_issue.getText().toString();
                String other = etother.getText().toString();
                String note = et_Note.getText().toString();

                // Fails while the field still shows the placeholder text. The note check below is
                // not trimmed, so a note of only spaces passes.
                if (issue.equals(getString(R.string.select_a_problem))) {
                    Toast.makeText(ReportProblem.this, R.string.requiredInput, Toast.LENGTH_SHORT).show();
                    return;

                } else if (note.isEmpty()) {
                    Toast.makeText(ReportProblem.this, R.string.requiredInput, Toast.LENGTH_SHORT).show();
                    return;

                }

                // Concatenating with an empty string turns any null value into the four-letter
                // text "null". A missing stored userEmail therefore is sent as that text rather
                // than as null.
                final JrsReportIssue item = new JrsReportIssue();
                item.setIssue_type("" + issue);
                item.setUser_email("" + userEmail);
                item.setNote("" + note);
                item.setOther_issue("" + other);
                // Tags each report with a fixed prefix plus the app_version string resource.
                item.setApp_name("HVI " + getString(R.string.app_version));


                // The anonymous task keeps a reference to this activity, which is the lint warning
                // this annotation suppresses.
                @SuppressLint("StaticFieldLeak")
                AsyncTask<Void, Void, Void> runTask = new AsyncTask<Void, Void, Void>() {
                    Exception error;

                    @Override
                    protected void onPreExecute() {
                        if (progress != null)
                            progress.show();
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {

                        // The fields are cleared and the dialog shown only inside this check,
                        // which progressStuff in onCreate always satisfies.
                        if (progress != null) {
                            progress.dismiss();
                            if (error != null) {
                                Toast.makeText(ReportProblem.this, error.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            et_Note.setText("");
                            etother.setText("");
                            dialogBuilder.setTitle(R.string.reportsubmited);
                            dialogBuilder.setMessage(R.string.reportdialog);
                            dialogBuilder.setPositiveButton(R.string.ok, (di, i) -> {
                                        di.dismiss();
                                    }
                            );
                            dialogBuilder.show();
                        }

                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // get() blocks this background thread until the insert future
                            // completes, so onPostExecute runs only after the server call has
                            // finished or thrown.
                            mClient.getTable(JrsReportIssue.class).insert(item).get();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        } catch (final Exception exception) {
                            error = exception;
                        }
                        return null;
                    }
                };

                // The thread-pool executor runs this task alongside other AsyncTasks instead of
                // queuing it behind them on the default serial executor.
                runTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Shows the issue list. Tapping a row closes the dialog, writes the row text into sp_issue,
     * and opens or closes the extra "other" field.
     */
    private void issueDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setTitle(R.string.selectproblem);
        alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {

                String str = adapter.getItem(i);

                // The match ignores case against the other string resource, so the array entry
                // must equal that resource apart from case.
                if (str.equalsIgnoreCase(getString(R.string.other))) {
                    expand(etother);
                } else {
                    collapse(etother);
                }

                sp_issue.setText("" + str);
            }
        });
        alertDialogBuilder.show();
    }

    private boolean validateRequirment(String value) {
        if (value.trim().isEmpty()) {
            ilother.setError(getString(R.string.required));
            etother.requestFocus();
            return false;
        } else {
            ilother.setErrorEnabled(false);
        }

        return true;
    }

    private void progressStuff() {

        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.progress));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
    }


    /**
     * Starts the system speech recognizer in free-form mode for the default locale. If no app can
     * handle the intent, ActivityNotFoundException is caught and a toast is shown instead.
     */
    private void startSpeechToText(int code) {
        // check for speech input
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.Speak_somthing));

        try {
            startActivityForResult(intent, code);

        } catch (ActivityNotFoundException a) {

            Toast.makeText(getApplicationContext(),
                    R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Grows a view from 1 pixel to its measured height over 600 ms. For a target of 200, the
     * height is 100 at halfway, and on the last frame it switches to WRAP_CONTENT so later content
     * changes can resize it.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Set to 1 before the view becomes visible, so it does not flash at full height before the
        // first animation frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its last measured height to nothing over 600 ms, then sets it GONE. With
     * an initial 200, the height is 150 at a quarter of the time.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // On the last frame only visibility changes, so the layout height keeps the
                    // last small value set. The next expand resets it to 1.
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only request code 111 from startSpeechToText is handled, and it needs a successful
        // result with data present.
        switch (requestCode) {
            case 111: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    //append recognized text to the existing note
                    String first = et_Note.getText().toString();
                    // The first recognition result is appended with no separator, so "abc"
                    // followed by dictated "def" gives "abcdef".
                    et_Note.setText(first + result.get(0));
                    //move cursor at end of string
                    et_Note.setSelection(et_Note.length());
                }
                break;
            }

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes the activity and then runs the back handling, returning true to
        // consume the item.
        if (id == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
