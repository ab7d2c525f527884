/*
 * Two Robolectric checks that packaged resources and assets resolve: a string and the app theme
 * from the merged res, and a TrueType font from the assets folder read through iText.
 */
package com.sylanex.hvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.google.android.material.button.MaterialButton;
import com.itextpdf.text.pdf.BaseFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's resources, linked by aapt with the libraries' res, and its assets, as Robolectric reads them. */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void materialWidgetsInflateUnderTheAppTheme() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("HVI", context.getString(R.string.app_name));
        // A MaterialButton only builds under a Material Components theme, so reaching the
        // corner-radius check shows AppTheme resolved.
        MaterialButton button = new MaterialButton(new ContextThemeWrapper(context, R.style.AppTheme));
        assertTrue(button.getCornerRadius() >= 0);
    }

    @Test
    public void pdfFontLoadsFromTheAssets() throws Exception {
        BaseFont font = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        // The PostScript name is read from inside the font file, so it shows the file itself was
        // parsed.
        assertEquals("FreeSans", font.getPostscriptFontName());
    }
}
