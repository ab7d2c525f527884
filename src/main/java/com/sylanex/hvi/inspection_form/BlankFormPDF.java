/*
 * Generates a blank, hand-fill inspection form as an A4 PDF with iText and then offers to open it
 * in an external viewer. All the work starts in the constructor. It loads the sub-groups for the
 * given inspection, picks the output path and calls createPDF. Only if that succeeded does it call
 * openPDF, which shows a success dialog on the UI thread. createPDF opens the document and writer,
 * and cteateTable lays out every section in page order, calling chekListTableBox to add one block
 * per sub-group, split into tables by item data type. The small cell helpers read font fields that
 * cteateTable assigns, so they must run after its font setup, and the typeCount field carries one
 * running serial number through every checklist row.
 */
package com.sylanex.hvi.inspection_form;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.util.MakeDirectory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each instance builds and writes its PDF inside its constructor. The other public methods only
 * produce cells or bitmaps and never start a build.
 */
public class BlankFormPDF {
    /**
     * These fonts are static, so every instance shares them, and they are assigned only inside
     * cteateTable. Any helper that reads them before a build sets them sees null or the sizes left
     * by an earlier build.
     */
    private static Font catFont;
    private static Font subFont;
    private static Font smallBold1;
    private static Font catFontHead;
    private static Font catFont2;
   /**
    * Instance fonts whose colour the coloured cell helpers change in place. The colour in effect
    * is whatever the most recent such call set.
    */
   private  Font subFontWhite;
   private  Font colorFont;
    private Font linkfont ;
    /**
     * Assigned in createPDF before cteateTable runs. cteateTable needs it to register the footer
     * page event.
     */
    private PdfWriter writer;
    private Context mContext;

    /**
     * The full output path, fixed in the constructor. Both createPDF and openPDF read it, so the
     * viewer is pointed at the same file that was written.
     */
    private String pdfFilePath = "";
    /**
     * Becomes true only after document.close() returns without throwing. The constructor uses it
     * to decide whether the dialog appears.
     */
    private boolean pdfCreated;
    /**
     * Static, so each new instance overwrites it with the directory for its own inspection title.
     */
    public static String tempDir;
    private String inspectionID;
    private String inspectionTitle;
    /**
     * Sub-groups of the inspection, loaded once in the constructor. chekListTableBox turns each
     * one into a page section, in list order.
     */
    private List<HVI_Checklist2> mList;

    /**
     * Runs the whole build synchronously on the caller's thread, including the database reads and
     * the file writing. Only the dialog is posted to the UI thread.
     */
    public BlankFormPDF(Context context, String inspectionID, String inspectionTitle) {
        this.mContext = context;
        this.inspectionID= inspectionID;
        this.inspectionTitle = inspectionTitle;
        mList = new ChecklistDB2(mContext).getSubGroup(inspectionID);
        tempDir = new MakeDirectory().getDirectory(context,inspectionTitle).toString();
        // The name uses the current time in whole seconds. For example, 1234567 ms becomes 1234
        // and the name Form_1234.pdf. Two builds for the same title within one second get the same
        // path, and the later one replaces the earlier file.
        String date = Long.toString(System.currentTimeMillis() / 1000L);
        final String extr = "Form";
        String r = extr + "_" + date;
        // The file name is appended directly to the directory string. Any path separator therefore
        // has to come from the value getDirectory returns.
        pdfFilePath = tempDir+r+".pdf";

            createPDF();
            // If createPDF failed, its exception was already printed and swallowed. The only
            // visible effect is that no dialog appears.
            if (pdfCreated) {
                openPDF();
            }

    }

    /**
     * Shows a success dialog with two buttons. Both finish the hosting activity, and the positive
     * one also launches a PDF viewer. mContext must be an Activity, or the casts here throw
     * ClassCastException.
     */
    private void openPDF() {
        File pdfFile = new File(pdfFilePath);
        // Installs a VM policy built from a fresh builder, which replaces any VM policy set
        // elsewhere in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setType("application/pdf");

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(mContext);
                builder1.setIcon(R.drawable.ic_success_alert);
                builder1.setTitle(R.string.success);
                builder1.setMessage(mContext.getString(R.string.inspection_report_generated));
                // Back presses and outside taps do not dismiss the dialog, so the activity ends
                // only through one of the two buttons.
                builder1.setCancelable(false);

                builder1.setPositiveButton(
                        mContext.getString(R.string.view_report),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ((Activity) mContext).finish();
                                // FileProvider turns the file into a content URI under this
                                // authority. The authority must match a provider declared in the
                                // manifest whose paths cover this directory, or getUriForFile
                                // throws IllegalArgumentException.
                                Uri path = FileProvider.getUriForFile(mContext, "com.sylanex.hvi.provider", pdfFile);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path, "application/pdf");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Grants the receiving viewer temporary read access to the content
                                // URI. Without it, the viewer could not open the file.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mContext.startActivity(intent);

                            }
                        });
                builder1.setNegativeButton(
                        mContext.getString(R.string.back),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                               ((Activity)mContext).finish();

                            }
                        });
                // show() must come after both buttons are set, because the dialog is created from
                // the builder's state at this point.
                builder1.show();
            }
        });

    }

    /**
     * Writes the whole PDF to pdfFilePath. The stream is closed in finally even when layout
     * throws. A partly written file is then left on disk, and pdfCreated stays false.
     */
    private void createPDF() {
        FileOutputStream out = null;
        try {

           // A4 with 36 pt left, right and top margins and a 72 pt bottom margin. The larger
           // bottom margin holds the footer, which FooterTable draws with its top edge at y = 64.
           Document   document = new Document(PageSize.A4,36, 36,
                    36, 72);
            out = new FileOutputStream(pdfFilePath);
            // The writer must be obtained before document.open(). It is kept in a field so
            // cteateTable can attach the footer event.
            writer = PdfWriter.getInstance(document, out);

            document.open();
            cteateTable(document);

            // Closing finishes the last page, which fires its end-page footer, and flushes the
            // file.
            document.close();
            pdfCreated = true;
        } catch (Exception e) {
            // Any failure while building is only printed. The constructor then skips openPDF,
            // so no success dialog is shown.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Errors while closing the stream are ignored and do not change pdfCreated.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Lays out the form from top to bottom. The order is: fonts, footer event, banner, title with
     * logo, two blocks of blank detail lines, the checklist sections, a notes box, sign-off
     * fields, the signature line and a closing image. Each block is added in sequence, so moving a
     * document.add call moves that block on the page.
     */
    private void cteateTable(Document document) throws DocumentException, IOException {
        // Reads the form's settings from the app-private preferences file.
        SharedPreferences sp = mContext.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        String baseUrl = "https://fleet-forms.example/upload/logo/";
        sp.getString("logo", baseUrl + "logo.png");
        // The stored size is compared with localized resource strings. A value saved under another
        // language matches no branch and falls through to the small sizes.
        String textSize = sp.getString("fontSize", mContext.getString(R.string.small));
         String appName = mContext.getString(R.string.jrs_innovation);
         String webSite = mContext.getString(R.string.www_jrsinnovation_com);

        // Loads FreeSans from the app assets with Identity-H encoding, which allows text beyond
        // Latin-1 from the string resources. A missing asset throws, and createPDF catches it,
        // failing the whole build.
        BaseFont baseFont = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, false);
            smallBold1 = new Font(baseFont, 10, Font.NORMAL);

            linkfont = new Font(baseFont, 14, Font.BOLD);
            subFontWhite = new Font(baseFont, 14, Font.BOLD);
            colorFont = new Font(baseFont, 12, Font.BOLD);

        // Example: a stored value equal to the Large string gives 14 pt bold labels, 16 pt
        // headings, a 20 pt banner and 14 pt body text. Any unrecognized value uses the same sizes
        // as small.
        if (textSize.equals(mContext.getString(R.string.small))) {
             catFont = new Font(baseFont, 10, Font.BOLD);
             catFont2 = new Font(baseFont, 12, Font.BOLD);
             catFontHead = new Font(baseFont, 18, Font.BOLD);
             subFont = new Font(baseFont, 10, Font.NORMAL);
        }else if (textSize.equals(mContext.getString(R.string.medium))) {
             catFont = new Font(baseFont, 12, Font.BOLD);
             catFont2 = new Font(baseFont, 14, Font.BOLD);
             catFontHead = new Font(baseFont, 18, Font.BOLD);
             subFont = new Font(baseFont, 12, Font.NORMAL);
        }else if (textSize.equals(mContext.getString(R.string.Large))) {
             catFont = new Font(baseFont, 14, Font.BOLD);
             catFont2 = new Font(baseFont, 16, Font.BOLD);
             catFontHead = new Font(baseFont, 20, Font.BOLD);
             subFont = new Font(baseFont, 14, Font.NORMAL);
        }else {
             catFont = new Font(baseFont, 10, Font.BOLD);
            catFont2 = new Font(baseFont, 12, Font.BOLD);
             catFontHead = new Font(baseFont, 18, Font.BOLD);
            subFont = new Font(baseFont, 10, Font.NORMAL);
        }

        // Footer drawn at the bottom of every page
        PdfPTable footer = new PdfPTable(2);
        // 523 pt is the A4 width of 595 pt minus the two 36 pt side margins, so the footer spans
        // the text area exactly. A total width is needed because this table is drawn outside the
        // normal flow.
        footer.setTotalWidth(523);
        footer.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footer.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // The first row is a 2 pt black rule spanning both columns. The second row holds the app
        // name on the left and the website link on the right.
        PdfPCell c1 = new PdfPCell(pdfLine());
        c1.setColspan(2);
        footer.addCell(c1);
        footer.addCell(userHeaderValue(mContext.getString(R.string.report19)+appName));

        Anchor anchor = new Anchor(webSite,subFont);
        // setReference turns the website text into a clickable link in the PDF.
        anchor.setReference(webSite);
        PdfPCell c = new PdfPCell(anchor);
        c.setHorizontalAlignment(Element.ALIGN_RIGHT);
        c.setBorder(Rectangle.NO_BORDER);
        footer.addCell(c);

        FooterTable event = new FooterTable(footer);
        // Registered after document.open() but before any content is added. The end-page event
        // therefore fires for the first page and for every later page.
        writer.setPageEvent(event);

        // Android bitmaps are re-encoded to PNG bytes because Image.getInstance takes encoded
        // image data, not a Bitmap. The quality value of 100 has no effect for lossless PNG.
        Bitmap logoBit = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_qr_code);
        ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
        logoBit.compress(Bitmap.CompressFormat.PNG, 100 , stream1);
        Image logoImg = Image.getInstance(stream1.toByteArray());
        // Scales down proportionally to fit a 100 by 100 pt box. The false passed to the cell
        // constructor keeps that size instead of stretching the image to the cell.
        logoImg.scaleToFit(100,100);
        PdfPCell logoCell = new PdfPCell(logoImg, false);
        logoCell.setBorder(Rectangle.NO_BORDER);
        logoCell.setHorizontalAlignment(Element.ALIGN_CENTER);

        PdfPTable headTitTable = new PdfPTable(1);
        headTitTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        headTitTable.addCell(logoCell);
        // Banner line in the largest heading font, centred on a white background beneath the
        // image.
        PdfPCell headText = new PdfPCell(new Phrase("Want paper free? Use HVI.App", catFontHead));
        headText.setBorder(Rectangle.NO_BORDER);
        headText.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headText.setHorizontalAlignment(Element.ALIGN_CENTER);
        headText.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
        headTitTable.addCell(headText);
        // An empty text row used as vertical spacing below the banner.
        headTitTable.addCell("\n");
        document.add(headTitTable);

        PdfPTable titleTable = new PdfPTable(2);
        titleTable.setWidthPercentage(100);
        titleTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // Relative widths: 6.5 to 3.5 gives the title 65% of the table width and the logo 35%.
        float[] columnWidth8 = new float[]{6.5f, 3.5f};
        titleTable.setWidths(columnWidth8);
        PdfPTable titleText = new PdfPTable(1);
        titleText.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        titleText.addCell("\n");
        titleText.addCell(boldHeading3(inspectionTitle+""));
        titleTable.addCell(titleText);
        // setLogoOffline returns an empty cell instead of throwing when decoding fails, so this
        // row still receives its second cell.
        titleTable.addCell(setLogoOffline(sp.getString("logo_offline", baseUrl + "logo.png")));
        document.add(titleTable);

        PdfPTable headTable = new PdfPTable(2);
        headTable.setWidthPercentage(100);
        headTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        headTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // Left block of labelled blank lines for hand entry. The length of each underscore run
        // sets how much writing space follows its label.
        PdfPTable userDetails = new PdfPTable(1);
        userDetails.setHorizontalAlignment(Element.ALIGN_LEFT);

        userDetails.addCell(boldHeading1(mContext.getString(R.string.report1)));
        userDetails.addCell(userHeaderValue(mContext.getString(R.string.report2)+" __________________________________"));
        userDetails.addCell(userHeaderValue(mContext.getString(R.string.report3)+" __________________________________"));
        userDetails.addCell(userHeaderValue(mContext.getString(R.string.report4)+" ____________________________"));
        userDetails.addCell(userHeaderValue(mContext.getString(R.string.report5)+" ____________________________"));

        PdfPTable vehicleDetails = new PdfPTable(1);
        vehicleDetails.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        vehicleDetails.setHorizontalAlignment(Element.ALIGN_RIGHT);

        // Heading for the right-hand block, in the catFont2 size chosen above.
        vehicleDetails.addCell(boldHeading1(mContext.getString(R.string.vehicle_details)));

        vehicleDetails.addCell(userHeaderValue(mContext.getString(R.string.vehicle_number)+" : ___________________________________"));
        vehicleDetails.addCell(userHeaderValue(mContext.getString(R.string.vehicle_category)+"  : ____________________________"));
        vehicleDetails.addCell(userHeaderValue(mContext.getString(R.string.vehicle_name)+" : _______________________________"));
        vehicleDetails.addCell(userHeaderValue(mContext.getString(R.string.report10)+" ______________________________________"));
        vehicleDetails.addCell(userHeaderValue(mContext.getString(R.string.report11)+" _______________________________"));
        vehicleDetails.addCell(userHeaderValue(mContext.getString(R.string.report12)+" _________________________________"));

        // The two one-column tables become the two cells of headTable. With equal default widths,
        // each block gets half the page width, side by side.
        headTable.addCell(userDetails);
        headTable.addCell(vehicleDetails);
        document.add(headTable);

        // A 1 pt black rule between blank lines separates the header area from the checklist.
        document.add(Chunk.NEWLINE);
        document.add(tableLine());
        document.add(Chunk.NEWLINE);

        // Adds one block per sub-group and advances typeCount for every checklist row it prints.
        chekListTableBox(document);

        PdfPTable noteBook = new PdfPTable(1);
        noteBook.setWidthPercentage(100);
        noteBook.addCell(userHeaderValue("\n"));
        noteBook.addCell(checkListHeader(""+mContext.getString(R.string.additional_note)));
        // An empty phrase in a boxed cell. Its size comes entirely from the fixed height below.
        PdfPCell cells = new PdfPCell(new Phrase("", subFont));
        cells.setBorder(Rectangle.BOX);
        cells.setHorizontalAlignment(Element.ALIGN_LEFT);
        cells.setPaddingBottom(5);
        cells.setPaddingLeft(5);
        // The fixed 100 pt height gives the same handwriting space for notes whatever text size is
        // chosen.
        cells.setFixedHeight(100);
        noteBook.addCell(cells);
        // Keeping the table together moves the whole notes block to the next page instead of
        // separating the header from the box.
        noteBook.setKeepTogether(true);
        document.add(noteBook);

        document.add(Chunk.NEWLINE);
        PdfPTable tableFinal = new PdfPTable(2);
        tableFinal.setWidthPercentage(100);
        tableFinal.setHorizontalAlignment(Element.ALIGN_CENTER);
        final float[] columnWidth10 = new float[]{3f, 7f};
        tableFinal.setWidths(columnWidth10);
        tableFinal.addCell(userHeaderName(""+mContext.getString(R.string.ne4_1)));
        tableFinal.addCell(userHeaderValue("______________________________"));
        tableFinal.addCell(userHeaderName(""+mContext.getString(R.string.ne4_3)));
        tableFinal.addCell(userHeaderValue("______________________________"));
        tableFinal.addCell(userHeaderName(mContext.getString(R.string.report17)));
        tableFinal.addCell(userHeaderValue("______________________________"));
        tableFinal.addCell(userHeaderName(mContext.getString(R.string.deployed)+":"));
        tableFinal.addCell(userHeaderValue("______________________________"));

        tableFinal.setKeepTogether(true);

        PdfPTable SignTable = new PdfPTable(3);
        SignTable.setWidthPercentage(100);
        SignTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
        SignTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // Two empty cells push the signature block into the last of three equal columns, the
        // right-hand third of the page.
        SignTable.addCell("");
        SignTable.addCell("");
        PdfPTable sign = new PdfPTable(1);
        sign.setKeepTogether(true);
        sign.setHorizontalAlignment(Element.ALIGN_CENTER);
        sign.addCell(boldHeading2("_______________________"));
        sign.addCell(boldHeading2("Signature"));

        SignTable.setKeepTogether(true);
        SignTable.addCell(sign);

        // Wrapping the sign-off fields and the signature in one keep-together table keeps them on
        // the same page.
        PdfPTable finalTable = new PdfPTable(1);
        finalTable.setKeepTogether(true);
        finalTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        finalTable.setWidthPercentage(100);
        finalTable.addCell("\n");
        finalTable.addCell(tableFinal);
        finalTable.addCell(SignTable);
        document.add(finalTable);

        PdfPTable barCodeTable = new PdfPTable(1);
        barCodeTable.setKeepTogether(true);
        barCodeTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        barCodeTable.setWidthPercentage(100);
        // setQRAll returns an empty cell on failure, so this last table is still added and the
        // document still closes normally.
        barCodeTable.addCell(setQRAll());
        document.add(barCodeTable);
    }

    /**
     * Processes sub-groups in mList order. For each, it reads the items from the database, sorts
     * them, and adds one body table holding a heading plus up to five item tables, one for each
     * data-type family present.
     */
    private  void chekListTableBox(Document document) throws IOException, DocumentException {

        for (HVI_Checklist2 item2 : mList) {
            // A new ChecklistDB3 is created for each sub-group, and items are fetched by
            // inspection id and sub-group id.
            List<HVI_Checklist3> checklist = new ChecklistDB3(mContext).getChecklist(inspectionID, item2.getmId());
            Collections.sort(checklist, new Comparator<HVI_Checklist3>() {
                @Override
                public int compare(HVI_Checklist3 o1, HVI_Checklist3 o2) {
                    // Ascending by sort order, so rows inside each type table follow that order.
                    return o1.getSort_order() - o2.getSort_order();
                }
            });

            // One-column wrapper whose rows are the heading and each type table, added to the
            // document as a single element.
            PdfPTable tableBody = new PdfPTable(1);
            tableBody.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            // With split-late off, a row too tall for the rest of the page is split there instead
            // of being pushed whole to the next page. This matters because each type table is one
            // large row of this wrapper.
            tableBody.setSplitLate(false);
            tableBody.setWidthPercentage(100);

            PdfPTable tableHead = new PdfPTable(1);
            tableHead.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            tableHead.setWidthPercentage(100);
            tableHead.addCell(boldHeading(item2.getSub_group()));
            tableBody.addCell(tableHead);

            // The counters only record whether a family occurs. Types 3 and 4 share one counter
            // and one table. Any other type value is counted nowhere and never printed.
            int dumCheck = 0, dumCheck2 = 0, dumCheck3 = 0, dumCheck5 = 0, dumCheck6 = 0;
            for (int j = 0; j < checklist.size(); j++) {
                String type = checklist.get(j).getData_type();
                if (type.equals("1")) {
                    dumCheck = dumCheck + 1;
                } else if (type.equals("2")) {
                    dumCheck2 = dumCheck2 + 1;
                } else if (type.equals("3") || type.equals("4")) {
                    dumCheck3 = dumCheck3 + 1;
                } else if (type.equals("5")) {
                    dumCheck5 = dumCheck5 + 1;
                } else if (type.equals("6")) {
                    dumCheck6 = dumCheck6 + 1;
                }
            }
            // Tables always come in the order 1, 2, 3/4, 5, 6, whatever the sort order, and serial
            // numbers follow that order. Example: sorted items of types 3 then 1, with typeCount
            // at 1, print the type-1 item as 1 and the type-3 item as 2.
            if (dumCheck > 0) {
                tableBody.addCell(conditionTable1(checklist));
            }
            if (dumCheck2 > 0) {
                tableBody.addCell(conditionTable2(checklist));
            }
            if (dumCheck3 > 0) {
                tableBody.addCell(conditionTable3(checklist));
            }
            if (dumCheck5 > 0) {
                tableBody.addCell(conditionTable5(checklist));
            }
            if (dumCheck6 > 0) {
                tableBody.addCell(conditionTable6(checklist));
            }

            document.add(tableBody);

        }

    }
    /**
     * Builds the 4-column table for type 1 items. Relative widths 0.7, 2.8, 3 and 3.5 give 7%,
     * 28%, 30% and 35% of the table. A grey header row, whose last cell holds the four state
     * labels, is followed by one row per matching item.
     */
    private PdfPTable conditionTable1(List<HVI_Checklist3> listDetail) throws DocumentException, IOException {

        PdfPTable table = new PdfPTable(4);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnWidth3 = new float[]{0.7f,2.8f,3f, 3.5f};
        table.setWidths(columnWidth3);
        table.addCell(checkListHeader(mContext.getString(R.string.sn)));
        table.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        table.addCell(checkListHeader(mContext.getString(R.string.report22)));
        table.addCell(fourCheckBoxTable());

        for (int j = 0; j < listDetail.size(); j++) {
            String qnm = listDetail.get(j).getChecklist();
            // Scans the whole list but keeps only type 1 items, so the rows keep their sorted
            // order among themselves.
            if (listDetail.get(j).getData_type().equals("1")) {

                // Prints and then advances the shared running number, so numbering continues from
                // the previous table and sub-group.
                table.addCell(bluerow(""+typeCount));
                typeCount++;
                table.addCell(inspectionItem((qnm.trim())));
                // Empty cell under the third header, left blank for handwriting.
                table.addCell("");
                PdfPTable table3 = new PdfPTable(4);
                table3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                // Four equal columns of empty boxes, one under each state label. checkImg(5) falls
                // to its final branch, the unticked checkbox image.
                float[] columnWidth4 = new float[]{2f, 2f, 2f, 2f};
                table3.setWidths(columnWidth4);
                table3.addCell(checkImg(5));
                table3.addCell(checkImg(5));
                table3.addCell(checkImg(5));
                table3.addCell(checkImg(5));
                table.addCell(table3);
            }


        }

        return table;
    }

    /**
     * Same layout as conditionTable1, for type 2 items. There are three box columns, under the
     * yes, no and not-applicable labels.
     */
    private PdfPTable conditionTable2(List<HVI_Checklist3> listDetail) throws DocumentException, IOException {

        PdfPTable table = new PdfPTable(4);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnWidth3 = new float[]{0.7f,2.8f,3f, 3.5f};
        table.setWidths(columnWidth3);
        table.addCell(checkListHeader(mContext.getString(R.string.sn)));
        table.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        table.addCell(checkListHeader(mContext.getString(R.string.report22)));
        table.addCell(yesNoCheckBoxTable());

        for (int j = 0; j < listDetail.size(); j++) {
            String qnm = listDetail.get(j).getChecklist();
            // Only type 2 items produce rows here. Each one takes the next serial number.
            if (listDetail.get(j).getData_type().equals("2")) {

                table.addCell(bluerow(""+typeCount));
                typeCount++;
                table.addCell(inspectionItem((qnm.trim())));
                table.addCell("");
                PdfPTable table3 = new PdfPTable(3);
                table3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                float[] columnWidth4 = new float[]{2f, 2f, 2f};
                table3.setWidths(columnWidth4);
                table3.addCell(checkImg(5));
                table3.addCell(checkImg(5));
                table3.addCell(checkImg(5));
                table.addCell(table3);
            }


        }

        return table;
    }

    /**
     * Types 3 and 4 get no boxes. The third and fourth columns stay empty under the readings
     * header, for handwritten values.
     */
    private PdfPTable conditionTable3(List<HVI_Checklist3> listDetail) throws DocumentException, IOException {

        PdfPTable table = new PdfPTable(4);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnWidth3 = new float[]{0.7f,2.8f,3f, 3.5f};
        table.setWidths(columnWidth3);
        table.addCell(checkListHeader(mContext.getString(R.string.sn)));
        table.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        table.addCell(checkListHeader(mContext.getString(R.string.report22)));
        table.addCell(checkListHeader(mContext.getString(R.string.readings)));

        for (int j = 0; j < listDetail.size(); j++) {
            String qnm = listDetail.get(j).getChecklist();
            String type = listDetail.get(j).getData_type();
            listDetail.get(j).getRange();
            // Both type codes are accepted, matching the shared counter in chekListTableBox that
            // decides whether this table is built.
            if (type.equals("3") || type.equals("4")) {

                table.addCell(bluerow(""+typeCount));
                typeCount++;
                table.addCell(inspectionItem((qnm.trim())));
                table.addCell("");
                table.addCell("");

            }

        }

        return table;
    }

    /**
     * Same layout for type 5 items, with three box columns under the pass, fail and not-applicable
     * labels.
     */
    private PdfPTable conditionTable5(List<HVI_Checklist3> listDetail) throws DocumentException, IOException {

        PdfPTable table = new PdfPTable(4);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnWidth3 = new float[]{0.7f,2.8f,3f, 3.5f};
        table.setWidths(columnWidth3);
        table.addCell(checkListHeader(mContext.getString(R.string.sn)));
        table.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        table.addCell(checkListHeader(mContext.getString(R.string.report22)));
        table.addCell(passFailCheckBoxTable());

        for (int j = 0; j < listDetail.size(); j++) {
            String qnm = listDetail.get(j).getChecklist();
            // Only type 5 items produce rows, each taking the next serial number.
            if (listDetail.get(j).getData_type().equals("5")) {
                table.addCell(bluerow(""+typeCount));
                typeCount++;
                table.addCell(inspectionItem((qnm.trim())));
                table.addCell("");
                PdfPTable table3 = new PdfPTable(3);
                table3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                float[] columnWidth4 = new float[]{2f, 2f, 2f};
                table3.setWidths(columnWidth4);
                table3.addCell(checkImg(5));
                table3.addCell(checkImg(5));
                table3.addCell(checkImg(5));
                table.addCell(table3);
            }


        }

        return table;
    }

    /**
     * Same layout for type 6 items, with three box columns under the ok, faulty and not-applicable
     * labels.
     */
    private PdfPTable conditionTable6(List<HVI_Checklist3> listDetail) throws DocumentException, IOException {

        PdfPTable table = new PdfPTable(4);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        float[] columnWidth3 = new float[]{0.7f,2.8f,3f, 3.5f};
        table.setWidths(columnWidth3);
        table.addCell(checkListHeader(mContext.getString(R.string.sn)));
        table.addCell(checkListHeader(mContext.getString(R.string.inspection_item)));
        table.addCell(checkListHeader(mContext.getString(R.string.report22)));
        table.addCell(okFaultyCheckBoxTable());

        for (int j = 0; j < listDetail.size(); j++) {
            String qnm = listDetail.get(j).getChecklist();
            // Only type 6 items produce rows, each taking the next serial number.
            if (listDetail.get(j).getData_type().equals("6")) {

                table.addCell(bluerow(""+typeCount));
                typeCount++;
                table.addCell(inspectionItem((qnm.trim())));
                table.addCell("");
                PdfPTable table3 = new PdfPTable(3);
                table3.setHorizontalAlignment(Element.ALIGN_CENTER);
                table3.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                float[] columnWidth4 = new float[]{2f, 2f, 2f};
                table3.setWidths(columnWidth4);
                table3.addCell(checkImg(5));
                table3.addCell(checkImg(5));
                table3.addCell(checkImg(5));
                table.addCell(table3);
            }


        }

        return table;
    }


    /**
     * Builds a boxed three-part cell: a status icon, the value, and the allowed range in brackets.
     * value and both ends of range must parse as floats, and range must contain a hyphen.
     * Otherwise NumberFormatException or ArrayIndexOutOfBoundsException reaches the caller.
     */
    private PdfPCell readingTable(String value, String range) throws DocumentException, IOException {
        PdfPTable table2 = new PdfPTable(3);
        table2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table2.setHorizontalAlignment(Element.ALIGN_CENTER);
        final float[] columnWidth5 = new float[]{3f, 3f, 3f};
        table2.setWidths(columnWidth5);

        String[] ranges = range.split("-");
        float values = Float.parseFloat(value);

        // The bounds are inclusive. With range 10-20, a value of 10, 15 or 20 gets roundImg(1),
        // and 21 gets roundImg(2).
        if (Float.parseFloat(ranges[0]) <= values && Float.parseFloat(ranges[1]) >= values) {
            table2.addCell(roundImg(1));
        } else {
            table2.addCell(roundImg(2));
        }

        table2.addCell(centerBorderLessText(value));
        // For display, every caret in range is printed as a hyphen inside the brackets.
        table2.addCell(centerBorderLessText("("+range.replace("^","-")+")"));

        PdfPCell cell = new PdfPCell(table2);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);

        cell.setBorder(Rectangle.BOX);

        return cell;
    }

    /**
     * Header cell that lists four state labels in a nested table. Widths 2, 2, 2.5 and 2 give the
     * third label slightly more room. The grey fill matches checkListHeader, so the header row
     * looks uniform.
     */
    private PdfPCell fourCheckBoxTable () throws DocumentException {
        PdfPTable stateTable = new PdfPTable(4);
        stateTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        stateTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        float[] columnWidth = new float[]{2f, 2f, 2.5f, 2f};
        stateTable.setWidths(columnWidth);
        stateTable.addCell(checkListHeader(mContext.getString(R.string.good)));
        stateTable.addCell(checkListHeader(mContext.getString(R.string.repair)));
        stateTable.addCell(checkListHeader(mContext.getString(R.string.replace)));
        stateTable.addCell(checkListHeader(mContext.getString(R.string.na)));


        PdfPCell stateTableCell = new PdfPCell(stateTable);

        BaseColor deep = WebColors.getRGBColor("#D3D3D3");

        stateTableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        stateTableCell.setBackgroundColor(deep);

        return stateTableCell;
    }
    /**
     * Three equal label columns for yes, no and not applicable, filled grey like the other header
     * cells.
     */
    private PdfPCell yesNoCheckBoxTable () throws DocumentException {
        PdfPTable stateTable = new PdfPTable(3);
        stateTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        stateTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        float[] columnWidth = new float[]{2f, 2f, 2f};
        stateTable.setWidths(columnWidth);
        stateTable.addCell(checkListHeader(mContext.getString(R.string.yes)));
        stateTable.addCell(checkListHeader(mContext.getString(R.string.no)));
        stateTable.addCell(checkListHeader(mContext.getString(R.string.na)));
        PdfPCell stateTableCell = new PdfPCell(stateTable);

        BaseColor deep = WebColors.getRGBColor("#D3D3D3");

        stateTableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        stateTableCell.setBackgroundColor(deep);

        return stateTableCell;
    }

    /**
     * Three equal label columns for pass, fail and not applicable, used only by conditionTable5.
     */
    private PdfPCell passFailCheckBoxTable () throws DocumentException {

        PdfPTable stateTable = new PdfPTable(3);
        stateTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        stateTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        float[] columnWidth = new float[]{2f, 2f, 2f};
        stateTable.setWidths(columnWidth);
        stateTable.addCell(checkListHeader(mContext.getString(R.string.pass)));
        stateTable.addCell(checkListHeader(mContext.getString(R.string.fail)));
        stateTable.addCell(checkListHeader(mContext.getString(R.string.na)));

        PdfPCell stateTableCell = new PdfPCell(stateTable);

        BaseColor deep = WebColors.getRGBColor("#D3D3D3");

        stateTableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        stateTableCell.setBackgroundColor(deep);

        return stateTableCell;
    }
    /**
     * Three equal label columns for ok, faulty and not applicable, used only by conditionTable6.
     */
    private PdfPCell okFaultyCheckBoxTable () throws DocumentException {

        PdfPTable stateTable = new PdfPTable(3);
        stateTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        stateTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        float[] columnWidth = new float[]{2f, 2f, 2f};
        stateTable.setWidths(columnWidth);
        stateTable.addCell(checkListHeader(mContext.getString(R.string.ok)));
        stateTable.addCell(checkListHeader(mContext.getString(R.string.faulty)));
        stateTable.addCell(checkListHeader(mContext.getString(R.string.na)));

        PdfPCell stateTableCell = new PdfPCell(stateTable);

        BaseColor deep = WebColors.getRGBColor("#D3D3D3");

        stateTableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        stateTableCell.setBackgroundColor(deep);

        return stateTableCell;
    }

    /**
     * type 1 selects check1, and every other value selects check3. The image is fitted to 20 by 20
     * pt with 1 pt padding.
     */
    public PdfPCell roundImg(int type)
            throws BadElementException, IOException {
        Bitmap bmp=null;
        if (type==1){
             bmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.check1);

        }else {
             bmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.check3);

        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100 , stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(20,20);
        PdfPCell imageCell1 = new PdfPCell(img,false);
        imageCell1.setBorder(Rectangle.NO_BORDER);
        imageCell1.setPadding(1);

        imageCell1.setHorizontalAlignment(Element.ALIGN_CENTER);

        return imageCell1;
    }

    /**
     * Values 1 to 4 select four different marked images. Any other value, including the 5 used
     * throughout this class, selects the empty checkbox. The image is fitted to 20 by 20 pt.
     */
    public PdfPCell checkImg(int type)
            throws BadElementException, IOException {
        Bitmap bmp=null;
        if (type==1){
             bmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.check1);

        }else if (type==2){
             bmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.check2);

        }else if (type==3){
             bmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.check3);

        }else if (type==4){
             bmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.check4);

        }else {
            bmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.checkbox);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100 , stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(20,20);
        PdfPCell imageCell1 = new PdfPCell(img,false);
        imageCell1.setBorder(Rectangle.NO_BORDER);

        imageCell1.setHorizontalAlignment(Element.ALIGN_CENTER);

        return imageCell1;
    }

    /**
     * A full-width strip 1 pt tall, drawn as the background of a borderless black cell, serving as
     * a horizontal rule.
     */
    private PdfPTable tableLine() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100.0f);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        BaseColor deep = WebColors.getRGBColor("#000000");
        cell.setBackgroundColor(deep);
        cell.setMinimumHeight(1.0f);
        table.addCell(cell);
        return table;
    }

    /**
     * Reads an image from the given URL. For a network address, the read is synchronous and holds
     * the calling thread. Any failure prints its trace and returns an empty cell, so layout
     * continues.
     */
    private PdfPCell setLogo(String link){
        PdfPCell result = new PdfPCell();
        try{
            Image img = Image.getInstance(new URL(link));
            img.scaleToFit(80,80);
            result = new PdfPCell(img, false);
            result.setBorder(Rectangle.NO_BORDER);
            result.setHorizontalAlignment(Element.ALIGN_RIGHT);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes a bundled drawable and fits it into a 200 by 150 pt box. Any exception, such as a
     * null bitmap from a failed decode, is caught and replaced with an empty cell.
     */
    private PdfPCell setQRApple(){
        PdfPCell result;
        try{

            Bitmap logoBit = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_play);
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            logoBit.compress(Bitmap.CompressFormat.PNG, 100 , stream1);

            Image img = Image.getInstance(stream1.toByteArray());
            img.scaleToFit(200,150);
            result = new PdfPCell(img, false);
            result.setBorder(Rectangle.NO_BORDER);
            result.setHorizontalAlignment(Element.ALIGN_CENTER);
        }catch (Exception e){
            result = new PdfPCell();
        }
        return result;
    }
    /**
     * Performs the same steps as setQRApple on the same drawable.
     */
    private PdfPCell setQRGoogle(){
        PdfPCell result;
        try{

            Bitmap logoBit = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_play);
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            logoBit.compress(Bitmap.CompressFormat.PNG, 100 , stream1);

            Image img = Image.getInstance(stream1.toByteArray());
            img.scaleToFit(200,150);
            result = new PdfPCell(img, false);
            result.setBorder(Rectangle.NO_BORDER);
            result.setHorizontalAlignment(Element.ALIGN_CENTER);
        }catch (Exception e){
            result = new PdfPCell();
        }
        return result;
    }
    /**
     * Like setQRApple but without scaleToFit. The image keeps the size iText derives from its
     * pixel dimensions.
     */
    private PdfPCell setQRAll(){
        PdfPCell result;
        try{

            Bitmap logoBit = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_play);
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            logoBit.compress(Bitmap.CompressFormat.PNG, 100 , stream1);

            Image img = Image.getInstance(stream1.toByteArray());
            result = new PdfPCell(img, false);
            result.setBorder(Rectangle.NO_BORDER);
            result.setHorizontalAlignment(Element.ALIGN_CENTER);
        }catch (Exception e){
            result = new PdfPCell();
        }
        return result;
    }

    /**
     * Builds the title logo from the bundled drawable, fitted to 80 by 80 pt and right-aligned.
     * Any failure returns an empty cell.
     */
    private PdfPCell setLogoOffline(String link){
        PdfPCell result;
        try{

            Bitmap logoBit = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.heavylogo);
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            logoBit.compress(Bitmap.CompressFormat.PNG, 100 , stream1);

            Image img = Image.getInstance(stream1.toByteArray());
            img.scaleToFit(80,80);
            result = new PdfPCell(img, false);
            result.setBorder(Rectangle.NO_BORDER);
            result.setHorizontalAlignment(Element.ALIGN_RIGHT);
        }catch (Exception e){
            result = new PdfPCell();
        }
        return result;
    }

    /**
     * Turns a bitmap into a centred, borderless cell fitted to 100 by 80 pt, with 5 pt padding
     * above and below.
     */
    private PdfPCell singCell(Bitmap bitmap) throws IOException, BadElementException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100 , stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(100,80);
        PdfPCell cell = new PdfPCell(img, false);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingTop(5.0f);
        cell.setPaddingBottom(5.0f);
        return cell;
    }

    /**
     * Loads a photo from a trimmed file URI string, rotated upright by RotateBitmapImage. It is
     * re-encoded as lossy JPEG at quality 70 and fitted to 250 by 200 pt.
     */
    private PdfPCell img(String url) throws BadElementException, IOException {

        Bitmap bitmap = RotateBitmapImage(Uri.parse(url.trim()));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(250, 200);
        PdfPCell cell = new PdfPCell(img, false);
        cell.setBorder(Rectangle.NO_BORDER);
        return  cell;
    }

    /* Text cell */
    public  PdfPCell boldHeadingAlignRight(String text) {
        // Body-font text, right-aligned and borderless, with 10 pt bottom padding.
        PdfPCell categoryHeading = new PdfPCell(new Phrase(text, subFont));
        categoryHeading.setHorizontalAlignment(Element.ALIGN_RIGHT);
        categoryHeading.setBorder(Rectangle.NO_BORDER);
        categoryHeading.setPaddingBottom(10.0f);
        categoryHeading.setPaddingLeft(5.0f);
        return categoryHeading;
    }
    /**
     * Same as boldHeadingAlignRight but centred.
     */
    public  PdfPCell boldHeadingAlignCenter(String text) {
        PdfPCell categoryHeading = new PdfPCell(new Phrase(text, subFont));
        categoryHeading.setHorizontalAlignment(Element.ALIGN_CENTER);
        categoryHeading.setBorder(Rectangle.NO_BORDER);
        categoryHeading.setPaddingBottom(10.0f);
        categoryHeading.setPaddingLeft(5.0f);
        return categoryHeading;
    }


    /**
     * Static, so it can read only the static fonts. It uses subFont, which stays null until some
     * build has set the fonts.
     */
    private static PdfPCell redrow(String data) {
        PdfPCell categoryTitle = new PdfPCell(new Phrase(data, subFont));
        BaseColor deep = WebColors.getRGBColor("#FF0000");
        categoryTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryTitle.setBackgroundColor(deep);
        categoryTitle.setPaddingBottom(5.0f);
        categoryTitle.setBorder(Rectangle.NO_BORDER);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }

    /**
     * Bold catFont text, centred. Used for the signature line and its label.
     */
    private  PdfPCell boldHeading2(String text) {
        PdfPCell categoryHeading = new PdfPCell(new Phrase(text, catFont));
        categoryHeading.setBorder(Rectangle.NO_BORDER);
        categoryHeading.setHorizontalAlignment(Element.ALIGN_CENTER);
        categoryHeading.setPaddingBottom(5.0f);
        categoryHeading.setPaddingLeft(5.0f);
        return categoryHeading;
    }

    /**
     * Bold catFont text, right-aligned, with 10 pt padding on the right.
     */
    private  PdfPCell boldHeading4(String text) {
        PdfPCell categoryHeading = new PdfPCell(new Phrase(text, catFont));
        categoryHeading.setBorder(Rectangle.NO_BORDER);
        categoryHeading.setHorizontalAlignment(Element.ALIGN_RIGHT);
        categoryHeading.setPaddingRight(10.0f);
        return categoryHeading;
    }

    /**
     * Cell for the running serial number, centred in body font.
     */
    private  PdfPCell bluerow(String text) {
        PdfPCell categoryTitle = new PdfPCell(new Phrase(text, subFont));
        categoryTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
        categoryTitle.setPaddingBottom(5.0f);
        // Full box border, so each serial number sits in its own outlined cell.
        categoryTitle.setBorder(Rectangle.BOX);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }

    /**
     * Centred both ways with no border. readingTable uses it for the value and the range inside
     * its boxed cell.
     */
    private  PdfPCell centerBorderLessText(String text) {
        PdfPCell categoryTitle = new PdfPCell(new Phrase(text, subFont));
        categoryTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
        categoryTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
        categoryTitle.setPaddingTop(3.0f);
        categoryTitle.setBorder(Rectangle.NO_BORDER);
        return categoryTitle;
    }

    /**
     * Boxed, left-aligned item text. Callers pass trimmed text, so leading spaces from the
     * database do not indent it.
     */
    private  PdfPCell inspectionItem(String text) {
        PdfPCell categoryTitle = new PdfPCell(new Phrase(text, subFont));
        categoryTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryTitle.setPaddingBottom(5.0f);
        categoryTitle.setBorder(Rectangle.BOX);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }

    /**
     * Grey-filled, boxed header cell. The state-label tables also build their labels with it,
     * which gives them the same look.
     */
    private  PdfPCell checkListHeader(String text) {
        PdfPCell categoryTitle = new PdfPCell(new Phrase(text, subFont));
        BaseColor deep = WebColors.getRGBColor("#D3D3D3");

        categoryTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
        categoryTitle.setBackgroundColor(deep);
        categoryTitle.setPaddingBottom(5.0f);
        categoryTitle.setBorder(Rectangle.BOX);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }

    /**
     * Borderless, left-aligned body text with 5 pt bottom padding and no left padding.
     */
    private  PdfPCell createBelowValueCell(String text) {
        PdfPCell categoryTitle = new PdfPCell(new Phrase(text, subFont));
        categoryTitle.setBorder(Rectangle.NO_BORDER);
        categoryTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryTitle.setPaddingBottom(5.0f);
        return categoryTitle;
    }

    /**
     * catFont2 heading with only 3 pt bottom padding. Used for the inspection title beside the
     * logo.
     */
    private  PdfPCell boldHeading3(String text) {
        PdfPCell categoryHeading = new PdfPCell(new Phrase(text, catFont2));
        categoryHeading.setBorder(Rectangle.NO_BORDER);
        categoryHeading.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryHeading.setPaddingBottom(3.0f);
        categoryHeading.setPaddingLeft(5.0f);
        return categoryHeading;
    }
    /**
     * Sets white on the shared subFontWhite before building the phrase, so the text colour is
     * fixed at each call. The background is red from a hex value.
     */
    private  PdfPCell darkredrow(String data) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell categoryTitle = new PdfPCell(new Phrase(data, subFontWhite));
        BaseColor deep = WebColors.getRGBColor("#FF0000");
        categoryTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryTitle.setBackgroundColor(deep);
        categoryTitle.setPaddingBottom(5.0f);
        categoryTitle.setBorder(Rectangle.NO_BORDER);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }

    /**
     * Bold label cell, used in the left column of the sign-off table.
     */
    private  PdfPCell userHeaderName(String data) {
        PdfPCell categoryTitle = new PdfPCell(new Phrase(data, catFont));
        categoryTitle.setBorder(Rectangle.NO_BORDER);
        categoryTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryTitle.setPaddingBottom(5.0f);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }
    /**
     * Body-font, left-aligned, borderless cell. Most blank-line fields and the footer's app name
     * use it.
     */
    private  PdfPCell userHeaderValue(String data) {
        PdfPCell categoryTitle = new PdfPCell(new Phrase(data, subFont));
        categoryTitle.setBorder(Rectangle.NO_BORDER);
        categoryTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryTitle.setPaddingBottom(5.0f);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }
    /**
     * Centred catFont heading with 10 pt bottom padding. Each sub-group's name is printed with it.
     */
    private  PdfPCell boldHeading(String text) {
        PdfPCell categoryHeading = new PdfPCell(new Phrase(text, catFont));
        categoryHeading.setBorder(Rectangle.NO_BORDER);
        categoryHeading.setHorizontalAlignment(Element.ALIGN_CENTER);
        categoryHeading.setPaddingBottom(10.0f);
        categoryHeading.setPaddingLeft(5.0f);
        return categoryHeading;
    }

    /**
     * Builds the same white-on-red cell as darkredrow, and also recolours the shared subFontWhite.
     */
    private  PdfPCell redCell(String data) {
        subFontWhite.setColor(255,255,255);
        PdfPCell categoryTitle = new PdfPCell(new Phrase(data, subFontWhite));
        BaseColor deep = WebColors.getRGBColor("#FF0000");
        categoryTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryTitle.setBackgroundColor(deep);
        categoryTitle.setPaddingBottom(5.0f);
        categoryTitle.setBorder(Rectangle.NO_BORDER);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }

    private  PdfPCell redFontCell(String data) {

        // colorFont is one shared instance. Each coloured helper sets its own colour on it just
        // before building the phrase.
        colorFont.setColor(255,0,0);
        PdfPCell categoryTitle = new PdfPCell(new Phrase(data,colorFont ));
        categoryTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryTitle.setPaddingBottom(5.0f);
        categoryTitle.setBorder(Rectangle.NO_BORDER);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }
    private  PdfPCell greenFontCell(String data) {

        // Green given as RGB components 11, 129, 0 on the shared colorFont.
        colorFont.setColor(11,129,0);
        PdfPCell categoryTitle = new PdfPCell(new Phrase(data, colorFont));
        categoryTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryTitle.setPaddingBottom(5.0f);
        categoryTitle.setBorder(Rectangle.NO_BORDER);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }

    private  PdfPCell yellowFontCell(String data) {

        // Sets the BaseColor.ORANGE constant on the shared colorFont.
        colorFont.setColor(BaseColor.ORANGE);
        PdfPCell categoryTitle = new PdfPCell(new Phrase(data, colorFont));
        categoryTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryTitle.setPaddingBottom(5.0f);
        categoryTitle.setBorder(Rectangle.NO_BORDER);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }
    /**
     * White text, as in redCell, on a green background given by a hex value.
     */
    private  PdfPCell greenCell(String data) {
        subFontWhite.setColor(255,255,255);
        PdfPCell categoryTitle = new PdfPCell(new Phrase(data, subFontWhite));
        BaseColor deep = WebColors.getRGBColor("#0b8100");
        categoryTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryTitle.setBackgroundColor(deep);
        categoryTitle.setPaddingBottom(5.0f);
        categoryTitle.setBorder(Rectangle.NO_BORDER);
        categoryTitle.setPaddingLeft(5.0f);
        return categoryTitle;
    }
    /**
     * catFont2 heading with 10 pt bottom padding. Used above both blank-detail blocks.
     */
    private  PdfPCell boldHeading1(String text) {
        PdfPCell categoryHeading = new PdfPCell(new Phrase(text, catFont2));
        categoryHeading.setBorder(Rectangle.NO_BORDER);
        categoryHeading.setHorizontalAlignment(Element.ALIGN_LEFT);
        categoryHeading.setPaddingBottom(10.0f);
        categoryHeading.setPaddingLeft(5.0f);
        return categoryHeading;
    }
    /**
     * Loads an image file from a file-path URI, reads its EXIF orientation, decodes a downsampled
     * copy and returns it rotated upright. If the file cannot be decoded, decodeFile returns null
     * and rotateImage then throws NullPointerException.
     */
    public Bitmap RotateBitmapImage(Uri mImageUri1) {

        // Broadcasts a media-scan request for the file before reading it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(mImageUri1);
        mContext.sendBroadcast(mediaScanIntent);
        String filePath = mImageUri1.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only the size fields of options and
        // returns null.
        options.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);

        ExifInterface exif1;
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        bm = BitmapFactory.decodeFile(filePath, options1);
        try {
            exif1 = new ExifInterface(filePath);
        } catch (IOException e) {
            exif1 = null;
            e.printStackTrace();
        }

        String attribute = exif1 != null ? exif1.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        // A missing EXIF reader or a missing orientation tag counts as normal orientation, which
        // leaves the rotation at 0.
        int orientation = attribute != null ? Integer.parseInt(attribute) : ExifInterface.ORIENTATION_NORMAL;
        int rotateImage = 0;
        // Only the three plain rotations map to an angle. Mirrored or transposed orientations
        // leave the rotation at 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotateImage = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotateImage = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotateImage = 270;
        }

        String filePath1 = Uri.parse(filePath).getPath();

        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        // inSampleSize 4 keeps every fourth pixel in each direction. A 4000 by 3000 photo
        // therefore decodes to about 1000 by 750, one sixteenth of the pixels. ALPHA_8 is only a
        // preference the decoder may not honour.
        sampleOptions.inSampleSize = 4;
        sampleOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
        bm = BitmapFactory.decodeFile(filePath1, sampleOptions);

        // Example: that 1000 by 750 bitmap with a rotation of 90 comes back about 750 by 1000.
        return rotateImage(bm,rotateImage);
    }

    /* Line */
    private PdfPTable pdfLine() {
        // Same as tableLine but 2 pt tall. The footer uses it as the rule above the app name and
        // link.
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100.0f);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        BaseColor deep = WebColors.getRGBColor("#000000");
        cell.setBackgroundColor(deep);
        cell.setMinimumHeight(2.0f);
        table.addCell(cell);
        return table;
    }

    /**
     * Page event that draws the stored footer table at a fixed position on every page as the page
     * ends, outside the flowing content.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 selects every row. x = 36 is the left margin and y = 64 is the table's
            // top edge, which places it inside the 72 pt bottom margin set in createPDF.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }

    /**
     * Page event that draws the phrase given to setHeader near the top-left corner of each page as
     * it ends.
     */
    public class Header extends PdfPageEventHelper {
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        public void onEndPage(PdfWriter writer, Document document) {
            // 806 is the A4 height of 842 pt minus the 36 pt top margin, and 37 is just right of
            // the 36 pt left margin, so the text sits on the top margin line.
            // getDirectContentUnder places it beneath the page content.
            ColumnText.showTextAligned(writer.getDirectContentUnder(),Element.ALIGN_LEFT, header, 37,806  , 0);
        }
    }
    /**
     * Draws the whole source through a rotation matrix, with filtering on for smoother edges. For
     * 90 or 270 degrees, the width and height swap in the result.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Running serial number for checklist rows. It starts at 1 for each instance and is never
     * reset during a build, so numbering continues across every type table and sub-group. For
     * example, a first sub-group with 3 rows leaves it at 4 for the next.
     */
    int typeCount =1;


}
