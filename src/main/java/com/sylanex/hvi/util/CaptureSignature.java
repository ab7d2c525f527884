/*
 * Collects a finger-drawn signature in a custom view and saves it as a PNG for the calling screen.
 * SignaturePad gets its white bitmap in onSizeChanged, and it ignores touches until then. Each
 * finished stroke is drawn into that bitmap and sets the signed flag. save() checks the flag,
 * writes the bitmap to a timestamped file, and returns the file's path. Clear and a resize both
 * reset the bitmap to white and reset the flag.
 */
package com.sylanex.hvi.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sylanex.hvi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A blank pad the user signs with a finger. Save writes a PNG under the "Signatures" folder and
 * returns RESULT_OK with "status" = "done" and "image" = the PNG's path. Back returns
 * RESULT_CANCELED with no data.
 */
public class CaptureSignature extends BaseActivity {

    /**
     * Created in onCreate and read by the clear and save handlers.
     */
    private SignaturePad pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_signature);
        setTitle(R.string.signature);
        // The pad is built in code and fills the FrameLayout, so the container's size decides the
        // bitmap size.
        pad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.signature_pad)).addView(pad,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        findViewById(R.id.signature_clear).setOnClickListener(v -> pad.clear());
        findViewById(R.id.signature_save).setOnClickListener(v -> save());
    }

    private void save() {
        // The flag is set only after a stroke has been committed on ACTION_UP, so touches that are
        // cancelled never count as a signature.
        if (!pad.signed) {
            Toast.makeText(this, R.string.signMiss, Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is "sign_" plus the current milliseconds, in the folder MakeDirectory creates
        // if needed.
        File file = new File(new MakeDirectory().getDirectory(this, "Signatures"),
                "sign_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream on both paths. PNG is lossless, so the quality of
        // 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            pad.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write failure the screen stays open with the drawing intact, and no result is
            // set.
            Toast.makeText(this, R.string.failed_try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("status", "done");
        data.putExtra("image", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Draws the finger path in black on a white bitmap the size of the view.
     */
    private static class SignaturePad extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * Holds the committed strokes, while path holds only the stroke in progress.
         */
        private Bitmap bitmap;
        private Canvas canvas;
        private boolean signed;

        SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The width is 3 dp in pixels; for example, a density of 2.0 gives 6 px.
            paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // createBitmap throws on a zero size, hence the guard. A real resize discards
            // everything drawn so far.
            if (w > 0 && h > 0) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                signed = false;
            }
        }

        void clear() {
            path.reset();
            // canvas is still null before the first layout, so only the path is reset then.
            if (canvas != null) {
                canvas.drawColor(Color.WHITE);
            }
            signed = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas c) {
            // The committed bitmap is drawn first and the live stroke on top of it.
            if (bitmap != null) {
                c.drawBitmap(bitmap, 0, 0, null);
            }
            c.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (canvas == null) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops a parent such as a scroll container from taking over the gesture
                    // mid-stroke.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    // The stroke is committed to the bitmap and the path cleared, so onDraw does
                    // not draw it twice.
                    canvas.drawPath(path, paint);
                    path.reset();
                    signed = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    path.reset();
                    break;
                default:
                    // Other actions, such as a second pointer, are not consumed and cause no
                    // redraw.
                    return false;
            }
            invalidate();
            return true;
        }
    }
}
