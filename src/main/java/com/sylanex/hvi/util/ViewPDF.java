/*
 * Downloads a PDF on a worker thread and hands rendered pages back to the UI thread one at a time.
 * onCreate reads the url extra and the screen width, then starts a thread that calls download and
 * then render. download streams the response into one fixed cache file; render opens that file and
 * posts each page bitmap to addPage. The volatile closed flag, set in onDestroy, is the only state
 * the two threads share: render checks it before each page and addPage checks it before touching
 * views. An exception from either step ends in showFailure on the UI thread.
 */
package com.sylanex.hvi.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylanex.hvi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the remote PDF named by the "pdf_url" extra: downloads it to the cache on a background
 * thread, then renders each page with PdfRenderer into an ImageView of a scrolling column.
 */
public class ViewPDF extends BaseActivity {

    private LinearLayout pages;
    private ProgressBar progress;
    private TextView message;
    /**
     * Written on the UI thread in onDestroy and read on the render thread, hence volatile.
     */
    private volatile boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        setTitle(R.string.view_pdf);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        pages = findViewById(R.id.pdf_pages);
        progress = findViewById(R.id.pdf_progress);
        message = findViewById(R.id.pdf_message);

        final String url = getIntent().getStringExtra("pdf_url");
        // A missing or blank url shows the failure message at once and starts no thread.
        if (url == null || url.trim().isEmpty()) {
            showFailure();
            return;
        }
        // Read on the UI thread before the thread starts; every page bitmap is made exactly this
        // many pixels wide.
        final int width = getResources().getDisplayMetrics().widthPixels;
        new Thread(() -> {
            try {
                // The url is trimmed and only spaces become %20; other characters go to URL as
                // given.
                File file = download(url.trim().replace(" ", "%20"));
                render(file, width);
                // Reached after the page loop ends, including when it stopped early because closed
                // became true.
                runOnUiThread(() -> progress.setVisibility(View.GONE));
            } catch (Exception e) {
                // Pages already added stay on screen; the failure message then appears below them.
                runOnUiThread(this::showFailure);
            }
        }).start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        closed = true;
        super.onDestroy();
    }

    private void showFailure() {
        // Skips view updates when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        progress.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
    }

    private File download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setInstanceFollowRedirects(true);
        try {
            // Any non-2xx status fails: 404 / 100 = 4 and 302 / 100 = 3 both throw, while 200 and
            // 206 pass.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The same name is used on every download, so each one overwrites the file from the
            // one before.
            File file = new File(getCacheDir(), "view_pdf.pdf");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } finally {
            // Runs on success and on every exception path, releasing the connection either way.
            connection.disconnect();
        }
    }

    /**
     * Renders every page at the screen width and adds it to the column as it is ready.
     */
    private void render(File file, int width) throws IOException {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            // A PDF with no pages is treated as a failure, so the message shows instead of an
            // empty column.
            if (renderer.getPageCount() == 0) {
                throw new IOException("empty PDF");
            }
            // closed is checked before each page, so rendering stops after onDestroy; a page
            // already being rendered still finishes.
            for (int i = 0; i < renderer.getPageCount() && !closed; i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Keeps the page's aspect ratio at the screen width: a 612 x 792 page on a
                    // 1080 px screen gives 1080 * 792 / 612 = 1397 px (integer division). Both
                    // Math.max(1, ...) calls guard against a zero size.
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // PdfRenderer draws onto the bitmap's existing contents, so pages without
                    // their own background come out white rather than transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // A new bitmap is created for each page, so the posted lambda owns it and the
                    // next iteration cannot overwrite it.
                    runOnUiThread(() -> addPage(bitmap));
                }
            }
        }
    }

    private void addPage(Bitmap bitmap) {
        // Pages posted before onDestroy can still arrive afterwards; they are dropped here.
        if (closed) {
            return;
        }
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 4 dp gap between pages; at density 2.75 this is (int) 11.0 = 11 px.
        params.bottomMargin = (int) (4 * getResources().getDisplayMetrics().density);
        pages.addView(image, params);
    }
}
