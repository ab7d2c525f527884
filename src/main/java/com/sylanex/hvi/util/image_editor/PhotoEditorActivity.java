/*
 * Loads the picture once in onCreate into a mutable bitmap, hands it to DrawView and builds the
 * colour swatches and buttons around it. DrawView owns the edited bitmap and its Canvas: each
 * stroke that ends with the finger lifted is drawn into that bitmap, and save compresses the same
 * bitmap to a file. The DrawView's paint is shared with the swatches, which set its colour for
 * later strokes. A picture that cannot be loaded ends the screen at once through cancel.
 */
package com.sylanex.hvi.util.image_editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.MakeDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user draw on the picture at the "selectedImagePath" extra ("checklist" is the title).
 * Save writes the edited picture as a new JPEG and returns its path in "imurl" with RESULT_OK;
 * Cancel or back returns "imurl" = "none" with RESULT_CANCELED.
 */
public class PhotoEditorActivity extends BaseActivity {

    /**
     * When loading, the picture is sampled down until its longer side is at most this many pixels.
     */
    private static final int MAX_SIDE = 2048;
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE};

    private String imagePath;
    private DrawView drawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        String label = getIntent().getStringExtra("checklist");
        // A null or empty "checklist" extra falls back to the default edit_image title.
        setTitle(label == null || label.isEmpty() ? getString(R.string.edit_image) : label);
        imagePath = getIntent().getStringExtra("selectedImagePath");

        Bitmap bitmap = load(imagePath);
        if (bitmap == null) {
            Toast.makeText(this, R.string.failed_try_again, Toast.LENGTH_SHORT).show();
            // The early return keeps the rest of onCreate from using a drawView that was never
            // created.
            cancel();
            return;
        }
        drawView = new DrawView(this, bitmap);
        ((FrameLayout) findViewById(R.id.editor_canvas)).addView(drawView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout colors = findViewById(R.id.editor_colors);
        // Swatches are 32 dp squares with a quarter-size margin on each side: at density 3 they
        // are 96 px with 24 px margins.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        int margin = size / 4;
        for (final int color : COLORS) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            // Only strokes drawn after the click use the new colour; strokes already drawn into
            // the bitmap keep theirs.
            swatch.setOnClickListener(v -> drawView.paint.setColor(color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            colors.addView(swatch, params);
        }
        findViewById(R.id.editor_cancel).setOnClickListener(v -> cancel());
        findViewById(R.id.editor_clear).setOnClickListener(v -> drawView.clear());
        findViewById(R.id.editor_save).setOnClickListener(v -> save());
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the Cancel button.
        cancel();
    }

    private void cancel() {
        Intent data = new Intent();
        data.putExtra("imurl", "none");
        setResult(RESULT_CANCELED, data);
        finish();
    }

    private void save() {
        File folder = null;
        if (imagePath != null && !imagePath.startsWith("content:")) {
            File parent = new File(Uri.parse(imagePath).getPath()).getParentFile();
            if (parent != null && parent.canWrite()) {
                folder = parent;
            }
        }
        if (folder == null) {
            folder = new MakeDirectory().getDirectory(this, "Vehicle Pictures");
        }
        // The millisecond timestamp gives each save a new name, so the source file is not
        // overwritten.
        File file = new File(folder, "EDIT_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            drawView.edited.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On a write error the screen stays open, so the user can try to save again.
            Toast.makeText(this, R.string.failed_try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("imurl", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Decodes a file path, "file:" or "content:" uri at most MAX_SIDE pixels on its longer side,
     * turned upright from its EXIF orientation. Null when it cannot be read.
     */
    private Bitmap load(String path) {
        if (path == null || path.trim().isEmpty()) {
            return null;
        }
        try {
            boolean content = path.startsWith("content:");
            // Content uris are read through the ContentResolver; any other path goes through
            // Uri.getPath, which strips a "file:" prefix and leaves a plain path unchanged.
            String file = content ? null : Uri.parse(path).getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, the call returns null and only fills outWidth and
            // outHeight.
            decode(content, path, file, options);
            int side = Math.max(options.outWidth, options.outHeight);
            if (side <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // For example, a 4000 x 3000 photo gets inSampleSize 2 and decodes at about 2000 x
            // 1500, within 2048.
            while (side / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(content, path, file, options);
            if (bitmap == null) {
                return null;
            }
            // BitmapFactory returns the pixels in stored order, so the EXIF orientation is read
            // separately and applied below.
            int degrees = 0;
            int orientation;
            if (content) {
                // A new stream is opened because the streams used for decoding were consumed and
                // closed.
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(path))) {
                    orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
            } else {
                orientation = new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            // Only the three rotations are handled; flipped or transposed orientations keep 0
            // degrees.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Canvas needs a mutable bitmap, and decoded bitmaps, or an unrotated one that
            // createBitmap may return unchanged, can be immutable, so those are copied.
            return upright.isMutable() ? upright : upright.copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Returns the decoded bitmap, or null on a bounds-only pass, which fills only the size fields
     * of options.
     */
    private Bitmap decode(boolean content, String path, String file, BitmapFactory.Options options) throws IOException {
        if (!content) {
            return BitmapFactory.decodeFile(file, options);
        }
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Shows the picture fitted to the view; finger strokes are drawn into the picture itself.
     */
    private static class DrawView extends View {

        /**
         * Package-private so the activity's swatches can change its colour.
         */
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Bitmap original;
        private Bitmap edited;
        private Canvas canvas;
        private final Path path = new Path();
        private final Matrix toView = new Matrix();
        private final Matrix toBitmap = new Matrix();
        private final float[] point = new float[2];

        DrawView(Context context, Bitmap bitmap) {
            super(context);
            // An unchanging copy of the loaded picture is taken before any drawing, so clear can
            // bring it back.
            original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            edited = bitmap;
            canvas = new Canvas(edited);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Stroke width scales with the picture: a 2048 px side gives 2048 / 150 = 13.65 px,
            // while a 400 px side would give 2.67 and is raised to the 4 px minimum.
            paint.setStrokeWidth(Math.max(4, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 150f));
        }

        void clear() {
            path.reset();
            // A fresh mutable copy replaces the edited bitmap and the canvas is rebuilt, since the
            // old canvas draws into the discarded one. The size is unchanged, so the matrices
            // still apply.
            edited = original.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(edited);
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // CENTER keeps the aspect ratio: a 2000 x 1500 picture in a 1080 x 1500 view scales by
            // 0.54 to 1080 x 810, offset 345 px from the top.
            toView.setRectToRect(new RectF(0, 0, edited.getWidth(), edited.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            // The inverse maps screen touches back into bitmap pixels.
            toView.invert(toBitmap);
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawBitmap(edited, toView, null);
            // The path is stored in bitmap coordinates, so the in-progress stroke is drawn through
            // toView to line up with the picture.
            c.save();
            c.concat(toView);
            c.drawPath(path, paint);
            c.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            point[0] = event.getX();
            point[1] = event.getY();
            // Mapping the touch into bitmap pixels makes the stroke land on the same picture
            // pixels at any view scale.
            toBitmap.mapPoints(point);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps a parent view from taking over the gesture, for example to scroll,
                    // while a stroke is drawn.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    path.moveTo(point[0], point[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(point[0], point[1]);
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(point[0], point[1]);
                    // A stroke is written into the bitmap only when the finger lifts; the path is
                    // then emptied for the next stroke.
                    canvas.drawPath(path, paint);
                    path.reset();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture is dropped without being written into the bitmap.
                    path.reset();
                    break;
                default:
                    // Any other action, such as a second finger's pointer events, is not consumed
                    // and does not redraw.
                    return false;
            }
            invalidate();
            return true;
        }
    }
}
