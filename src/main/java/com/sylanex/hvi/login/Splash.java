/*
 * Shows the first screen, where the user picks an app language and then continues to sign-up. Each
 * create reads the stored language code from SharedValue, seeding it from the device locale on a
 * first run, and marks the button for that code with a flag and a round icon. Each language button
 * applies its code through LocaleHelper, stores it under the same "language" key and calls
 * recreate(), so the next onCreate reads the new code and marks the new button. A stored skipLogin
 * flag sends the user straight on to MainActivity.
 */
package com.sylanex.hvi.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.LocaleHelper;
import com.sylanex.hvi.util.SharedValue;

public class Splash extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        //logic for language start
        SharedValue shared = new SharedValue(this);
        String language = shared.getValue("language", "non");
        Resources systemResources = Resources.getSystem();
        Configuration config = systemResources.getConfiguration();
        // On a first run the device's first locale language, such as "de", is stored, but the
        // local language keeps "non". None of the flag branches below then matches, so no button
        // is marked until a later create reads the stored code.
        if (language.equals("non")) {
            shared.setValue("language", config.getLocales().get(0).getLanguage().toString());
        } else {
            language = shared.getValue("language", "en");
        }
        // TeamLogin sets skipLogin to true after a successful login. When it is set, MainActivity
        // is opened with the login extra "App_start" and this screen is finished.
        boolean skip = shared.getBoolean("skipLogin", false);
        if (skip) {
            Intent intent = new Intent(Splash.this, MainActivity.class);
            intent.putExtra("login", "App_start");
            startActivity(intent);
            finish();
        }
        // Copied into an effectively final local because language is reassigned above, and the
        // anonymous click listener below can only capture final or effectively final locals.
        String finalLang = language;
        Button btn_cnt = findViewById(R.id.btn_continue);
        btn_cnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact stored value "refreshAdapter" shows the select-language dialog.
                // Any other value, including a language code or "non", opens the first sign-up
                // step with source "sign_up".
                if (finalLang.equals("refreshAdapter")) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Splash.this);
                    builder.setMessage(R.string.please_select_language);
                    builder.setIcon(R.drawable.ic_failed_alert);
                    builder.setTitle(R.string.select_languages);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    Intent intent = new Intent(Splash.this, SignupActivity_Signup1.class);
                    intent.putExtra("source","sign_up");
                    startActivity(intent);
                }

            }
        });

        // In order, the buttons stand for en, es, de, nl, fr, it, pl, pt, hi, ja, ru and ar. The
        // same pairing must hold in the marking chain and in the click listeners below.
        MaterialButton btn1 = findViewById(R.id.btn1);
        MaterialButton btn2 = findViewById(R.id.btn2);
        MaterialButton btn3 = findViewById(R.id.btn3);
        MaterialButton btn4 = findViewById(R.id.btn4);
        MaterialButton btn5 = findViewById(R.id.btn5);
        MaterialButton btn6 = findViewById(R.id.btn6);
        MaterialButton btn7= findViewById(R.id.btn7);
        MaterialButton btn8 = findViewById(R.id.btn8);
        MaterialButton btn9 = findViewById(R.id.btn9);
        MaterialButton btn11 = findViewById(R.id.btn11);
        MaterialButton btn12 = findViewById(R.id.btn12);
        MaterialButton btn13 = findViewById(R.id.btn13);

        // Example: a stored "pt" reaches the pt branch and gives btn8 the portuguese drawable on
        // the left and ic_round on the right, since the arguments are left, top, right, bottom.
        // Other buttons keep what their layout gives them, and a code not listed here marks no
        // button.
        if (language.equals("en")) {
            btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.english, 0, R.drawable.ic_round, 0);
        } else if (language.equals("es")) {
            btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.spanish, 0, R.drawable.ic_round, 0);
        } else if (language.equals("de")) {
            btn3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.german, 0, R.drawable.ic_round, 0);
        } else if (language.equals("nl")) {
            btn4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dutch, 0, R.drawable.ic_round, 0);
        } else if (language.equals("fr")) {
            btn5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.french, 0, R.drawable.ic_round, 0);
        } else if (language.equals("it")) {
            btn6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.itialian, 0, R.drawable.ic_round, 0);
        } else if (language.equals("pl")) {
            btn7.setCompoundDrawablesWithIntrinsicBounds(R.drawable.polish, 0, R.drawable.ic_round, 0);
        } else if (language.equals("pt")) {
            btn8.setCompoundDrawablesWithIntrinsicBounds(R.drawable.portuguese, 0, R.drawable.ic_round, 0);
        } else if (language.equals("hi")) {
            btn9.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hindi, 0, R.drawable.ic_round, 0);
        } else if (language.equals("ja")) {
            btn11.setCompoundDrawablesWithIntrinsicBounds(R.drawable.japan, 0, R.drawable.ic_round, 0);
        } else if (language.equals("ru")) {
            btn12.setCompoundDrawablesWithIntrinsicBounds(R.drawable.russia, 0, R.drawable.ic_round, 0);
        } else if (language.equals("ar")) {
            btn13.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arabic, 0, R.drawable.ic_round, 0);
        }

        // Each listener applies the locale, stores the code, then calls recreate(). The rebuilt
        // activity marks its button from the stored value, so without setValue the old button
        // would stay marked.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "en");
                shared.setValue("language", "en");
                recreate();

            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "es");
                shared.setValue("language", "es");
                recreate();
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "de");
                shared.setValue("language", "de");
                recreate();
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "nl");
                shared.setValue("language", "nl");
                recreate();
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "fr");
                shared.setValue("language", "fr");
                recreate();
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "it");
                shared.setValue("language", "it");
                recreate();
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "pl");
                shared.setValue("language", "pl");
                recreate();
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "pt");
                shared.setValue("language", "pt");
                recreate();
            }
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "hi");
                shared.setValue("language", "hi");
                recreate();
            }
        });
        btn11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "ja");
                shared.setValue("language", "ja");
                recreate();
            }
        });
        btn12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "ru");
                shared.setValue("language", "ru");
                recreate();
            }
        });
        btn13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Splash.this, "ar");
                shared.setValue("language", "ar");
                recreate();
            }
        });

    }
}
