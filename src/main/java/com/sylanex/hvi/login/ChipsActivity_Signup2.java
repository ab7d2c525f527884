/*
 * Second signup step: reads the signup details passed in the intent, requires one checked chip in
 * each of three groups, then starts ContactNumber_Signup3 with the three chip labels added to the
 * same details. If any group has no checked chip, an alert with that group's question is shown and
 * nothing is started.
 */
package com.sylanex.hvi.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;

public class ChipsActivity_Signup2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chips_activity);

        // These extras are read once here and forwarded unchanged; an absent extra is null and is
        // passed on as null.
        String source = getIntent().getStringExtra("source");
        String name = getIntent().getStringExtra("name");
        String email = getIntent().getStringExtra("email");
        String apple_id = getIntent().getStringExtra("apple_id");
        String mobile= getIntent().getStringExtra("mobile");
        String password = getIntent().getStringExtra("password");

        ChipGroup chip_grp1 = findViewById(R.id.chip_grp1);
        ChipGroup chip_grp2 = findViewById(R.id.chip_grp2);
        ChipGroup chip_grp3 = findViewById(R.id.chip_grp3);

        Button btn1 = findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a group has no checked chip, getCheckedChipId gives View.NO_ID and
                // findViewById returns null, which the checks below rely on.
                Chip chip_1 = chip_grp1.findViewById(chip_grp1.getCheckedChipId());
                Chip chip_2 = chip_grp2.findViewById(chip_grp2.getCheckedChipId());
                Chip chip_3 = chip_grp3.findViewById(chip_grp3.getCheckedChipId());

                // Groups are checked in order, so only the first unanswered question is shown; for
                // example, with groups 1 and 3 both empty, only the vehicle count question
                // appears.
                if (chip_1 == null) {
                    alertDialog(getString(R.string.how_many_vehicle_equipment_in_your_company));
                } else if (chip_2 == null) {
                    alertDialog(getString(R.string.what_is_your_role_at_the_company));
                } else if(chip_3 == null){
                    alertDialog(getString(R.string.what_industry_does_your_company_operate_in));
                } else {

                    // The visible chip label, not its id, is what the next screens receive, so
                    // changing chip text changes the values they store.
                    String vehicle_count = chip_1.getText().toString();
                    String role = chip_2.getText().toString();
                    String industry = chip_3.getText().toString();

                    startActivity(
                            new Intent(ChipsActivity_Signup2.this, ContactNumber_Signup3.class)
                            .putExtra("vehicle_count",vehicle_count)
                            .putExtra("role", role)
                            .putExtra("industry", industry)
                            .putExtra("source", source)
                            .putExtra("name", name)
                            .putExtra("email", email)
                            .putExtra("apple_id", apple_id)
                            .putExtra("mobile", mobile)
                            .putExtra("password", password)
                    );
                }

            }
        });
    }



    /**
     * Shows a titled alert with one OK button that only dismisses it; the screen stays as it was
     * and the user can pick again.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg).setTitle(R.string.alert).setIcon(R.drawable.ic_failed_alert).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
