/*
 * Robolectric tests of the demo guide, run as an owner signed in through SharedValue. Each
 * sample-report button copies a bundled PDF asset into the HVIGuide folder and opens it through a
 * content Uri in a PDF viewer. The portal button leads to PortalView, which opens a custom tab
 * whose login link carries a type, an id and the stored password, and which can copy a plain login
 * link to the clipboard. The type and id come from the stored admin value: an owner gets type 1
 * and their email, while an employee gets type 2 and their userID.
 */
package com.sylanex.hvi.helps_support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.sylanex.hvi.R;
import com.sylanex.hvi.helps_support.guide.DemoActivity;
import com.sylanex.hvi.helps_support.guide.PortalView;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** The demo guide: the sample reports shipped as assets, and the web portal opened in a browser tab. */
@RunWith(RobolectricTestRunner.class)
public class DemoGuideTest {
    private static final String OWNER = "owner@fleet.test";
    private Context context;
    private SharedValue shared;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", OWNER);
        // Sent as the pass parameter of the portal link in both portal tests.
        shared.setValue("password", "secret1");
        shared.setValue("admin", "admin");
    }

    @Test
    public void eachSampleReportOpensAsAOnePagePdfInAViewer() throws Exception {
        DemoActivity demo = openDemo();
        // The button, file name and title arrays are parallel; entry i of each describes the same
        // report.
        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
        String[] names = {"inspection", "workorder", "daily", "incident"};
        String[] titles = {"Sample Inspection Report", "Sample Work Order Report", "Sample Daily Inspection Report",
                "Sample Incident Report"};
        for (int i = 0; i < buttons.length; i++) {
            demo.findViewById(buttons[i]).performClick();
            Intent view = Shadows.shadowOf(demo).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            // Without the read grant, the viewer could not open the provider's content Uri.
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri uri = view.getData();
            assertEquals("content", uri.getScheme());
            assertEquals("com.sylanex.hvi.provider", uri.getAuthority());
            assertTrue(uri.getPath(), uri.getPath().endsWith("/HVIGuide/" + names[i] + ".pdf"));

            // The file the Uri points to must match the asset byte for byte, then parse as a
            // one-page PDF whose text is exactly the title.
            File copy = new File(new MakeDirectory().getDirectory(context, "HVIGuide"), names[i] + ".pdf");
            byte[] shown = read(new FileInputStream(copy));
            assertArrayEquals(read(context.getAssets().open(names[i] + ".pdf")), shown);
            PdfReader pdf = new PdfReader(shown);
            assertEquals(1, pdf.getNumberOfPages());
            assertEquals(titles[i], PdfTextExtractor.getTextFromPage(pdf, 1).trim());
            pdf.close();
        }
    }

    @Test
    public void portalOpensInABrowserTabSignedInAsTheOwner() {
        DemoActivity demo = openDemo();
        demo.findViewById(R.id.portal_explore).performClick();
        Intent toPortal = Shadows.shadowOf(demo).getNextStartedActivity();
        assertEquals(PortalView.class.getName(), toPortal.getComponent().getClassName());

        PortalView portal = Robolectric.buildActivity(PortalView.class, toPortal).setup().get();
        portal.findViewById(R.id.portal_explore).performClick();
        Intent tab = Shadows.shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The session extra marks the Intent as a custom-tabs launch rather than a plain browser
        // view.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals("https://fleetportal.example/portal/mobile_login.html?src=HVI_Android&type=1&id=" + OWNER
                + "&pass=secret1", tab.getDataString());

        // The copied link is the plain login page, carrying no credentials.
        portal.findViewById(R.id.copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://fleetportal.example/portal/login.html",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anEmployeeSignsInToThePortalWithTheirUserId() {
        // Switching the stored role changes the link from type 1 with the email to type 2 with
        // this userID.
        shared.setValue("admin", "employee");
        shared.setValue("userID", "emp-7");
        // Built with no starting Intent; the type and id in the link still follow the stored
        // values.
        PortalView portal = Robolectric.buildActivity(PortalView.class).setup().get();
        portal.findViewById(R.id.portal_explore).performClick();
        assertEquals("https://fleetportal.example/portal/mobile_login.html?src=HVI_Android&type=2&id=emp-7&pass=secret1",
                Shadows.shadowOf(portal).getNextStartedActivity().getDataString());
    }

    private static DemoActivity openDemo() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // Runs the screen's posted work before any button is tapped.
        ShadowLooper.idleMainLooper();
        return demo;
    }

    private static byte[] read(InputStream in) throws Exception {
        // Closes the stream after reading all of its bytes, whether it is a file or an asset.
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }
}
