/*
 * Shows the remarks of the work order identified by CreateWorkOrder.wo_row_id, newest first, and
 * lets the user add a remark by typing or by speech. onCreateView finds the views and then calls
 * initRemark, which sets up the input field's listeners, loads and sorts the remarks from RemarkDB
 * and creates the adapter. Saving writes the remark to RemarkDB and then adds it to the adapter,
 * so the list matches the database without a reload. Speech input uses request code 111 in both
 * startSpeechToText and onActivityResult, and the recognized text is appended to whatever is
 * already typed.
 */
package com.sylanex.hvi.workorder.worker_dashboard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.wo_database.RemarkDB;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.remark.HVI_WO_Remark;
import com.sylanex.hvi.workorder.remark.RemarkAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RemarkFragment extends Fragment {

    RecyclerView remark_RecyclerView;
    RemarkAdapter remarkAdapter;

    TextInputLayout remark_textInputLayout;
    TextInputEditText remark_textfield;

    SharedValue shared;
    String userEmail;
    List<HVI_WO_Remark> mWolist;
    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.worker_ui_remark_fragment, container, false);
        shared = new SharedValue(getActivity());
        // The stored email, or null if none is stored, becomes the master email of every new
        // remark.
        userEmail = shared.getValue("userEmail", null);

        remark_RecyclerView = rootView.findViewById(R.id.remark_RecyclerView);
        remark_textInputLayout = rootView.findViewById(R.id.remark_textInputLayout);
        remark_textfield = rootView.findViewById(R.id.remark_textfield);

        RecyclerView.LayoutManager workOrderLayoutManager = new LinearLayoutManager(getActivity());
        remark_RecyclerView.setLayoutManager(workOrderLayoutManager);


        // This must run after the views above are found, because initRemark attaches listeners to
        // them and sets the adapter.
        initRemark();

        return rootView;


    }

    private void initRemark() {
        remark_textfield.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = remark_textfield.getText().toString();
                // The hint shows only while the field is unfocused and empty, and is otherwise
                // cleared so it does not sit over typed text.
                if (!hasFocus && text.isEmpty()) {
                    remark_textInputLayout.setHint(getString(R.string.write_your_comment));
                } else {
                    remark_textInputLayout.setHint("");
                }
            }
        });
        remark_textInputLayout.setEndIconOnClickListener(new View.OnClickListener() { //Click action
            @Override
            public void onClick(View v) {
                String remark = remark_textfield.getText().toString().trim();
                // Blank or whitespace-only input is ignored and nothing is saved.
                if (remark.isEmpty()) {
                    return;
                }
                HVI_WO_Remark model = new HVI_WO_Remark();
                model.setMaster_email(userEmail);
                model.setWo_id(CreateWorkOrder.wo_row_id);
                model.setRemark(remark);
                model.setAdded_date(shared.getDateTime());
                model.setAdded_by(shared.getUserID());
                new RemarkDB(getActivity()).insert(model);
                // remarkAdapter is assigned further down in initRemark, before the user can tap
                // this icon, so it is set by the time this runs.
                remarkAdapter.addItem(model);
                remark_textfield.setText("");
            }
        });

        remark_textInputLayout.setStartIconOnClickListener(new View.OnClickListener() { //Click action
            @Override
            public void onClick(View v) {
                startSpeechToText(111);
            }
        });

        RemarkDB remarkDB = new RemarkDB(getActivity());
        mWolist = remarkDB.getWoRemarkList(CreateWorkOrder.wo_row_id);
        // Sorts newest first by parsing the stored 12-hour timestamps, because plain text order
        // would put 10:00 AM after 09:15 PM of the same day, while the parsed dates order them
        // correctly.
        Collections.sort(mWolist, new Comparator<HVI_WO_Remark>() {
            @Override
            public int compare(HVI_WO_Remark s1, HVI_WO_Remark s2) {
                String date1 = s1.getAdded_date();
                String date2 = s2.getAdded_date();
                try {
                    DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date firstDate = sdf.parse(date1);
                    Date secondDate = sdf.parse(date2);
                    return secondDate.compareTo(firstDate);

                } catch (ParseException e) {
                }
                // If either timestamp fails to parse, the order falls back to reversed text
                // comparison.
                return date2.compareTo(date1);
            }
        });

        remarkAdapter = new RemarkAdapter(getActivity(), mWolist);

        remark_RecyclerView.setAdapter(remarkAdapter);


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 111 is handled, and a cancelled recognizer leaves
        // the field unchanged.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first entry is the recognizer's best match, and it is appended after a space, so
            // an empty field ends up starting with a space.
            String text = res.get(0);
            String edittext_prev = remark_textfield.getText().toString();
            remark_textfield.setText(edittext_prev + " " + text);
            // Moves the cursor to the end and clears the hint, since the field now holds text but
            // may not have focus.
            remark_textfield.setSelection(remark_textfield.length());
            remark_textInputLayout.setHint("");
        }


    }

    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(msg)
                .setTitle(R.string.alert)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void startSpeechToText(int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));

        try {
            // On devices without a speech recognizer this throws ActivityNotFoundException, which
            // is shown as a short toast.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }
}
