/*
 * Shows a looping intro video with buttons to sign up, log in or open the team login. A stored
 * skipLogin flag sends the user on to MainActivity. Otherwise the device's first locale language
 * is stored under "language" and applied through LocaleHelper each time this screen is created.
 * Sign-up and login both open the first sign-up step and differ only in the source extra.
 */
package com.sylanex.hvi.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.sylanex.hvi.MainActivity;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.LocaleHelper;
import com.sylanex.hvi.util.SharedValue;

public class VideoLogin extends AppCompatActivity {
    private VideoView videoView;
    private Button btn_signup;
    private Button btn_login;
    private Button btn_team;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_login);
        SharedValue shared = new SharedValue(VideoLogin.this);
        boolean skip = shared.getBoolean("skipLogin", false);
        if (skip) {
            Intent intent = new Intent(VideoLogin.this, MainActivity.class);
            intent.putExtra("login", "App_start");
            startActivity(intent);
            finish();
        } else {
            Resources systemResources = Resources.getSystem();
            Configuration config = systemResources.getConfiguration();
            // Runs on every create without a skip, so any language stored earlier is replaced by
            // the device's current locale language.
            String language = config.getLocales().get(0).getLanguage().toString();
            shared.setValue("language", language);
            LocaleHelper.setLocale(VideoLogin.this,language);
        }

        videoView = findViewById(R.id.videoView);
        btn_signup = findViewById(R.id.btn_signup);
        btn_login = findViewById(R.id.btn_login);
        btn_team = findViewById(R.id.btn_team);


        // getIdentifier returns 0 when no raw resource named hvi exists. The video setup is then
        // skipped, and the buttons still work.
        int resId = getResources().getIdentifier("hvi", "raw", getPackageName());
        if (resId != 0) {
            // Construct a video URI from the resource ID
            Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + resId);
            videoView.setVideoURI(videoUri);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is switched on once the player is prepared, and playback starts at
                    // that point.
                    mp.setLooping(true);
                    mp.start();
                }
            });
            // Add a listener to restart the video when it reaches the end
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            videoView.start();
        }
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoLogin.this, SignupActivity_Signup1.class);
                // Only the source extra differs from the login button below: "signup" here,
                // "login" there.
                intent.putExtra("source","signup");
                startActivity(intent);
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoLogin.this, SignupActivity_Signup1.class);
                intent.putExtra("source","login");
                 startActivity(intent);
            }
        });
        btn_team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The team path goes to TeamLogin rather than the shared sign-up step.
                Intent gotomapsframent = new Intent(VideoLogin.this, TeamLogin.class);
                startActivity(gotomapsframent);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like the back button; other items go to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
