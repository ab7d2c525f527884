package com.sylanex.hvi.account;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.textfield.TextInputEditText;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

/**
 * Report customization. The font size is kept on this device under the SharedValue key
 * "fontSize", which the PDF classes compare with the small, medium and Large strings. The admin
 * also sets the account's report header and the report and work order number prefixes, which live
 * in the HVI_Settings row and are copied to the keys "pdfHeader", "report_prefix" and "wo_prefix"
 * that the report and work order screens read.
 */
public class Customization extends BaseActivity {

    RadioGroup rg_font;
    RadioButton rb_small, rb_medium, rb_large;
    TextInputEditText et_header, et_report_prefix, et_wo_prefix;
    Button btn_save;

    private SharedValue shared;
    private boolean isAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customization);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.account);

        shared = new SharedValue(this);
        isAdmin = shared.getValue("admin", "null").equalsIgnoreCase("admin");

        rg_font = findViewById(R.id.rg_font);
        rb_small = findViewById(R.id.rb_small);
        rb_medium = findViewById(R.id.rb_medium);
        rb_large = findViewById(R.id.rb_large);
        et_header = findViewById(R.id.et_header);
        et_report_prefix = findViewById(R.id.et_report_prefix);
        et_wo_prefix = findViewById(R.id.et_wo_prefix);
        btn_save = findViewById(R.id.btn_save);

        // The radio labels are the same strings the PDF classes compare against, so the stored
        // value follows the app language.
        rb_small.setText(R.string.small);
        rb_medium.setText(R.string.medium);
        rb_large.setText(R.string.Large);

        HVI_Settings setting = new SettingDB(this).getSettingModel();

        String fontSize = shared.getValue("fontSize", setting.getReport_font());
        if (fontSize != null && fontSize.equals(getString(R.string.Large))) {
            rb_large.setChecked(true);
        } else if (fontSize != null && fontSize.equals(getString(R.string.medium))) {
            rb_medium.setChecked(true);
        } else {
            rb_small.setChecked(true);
        }

        et_header.setText(shared.getValue("pdfHeader", setting.getReport_header()));
        et_report_prefix.setText(setting.getReport_prefix() != null ? setting.getReport_prefix() : shared.getValue("report_prefix", "HVI"));
        et_wo_prefix.setText(setting.getWo_prefix() != null ? setting.getWo_prefix() : shared.getValue("wo_prefix", "WO"));

        // The header and prefixes belong to the whole account; only the admin changes them, as
        // with the business settings.
        if (!isAdmin) {
            et_header.setEnabled(false);
            et_report_prefix.setEnabled(false);
            et_wo_prefix.setEnabled(false);
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        String fontSize;
        int checked = rg_font.getCheckedRadioButtonId();
        if (checked == R.id.rb_large) {
            fontSize = getString(R.string.Large);
        } else if (checked == R.id.rb_medium) {
            fontSize = getString(R.string.medium);
        } else {
            fontSize = getString(R.string.small);
        }
        shared.setValue("fontSize", fontSize);

        if (isAdmin) {
            String header = et_header.getText().toString().trim();
            String reportPrefix = et_report_prefix.getText().toString().trim();
            String woPrefix = et_wo_prefix.getText().toString().trim();

            if (reportPrefix.isEmpty()) {
                et_report_prefix.setError(getString(R.string.required));
                et_report_prefix.requestFocus();
                return;
            }
            if (woPrefix.isEmpty()) {
                et_wo_prefix.setError(getString(R.string.required));
                et_wo_prefix.requestFocus();
                return;
            }

            SettingDB db = new SettingDB(this);
            HVI_Settings setting = db.getSettingModel();
            setting.setReport_header(header);
            setting.setReport_font(fontSize);
            setting.setReport_prefix(reportPrefix);
            setting.setWo_prefix(woPrefix);
            if (setting.getmId() == null) {
                // The settings row is keyed by the account email.
                setting.setmId(shared.getValue("userEmail", null));
                db.insert(setting);
            } else {
                db.update(setting);
            }

            // Written at once so reports made before the sync finishes already use them.
            shared.setValue("pdfHeader", header);
            shared.setValue("report_prefix", reportPrefix);
            shared.setValue("wo_prefix", woPrefix);
        }

        Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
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
}
