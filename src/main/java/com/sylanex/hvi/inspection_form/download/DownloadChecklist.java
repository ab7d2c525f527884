/*
 * Lists checklists either from the user's downloaded set or from the library (all of it or one
 * industry), sorted by group name without regard to case. From the list the user can download a
 * checklist, start an inspection from it, view it as a tree, or delete a download. Download state
 * is never cached: each action asks ChecklistDB_Master for the current downloaded mids, so a
 * checklist downloaded a moment ago counts at once. The search box narrows the adapter through its
 * filter. The save button returns result code 501 only if at least one checklist is downloaded.
 */
package com.sylanex.hvi.inspection_form.download;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.inspection_form.ChecklistHome;
import com.sylanex.hvi.inspection_form.HVI_Checklist1;
import com.sylanex.hvi.util.SharedValue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadChecklist extends AppCompatActivity implements  AdapterView.OnItemClickListener {

    /**
     * Rows for the current mode, rebuilt by setListView on create and again after each delete.
     */
    private List<HVI_Checklist1> mlist;
    private DownloadChecklistAdapter downloadChecklistAdapter;
    private SharedValue shared;
    /**
     * Falls back to the literal text "null" when no email is stored, and that text is what gets
     * written as master_email on download.
     */
    private String userEmail;
    private RecyclerView mlistView;
    ExtendedFloatingActionButton save;
    /**
     * Built once in progressStuff and reused for every download; only the status-click timer
     * dismisses it.
     */
    private ProgressDialog progress_dialog;
    TextView emptyText;

    /**
     * Kept as a field because setListView retitles the bar when showing downloaded forms.
     */
    ActionBar actionBar;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_download);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.download_checklist);
        // Must run before any status click, because that handler calls show() on this dialog.
        progressStuff();

        shared = new SharedValue(DownloadChecklist.this);
        userEmail = shared.getValue("userEmail", "null");

        emptyText = (TextView) findViewById(R.id.empty);
        save = (ExtendedFloatingActionButton) findViewById(R.id.save);
        mlistView = (RecyclerView) findViewById(R.id.olistView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mlistView.setLayoutManager(llm);

        // setListView reads save, emptyText, mlistView and actionBar, so it has to come after all
        // of them are assigned above.
        setListView();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ChecklistDB_Master db = new ChecklistDB_Master(DownloadChecklist.this);
                int count = db.getDownloadChecklistCount();

                // A count of zero blocks leaving with a result; with one or more downloads, result
                // 501 tells the caller a checklist is available.
                if(count == 0){
                    alertDialog(getString(R.string.please_download_at_least_one_checklist));
                }
                else{
                    setResult(501);
                    finish();
                }


            }
        });

        final EditText searchKey = (EditText) findViewById(R.id.search);

        searchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If any characters were removed or replaced, the adapter data is reset to the
                // full list first.
                if (before > 0) {
                    // We're deleting char so we need to reset the adapter data
                    downloadChecklistAdapter.resetData();
                }

                // Filtering works on whatever data the adapter holds at that moment. For example,
                // going from "abc" to "ab" gives before = 1, so the full list is restored first
                // and then filtered for "ab". Without the reset it would only search the "abc"
                // matches.
                downloadChecklistAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



    }


    /**
     * Rebuilds the data and a new adapter from scratch, then wires the listeners again because
     * they belong to the adapter instance.
     */
    public void setListView() {

        String source = getIntent().getStringExtra("source");
        ChecklistDB1 db = new ChecklistDB1(this);

        // Only the "downloaded" source hides the save button and toggles the empty message. In
        // every other mode emptyText keeps its layout visibility.
        if (source.equals("downloaded")) {

            mlist = db.getDownloadedChecklist();
            save.setVisibility(View.GONE);

            actionBar.setTitle(R.string.downloaded_forms);
            emptyText.setText(R.string.you_don_t_have_any_checklist_please_download_from_library);

            if(mlist.size() == 0){
                emptyText.setVisibility(View.VISIBLE);
            }else{
                emptyText.setVisibility(View.GONE);
            }
        } else {
            String industry = getIntent().getStringExtra("industry");
            // The value "all" loads every library checklist; any other value is passed to the
            // database as an industry filter.
            if (industry.equals("all")) {
                mlist = db.getAllLibraryChecklist();
            } else {
                mlist = db.getFilterLibraryChecklist(industry);
            }
        }

        Collections.sort(mlist, new Comparator<HVI_Checklist1>() {
            @Override
            public int compare(HVI_Checklist1 lhs, HVI_Checklist1 rhs) {
                return lhs.getGroup_name().compareToIgnoreCase(rhs.getGroup_name());
            }
        });

        ChecklistDB_Master dbm = new ChecklistDB_Master(DownloadChecklist.this);

        // These mids let the adapter tell downloaded rows from the rest when it is built.
        ArrayList<String> downloadedChecklistMid = dbm.getDownloadedChecklistMid();

        downloadChecklistAdapter = new DownloadChecklistAdapter(DownloadChecklist.this, mlist, downloadedChecklistMid);

        mlistView.setAdapter(downloadChecklistAdapter);
        setListViewListener();
        EditText searchKey = findViewById(R.id.search);
        // Applies the current search text again after a rebuild, such as after a delete, so the
        // visible list stays filtered.
        if (searchKey.getText().length() > 0) downloadChecklistAdapter.getFilter().filter(searchKey.getText().toString());

    }

    private void setListViewListener() {


        downloadChecklistAdapter.setInspectionClickListener(new DownloadChecklistAdapter.InspectionClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Positions index the adapter's current, possibly filtered, items, which is why
                // every handler uses getItem and not mlist.
                String checklist_id = downloadChecklistAdapter.getItem(position).getmId();

                ChecklistDB_Master dbm = new ChecklistDB_Master(DownloadChecklist.this);
                ArrayList<String> downloadedChecklistMid = dbm.getDownloadedChecklistMid();

                // An inspection may start only from a downloaded checklist; otherwise the user
                // gets an alert and nothing is launched.
                if(downloadedChecklistMid.contains(checklist_id)) {
                    Intent intent = new Intent(DownloadChecklist.this, NewInspectionActivity.class);
                    intent.putExtra("checklist_id", checklist_id);
                    intent.putExtra("origin", "library");
                    startActivityForResult(intent, 201);
                }
                else
                    alertDialog(getString(R.string.download_checklist_before_inspection));


            }
        });

        downloadChecklistAdapter.setViewClickListener(new DownloadChecklistAdapter.ViewClickListener() {
            @Override
            public void onClick(View view, int position) {

                String checklist_id = downloadChecklistAdapter.getItem(position).getmId();
                String group_name = downloadChecklistAdapter.getItem(position).getGroup_name();

                ChecklistDB_Master dbm = new ChecklistDB_Master(DownloadChecklist.this);
                ArrayList<String> downloadedChecklistMid = dbm.getDownloadedChecklistMid();

                // Tree view follows the same downloaded-only rule, passing mid and title to
                // TreeChecklistActivity.
                if(downloadedChecklistMid.contains(checklist_id)) {
                    Intent intent = new Intent(DownloadChecklist.this, TreeChecklistActivity.class);
                    intent.putExtra("origin", "library");
                    intent.putExtra("mid", checklist_id);
                    intent.putExtra("title", group_name);
                    startActivityForResult(intent, 201);
                }
                else
                    alertDialog(getString(R.string.download_checklist_for_view));


            }
        });

        // Download: the dialog is shown first, then ChecklistDB2 and ChecklistDB3 are synced for
        // this group id, then a master row is inserted with the current user's email.
        downloadChecklistAdapter.setStatusClickListener(new DownloadChecklistAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {

                progress_dialog.show();


                String checklist_id = downloadChecklistAdapter.getItem(position).getmId();
                String group_name = downloadChecklistAdapter.getItem(position).getGroup_name();
                String description = downloadChecklistAdapter.getItem(position).getDescription();
                String category = downloadChecklistAdapter.getItem(position).getCategory();

                ChecklistDB2 chkdb2 = new ChecklistDB2(DownloadChecklist.this);
                chkdb2.checklistDBsyncByGroupID2(checklist_id);

                ChecklistDB3 chkdb3 = new ChecklistDB3(DownloadChecklist.this);
                chkdb3.checklistDBsyncByGroupID3(checklist_id);

                HVI_Checklist_Master hcm = new HVI_Checklist_Master();
                hcm.setMaster_email(userEmail);
                hcm.setChecklist_id(checklist_id);
                hcm.setGroup_name(group_name);
                hcm.setDescription(description);
                hcm.setCategory(category);

                ChecklistDB_Master db = new ChecklistDB_Master(DownloadChecklist.this);
                db.insert(hcm);


                // Keeps the dialog up for a fixed 2000 ms after the synchronous database work; the
                // 1000 ms ticks do nothing.
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // The timer can fire after the activity is gone, so touching the dialog or
                        // adapter is skipped in that case.
                        if (isDestroyed()) return;
                        if (progress_dialog.isShowing()) {
                            progress_dialog.dismiss();

                            // Marks the row as downloaded in place without reloading the list. It
                            // uses the position captured at click time, so a filter change within
                            // those 2 seconds can update a different row.
                            HVI_Checklist1 current = downloadChecklistAdapter.getItem(position);
                            current.setType("downloaded");

                            downloadChecklistAdapter.updateItem(position, current);

                        }
                    }
                }.start();

            }
        });

        downloadChecklistAdapter.setClickListener(new DownloadChecklistAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The role is read from the "admin" key and defaults to an empty string, which
                // counts as not being an employee.
                String role = new SharedValue(DownloadChecklist.this).getValue("admin", "");

                PopupMenu popup = new PopupMenu(DownloadChecklist.this, view);


                // Force the popup menu to show item icons
                try {
                    // Uses reflection to turn on icons in the popup; any failure is swallowed and
                    // the menu simply shows without icons.
                    Method setIconsVisible = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setIconsVisible.setAccessible(true);
                    setIconsVisible.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                }

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                MenuItem inspection = menu.findItem(R.id.inspection);
                MenuItem view1 = menu.findItem(R.id.view);
                MenuItem edit = menu.findItem(R.id.edit);
                MenuItem delete = menu.findItem(R.id.delete);


                // Inspection, view and edit are always hidden here, so delete is the only item
                // that can appear.
                inspection.setVisible(false);
                view1.setVisible(false);
                edit.setVisible(false);

                ChecklistDB_Master dbm = new ChecklistDB_Master(DownloadChecklist.this);

                ArrayList<String> downloadedChecklistMid = dbm.getDownloadedChecklistMid();

                String mainChecklistId = downloadChecklistAdapter.getItem(position).getmId();

                // Employees never see delete; other roles see it only for a checklist that is
                // already downloaded.
                if(role.equalsIgnoreCase("employee")){
                    delete.setVisible(false);
                }else{
                    if(!downloadedChecklistMid.contains(mainChecklistId))
                        delete.setVisible(false);
                }


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        String checklist_id = downloadChecklistAdapter.getItem(position).getmId();
                        String group_name = downloadChecklistAdapter.getItem(position).getGroup_name();

                        // Actions are picked by each item's order value from R.menu.action_menu,
                        // not by its id: 0 starts an inspection, 1 opens the tree view and 2
                        // deletes.
                        if(menuItem.getOrder() == 0){
                            if(new ChecklistDB_Master(DownloadChecklist.this).getDownloadedChecklistMid().contains(checklist_id)) {
                                Intent intent = new Intent(DownloadChecklist.this, NewInspectionActivity.class);
                                intent.putExtra("checklist_id", checklist_id);
                                intent.putExtra("origin", "library");
                                startActivityForResult(intent, 201);
                            }
                            else
                                alertDialog(getString(R.string.download_checklist_before_inspection));
                        }else if(menuItem.getOrder() == 1){
                            if(new ChecklistDB_Master(DownloadChecklist.this).getDownloadedChecklistMid().contains(checklist_id)) {
                                Intent intent = new Intent(DownloadChecklist.this, TreeChecklistActivity.class);
                                intent.putExtra("origin", "library");
                                intent.putExtra("mid", checklist_id);
                                intent.putExtra("title", group_name);
                                startActivityForResult(intent, 201);
                            }
                            else
                                alertDialog(getString(R.string.download_checklist_for_view));
                        }else if(menuItem.getOrder() == 2){
                            deleteDownload(checklist_id, group_name);
                        }
                        return true;
                    }
                });
            }
        });

    }

    /**
     * Asks for confirmation, with the group name appended to the title. On yes, the master row id
     * is looked up from the mid. A null id means there is no master row, so nothing is deleted and
     * the list is not rebuilt.
     */
    private void deleteDownload(final String checklist_mid, String groupName) {
        MaterialAlertDialogBuilder builder =  new MaterialAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.delete_downloaded_checklist) + groupName);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
                ChecklistDB_Master db = new ChecklistDB_Master(DownloadChecklist.this);

                String id = db.getMidChecklistId(checklist_mid);

                if(id != null) {
                    db.delete(id);
                    // Rebuilding from the database refreshes both the rows and the adapter's
                    // downloaded mids after the removal.
                    setListView();
                }

            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // Opens ChecklistHome with source "1"; the id, name and creator email read here are not
        // added to the intent.
        String checklist_id = downloadChecklistAdapter.getItem(position).getmId();
        String group_name = downloadChecklistAdapter.getItem(position).getGroup_name();
        String checklist_creatorEmail = downloadChecklistAdapter.getItem(position).getUser_email();

        Intent intent = new Intent(this, ChecklistHome.class);
        intent.putExtra("source", "1");

        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        // The explicit finish() after the default back handling makes sure this screen closes.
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

    /**
     * Single-button alert used for every blocked action on this screen.
     */
    private void alertDialog(String message) {

        MaterialAlertDialogBuilder builder =  new MaterialAlertDialogBuilder(this);

        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });
        builder.show();
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(DownloadChecklist.this);
        progress_dialog.setMessage(getString(R.string.downloading) + "....");
        // Not cancelable, so the user cannot dismiss it; it stays until the download timer closes
        // it.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }


}
