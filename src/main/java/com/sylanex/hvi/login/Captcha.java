package com.sylanex.hvi.login;

import android.graphics.Bitmap;

/**
 * A picture challenge: {@link #image} shows the question and {@link #answer} holds the expected
 * reply as text, compared with what the user types.
 */
public abstract class Captcha {

    public Bitmap image;
    public String answer = "";

    protected int width;
    protected int height;

    /**
     * True when the typed text, trimmed, equals the answer.
     */
    public boolean checkAnswer(String typed) {
        return typed != null && typed.trim().equals(answer);
    }
}
