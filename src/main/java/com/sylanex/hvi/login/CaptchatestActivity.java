/*
 * Shows a math captcha on demand: each tap of the button builds a new 300 by 100 MathCaptcha using
 * plus, minus and multiply, puts its image in the ImageView, resizes the view to the same size and
 * writes the answer into the text view.
 */
package com.sylanex.hvi.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylanex.hvi.R;

public class CaptchatestActivity extends Activity {

    ImageView im;
    Button btn;
    TextView ans;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.captcha);

       im = (ImageView) findViewById(R.id.imageView1);
       btn = (Button) findViewById(R.id.button1);
        ans = (TextView) findViewById(R.id.textView1);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new captcha is built on every click, so the image and the answer shown always
                // come from the same object.
                Captcha cap=new MathCaptcha(300,100,MathCaptcha.MathOptions.PLUS_MINUS_MULTIPLY, CaptchatestActivity.this);
                im.setImageBitmap(cap.image);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, 100);
                im.setLayoutParams(params);
                ans.setText(cap.answer);
            }

        });
    }


}
