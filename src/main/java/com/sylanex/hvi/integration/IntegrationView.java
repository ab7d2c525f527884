/*
 * Shows one of three integration sections, chosen by the "source" intent extra, and turns each
 * logo in that section, plus the shared "other" link, into a request dialog. onCreate reads the
 * saved user e-mail, makes one section visible and calls only that section's listener setup
 * method, so only its image views get click handlers. Every click ends in showIntegrationDialog
 * with a display title. That dialog checks vehicle count, e-mail and contact number in that order
 * and stops at the first failure. It then starts an ACTION_SENDTO mail intent, and once a mail app
 * opens it marks the stored user profile as having requested an integration.
 */
package com.sylanex.hvi.integration;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.SharedValue;

public class IntegrationView extends AppCompatActivity {
    /**
     * Created in onCreate from this activity, so it must not be used before onCreate runs.
     */
    SharedValue shared;
    /**
     * Read once in onCreate, with null passed as the fallback value for the "userEmail" key.
     */
    String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below. It holds all three sections
        // and the "other" link, and only the chosen section is made visible here.
        setContentView(R.layout.integration_view);
        shared = new SharedValue(IntegrationView.this);
        userEmail = shared.getValue("userEmail", null);
        // The calls below dereference the result directly, so the activity's theme must supply an
        // action bar.
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Every branch below replaces this title, so it is only a starting value.
        actionBar.setTitle(R.string.integration);

        LinearLayout linearLayout1 = findViewById(R.id.section1);
        LinearLayout linearLayout2 = findViewById(R.id.section2);
        LinearLayout linearLayout3 = findViewById(R.id.section3);

        // The extra must be present, because a missing one makes equals throw. "1" selects the OEM
        // section, "2" the GPS/IoT section, and any other value falls through to the fuel card
        // section.
        String source = getIntent().getStringExtra("source");
        if (source.equals("1")) {
            actionBar.setTitle(R.string.oem_telematics);
            linearLayout1.setVisibility(View.VISIBLE);
            oemListner();
        } else if (source.equals("2")) {
            actionBar.setTitle(R.string.gps_iot_sensors);
            linearLayout2.setVisibility(View.VISIBLE);
            gpsListner();
        } else {
            actionBar.setTitle(R.string.fuel_card);
            linearLayout3.setVisibility(View.VISIBLE);
            fuelListner();
        }

        // The "other" link is wired whichever section is shown, and its title comes from the
        // localized string rather than a fixed name.
        TextView other = findViewById(R.id.other);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog(getString(R.string.other));
            }
        });
    }

    /**
     * Each of the eight image views opens the dialog with a fixed name. The ids must exist in the
     * layout, or findViewById returns null and setOnClickListener throws.
     */
    private void oemListner() {
        ImageView oem1 = findViewById(R.id.oem1);
        ImageView oem2 = findViewById(R.id.oem2);
        ImageView oem3 = findViewById(R.id.oem3);
        ImageView oem4 = findViewById(R.id.oem4);
        ImageView oem5 = findViewById(R.id.oem5);
        ImageView oem6 = findViewById(R.id.oem6);
        ImageView oem7 = findViewById(R.id.oem7);
        ImageView oem8 = findViewById(R.id.oem8);

        // The string passed here becomes both the dialog heading and the "type of integration"
        // line in the e-mail body.
        oem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Caterpillar");
            }
        });
        oem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Volvo");
            }
        });
        oem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Sany");
            }
        });
        oem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("JCB");
            }
        });
        oem5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("HAMM");
            }
        });
        oem6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("John Deer");
            }
        });
        oem7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Ford");
            }
        });
        oem8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("MACK");
            }
        });
    }

    /**
     * Same pattern as the OEM section: eight image views, each opening the dialog under its own
     * fixed name.
     */
    private void gpsListner() {
        ImageView gps1 = findViewById(R.id.gps1);
        ImageView gps2 = findViewById(R.id.gps2);
        ImageView gps3 = findViewById(R.id.gps3);
        ImageView gps4 = findViewById(R.id.gps4);
        ImageView gps5 = findViewById(R.id.gps5);
        ImageView gps6 = findViewById(R.id.gps6);
        ImageView gps7 = findViewById(R.id.gps7);
        ImageView gps8 = findViewById(R.id.gps8);


        gps1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Geotab");
            }
        });
        gps2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Samsara");
            }
        });
        gps3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("KEEPTRUCKIN");
            }
        });
        gps4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Webfleet");
            }
        });
        gps5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Zubie");
            }
        });
        gps6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Verizon");
            }
        });
        gps7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Titan GPS");
            }
        });
        gps8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Intelli hub");
            }
        });
    }

    /**
     * Six image views this time. Each one passes its fixed name to the shared dialog.
     */
    private void fuelListner() {
        ImageView fuel1 = findViewById(R.id.fuel1);
        ImageView fuel2 = findViewById(R.id.fuel2);
        ImageView fuel3 = findViewById(R.id.fuel3);
        ImageView fuel4 = findViewById(R.id.fuel4);
        ImageView fuel5 = findViewById(R.id.fuel5);
        ImageView fuel6 = findViewById(R.id.fuel6);

        fuel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("WEX");
            }
        });
        fuel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Fleetcor");
            }
        });
        fuel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Comdata");
            }
        });
        fuel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Fuelman");
            }
        });
        fuel5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("Chevron");
            }
        });
        fuel6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntegrationDialog("BP");
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here. It closes this screen and reports the event as
        // consumed by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        // Any other item goes to the default AppCompat handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fresh dialog on every call, so values typed into an earlier dialog are not carried
     * over. The integrationTitle is captured by the send handler and written into the mail body.
     */
    private void showIntegrationDialog(String integrationTitle) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // attaches it.
        final View popupView = getLayoutInflater().inflate(R.layout.send_integration, null);
        final TextView title = popupView.findViewById(R.id.dialogTitle);
        final TextInputLayout textInputLayoutVehicle = popupView.findViewById(R.id.til1);
        final TextInputLayout textInputLayoutEmail = popupView.findViewById(R.id.til2);
        final TextInputLayout textInputLayoutContact = popupView.findViewById(R.id.til3);
        final TextInputEditText vehicleCount = popupView.findViewById(R.id.vehiclecount);
        final TextInputEditText email = popupView.findViewById(R.id.email);
        final TextInputEditText contact = popupView.findViewById(R.id.contact);
        title.setText(integrationTitle);


        // A null listener still creates the positive button. Its real handler is attached after
        // show, because the default handler would dismiss the dialog on every press.
        alertDialogBuilder.setPositiveButton(R.string.send, null);

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only closes the dialog. Nothing is sent and the profile is left
                        // unchanged.
                        dialogInterface.dismiss();
                    }
                });
        alertDialogBuilder.setView(popupView);
        AlertDialog dialog = alertDialogBuilder.create();

        // getButton returns the positive button only after show has created the dialog's views, so
        // this call must come first.
        dialog.show();
        // Set after show() so the dialog stays open when validation fails
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read at click time, so corrections made after a failed attempt
                // are picked up on the next press.
                String in1 = vehicleCount.getText().toString().trim();
                String in2 = email.getText().toString().trim();
                String in3 = contact.getText().toString().trim();

                // Each check that fails sets an error on its field, moves focus there and returns.
                // The dialog therefore stays open with the first failing field highlighted.
                if (!validation(in1, vehicleCount, textInputLayoutVehicle)) {
                    return;
                }
                if (!validation(in2, email, textInputLayoutEmail)) {
                    return;
                }
                if (validateEmail(in2, email, textInputLayoutEmail)) {
                    return;
                }
                if (!validation(in3, contact, textInputLayoutContact)) {
                    return;
                }

                // A mailto: URI with ACTION_SENDTO limits the chooser to e-mail apps. The
                // recipient list, subject and body travel as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_integration_details));
                // The body joins localized labels with the integration title and the three trimmed
                // inputs, one "label - value" pair per line.
                intent.putExtra(Intent.EXTRA_TEXT,
                        "Hello," + "\n\n" +
                                getString(R.string.i_hope_this_message_finds_you_well_i_am_writing_to_request_the_following) +
                                "\n\n" + getString(R.string.type_of_integration) + " - " + integrationTitle +
                                "\n" + getString(R.string.business_email) + " - " + in2 +
                                "\n" + getString(R.string.no_of_vehicles) + " - " + in1 +
                                "\n" + getString(R.string.business_email) + " - " + in2 +
                                "\n" + getString(R.string.contact_number) + " - " + in3 +
                                "\n\n" + getString(R.string.please_proceed_with_the_integration));

                // With no app able to handle ACTION_SENDTO, startActivity throws
                // ActivityNotFoundException, which is caught here and leaves the dialog open.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return;
                }
                // The profile is marked once the mail app opens, so the flag is set even if the
                // user then cancels the e-mail. A null profile from getUserProfileModel would
                // throw here.
                UserDB database = new UserDB(IntegrationView.this);
                HVI_UserProfile userProfile = database.getUserProfileModel();
                // The flag is stored as the string "Yes", and the update writes the changed
                // profile back through the same database helper.
                userProfile.setIntegration("Yes");
                database.update(userProfile);

                // Reached only after the mail app has started and the profile has been updated;
                // every failed check above leaves the dialog open.
                dialog.dismiss();
            }
        });
    }

    /**
     * A blank input sets the "required" error and moves focus to the field, returning false. A
     * non-blank input calls setErrorEnabled(false), which clears any earlier error and returns
     * true.
     */
    private boolean validation(String input, TextInputEditText editText, TextInputLayout textInputLayout) {
        if (input.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    // Returns true when the input is empty or not a valid e-mail address
    private boolean validateEmail(String input, TextInputEditText editText, TextInputLayout textInputLayout) {
        // Blank input is rejected with the same "required" message and focus change as validation
        // uses.
        if (input.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else if (!android.util.Patterns.EMAIL_ADDRESS
                .matcher(input).matches()) {
            // Non-blank text that does not match Android's EMAIL_ADDRESS pattern gets its own
            // "invalid" message instead of "required".
            textInputLayout.setError(getString(R.string.email_invalid));
            editText.requestFocus();
            return true;
        }
        // Reached only after the pattern has matched, so this returns false and the caller goes on
        // to the contact check.
        return !android.util.Patterns.EMAIL_ADDRESS
                .matcher(input).matches();
    }
}
