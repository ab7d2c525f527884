/*
 * Shows the document rows stored locally for the saved user email in a searchable list, newest
 * first. From the list the user can open a document's URL in a Chrome custom tab, start an upload,
 * or delete a row when the stored admin value allows it. Every reload goes through initListView,
 * which reads DocumentDB, sorts the rows, builds a new DocumentAdapter and applies the search text
 * again. A sync runs DocumentDB.documentSync in the background and then reloads the list after a
 * fixed two-second timer. It runs once on create and again from the sync icon, and returning from
 * the upload screen also reloads the list.
 */
package com.sylanex.hvi.document;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DocumentActivity extends BaseActivity {
    private RecyclerView attachment_RecyclerView;
    /**
     * Replaced on every initListView call. The search watcher and the dialogs read this field at
     * the time they run, so they always reach the current adapter rather than the one that existed
     * when they were created.
     */
    private DocumentAdapter attachmentAdapter;
    private ExtendedFloatingActionButton add_attachment_btn;
    SharedValue shared;
    EditText search;
    ImageView imgSort;
    TextView emptyText;
    private String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_activity);

        LinearLayout back_button = findViewById(R.id.btn_back);
        TextView title = findViewById(R.id.title);
        ImageView sync = findViewById(R.id.sync);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);
        emptyText = findViewById(R.id.empty);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Here i1 is how many characters were replaced and i2 is how many were inserted,
                // so i2 < i1 means text was deleted, and the full list is restored first.
                if (i2 < i1) {
                    attachmentAdapter.resetData();
                }
                String text = charSequence.toString();
                // Filter.filter works asynchronously, so the visible rows change after this call
                // returns, once the adapter's publishResults runs on the UI thread.
                attachmentAdapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        shared = new SharedValue(DocumentActivity.this);
        userEmail = shared.getValue("userEmail", null);

        // Installs a VM policy built with no detections enabled, so no VM-level StrictMode checks
        // are active for the process from here on.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        attachment_RecyclerView = findViewById(R.id.attachment_RecyclerView);
        add_attachment_btn = findViewById(R.id.add_attachment_btn);
        // Shows whatever the local store already holds at once, before any sync has run.
        initListView();


        add_attachment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upload_screen = new Intent(DocumentActivity.this, DocumentUpload.class);
                // Copies upload_screen and marks it as a new upload. Request code 201 is also used
                // by the edit path, and onActivityResult reloads the list whatever the code or
                // result.
                Intent createPanelIntent = new Intent(upload_screen);
                createPanelIntent.putExtra("source", "new");
                startActivityForResult(createPanelIntent, 201);
            }
        });
        // Background sync when the screen opens. With no network it does nothing and shows no
        // message.
        syncDataBackend();
    }

    /**
     * Builds a fresh adapter from the local store each time it is called. Any search text still in
     * the field is applied again to the new adapter, and both click listeners are attached again.
     */
    private void initListView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(DocumentActivity.this);
        attachment_RecyclerView.setLayoutManager(layoutManager);
        final List<HVI_VehicleDoc> attachmentModelList = new DocumentDB(DocumentActivity.this).getDocumentList();

        // The empty message follows the unfiltered row count, so it stays hidden even when the
        // search text applied again below leaves no rows visible.
        if(attachmentModelList.size()==0){
            emptyText.setVisibility(View.VISIBLE);

        }else{
            emptyText.setVisibility(View.GONE);
        }
        // Newest attachments first
        Collections.sort(attachmentModelList, new Comparator<HVI_VehicleDoc>() {
            @Override
            public int compare(HVI_VehicleDoc lhs, HVI_VehicleDoc rhs) {
                // Parses both attached_date strings with the pattern dd-MMM-yyyy hh:mm a in
                // English, then compares rhs to lhs so the later time sorts first. For example, on
                // the same day 02:00 PM reads as 14:00 and sorts ahead of 10:00 AM. If either
                // string is null or fails to parse, the pair compares as 0, and Collections.sort,
                // being stable, keeps that pair in store order.
                String arg0 = lhs.getAttached_date();
                String arg1 = rhs.getAttached_date();
                try {
                    DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date mDate = sdf.parse(arg0);
                    Date mDate1 = sdf.parse(arg1);
                    return mDate1.compareTo(mDate);
                } catch (Exception e) {
                    return 0;
                }
            }
        });
        attachmentAdapter = new DocumentAdapter(DocumentActivity.this, attachmentModelList);
        attachment_RecyclerView.setAdapter(attachmentAdapter);
        // A new adapter starts unfiltered, so any text already in the search field is applied
        // again to keep the list in step with the field after a reload.
        if (search.getText().length() > 0) {
            attachmentAdapter.getFilter().filter(search.getText().toString());
        }

        attachmentAdapter.setClickListener(new DocumentAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Taken from the displayed list, which may be filtered. The position is kept and
                // used again later by the delete confirmation.
                final HVI_VehicleDoc oItem = attachmentAdapter.getItem(position);
                PopupMenu popup = new PopupMenu(DocumentActivity.this, view);
                popup.getMenuInflater()
                        .inflate(R.menu.action_menu, popup.getMenu());
                popup.show();

                Menu mMenuRoot = popup.getMenu();
                MenuItem edit = mMenuRoot.findItem(R.id.edit);
                MenuItem delete = mMenuRoot.findItem(R.id.delete);
                // Edit is always hidden. Delete shows only when the stored "admin" value equals
                // "admin", and the default "" hides it.
                edit.setVisible(false);
                SharedValue sharedd = new SharedValue(DocumentActivity.this);
                String role = sharedd.getValue("admin", "");
                if (role.equals("admin")) {
                    delete.setVisible(true);
                } else {
                    delete.setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Menu items are told apart by the order value from the action_menu
                        // resource. Order 1 opens the upload screen in update mode with the row id
                        // and URL, and order 2 asks for confirmation before deleting.
                        if (menuItem.getOrder() == 1) {
                            Intent edit_panel = new Intent(DocumentActivity.this, DocumentUpload.class);
                            Intent updatePanelIntent = new Intent(edit_panel);
                            updatePanelIntent.putExtra("row_id", oItem.getmId());
                            updatePanelIntent.putExtra("attachment_url", oItem.getAttachment_url());
                            updatePanelIntent.putExtra("source", "update");
                            startActivityForResult(updatePanelIntent, 201);
                        } else if (menuItem.getOrder() == 2) {
                            new MaterialAlertDialogBuilder(DocumentActivity.this).setTitle(R.string.alert).setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The id is read before the row leaves the adapter.
                                            // The row is removed from the list first, then
                                            // DocumentDB deletes it from the local store, which
                                            // also starts a background sync.
                                            String m_id = oItem.getmId();
                                            attachmentAdapter.removeItem(position);
                                            // getItemCount counts only the displayed rows, so
                                            // during a search the message appears once the
                                            // filtered list becomes empty.
                                            if (attachmentAdapter.getItemCount() == 0) {
                                                emptyText.setVisibility(View.VISIBLE);
                                            }
                                            new DocumentDB(DocumentActivity.this).delete(m_id);

                                        }
                                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            }).show();
                        }

                        // Returns true for every item, so each click is treated as handled.
                        return true;
                    }
                });
            }
        });
        attachmentAdapter.setDownloadClickListener(new DocumentAdapter.DownloadClickListener() {
            @Override
            public void onClick(View view, int position) {

                final String url_download = attachmentAdapter.getItem(position).getAttachment_url();
                // Only a non-null URL longer than 12 characters is opened. Any other value shows
                // the file-not-available alert.
                if (url_download != null && url_download.length() > 12) {

                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(DocumentActivity.this, R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Setting the package makes only Chrome handle the custom tab intent.
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(DocumentActivity.this, Uri.parse(url_download));
                } else {
                    AlertDialog(getString(R.string.file_not_available));
                }
            }
        });
    }
    /**
     * Shared alert with the failure icon and a single OK button that dismisses it.
     */
    private void AlertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(DocumentActivity.this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initListView();
    }
    private void syncDataBackend() {
        // Checks the network before syncing. When offline, the background sync is skipped with no
        // message.
        boolean onOFF = new NetworkCheck(DocumentActivity.this).isNetworkAvailable();
        if (onOFF) {
            new DocumentDB(DocumentActivity.this).documentSync();
            // The timer does not wait for documentSync to finish. After 2000 ms it reloads
            // whatever the local store holds at that moment, and the 1000 ms ticks do nothing.
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    // Stops the reload once the activity is destroyed, so no views or adapter are
                    // touched after that.
                    if (isDestroyed()) return;
                    initListView();
                }
            }.start();
        }
    }
    private void syncData() {
        final boolean onOFF = new NetworkCheck(DocumentActivity.this).isNetworkAvailable();
        if (onOFF) {
            // This dialog cannot be cancelled by the user. Only the timer below dismisses it,
            // after 2000 ms.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(DocumentActivity.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            new DocumentDB(DocumentActivity.this).documentSync();
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    if (isDestroyed()) return;
                    // Dismisses the progress dialog only while it is still shown, then reloads the
                    // list.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                    }
                    initListView();
                }
            }.start();
        } else {
            // When there is no network, a dialog explains this and no sync starts.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(DocumentActivity.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }
}
