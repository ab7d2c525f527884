/*
 * iText calls onEndPage as each page is completed, and the handler draws the text there once per
 * page. The text is read from the app name string when the event is built; the 60-point bold light
 * gray Helvetica font is created once and reused on every page.
 */
package com.sylanex.hvi.util;

import android.content.Context;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.hvi.R;

/**
 * Draws the app name as a light diagonal text across the middle of every page. The PDF classes
 * register it when the subscription status is not "Active".
 */
public class WatermarkPageEvent extends PdfPageEventHelper {

    private final String text;
    private final Font font = new Font(Font.FontFamily.HELVETICA, 60, Font.BOLD, BaseColor.LIGHT_GRAY);

    public WatermarkPageEvent(Context context) {
        this.text = context.getString(R.string.app_name);
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // The under-content layer is drawn beneath the page's regular content, so the text sits
        // behind it and does not cover it.
        PdfContentByte canvas = writer.getDirectContentUnder();
        Rectangle page = document.getPageSize();
        PdfGState state = new PdfGState();
        state.setFillOpacity(0.3f);
        // saveState and restoreState bracket the 30% fill opacity so it does not carry over to
        // later drawing on this layer.
        canvas.saveState();
        canvas.setGState(state);
        // The text is centred on the middle of the page and turned 45 degrees: an A4 page of 595 x
        // 842 points puts it at (297.5, 421).
        ColumnText.showTextAligned(canvas, Element.ALIGN_CENTER, new Phrase(text, font),
                (page.getLeft() + page.getRight()) / 2, (page.getBottom() + page.getTop()) / 2, 45);
        canvas.restoreState();
    }
}
