package com.sylanex.hvi.userprofile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

/**
 * Edits the signed-in owner's HVI_UserProfile row (keyed by the user's email) through UserDB: the
 * name used as inspector name on reports, company name and address, contact number, location and
 * country. The email itself is shown but cannot be changed here.
 */
public class UserProfile extends BaseActivity {

    TextView tv_email;
    TextInputEditText et_name, et_company, et_address, et_contact, et_location, et_country;
    TextInputLayout til_name, til_company;
    Button btn_save;

    private SharedValue shared;
    private HVI_UserProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.account);

        shared = new SharedValue(this);

        tv_email = findViewById(R.id.tv_email);
        et_name = findViewById(R.id.et_name);
        et_company = findViewById(R.id.et_company);
        et_address = findViewById(R.id.et_address);
        et_contact = findViewById(R.id.et_contact);
        et_location = findViewById(R.id.et_location);
        et_country = findViewById(R.id.et_country);
        til_name = findViewById(R.id.til_name);
        til_company = findViewById(R.id.til_company);
        btn_save = findViewById(R.id.btn_save);

        loadProfile();

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
    }

    /**
     * getUserProfileModel never returns null; with no stored row the fields stay empty and the
     * save inserts a new row.
     */
    private void loadProfile() {
        String userEmail = shared.getValue("userEmail", null);
        profile = new UserDB(this).getUserProfileModel();

        tv_email.setText(userEmail);
        et_name.setText(profile.getInspector_name());
        et_company.setText(profile.getCompany_name());
        et_address.setText(profile.getCompany_address());
        et_contact.setText(profile.getContact());
        et_location.setText(profile.getLocation());
        et_country.setText(profile.getCountry());
    }

    private void saveProfile() {
        String name = et_name.getText().toString().trim();
        String company = et_company.getText().toString().trim();

        if (required(name, et_name, til_name) || required(company, et_company, til_company)) {
            return;
        }

        profile.setInspector_name(name);
        profile.setCompany_name(company);
        profile.setCompany_address(et_address.getText().toString().trim());
        profile.setContact(et_contact.getText().toString().trim());
        profile.setLocation(et_location.getText().toString().trim());
        profile.setCountry(et_country.getText().toString().trim());

        UserDB db = new UserDB(this);
        if (profile.getmId() == null) {
            // No local row yet: the row id is the user's email, as at sign-up. insert falls back
            // to update when the row already exists on the server side.
            String userEmail = shared.getValue("userEmail", null);
            profile.setmId(userEmail);
            profile.setUser_email(userEmail);
            db.insert(profile);
        } else {
            db.update(profile);
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.success);
        builder.setIcon(R.drawable.ic_success_alert);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Returns true when the value is blank, after showing the error on its layout.
     */
    private boolean required(String value, TextInputEditText editText, TextInputLayout layout) {
        if (value.isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else {
            layout.setErrorEnabled(false);
            return false;
        }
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
}
