/*
 * Runs permission, capture and decoding as one chain. onCreate either asks for the camera
 * permission or calls takePicture directly; onRequestPermissionsResult continues to takePicture;
 * onActivityResult decodes the saved photo on a worker thread and then finishes. photoPath is the
 * state carried across these steps and is kept in the instance state, so it survives when the
 * activity is recreated while the camera app is in front. The permission, launch, capture and
 * decode failures all end in cancel.
 */
package com.sylanex.hvi.util.barcode;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Takes a picture with the system camera and reads a barcode or QR code from it with ZXing.
 * A read code is returned with CommonStatusCodes.SUCCESS and the String extra "barcode"; a cancel
 * or a picture without a readable code finishes with no Intent.
 */
public class BarcodeCaptureActivity extends BaseActivity {

    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    /**
     * Decoding samples the photo down until its longer side is at most this many pixels.
     */
    private static final int MAX_SIDE = 1600;

    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress bar is the whole screen while the camera app is open and while decoding
        // runs.
        setContentView(new ProgressBar(this));
        setTitle(R.string.barcode);
        if (savedInstanceState != null) {
            // On recreation only photoPath is restored and no new capture starts, because the
            // pending camera result still arrives in onActivityResult.
            photoPath = savedInstanceState.getString("photoPath");
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                Toast.makeText(this, R.string.camera_permission_info, Toast.LENGTH_LONG).show();
                cancel();
            }
        }
    }

    private void takePicture() {
        File file = new File(getCacheDir(), "barcode_capture.jpg");
        // An old photo is removed first, so a capture that writes nothing leaves no file and
        // decoding returns null instead of reading a stale picture.
        file.delete();
        photoPath = file.getAbsolutePath();
        // The authority string must match the FileProvider declared for the app; the content uri
        // lets the camera app write into the private cache directory.
        Uri uri = FileProvider.getUriForFile(this, "com.sylanex.hvi.provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK || photoPath == null) {
            cancel();
            return;
        }
        // Copied into a local for the worker thread so a later change to the field cannot affect
        // it.
        final String path = photoPath;
        new Thread(() -> {
            final String code = decode(path);
            // The photo is deleted once decoding ends, whether or not a code was found.
            new File(path).delete();
            runOnUiThread(() -> {
                if (code == null) {
                    Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
                    cancel();
                } else {
                    Intent result = new Intent();
                    result.putExtra("barcode", code);
                    setResult(CommonStatusCodes.SUCCESS, result);
                    finish();
                }
            });
        }).start();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The text of the first code found in the picture, or null.
     */
    private static String decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        // side is 0 or less when the file is absent or is not an image.
        if (side <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // inSampleSize doubles until the longer side fits: a 4032 px side gives 2016 at 2, still
        // above 1600, then 1008 at 4, so 4 is used.
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel; a 1008 x 756 bitmap needs 762,048 ints, about 3 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels have already been copied into the array, so the bitmap is released before the
        // luminance source is built.
        bitmap.recycle();
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing search more thoroughly at the cost of speed.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        // The hybrid binarizer is tried first, and the global histogram binarizer serves as a
        // second attempt on the same pixels.
        BinaryBitmap[] candidates = {
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))
        };
        for (BinaryBitmap candidate : candidates) {
            try {
                Result result = reader.decodeWithState(candidate);
                return result.getText();
            } catch (NotFoundException e) {
                // Only NotFoundException moves on to the next candidate; the reader is reset
                // before it is reused.
                reader.reset();
            }
        }
        return null;
    }
}
