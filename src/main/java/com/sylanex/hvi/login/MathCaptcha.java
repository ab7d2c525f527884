package com.sylanex.hvi.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Random;

/**
 * A captcha asking for the result of a small sum, for example "7 x 3 = ?" with the answer "21".
 * The question is drawn on a width by height bitmap over a few random lines and dots.
 */
public class MathCaptcha extends Captcha {

    public enum MathOptions {
        PLUS_MINUS,
        PLUS_MINUS_MULTIPLY
    }

    private final Random random = new Random();
    private final MathOptions options;
    private final Context context;

    public MathCaptcha(int width, int height, MathOptions options, Context context) {
        this.width = width;
        this.height = height;
        this.options = options;
        this.context = context;
        this.image = image();
    }

    private Bitmap image() {
        // Operands 1 to 9 keep the answer short; a subtraction puts the larger number first so the
        // answer is never negative.
        int one = random.nextInt(9) + 1;
        int two = random.nextInt(9) + 1;
        int operators = options == MathOptions.PLUS_MINUS_MULTIPLY ? 3 : 2;
        int op = random.nextInt(operators);

        String sign;
        int result;
        if (op == 0) {
            sign = "+";
            result = one + two;
        } else if (op == 1) {
            if (two > one) {
                int t = one;
                one = two;
                two = t;
            }
            sign = "-";
            result = one - two;
        } else {
            sign = "x";
            result = one * two;
        }
        answer = String.valueOf(result);
        String question = one + " " + sign + " " + two + " = ?";

        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        // Noise: a few grey lines and dots behind the text.
        Paint noise = new Paint(Paint.ANTI_ALIAS_FLAG);
        noise.setStrokeWidth(Math.max(1f, height / 40f));
        for (int i = 0; i < 6; i++) {
            noise.setColor(Color.rgb(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            canvas.drawLine(random.nextInt(Math.max(width, 1)), random.nextInt(Math.max(height, 1)),
                    random.nextInt(Math.max(width, 1)), random.nextInt(Math.max(height, 1)), noise);
        }
        for (int i = 0; i < width / 4; i++) {
            noise.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawPoint(random.nextInt(Math.max(width, 1)), random.nextInt(Math.max(height, 1)), noise);
        }

        // The text fills about half the height and is shrunk when it would be wider than the
        // bitmap.
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.rgb(40, 40, 40));
        text.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        text.setTextSize(height * 0.5f);
        float textWidth = text.measureText(question);
        if (textWidth > width * 0.9f && textWidth > 0) {
            text.setTextSize(text.getTextSize() * (width * 0.9f) / textWidth);
            textWidth = text.measureText(question);
        }

        float x = (width - textWidth) / 2f;
        float y = height / 2f - (text.descent() + text.ascent()) / 2f;
        canvas.save();
        canvas.rotate(random.nextInt(7) - 3, width / 2f, height / 2f);
        canvas.drawText(question, x, y, text);
        canvas.restore();

        return bitmap;
    }
}
