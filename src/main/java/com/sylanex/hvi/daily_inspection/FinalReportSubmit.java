/*
 * Collects the submitter's signature, plus up to two extra signatures, for a daily inspection
 * record and then generates its PDF report. init reads the first custom-field record to decide
 * which extra signature panels appear, and works out the submitter name. Every tap first checks a
 * storage or media permission. Only once it is granted does a tap launch CaptureSignature with
 * request code 101, 102 or 103; onActivityResult then decodes the returned image file into the
 * matching bitmap. Submit checks the required bitmaps and the network, marks the record submitted
 * and passes everything to DailyReportPDF on a worker thread while a non-cancelable progress
 * dialog is shown.
 */
package com.sylanex.hvi.daily_inspection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.model.HVI_CustomField;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.CaptureSignature;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class FinalReportSubmit extends BaseActivity implements
		View.OnClickListener {
	/**
	 * sign is the submitter signature (request 101); sign1 and sign2 are the optional extra
	 * signatures (requests 102 and 103).
	 */
	ImageView sign,sign1,sign2;
    String mID,absolutePath;
	/**
	 * Each bitmap stays null until its signature is captured, and reportGenerate treats null as a
	 * missing signature.
	 */
	Bitmap signeBitmap,signeBitmap1,signeBitmap2;
	ProgressDialog progress_dialog;
	LinearLayout sign_layout1,sign_layout2;
	TextView sign_name1,sign_name2;
	Button submit;
	/**
	 * The flags are "1" when the matching panel is enabled and "0" otherwise, and are passed to
	 * the PDF builder. The field names are copied from the label text at submit time, so they
	 * include the appended signature suffix.
	 */
	String signFlag1="0",signFlag2="0",fieldName1="",fieldName2="";
	/**
	 * Stays empty when no user profile exists.
	 */
	String submittedBy="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_report_submit);		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.final_report_submission);
		init();
	}

	private void init() {
		progressStuff();
		sign_layout1 = findViewById(R.id.sign_layout1);
		sign_layout2 = findViewById(R.id.sign_layout2);
		sign_name1 = findViewById(R.id.sign_name1);
		sign_name2 = findViewById(R.id.sign_name2);
		sign1 = findViewById(R.id.sign1);
		sign2 = findViewById(R.id.sign2);
		// Only the first custom-field record is read. If the list is empty, both flags stay "0"
		// and the panels keep the visibility set in the layout.
		final List<HVI_CustomField> customfiled = new CustomFieldDB(FinalReportSubmit.this).getCustomField();
		if(customfiled.size()>0)
		{
			String signenable1 = customfiled.get(0).getDaily_sign_flag1();
			String signenable2 = customfiled.get(0).getDaily_sign_flag2();

			// Only the exact value "1" enables a panel; null or any other value hides it. When
			// enabled, the label becomes the configured name followed by a space and the localized
			// signature word.
			if (signenable1 != null && signenable1.equals("1")) {
				signFlag1 = "1";
				sign_layout1.setVisibility(View.VISIBLE);
				sign_name1.setText(customfiled.get(0).getDaily_sign1()+" "+getString(R.string.signature));
			}else{
				signFlag1 = "0";
				sign_layout1.setVisibility(View.GONE);
			}

			if (signenable2 != null && signenable2.equals("1")) {
				signFlag2 = "1";
				sign_layout2.setVisibility(View.VISIBLE);
				sign_name2.setText(customfiled.get(0).getDaily_sign2()+" "+getString(R.string.signature));
			}else{
				signFlag2 = "0";
				sign_layout2.setVisibility(View.GONE);
			}


		}
		sign = findViewById(R.id.sign);
		submit = (Button) findViewById(R.id.submit);
		final List<HVI_UserProfile> h = new UserDB(FinalReportSubmit.this).getUserProfileList();
		if(h.size()!=0) {
			SharedValue sh = new SharedValue(FinalReportSubmit.this);
			// If the stored "admin" preference equals "employee" (ignoring case), the stored
			// inspector name is used; otherwise the first profile's inspector name is used.
			if(sh.getValue("admin","").equalsIgnoreCase("employee"))
				submittedBy = sh.getValue("inspector","");
			else
			submittedBy = h.get(0).getInspector_name();
		}

		sign.setOnClickListener(this);
		sign1.setOnClickListener(this);
		sign2.setOnClickListener(this);
		submit.setOnClickListener(this);
		Intent in = getIntent();
		// mID identifies the daily record that reportGenerate loads on submit.
		mID = in.getStringExtra("id");
	}

	@Override
	public void onClick(View v) {
		// && binds tighter than ||, so READ_MEDIA_IMAGES is tested only on API 33 and above, and
		// WRITE_EXTERNAL_STORAGE only below it. Any click, submit included, is held back until the
		// relevant permission is granted.
		if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(FinalReportSubmit.this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(FinalReportSubmit.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(FinalReportSubmit.this);
			alertDialog.setMessage(R.string.logo_storage_permission_info);
			alertDialog.setTitle(R.string.information);
			alertDialog.setIcon(R.drawable.ic_info_green);
			alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					  if(Build.VERSION.SDK_INT>=33){
						  // The tapped action is not replayed after the request, so the user must
						  // tap again once permission is granted.
						  ActivityCompat.requestPermissions(FinalReportSubmit.this,new String[]{android.Manifest.permission.READ_MEDIA_IMAGES},121);
					  }
					  else {
						  ActivityCompat.requestPermissions(FinalReportSubmit.this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},121);
					  }

				}
			}).show();
		} else {
			// The request code tells onActivityResult which bitmap and ImageView to fill.
			switch (v.getId()) {
				case R.id.sign:
					Intent intent1 = new Intent(this, CaptureSignature.class);
					startActivityForResult(intent1, 101);
					break;
				case R.id.sign1:
					Intent intent2 = new Intent(this, CaptureSignature.class);
					startActivityForResult(intent2, 102);
					break;
				case R.id.sign2:
					Intent intent3 = new Intent(this, CaptureSignature.class);
					startActivityForResult(intent3, 103);
					break;
				case R.id.submit:
					reportGenerate();
					break;
			}
		}
	}
	private void reportGenerate() {

		// The submitter signature is required whatever the custom fields say.
		if(signeBitmap == null ){
			Toast.makeText(FinalReportSubmit.this, getString(R.string.submited_by)+" " +getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
			return;}

		// Custom fields are read again instead of reusing signFlag1/2, so the check follows the
		// database at submit time. Example: flag1 "1" with signeBitmap1 null shows a toast naming
		// that signature and stops.
		final List<HVI_CustomField> customfiled = new CustomFieldDB(FinalReportSubmit.this).getCustomField();
		if(customfiled.size()>0) {
			String signenable1 = customfiled.get(0).getDaily_sign_flag1();
			String signenable2 = customfiled.get(0).getDaily_sign_flag2();
			fieldName1 = sign_name1.getText().toString();
			fieldName2 = sign_name2.getText().toString();
			if (signenable1 != null) {
				if (signenable1.equals("1")) {
					if(signeBitmap1== null ){
						Toast.makeText(FinalReportSubmit.this, customfiled.get(0).getDaily_sign1()+" " + getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
					return;
					}
				}
			}

			if (signenable2 != null) {
				if (signenable2.equals("1")) {
					if (signeBitmap2 == null) {
						Toast.makeText(FinalReportSubmit.this, customfiled.get(0).getDaily_sign2()+" " + getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

		}

		NetworkCheck n=new NetworkCheck(FinalReportSubmit.this);
		// When offline, only a toast is shown and nothing is changed, so the user can simply
		// retry.
		if (!n.isNetworkAvailable()) {

			Toast.makeText(FinalReportSubmit.this, R.string.NoNetwork, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The supervisor is set to submittedBy, which is empty when no profile was found.
			final HVI_DailyInspection item = new DailyDB(FinalReportSubmit.this).getDailyDataByIDModel(mID);
			item.setSubmited("1");
			item.setSupervisor(submittedBy);
			// The dialog is non-cancelable, so it blocks further taps until the worker thread
			// dismisses it after the PDF constructor returns.
			progress_dialog.show();
			// The PDF report is generated off the UI thread
			new Thread(new Runnable() {
				public void run() {					
					// The constructor call is the only use of the object; the instance is not
					// kept.
					new DailyReportPDF(FinalReportSubmit.this,item,"update",signeBitmap,signFlag1,signFlag2,signeBitmap1,signeBitmap2,fieldName1,fieldName2);
					progress_dialog.dismiss();
							
				}
			}).start();
		}
		
	}
	private void progressStuff() {
		// Created once from init so that reportGenerate can show it.
		progress_dialog = new ProgressDialog(FinalReportSubmit.this);
		progress_dialog.setTitle((getResources().getString(R.string.pleaseWait)));
		progress_dialog.setMessage(getString(R.string.reportgenerating));
		progress_dialog.setCancelable(false);
		progress_dialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.my_progress_indeterminate));

		
	}

    @Override

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Both finish and onBackPressed run, so the activity closes without returning any result.
		case android.R.id.home:
			finish();
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);	
		// A capture is accepted only with RESULT_OK, a "done" status (case-insensitive) and an
		// existing image file. A cancelled re-capture leaves the earlier bitmap in place.
		// absolutePath keeps whichever image path arrived last.
		if (requestCode == 101) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					Bundle b = data.getExtras();
					if (b.getString("status").equalsIgnoreCase("done")) {
					String image = b.getString("image");
					absolutePath = b.getString("image");
					File f = new File(image);

					if (f.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						signeBitmap = bitmap;
						sign.setImageBitmap(bitmap);
				}
			}
				break;
			case RESULT_CANCELED:
				break;
			}
		}
		// Same flow as request 101, but it fills signeBitmap1 and the sign1 view.
		if (requestCode == 102) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					Bundle b = data.getExtras();
					if (b.getString("status").equalsIgnoreCase("done")) {
					String image = b.getString("image");
					absolutePath = b.getString("image");
					File f = new File(image);

					if (f.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						signeBitmap1 = bitmap;
						sign1.setImageBitmap(bitmap);
						}
				}
				break;
			case RESULT_CANCELED:
				break;
			}
		}
		// Same flow as request 101, but it fills signeBitmap2 and the sign2 view.
		if (requestCode == 103) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					Bundle b = data.getExtras();
					if (b.getString("status").equalsIgnoreCase("done")) {
					String image = b.getString("image");
					absolutePath = b.getString("image");
					File f = new File(image);

					if (f.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						signeBitmap2 = bitmap;
						sign2.setImageBitmap(bitmap);
						}
				}
				break;
			case RESULT_CANCELED:
				break;
			}
		}
	}
	
}
