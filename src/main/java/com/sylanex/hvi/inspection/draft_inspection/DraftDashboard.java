package com.sylanex.hvi.inspection.draft_inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.util.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the inspections saved as drafts (DraftDB, written by Step1 each time its step passes) and
 * reopens one in NewInspectionActivity with origin "draft" and its inspection_id, where Step1
 * restores the header and the checklist shows the stored answers. A draft can also be deleted with
 * all its answers. Opened from the inspection Dashboard, which reloads its list whenever this
 * screen returns.
 */
public class DraftDashboard extends BaseActivity {

    /**
     * The DVIR and DOT forms keep their drafts in the same store (DvirStep1), but they are reopened
     * only through the DVIR screens, so they are not listed here.
     */
    private static final List<String> DVIR_FORMS = Arrays.asList(
            "f52a52f3-6d74-49b4-9244-2b2229b21568", "5ee885ef-c9dd-44b0-b757-f8e8c2893441");

    RecyclerView recyclerView;
    TextView emptyText;
    DraftAdapter draftAdapter;
    List<DraftModel> mlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draft_dashboard);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.draft1);
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyText = findViewById(R.id.empty);
        initListView();
    }

    /**
     * Reads the drafts again and installs a new adapter, newest draft first.
     */
    private void initListView() {
        mlist = new ArrayList<>();
        for (DraftModel model : new DraftDB(this).getDraftAll()) {
            if (!DVIR_FORMS.contains(model.getChecklist_id())) {
                mlist.add(model);
            }
        }
        draftAdapter = new DraftAdapter(this, mlist);
        recyclerView.setAdapter(draftAdapter);
        showEmpty();

        draftAdapter.setClickListener(new DraftAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(DraftDashboard.this, NewInspectionActivity.class);
                intent.putExtra("origin", "draft");
                intent.putExtra("inspection_id", draftAdapter.getItem(position).getInspection_id());
                startActivityForResult(intent, 201);
            }
        });

        draftAdapter.setDeleteClickListener(new DraftAdapter.DeleteClickListener() {
            @Override
            public void onClick(View view, final int position) {
                new MaterialAlertDialogBuilder(DraftDashboard.this)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_confirm)
                        .setIcon(R.drawable.ic_failed_alert)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The draft header and every stored answer go together.
                                String inspectionId = draftAdapter.getItem(position).getInspection_id();
                                new DraftDB(DraftDashboard.this).deleteInspectionAll(inspectionId);
                                draftAdapter.removeItem(position);
                                showEmpty();
                                Toast.makeText(DraftDashboard.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void showEmpty() {
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * A finished inspection deletes its draft, and a left one has saved its latest header, so the
     * list is read again whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initListView();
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
