/*
 * An Android screen that either creates a team member record or edits an existing one, depending
 * on the "source" intent extra. onCreate wires the views and click handlers and fills the location
 * spinner from LocationDB. In "update" mode it then loads the record named by the "row_id" extra
 * through initUpdate. Access areas live as Chip views in area_chips, each tagged with its code.
 * areaDialog rebuilds those chips, and addTeam or updateTeam join the tags into a comma-separated
 * string before saving through TeamDB. Picking a phone contact fills the name, notification email,
 * mobile and user ID fields.
 */
package com.sylanex.hvi.team_managemant;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.LocationDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.model.HVI_Location;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The view fields are looked up once in onCreate and shared by every handler below. userEmail is
 * read from SharedValue under the key "userEmail", is null when that key is absent, and is written
 * as the master email of each new member.
 */
public class AddTeamMember extends BaseActivity {
    Spinner sp_role, sp_location;
    LinearLayout optionalLayout1, optionalLayout2, optionalLayout3;
    TextInputLayout nameLayout, userIdLayout, passwordLayout, notificationEmailLayout, mobileLayout;
    TextInputEditText nameEdit, userIdEdit, passwordEdit, notificationEmailEdit, mobileEdit;
    MaterialButton pick_contact;
    ChipGroup area_chips;
    String userEmail;
    SharedValue sharedValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_add_update);

        TextView cancel, insert_btn, title_name;

        cancel = findViewById(R.id.cancel);
        title_name = findViewById(R.id.title);
        insert_btn = findViewById(R.id.insert_btn);
        // Cancel closes the screen without saving anything.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sharedValue = new SharedValue(this);
        userEmail= sharedValue.getValue("userEmail",null);
        sp_role = findViewById(R.id.sp_role);
        sp_location = findViewById(R.id.sp_location);
        optionalLayout1 = findViewById(R.id.layout1);
        optionalLayout2 = findViewById(R.id.layout2);
        optionalLayout3 = findViewById(R.id.layout3);
        nameLayout = findViewById(R.id.til1);
        userIdLayout = findViewById(R.id.til2);
        passwordLayout = findViewById(R.id.til3);
        notificationEmailLayout = findViewById(R.id.til4);
        mobileLayout = findViewById(R.id.til5);
        nameEdit = findViewById(R.id.et1);
        userIdEdit = findViewById(R.id.et2);
        passwordEdit = findViewById(R.id.et3);
        notificationEmailEdit = findViewById(R.id.et4);
        mobileEdit = findViewById(R.id.et5);
        pick_contact = findViewById(R.id.pick_contact);
        area_chips = findViewById(R.id.area_chips);
        LinearLayout area_select = findViewById(R.id.area_select);
        area_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaDialog();
            }
        });
        // The value "update" sends the insert button to updateTeam and triggers initUpdate further
        // down. Any other value selects the add path.
        String source = getIntent().getStringExtra("source");
        insert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (source.equals("update")) {
                    updateTeam();
                } else {
                    addTeam();
                }
            }
        });
        pick_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without READ_CONTACTS, this click only requests it with request code 113 and
                // does not open the picker. With the permission, the contacts picker starts with
                // request code 1001, which onActivityResult handles.
                if (ContextCompat.checkSelfPermission(AddTeamMember.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(AddTeamMember.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AddTeamMember.this,
                            new String[]{Manifest.permission.READ_CONTACTS}, 113);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 1001);
                }
            }
        });
        // The adapter must be in place before initUpdate runs, because initUpdate selects a
        // location by its index in LocationDB's list order.
        setLocationAdapter();
        if (source.equals("update")) {
            insert_btn.setText(getString(R.string.update));
            // The user ID cannot be edited here, and updateTeam never reads this field, so an
            // update keeps the stored ID.
            userIdEdit.setEnabled(false);
            initUpdate();
            title_name.setText(getString(R.string.update) + " " + getString(R.string.team));
        }
        // The user ID field's end icon opens a dialog giving examples of acceptable user IDs.
        userIdLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoAlert();
            }
        });

    }

    private void infoAlert() {
        MaterialAlertDialogBuilder dlgAlert = new MaterialAlertDialogBuilder(this);
        dlgAlert.setMessage(R.string.eg_email_address_mobile_number_any_unique_id_with_six_digits_or_more_etc);
        dlgAlert.setTitle(R.string.information);
        dlgAlert.setIcon(R.drawable.ic_info_green);
        dlgAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlgAlert.show();
    }

    /**
     * Fills the location spinner with every location LocationDB returns, shown through
     * ArrayAdapter's default text of each HVI_Location. addTeam and updateTeam cast the selected
     * item back to HVI_Location.
     */
    private void setLocationAdapter() {
        LocationDB locationDB = new LocationDB(this);
        List<HVI_Location> locationList = locationDB.getLocations();
        ArrayAdapter<HVI_Location> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, locationList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_location.setAdapter(arrayAdapter);
    }

    /**
     * Makes the optional sections and the email and mobile fields visible, hides the contact
     * picker, and fills the form from the TeamDB record whose row ID came in the intent.
     */
    private void initUpdate() {
        optionalLayout1.setVisibility(View.VISIBLE);
        optionalLayout2.setVisibility(View.VISIBLE);
        optionalLayout3.setVisibility(View.VISIBLE);
        notificationEmailLayout.setVisibility(View.VISIBLE);
        mobileLayout.setVisibility(View.VISIBLE);
        pick_contact.setVisibility(View.GONE);
        String row_id = getIntent().getStringExtra("row_id");
        TeamDB teamDB = new TeamDB(this);
        HVI_AccessControl model = teamDB.getTeamModelByRowID(row_id);
        String role = model.getRole();
        // A stored role is either a number "1" to "4" or, for the first three, the localized role
        // name. Both forms map to spinner positions 0 to 3, which is the reverse of the position +
        // 1 used when saving. Any other value leaves the spinner on its default entry.
        if (role.equals("1") || role.equals(getString(R.string.operator))) {
            sp_role.setSelection(0);
        } else if (role.equals("2") || role.equals(getString(R.string.technician))) {
            sp_role.setSelection(1);
        } else if (role.equals("3") || role.equals(getString(R.string.employee))) {
            sp_role.setSelection(2);
        } else if (role.equals("4")) {
            sp_role.setSelection(3);
        }
        nameEdit.setText(model.getName());
        userIdEdit.setText(model.getEmailid());
        passwordEdit.setText(model.getPassword());
        notificationEmailEdit.setText(model.getNotification_email());
        mobileEdit.setText(model.getMobile());
        String modelAccess = model.getUser_access();
        // These are three resource arrays. access_area_code and access_area_name line up index by
        // index (code, then label). access_area is looked up by numeric code minus one.
        String[] access_area = getResources().getStringArray(R.array.access_area);
        String[] access_area_name = getResources().getStringArray(R.array.access_area_name);
        String[] access_area_code = getResources().getStringArray(R.array.access_area_code);
        if (modelAccess != null && !modelAccess.equals("")) {
            // For example, "3,7" splits into "3" and "7". A code found in access_area_code gets
            // the label at the same index. Any other code is parsed as a number n and labelled
            // access_area[n - 1], so "5" uses access_area[4]. Every chip keeps the raw code as its
            // tag, so saving writes back the same codes.
            final String[] access = modelAccess.split(",");
            for (int i = 0; i < access.length; i++) {
                int index = Arrays.asList(access_area_code).indexOf(access[i]);
                if (index > -1) {
                    Chip chip = new Chip(this);
                    chip.setCloseIconVisible(true);
                    // Removing a chip through its close icon drops that area from the string built
                    // at save time.
                    chip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            area_chips.removeView(chip);
                        }
                    });
                    chip.setText(access_area_name[index]);
                    chip.setTag(access[i]);
                    area_chips.addView(chip);
                } else {
                    int item = Integer.parseInt(access[i]) - 1;
                    Chip chip = new Chip(this);
                    chip.setCloseIconVisible(true);
                    chip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            area_chips.removeView(chip);
                        }
                    });
                    chip.setText(access_area[item]);
                    chip.setTag(access[i]);
                    area_chips.addView(chip);
                }
            }
        }
        // Selects the last location whose location_id equals the record's. Position 0 is used when
        // nothing matches or the record has no location. The list is fetched again here and is
        // assumed to be in the adapter's order.
        int position = 0;
        if (model.getLocation_id()!=null){
            List<HVI_Location> locationList=new LocationDB(this).getLocations();
            for (int i=0;i<locationList.size();i++){
                if (model.getLocation_id().equals(locationList.get(i).getLocation_id())){
                    position=i;
                }
            }
        }
        sp_location.setSelection(position);
    }

    private void addTeam() {
        // Roles are stored as spinner position plus one, so the second entry is saved as "2".
        int role = sp_role.getSelectedItemPosition() + 1;
        String name = nameEdit.getText().toString();
        String userId = userIdEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String notificationEmail = notificationEmailEdit.getText().toString();
        String mobile = mobileEdit.getText().toString();
        // "Default-001" is kept only when the spinner has no selected location, for example when
        // LocationDB returned no rows.
        String location_id="Default-001";
        String access_string = "";
        HVI_Location location= (HVI_Location) sp_location.getSelectedItem();
        if (location!=null){
            location_id=location.getLocation_id();
        }
        // Chip tags are joined in display order, each passed through Integer.parseInt. Tags "02"
        // and "5" therefore give "2,5", and a non-numeric tag throws NumberFormatException.
        for (int i = 0; i < area_chips.getChildCount(); i++) {
            Chip chip = (Chip) area_chips.getChildAt(i);
            if (access_string.equals("")) {
                access_string = "" + Integer.parseInt(chip.getTag().toString());
            } else {
                access_string = access_string + "," + Integer.parseInt(chip.getTag().toString());
            }
        }

        // Field checks run in order and stop at the first failure, which puts an error on that
        // field's layout and focuses it. The notification email is optional: it is checked only
        // when non-empty, and otherwise any earlier error on it is cleared.
        if (validation(name, nameEdit, nameLayout)) {
            return;
        }
        if (validateUserID(userId, userIdEdit, userIdLayout)) {
            return;
        }
        if (validatePassword(password, passwordEdit, passwordLayout)) {
            return;
        }
        if (!notificationEmail.isEmpty()) {
            if (validateEmail(notificationEmail, notificationEmailEdit, notificationEmailLayout)) {
                return;
            }
        } else {
            notificationEmailLayout.setErrorEnabled(false);
        }

        // These checks run after the field validators and report through a dialog. The first one
        // that fails shows its alert and nothing is inserted.
        if (name.length() < 4) {
            alertDialog(getString(R.string.name_too_sort));
        } else if (userId.length() < 5) {
            alertDialog(getString(R.string.user_id_length_alert));
        } else if (access_string.equals("")) {
            alertDialog(getString(R.string.select_user_access_area));
        } else {
            // A new member is always saved with user_block "No" and assign_vehicle "1", under the
            // current master email.
            HVI_AccessControl model = new HVI_AccessControl();
            model.setMaster_email(userEmail);
            model.setRole("" + role);
            model.setName(name);
            model.setEmailid(userId);
            model.setPassword(password);
            model.setNotification_email(notificationEmail);
            model.setMobile(mobile);
            model.setUser_block("No");
            model.setUser_access(access_string);
            model.setAssign_vehicle("1");
            model.setLocation_id(location_id);
            TeamDB teamDB = new TeamDB(AddTeamMember.this);
            teamDB.insert(model);
            // The dialog cannot be cancelled, so the user must choose share or later, and both
            // choices close this screen.
            MaterialAlertDialogBuilder dlgAlert = new MaterialAlertDialogBuilder(this);
            dlgAlert.setMessage(R.string.team_added_share_credential_with_team);
            dlgAlert.setTitle(R.string.success);
            dlgAlert.setCancelable(false);
            dlgAlert.setIcon(R.drawable.ic_success_alert);
            dlgAlert.setPositiveButton(getString(R.string.share), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The shared text contains the member's name, user ID and password, then app
                    // and portal links. It goes out through an ACTION_SEND chooser, and finish()
                    // runs right after the chooser is started.
                    String subject = getString(R.string.credentials_of_hvi);
                    // Message
                    String message = getString(R.string.dear) + " " + name + ", \n\n";
                    message += getString(R.string.below_is_your_credential) + " \n";
                    message += getString(R.string.user_id) + " : " + userId + " \n";
                    message += getString(R.string.password) + " : " + password + " \n\n\n";
                    message += getString(R.string.android_app_link) + " : https://play.google.com/store/apps/details?id=com.sylanex.hvi \n\n";
                    message += getString(R.string.ios_app_link) + " : https://apps.apple.com/us/app/heavy-vehicle-inspection-cmms/id1417787990 \n\n";
                    message += getString(R.string.web_portal_link) + " : https://webportal.example/portal/employee.html";
                    String s = getString(R.string.share_credential_with_team);
                    Intent myIntent = new Intent(Intent.ACTION_SEND);
                    myIntent.setType("text/plain");
                    myIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    myIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(myIntent, s));
                    dialog.dismiss();
                    finish();
                }
            });
            dlgAlert.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dlgAlert.show();
        }
    }

    /**
     * Reads the form like addTeam, but leaves out the user ID checks and the name and ID length
     * dialogs. It reloads the stored record by row_id and overwrites only role, name, password,
     * notification email, mobile, access and location. All other stored fields keep their values.
     */
    private void updateTeam() {
        String row_id = getIntent().getStringExtra("row_id");
        int role = sp_role.getSelectedItemPosition() + 1;
        String name = nameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String notificationEmail = notificationEmailEdit.getText().toString();
        String mobile = mobileEdit.getText().toString();
        String location_id="Default-001";
        String access_string = "";
        HVI_Location location= (HVI_Location) sp_location.getSelectedItem();
        if (location!=null){
            location_id=location.getLocation_id();
        }
        for (int i = 0; i < area_chips.getChildCount(); i++) {
            Chip chip = (Chip) area_chips.getChildAt(i);
            if (access_string.equals("")) {
                access_string = "" + Integer.parseInt(chip.getTag().toString());
            } else {
                access_string = access_string + "," + Integer.parseInt(chip.getTag().toString());
            }
        }
        if (validation(name, nameEdit, nameLayout)) {
            return;
        }
        if (validatePassword(password, passwordEdit, passwordLayout)) {
            return;
        }
        if (!notificationEmail.isEmpty()) {
            if (validateEmail(notificationEmail, notificationEmailEdit, notificationEmailLayout)) {
                return;
            }
        } else {
            notificationEmailLayout.setErrorEnabled(false);
        }
        // An empty access string means every chip was removed, and the record is not updated in
        // that case.
        if (access_string.equals("")) {
            alertDialog(getString(R.string.select_user_access_area));
        } else {
            TeamDB teamDB = new TeamDB(AddTeamMember.this);
            HVI_AccessControl model = teamDB.getTeamModelByRowID(row_id);
            model.setRole("" + role);
            model.setName(name);
            model.setPassword(password);
            model.setNotification_email(notificationEmail);
            model.setMobile(mobile);
            model.setUser_access(access_string);
            model.setLocation_id(location_id);
            teamDB.update(model);
            finish();
        }
    }

    /**
     * Handles the contact picker result. The contact ID is the last path segment of the returned
     * URI, and both the Email and Phone data tables are queried by that CONTACT_ID. Only the first
     * row of each cursor is used. When data is null, the form is left as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (data != null) {
                String id = data.getData().getLastPathSegment();
                ContentResolver cr = getContentResolver();
                Cursor cursor_email = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                        new String[]{id}, null);
                Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id},
                        null);
                // A contact without an email clears the notification email field, so an earlier
                // pick does not linger.
                if (cursor_email.moveToFirst()) {
                    String email = cursor_email.getString(cursor_email.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    notificationEmailEdit.setText(email);
                } else {
                    notificationEmailEdit.setText("");
                }
                cursor_email.close();
                if (cursor.moveToFirst()) {
                    // HAS_PHONE_NUMBER is read as text and parsed, and a value above zero means a
                    // number is present.
                    int hasNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)));
                    if (hasNumber > 0) {
                        String num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String[] mobile_code = getResources().getStringArray(R.array.mobile_code);
                        // Every mobile_code entry from index 1 onward is removed wherever it
                        // occurs, and index 0 is never checked. Spaces, parentheses and dashes are
                        // stripped afterwards, so "(555) 123-4567" becomes "5551234567". The
                        // result fills both the mobile and user ID fields.
                        for (int i = 1; i < mobile_code.length; i++) {
                            if (num.contains(mobile_code[i])) {
                                num = num.replace(mobile_code[i], "");
                            }
                        }
                        num = num.replace(" ", "").replace("(", "").replace(")", "").replace("-","");
                        mobileEdit.setText(num);
                        userIdEdit.setText(num);
                    } else {
                        mobileEdit.setText("");
                    }
                    // The name comes from the phone row's display name. When the contact has no
                    // phone row, the name and mobile are cleared but the user ID is left
                    // untouched.
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    nameEdit.setText(name);
                } else {
                    nameEdit.setText("");
                    mobileEdit.setText("");
                }
                cursor.close();
            }

        }

    }

    /**
     * Shows a multi-choice list of access_area_name. selectedItems holds the ticked indices in the
     * order they were ticked, and checkedItems has one flag per index into that same array.
     */
    private void areaDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        final ArrayList selectedItems = new ArrayList<>();
        final boolean[] checkedItems = {false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false};
        getResources().getStringArray(R.array.access_area);
        final String[] access_area_name = getResources().getStringArray(R.array.access_area_name);
        final String[] access_area_code = getResources().getStringArray(R.array.access_area_code);
        // Pre-ticks the entries whose code matches an existing chip's tag. A chip whose tag is not
        // in access_area_code, such as one built from access_area in initUpdate, is not ticked. It
        // is therefore gone after Add, which rebuilds every chip.
        for (int i = 0; i < area_chips.getChildCount(); i++) {
            Chip chip = (Chip) area_chips.getChildAt(i);
            int index = Arrays.asList(access_area_code).indexOf(chip.getTag().toString());
            Log.i("avd", chip.getTag() + " - " + index);
            if (index != -1) {
                selectedItems.add(index);
                checkedItems[index] = true;
            }
        }

        // Add clears all chips and recreates one per selected index, in selection order. Ticking
        // index 4 and then index 1 gives chips for 4 and then 1, and the saved string follows that
        // order. With nothing selected, all chips are removed.
        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                area_chips.removeAllViews();
                if (selectedItems.size() > 0) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        Log.i("avd", "" + selectedItems.get(i));
                        final String name = access_area_name[Integer.parseInt(selectedItems.get(i).toString())];
                        final String code = access_area_code[Integer.parseInt(selectedItems.get(i).toString())];
                        final Chip chip = new Chip(AddTeamMember.this);
                        chip.setCloseIconVisible(true);
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                area_chips.removeView(chip);
                            }
                        });
                        chip.setText(name);
                        Log.i("avd", code + " - " + name);
                        chip.setTag(code);
                        area_chips.addView(chip);
                    }
                }
            }
        });
        // Unticking removes the index by value through Integer.valueOf rather than by list
        // position. Without that, remove(int) would treat the index as a position in the list.
        builder.setMultiChoiceItems(access_area_name, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectedItems.add(which);
                } else if (selectedItems.contains(which)) {
                    selectedItems.remove(Integer.valueOf(which));
                }
            }

        });

        // Close leaves the chips unchanged and sets the window to keep the soft keyboard hidden.
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * A generic failure alert whose OK button only dismisses it.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder dlgAlert = new MaterialAlertDialogBuilder(this);
        dlgAlert.setMessage(message);
        dlgAlert.setTitle(R.string.alert);
        dlgAlert.setIcon(R.drawable.ic_failed_alert);
        dlgAlert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlgAlert.show();
    }

    /**
     * The validators return true when the input is invalid, and callers return early on true. A
     * value that is empty or only whitespace fails. A valid value clears the layout's error.
     */
    private boolean validation(String val, TextInputEditText editText, TextInputLayout til) {
        if (val.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else {
            til.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Checks for empty input first, then for a match against Patterns.EMAIL_ADDRESS. A passing
     * address clears the error and returns false.
     */
    private boolean validateEmail(String email, TextInputEditText editText, TextInputLayout til) {

        if (email.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            til.setError(getString(R.string.email_invalid));
            editText.requestFocus();
            return true;
        } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            til.setErrorEnabled(false);
        }
        return !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The required check trims the password, but the six-character minimum counts the untrimmed
     * length, spaces included.
     */
    private boolean validatePassword(String password, TextInputEditText editText, TextInputLayout til) {

        if (password.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else if (password.length() < 6) {
            til.setError(getString(R.string.passwordval));
            editText.requestFocus();
            return true;
        } else {
            til.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * A user ID must be non-blank, at least six characters and free of spaces. Only after those
     * checks does it query TeamDB, and any existing member with the same ID fails with an "already
     * exists" error.
     */
    private boolean validateUserID(String userID, TextInputEditText editText, TextInputLayout til) {
        if (userID.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else if (userID.length() < 6) {
            til.setError(getString(R.string.user_id_val));
            editText.requestFocus();
            return true;
        } else if (userID.indexOf(' ') >= 0) {
            til.setError(getString(R.string.user_id_contain_space));
            editText.requestFocus();
            return true;
        } else {
            TeamDB teamDB = new TeamDB(this);
            List<HVI_AccessControl> list = teamDB.getTeamByUserID(userID);
            if (list.size() > 0) {
                til.setError(getString(R.string.user_id_already_exist));
                editText.requestFocus();
                return true;
            } else {
                til.setErrorEnabled(false);
            }
        }
        return false;
    }


}
