/*
 * Fragment offering help shortcuts: four rows open bundled sample PDF reports, and other controls
 * open the portal screen, the demo setup screen, a live chat window or a "get started" bottom
 * sheet. Opening a report copies the PDF from the app's assets into a guide directory, then hands
 * it to an external viewer through a FileProvider content URI with read permission. The bottom
 * sheet repeats the demo setup and chat actions and adds shortcuts that start a new inspection or
 * a new work order for a result.
 */
package com.sylanex.hvi.helps_support.guide;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sylanex.hvi.R;
import com.sylanex.hvi.helps_support.DemoSetup;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.zoho.livechat.android.ZohoLiveChat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Demo_Guide extends Fragment {

    private View rootView;


    public Demo_Guide() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.demo__guide, container, false);

        LinearLayout btn1 = (LinearLayout) rootView.findViewById(R.id.btn1);
        LinearLayout btn2 = (LinearLayout) rootView.findViewById(R.id.btn2);
        LinearLayout btn3 = (LinearLayout) rootView.findViewById(R.id.btn3);
        LinearLayout btn4 = (LinearLayout) rootView.findViewById(R.id.btn4);

        Button demoSetup = (Button) rootView.findViewById(R.id.demoSetup);
        Button quick_tour = (Button) rootView.findViewById(R.id.quick_tour);

        CardView portal_explore = (CardView) rootView.findViewById(R.id.portal_explore);

        portal_explore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PortalView.class));
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four rows passes only the asset base name, and demoPdf appends
                // ".pdf", so this row opens "inspection.pdf".
                demoPdf("inspection");
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                demoPdf("workorder");
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                demoPdf("daily");
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                demoPdf("incident");
            }
        });

        demoSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DemoSetup.class));
            }
        });

        quick_tour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheetGetStarted();
            }
        });


        Button btn_chat = (Button) rootView.findViewById(R.id.btn_chat);

        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chat window and makes the conversation visible; the bottom sheet's
                // fourth row makes the same two calls.
                ZohoLiveChat.Chat.show();
                ZohoLiveChat.Conversation.setVisibility(true);
            }
        });


        return rootView;
    }

    /**
     * The sheet is built anew on each open, so its listeners bind to the fresh view and capture
     * this dialog instance to dismiss it.
     */
    private void openBottomSheetGetStarted() {

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_getstarted, null);
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(view);

        // After setContentView the inflated view sits inside the dialog's sheet container, and
        // that parent is the view carrying the BottomSheetBehavior, so this lookup only works
        // after setContentView.
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The sheet opens fully expanded; the 1000-pixel peek height is the collapsed height used
        // if the user drags it down.
        bottomSheetBehavior.setPeekHeight(1000);

        mBottomSheetDialog.show();


        LinearLayout btn1 = (LinearLayout) view.findViewById(R.id.btn1);
        LinearLayout btn2 = (LinearLayout) view.findViewById(R.id.btn2);
        LinearLayout btn3 = (LinearLayout) view.findViewById(R.id.btn3);
        LinearLayout btn4 = (LinearLayout) view.findViewById(R.id.btn4);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row dismisses the sheet first, so it does not stay open over the screen
                // being started.
                mBottomSheetDialog.dismiss();
                Intent in = new Intent(getActivity(), NewInspectionActivity.class);
                // Passes origin "new"; the result comes back to this fragment under request code
                // 201, the same code the work order row uses, so the code alone cannot tell the
                // two apart.
                in.putExtra("origin", "new");
                startActivityForResult(in, 201);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                Intent in = new Intent(getActivity(), CreateWorkOrder.class);
                in.putExtra("source", "insert");
                startActivityForResult(in, 201);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                startActivity(new Intent(getActivity(), DemoSetup.class));
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                ZohoLiveChat.Chat.show();
                ZohoLiveChat.Conversation.setVisibility(true);

            }
        });

    }

    private void seeGuide() {
        String sdCard;
        AssetManager assetManager = getActivity().getAssets();
        sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "HVIGuide";
        File cDir = new File(sdCard);
        cDir.mkdirs();
        File outFile = new File(cDir, "guideEN.pdf");

        InputStream in;
        OutputStream out;

        try {
            in = assetManager.open("guideEN.pdf");
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            copyPdfFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (final Exception e) {
            Log.e("tag", e.getMessage());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "HVIGuide/guideEN.pdf"), "application/pdf");
        startActivity(intent);

    }

    /**
     * Copies asset name + ".pdf" into a file of the same name in the directory returned by
     * MakeDirectory, truncating any earlier copy, then asks a PDF viewer to open it. For "daily",
     * the asset "daily.pdf" becomes "daily.pdf" in that directory. If the asset is missing or the
     * write fails, the error is logged and no viewer is started.
     */
    private void demoPdf(String name) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();
        MakeDirectory m_dir = new MakeDirectory();
        String sdCard = m_dir.getDirectory(getActivity(), "HVIGuide").toString();

        AssetManager assetManager = getActivity().getAssets();

        File outFile = new File(sdCard, name + ".pdf");

        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open(name + ".pdf");
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            copyPdfFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (final Exception e) {
            Log.e("tag", "Could not copy " + name + ".pdf", e);
            // Returning here keeps the viewer from opening a file that may be missing or only
            // partly written; the finally block still runs first.
            return;
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException ignored) { }
            }
            if (out != null) {
                try { out.close(); } catch (IOException ignored) { }
            }
        }


        // Turns the file into a content URI under this provider authority; FileProvider throws
        // IllegalArgumentException if the file lies outside the paths it is configured to share.
        Uri path = FileProvider.getUriForFile(getActivity(), "com.sylanex.hvi.provider", outFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the viewer app open the content URI without storage access of its
        // own; if no app handles PDFs, startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);

    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and writes only the count actually read, so
     * a short last chunk adds no stale bytes; it neither flushes nor closes, leaving both streams
     * to the caller.
     */
    private void copyPdfFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
