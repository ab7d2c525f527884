/*
 * Shows the attachments of the work order in CreateWorkOrder.wo_row_id, newest first, and runs the
 * add, rename, remove and download actions on them. Adding goes in steps. addAttachmentItem opens
 * a dialog, selectFile offers a photo, a gallery image or a document, and onActivityResult turns
 * the result into a local path through setFile. uploadAttachment then sends that file and builds
 * the row. The fields filePath, et_file and mCurrentPhotoPath carry state between the dialog, the
 * pickers and the result callback, so they always describe the most recently opened upload dialog.
 * Rename and remove work only on AttachmentDB and the adapter.
 */
package com.sylanex.hvi.workorder.attachment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.AttachmentDB;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.retrofit_class.HVIApiClient;
import com.sylanex.hvi.workorder.CreateWorkOrder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the files attached to the current work order (CreateWorkOrder.wo_row_id) and lets the
 * user attach a photo, a gallery picture or a document. A new file is uploaded through
 * HVIApiClient.wo_attachmentupload first; the attachment row, carrying the file's public URL, is
 * written to AttachmentDB only once the server has answered. Download opens that URL in a custom
 * tab; the row menu renames (edit) or removes an attachment.
 */
public class AttachmentFragment extends Fragment {
    /**
     * Base of every stored attachment URL; uploadAttachment appends the stripped e-mail folder and
     * the file name built from ref.
     */
    private static final String ATTACHMENT_URL = "https://app.example/upload/attachment/";

    private RecyclerView attachment_RecyclerView;
    private MaterialButton add_attachment_btn;
    private AttachmentAdapter attachmentAdapter;
    private ProgressDialog progress_dialog;
    private SharedValue shared;
    /**
     * dir is the Attachments folder from MakeDirectory, which holds camera photos and local copies
     * of picked files.
     */
    private String userEmail, dir;
    /**
     * Path of the file chosen for the open upload dialog, "" until one is picked.
     */
    private String filePath = "";
    /**
     * Set by createImageFile to a file: URI string for the photo's target and read back when the
     * camera result (101) arrives; null until a photo file has first been created.
     */
    private String mCurrentPhotoPath;
    /**
     * File-name field of the open upload dialog, filled when a picker returns.
     */
    private TextInputEditText et_file;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wo_attachment_fragment, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);
        // Resolved once per view; createImageFile and copyToAttachments both write into this path.
        dir = new MakeDirectory().getDirectory(getActivity(), "Attachments").toString();
        // The progress dialog must exist before any upload starts, because uploadAttachment only
        // shows it.
        progressStuff();

        attachment_RecyclerView = view.findViewById(R.id.attachment_RecyclerView);
        add_attachment_btn = view.findViewById(R.id.add_attachment_btn);

        setAttachmentDetail();

        add_attachment_btn.setOnClickListener(v -> {
            // Uploading needs a connection; the row is stored only after the upload.
            if (!new NetworkCheck(getActivity()).isConnectedFast()) {
                alertDialog(getString(R.string.no_internet_connection));
            } else {
                addAttachmentItem();
            }
        });

        String status = new WorkOrderDB(getActivity()).getWoModelByID(CreateWorkOrder.wo_row_id).getWo_status();
        // A completed work order ("4") takes no new attachments; existing ones stay viewable.
        if (status != null && status.equals("4")) {
            add_attachment_btn.setVisibility(View.GONE);
        }
        return view;
    }

    private void setAttachmentDetail() {
        attachment_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Read from the database on every view creation, sorted here, then handed to
        // AttachmentAdapter.
        List<HVI_WO_Attachment> list = new AttachmentDB(getActivity()).getAttachmentWOList(CreateWorkOrder.wo_row_id);

        // newest first
        Collections.sort(list, new Comparator<HVI_WO_Attachment>() {
            @Override
            public int compare(HVI_WO_Attachment o1, HVI_WO_Attachment o2) {
                try {
                    // Day-month-year with a 12-hour clock and AM/PM marker; the English locale
                    // keeps month names parseable on any device language. A null or unparseable
                    // date makes the pair equal.
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = dateFormat.parse(o1.getAttached_date());
                    Date date2 = dateFormat.parse(o2.getAttached_date());
                    // The reversed order puts the newest first.
                    return date2.compareTo(date1);
                } catch (Exception e) {
                }
                return 0;
            }
        });

        attachmentAdapter = new AttachmentAdapter(getActivity(), list);
        attachment_RecyclerView.setAdapter(attachmentAdapter);

        attachmentAdapter.setDownloadClickListener(new AttachmentAdapter.DownloadClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The URL stored at upload time; a null URL, or one of 12 characters or fewer, is
                // treated as no file.
                String url = attachmentAdapter.getItem(position).getAttachment_url();
                if (url != null && url.length() > 12) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    // The tab is pinned to one browser package, and launchUrl opens the URL there
                    // with the accent toolbar and a share item.
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                } else {
                    alertDialog(getString(R.string.file_not_available));
                }
            }
        });

        attachmentAdapter.setClickListener(new AttachmentAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Captured at tap time together with the position; the rename and remove paths
                // both reuse the pair.
                HVI_WO_Attachment oItem = attachmentAdapter.getItem(position);
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.action_menu, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Picked by menu order: 1 renames, 2 removes.
                        if (item.getOrder() == 1) {
                            renameAttachment(oItem, position);
                        } else if (item.getOrder() == 2) {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Only the local row is deleted, by its id; no request
                                            // is sent to the server here and no totals are
                                            // recalculated.
                                            String id = oItem.getmId();
                                            attachmentAdapter.removeItem(position);
                                            new AttachmentDB(getActivity()).delete(id);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    }).show();
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Upload dialog: a name for the attachment and a file picked with the select button.
     */
    private void addAttachmentItem() {
        // Cleared so that an earlier pick can't be uploaded from a new dialog; the pickers fill it
        // again through setFile.
        filePath = "";
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.wo_attachment_entry_dialog, null);
        builder.setView(dialogView);
        TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        TextInputEditText et1 = dialogView.findViewById(R.id.et1);
        // Kept in a field because picker results arrive later, in onActivityResult, which writes
        // the picked file's name into it.
        et_file = dialogView.findViewById(R.id.et2);
        ImageButton select = dialogView.findViewById(R.id.select);

        // The button and the file field both open the same source chooser.
        select.setOnClickListener(v -> selectFile());
        et_file.setOnClickListener(v -> selectFile());

        builder.setPositiveButton(R.string.upload, null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Attached after show() so a failed check keeps the dialog open.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et1.getText().toString().trim();
                if (!validation(name, et1, til1)) {
                    return;
                }
                // Still empty when no file was picked, or when every pick failed to copy; the
                // dialog stays open and an alert explains.
                if (filePath.isEmpty()) {
                    alertDialog(getString(R.string.select_file_or_image));
                    return;
                }
                // The dialog closes before the upload starts; from then on, progress and failures
                // are reported by the progress dialog and alerts.
                alertDialog.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                uploadAttachment(name, filePath);
            }
        });
    }

    /**
     * The file is stored on the server as ref.ext, where ref is the stripped e-mail plus the Unix
     * time in seconds (for example "abccom_1700000000.pdf" under the stripped e-mail's folder);
     * the same ref is sent with the upload and used in the stored URL.
     */
    private void uploadAttachment(String name, String path) {
        progress_dialog.show();
        File sourceFile = new File(path);
        // Removes every '@' and '.' from the e-mail; the result names the server folder and starts
        // ref.
        String user_email = userEmail.replaceAll("[@.]", "");
        String ref = user_email + "_" + (System.currentTimeMillis() / 1000L);
        // The extension comes from the file URI first, so "/x/report.pdf" gives "pdf".
        String typeExt = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(sourceFile).toString());
        // Fallback when MimeTypeMap finds none: the text after the last dot of the file name, or
        // "" when there is no dot, in which case the URL ends in "ref.".
        if (typeExt == null || typeExt.isEmpty()) {
            int dot = sourceFile.getName().lastIndexOf('.');
            typeExt = dot >= 0 ? sourceFile.getName().substring(dot + 1) : "";
        }

        // The row is built now but is written to the database only in onResponse, after a
        // successful upload.
        HVI_WO_Attachment oItem = new HVI_WO_Attachment();
        oItem.setMaster_email(userEmail);
        oItem.setWo_id(CreateWorkOrder.wo_row_id);
        oItem.setAttachment_name(name);
        oItem.setAttachment_type(typeExt);
        // The URL is assembled locally from the same folder and ref values sent with the upload;
        // it is not read from the response.
        oItem.setAttachment_url(ATTACHMENT_URL + user_email + "/" + ref + "." + typeExt);
        oItem.setAttached_by(shared.getUserID());
        oItem.setAttached_date(shared.getDateTime());

        // Taken before the call is queued, so the insert in onResponse doesn't depend on the
        // fragment still being attached.
        Context appContext = getActivity().getApplicationContext();
        HVIApiClient.ApiInterface apiService = HVIApiClient.getClient().create(HVIApiClient.ApiInterface.class);
        // The whole file goes as the part named "pdf" with its own file name, whatever its type;
        // the stripped e-mail and ref follow as two plain form fields.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), sourceFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", sourceFile.getName(), requestFile);
        Call<String> call = apiService.wo_attachmentupload(body,
                RequestBody.create(MultipartBody.FORM, user_email),
                RequestBody.create(MultipartBody.FORM, ref));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first in both callbacks, so the blocking progress dialog closes on
                // every outcome.
                progress_dialog.dismiss();
                // The insert runs even when the fragment is gone, so a finished upload is still
                // recorded; only the list update and the alert need the fragment attached.
                if (response.isSuccessful()) {
                    String id = new AttachmentDB(appContext).insert(oItem);
                    oItem.setmId(id);
                }
                if (!isAdded()) {
                    return;
                }
                // A response that is not successful stores no row and shows the retry alert.
                if (response.isSuccessful()) {
                    attachmentAdapter.addItem(oItem);
                } else {
                    alertDialog(getString(R.string.failed_try_again));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progress_dialog.dismiss();
                if (isAdded()) {
                    alertDialog(getString(R.string.failed_try_again));
                }
            }
        });
    }

    private void renameAttachment(HVI_WO_Attachment oItem, int position) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.wo_attachment_entry_dialog, null);
        builder.setView(dialogView);
        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        TextInputEditText et1 = dialogView.findViewById(R.id.et1);
        // Rename reuses the upload layout with the file row hidden; only the name changes, while
        // the URL and type stay as uploaded.
        dialogView.findViewById(R.id.file_layout).setVisibility(View.GONE);
        dialogTitle.setText(R.string.update);
        et1.setText(oItem.getAttachment_name());

        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et1.getText().toString().trim();
                if (!validation(name, et1, til1)) {
                    return;
                }
                oItem.setAttachment_name(name);
                // The database is updated first, then the adapter refreshes this position.
                new AttachmentDB(getActivity()).update(oItem);
                attachmentAdapter.updateItem(position, oItem);
                alertDialog.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
    }

    /**
     * Camera (101), gallery (555) or a document (666), offered only when the camera and storage
     * permissions are held; otherwise they are asked for and the user picks again.
     */
    private void selectFile() {
        final CharSequence[] options = new CharSequence[]{getString(R.string.take_a), getString(R.string.choose_from), getString(R.string.select_file)};
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.add_photo);
        // item is the index into options: 0 is the camera, 1 the gallery and 2 documents.
        builder.setItems(options, (dialog, item) -> {
            // The storage permission checked depends on the platform level: READ_MEDIA_IMAGES from
            // API 33 (TIRAMISU) onward, WRITE_EXTERNAL_STORAGE before it.
            boolean storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                    : ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // All three choices, document picking included, need both the camera and the storage
            // permission; missing either one shows the explanation, and its OK button makes the
            // request with code 121.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || !storage) {
                MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(getActivity());
                builder1.setMessage(R.string.camera_storage_permission_info);
                builder1.setTitle(R.string.information);
                builder1.setIcon(R.drawable.ic_info_green);
                builder1.setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
                    dialog1.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 121);
                    else
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                });
                builder1.show();
            } else if (item == 0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Nothing happens when no app can take a picture.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    File photoFile = createImageFile();
                    // A null file, meaning creation failed, also skips the camera without any
                    // message.
                    if (photoFile != null) {
                        // The FileProvider URI with read permission lets the camera app write the
                        // photo straight into dir, so onActivityResult takes the path from
                        // mCurrentPhotoPath rather than from the returned Intent.
                        Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.sylanex.hvi.provider", photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, 101);
                    }
                }
            } else if (item == 1) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 555);
            } else if (item == 2) {
                browseDocuments();
            }
        });
        builder.show();
    }

    private File createImageFile() {
        // Timestamp to the second; createTempFile adds its own random digits before ".jpg", so two
        // photos in the same second don't clash.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        try {
            File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", new File(dir));
            // Stored with a file: prefix that onActivityResult strips through Uri.getPath(), so
            // "file:/d/JPEG_1.jpg" becomes "/d/JPEG_1.jpg".
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
            return image;
        } catch (IOException e) {
            Log.i("AttachmentFragment", "" + e.getMessage());
            return null;
        }
    }

    private void browseDocuments() {
        String[] mimeTypes = {"application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/pdf", "image/*"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The wildcard type lets EXTRA_MIME_TYPES narrow the picker to the listed Word,
        // PowerPoint, Excel, PDF and image types.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // Request code 666 routes the result to the document branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), 666);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker changes nothing, and any earlier selection stays.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The camera photo is already in dir, so only its path is needed.
        if (requestCode == 101 && mCurrentPhotoPath != null) {
            setFile(Uri.parse(mCurrentPhotoPath).getPath());
        } else if (requestCode == 555 && data != null && data.getData() != null) {
            // The gallery pick is copied like a document, so it works for content URIs that
            // have no file path.
            setFile(copyToAttachments(data.getData()));
        } else if (requestCode == 666 && data != null && data.getData() != null) {
            // Documents are copied as well, because the upload reads a local File.
            setFile(copyToAttachments(data.getData()));
        }
    }

    private void setFile(String path) {
        // A null path from a failed copy is ignored, leaving filePath as it was.
        if (path != null) {
            filePath = path;
            // et_file is null until an upload dialog has been opened in this fragment.
            if (et_file != null) {
                et_file.setText(new File(path).getName());
            }
        }
    }

    /**
     * Copies a picked content URI into the Attachments folder, prefixed with the time in
     * milliseconds so two files with the same name don't overwrite each other. Returns the copy's
     * path, or null when it has no name or the copy fails.
     */
    private String copyToAttachments(Uri contentUri) {
        ContentResolver resolver = getActivity().getContentResolver();
        String fileName = getFileName(resolver, contentUri);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // A picked "report.pdf" becomes "<millis>_report.pdf" inside dir.
        File copyFile = new File(new File(dir), Calendar.getInstance().getTimeInMillis() + "_" + fileName);
        // try-with-resources closes both streams whether the copy succeeds or fails; any
        // exception, including one from a null input stream, returns null.
        try (InputStream in = resolver.openInputStream(contentUri);
             FileOutputStream out = new FileOutputStream(copyFile)) {
            // The copy runs in 4 KiB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[4 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return copyFile.getAbsolutePath();
        } catch (Exception e) {
            Log.i("AttachmentFragment", "" + e.getMessage());
            return null;
        }
    }

    private String getFileName(ContentResolver resolver, Uri uri) {
        String fileName = null;
        // Only content URIs are queried for DISPLAY_NAME; any other scheme, an empty cursor or a
        // missing column falls back to the URI's last path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (column != -1) {
                        fileName = cursor.getString(column);
                    }
                }
            }
        }
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
        }
        // For example "a/b/c.pdf" becomes "c.pdf".
        if (fileName != null) {
            // Only the last name part, so a name with slashes can't point outside the folder.
            fileName = new File(fileName).getName();
        }
        return fileName;
    }

    private void progressStuff() {
        // Built once per view and reused for every upload; because it is not cancelable, only the
        // upload callbacks close it.
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.uploading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Returns false and puts the required error on the layout for empty or blank data; otherwise
     * it clears any earlier error by disabling the error line.
     */
    private boolean validation(String data, TextInputEditText editText, TextInputLayout layout) {
        if (data.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The single alert used for no connection, no selected file, an unavailable download and a
     * failed upload; its OK button only dismisses it.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
}
