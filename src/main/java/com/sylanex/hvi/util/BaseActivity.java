package com.sylanex.hvi.util;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Parent of the app's screens. The language saved under "language" is applied to every screen
 * before it inflates its layout.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = new SharedValue(newBase).getValue("language", "en");
        super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
    }
}
