/*
 * Shows one vehicle's stored details and a summary of its inspections, daily reports, work orders,
 * schedules and fuel logs. onCreate reads the id extra, loads the vehicle through VehicleDB, fills
 * the detail views and stores the serial in vehicle_number, then calls getInspectionSummary(1).
 * Each of the four status buttons reruns getInspectionSummary with its own window size. Every
 * summary query is keyed by vehicle_number, so it must be set before any summary runs. Each run
 * resets all counters and rewrites every tile.
 */
package com.sylanex.hvi.vehicle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.database.FuelDB;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.fuel.HVI_Fuel_Log;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.HVI_Workorder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VehicleView extends BaseActivity{
	TextView tv1,tv2,tv3,oDate,tv4,tv_status;
	TextView vehicleSerial,vehicleVin,vehicleModal,vehicleStatus,vehicleMeter,vehicleMode,vehicleValue,vehiclePurchase,vehicleWarranty,
	vehicleMaintenance,vehicleOperator,vehicleCreatedBy,vehicleUpdatedBy,vehicleCreatedDate,vehicleUpdatedDate;
/**
 * id comes from the launching intent; vehicle_number is the serial and is the key for every
 * summary query.
 */
String id, vehicle_number;
TextView tv11,tv12,tv13,tv14,tv21,tv22,tv23,tv24,tv25,tv26,tv31,tv32,tv33,tv34,tile1,tile2,tile3,tile4;
private SharedValue shared;

/**
 * Must hold at least one record; only element 0 is read, and an empty list makes get(0) throw.
 */
List<HVI_VehiclesInv> mList;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.vehicle_view);
	ActionBar actionbar = getSupportActionBar();
	actionbar.setDisplayHomeAsUpEnabled(true);
    actionbar.setHomeButtonEnabled(true);
	shared = new SharedValue(this);
	oDate =  (TextView)findViewById( R.id.oDate);
	tv_status=  (TextView)findViewById(R.id.tv_status);
	
	tile1=  (TextView)findViewById(R.id.tile1);
	tile2=  (TextView)findViewById(R.id.tile2);
	tile3=  (TextView)findViewById(R.id.tile3);
	tile4=  (TextView)findViewById(R.id.tile4);
	
	tv11=  (TextView)findViewById(R.id.tv11);
	tv12=  (TextView)findViewById(R.id.tv12);
	tv13=  (TextView)findViewById(R.id.tv13);
	tv14=  (TextView)findViewById(R.id.tv14);
	tv21=  (TextView)findViewById(R.id.tv21);
	tv22=  (TextView)findViewById(R.id.tv22);
	tv23=  (TextView)findViewById(R.id.tv23);
	tv24=  (TextView)findViewById(R.id.tv24);
	tv25=  (TextView)findViewById(R.id.tv25);
	tv26=  (TextView)findViewById(R.id.tv26);
	tv31=  (TextView)findViewById(R.id.tv31);
	tv32=  (TextView)findViewById(R.id.tv32);
	tv33=  (TextView)findViewById(R.id.tv33);
	tv34=  (TextView)findViewById(R.id.tv34);

	MaterialButton status1 = findViewById(R.id.status1);
	MaterialButton status2 = findViewById(R.id.status2);
	MaterialButton status3 = findViewById(R.id.status3);
	MaterialButton status4 = findViewById(R.id.status4);
	status1.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			getInspectionSummary(1);
		}
	});
	status2.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			getInspectionSummary(2);
		}
	});
	status3.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			getInspectionSummary(3);
		}
	});
	status4.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			getInspectionSummary(4);
		}
	});

	vehicleSerial=(TextView)findViewById(R.id.vehicleSerial);
	vehicleVin=(TextView)findViewById(R.id.vehicleVin);
	vehicleModal=(TextView)findViewById(R.id.vehicleModal);
	vehicleStatus=(TextView)findViewById(R.id.vehicleStatus);
	vehicleMeter=(TextView)findViewById(R.id.vehicleMeter);
	vehicleMode=(TextView)findViewById(R.id.vehicleMode);
	vehicleValue=(TextView)findViewById(R.id.vehicleValue);
	vehiclePurchase=(TextView)findViewById(R.id.vehiclePurchase);
	vehicleWarranty=(TextView)findViewById(R.id.vehicleWarranty);
	vehicleMaintenance=(TextView)findViewById(R.id.vehicleMaintenance);
	vehicleOperator=(TextView)findViewById(R.id.vehicleOperator);
	vehicleCreatedBy=(TextView)findViewById(R.id.vehicleCreatedBy);
	vehicleUpdatedBy=(TextView)findViewById(R.id.vehicleUpdatedBy);
	vehicleCreatedDate=(TextView)findViewById(R.id.vehicleCreatedDate);
	vehicleUpdatedDate=(TextView)findViewById(R.id.vehicleUpdatedDate);

	tv1=  (TextView)findViewById(R.id.tv1);
	tv2=  (TextView)findViewById(R.id.tv2);
	tv3=  (TextView)findViewById(R.id.tv3);
	tv4=  (TextView)findViewById(R.id.tv4);
	id = getIntent().getStringExtra("id");
	VehicleDB db=new VehicleDB(this);
	mList= db.getVehicle(id);	
    actionbar.setTitle(mList.get(0).getVehicleSerial());
    vehicle_number =  mList.get(0).getVehicleSerial();
    vehicleSerial.setText(mList.get(0).getVehicleSerial());
    vehicleVin.setText(mList.get(0).getVehicle_vin());
    vehicleModal.setText(mList.get(0).getVehicleModal());
    String status = mList.get(0).getStatus();
    // A status that is not a number falls back to 1 and shows the first entry; a parsed number
    // must lie between 1 and the array length. For example, "3" shows index 2 in its matching
    // color.
    int i_status=1;
    try {
     i_status = Integer.parseInt(status);
	} catch (Exception e) {
	}
	String[] status_list = this.getResources().getStringArray(R.array.vehicle_status);
	int[] status_color = this.getResources().getIntArray(R.array.vehicle_status_color);
	tv_status.setText(status_list[i_status-1]);
	tv_status.setTextColor(status_color[i_status-1]);
    vehicleMeter.setText(mList.get(0).getOdometer()+" "+mList.get(0).getOdometer_unit());
    
    vehicleMode.setText(mList.get(0).getMode());
    vehicleValue.setText(mList.get(0).getAsset_value());
    vehiclePurchase.setText(mList.get(0).getPurchase_date());
    vehicleWarranty.setText(mList.get(0).getWarrantyExpDate());
    vehicleMaintenance.setText(mList.get(0).getMaintenancePriority());
    vehicleOperator.setText(mList.get(0).getVehicleOertaor());
    vehicleCreatedBy.setText(mList.get(0).getCreatedBy());
    vehicleUpdatedBy.setText(mList.get(0).getModifiedBy());
    vehicleCreatedDate.setText(mList.get(0).getCreatedDate());
    vehicleUpdatedDate.setText(mList.get(0).getModifiedDate());
    
    tv1.setText(mList.get(0).getLat_long());
    
    tv2.setText(mList.get(0).getGps_inspection_flag());
    
    tv3.setText(mList.get(0).getGps_inspection_range());
    
    tv4.setText(mList.get(0).getGps_address());
    
    // The screen opens on the shortest window.
    getInspectionSummary(1);

}

@SuppressLint("SimpleDateFormat")
private void getInspectionSummary(int i) {
	// Every stored date must use this exact pattern (English month abbreviation, 12-hour clock
	// with AM/PM), or its row is skipped. Formatting and re-parsing with it drops seconds, so the
	// window bounds fall on whole minutes.
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.ENGLISH);
    
    
    Calendar cal = Calendar.getInstance();
    String cDate = sdf.format(cal.getTime());
    
	// Button 1 moves the start back 1 day, 2 by 6, 3 by 29 and 4 by 89. Because the start is
	// exclusive, with 3 a record dated exactly 29 days ago in this minute is left out. Any other
	// argument leaves start equal to end, and nothing is counted.
	if(i==1)
    cal.add(Calendar.DATE, -1);
	else if(i==2)
	cal.add(Calendar.DATE, -6);
	else if(i==3)
	cal.add(Calendar.DATE, -29);
	else if(i==4)
	cal.add(Calendar.DATE, -89);
    
    
    
    String startDate = sdf.format(cal.getTime());
    
    // Only the date part before the first space is kept for the range label.
    String from[]= startDate.split(" ");
    String to[]= cDate.split(" ");
    
    oDate.setText("From "+from[0]+" to "+to[0]);
    
    InspectionDB idb = new InspectionDB(this);
	// Returns all rows for the vehicle; the date window is applied below, in Java.
	List<HVI_Dashboard> idata = idb.getDateWiseDataVehicle(vehicle_number);	
	
	int checklists=0;
	int RepairpartName=0;
	int Replacepartname=0;
	int unsafe=0;
	int deployed=0;
	int breakdown=0;
	int correction=0;
	
	int reinspected=0;
	int daily_rep=0;
	
	int workOrders=0;
	int Open=0;
	int inProgress=0;
	int Closed=0;
	int highP=0;
	int Upcoming=0;
	
	int fuels=0;
	float Total_fuels =0;
	float OnSite_fuels =0;
	float onsite_amount =0;
	String unit="";
	
	// A row with an unparsable date is skipped, and a null safe or status field is simply not
	// matched.
	try {
		// A null list from the database throws inside this try, leaving every inspection count at
		// zero.
		Date date1=sdf.parse(startDate);
		Date date2=sdf.parse(cDate);
		Log.i("avd", date1+" - "+date2);
		for (HVI_Dashboard checklist : idata) {
			
			String cInspDate = checklist.getInspection_date();
			Date cDate1;
			try { cDate1=sdf.parse(cInspDate); } catch (Exception ex) { continue; }
			
			// The start is exclusive; records in the current minute are counted.
			if(date1.before(cDate1) && !date2.before(cDate1)){
				
				checklists++;
				
						 String safe = checklist.getSafe_to_use();
						 if(getString(R.string.no).equals(safe))
					       unsafe++;
						 String status = checklist.getVehicle_status();
						 // A breakdown row counts both here and in breakdown below, so reinspected
						 // is never smaller than breakdown.
						 if(getString(R.string.maintenance_required).equals(status) || getString(R.string.breakdown).equals(status))
							 reinspected++;
						 String Deployed = checklist.getDeployed(); 
						 if( Deployed!= null && Deployed.equals(getString(R.string.yes)))
							 deployed++;
						 if(getString(R.string.breakdown).equals(status))
							 breakdown++;
						 
						 String CA =  checklist.getCorrective_action();
						 // Corrective action counts only when the field is exactly "1".
						 if(CA!=null && CA.equals("1"))
							 correction++;
				// part names are joined with '^', so each list holds one more piece than parts
				String Repair = checklist.getRepair();
				String Replace = checklist.getReplace();
		        String[] repairs = {""};
				String[] replaces = {""};
				if(Repair!=null)
				  repairs = Repair.split("\\"+"^");
				if(Replace!=null)
				  replaces = Replace.split("\\"+"^");
				// A null field gives a one-piece array, so it adds nothing here.
				RepairpartName += repairs.length-1;
				Replacepartname += replaces.length-1;
			}
		}
			
	}catch (Exception e) {
	}
	
	
	tv11.setText(""+checklists);
	tv12.setText(""+reinspected);
	tv13.setText(""+correction);
	tile1.setText(""+deployed);
	tile2.setText(""+breakdown);
	tile3.setText(""+RepairpartName);
	tile4.setText(""+Replacepartname);
	
	DailyDB ddb = new DailyDB(this);
	// Daily reports here and upcoming schedules below count the whole returned lists, so those
	// tiles do not change with the selected window.
	List ddata = ddb.getDailySubmittedReportVehicle(vehicle_number);
	daily_rep = ddata.size();
	tv14.setText(""+daily_rep);
	
	WorkOrderDB wdb = new WorkOrderDB(this);
	List<HVI_Workorder> wData=wdb.getAllWorkOrderDataVehicle(vehicle_number);
	
	try{
		Date date1=sdf.parse(startDate);
		Date date2=sdf.parse(cDate);
	for (HVI_Workorder wWorkorder : wData) {
		
		String cInspDate = wWorkorder.getCreated_date();
		Date cDate1;
		try { cDate1=sdf.parse(cInspDate); } catch (Exception ex) { continue; }
		
		// Work orders use the same window, applied to their created date.
		if(date1.before(cDate1) && !date2.before(cDate1)){
		   workOrders++;
			
		
			String status = wWorkorder.getWo_status();
			// Only codes "1", "2" and "4" are split out; other codes count only toward workOrders,
			// so Open + inProgress + Closed can be below that total.
			if("1".equals(status))
			Open++;
			if("2".equals(status))
			inProgress++;
			if("4".equals(status))
			Closed++;
				
			String priority = wWorkorder.getWo_priority();
			// Priority code "4" counts as high priority.
			if("4".equals(priority))
				highP++;	
		}

		
	   }
		}
	catch(Exception e){
		
	}
	
	tv21.setText(""+Open);
	tv22.setText(""+inProgress);
	tv23.setText(""+Closed);
	tv24.setText(""+workOrders);
	tv25.setText(""+highP);
	
	ScheduleDB sdb = new ScheduleDB(this);
	List allSchedule = sdb.getUpcommingScheduleListVehicle(vehicle_number);
	Upcoming = allSchedule.size();
	tv26.setText(""+Upcoming);
	
	FuelDB fdb = new FuelDB(this);
	List<HVI_Fuel_Log> fData = fdb.getFuelDataVehicle(vehicle_number);
	
	try {
		
		Date date1=sdf.parse(startDate);
		Date date2=sdf.parse(cDate);
		for (HVI_Fuel_Log fuel : fData) {
		// The per-row try skips a row whose date, quantity or cost does not parse, but counters
		// already updated for it stay. If the cost fails to parse after the quantity, the row is
		// in fuels and both quantity totals but not in onsite_amount.
		try {
			
		String cInspDate = fuel.getFuel_date();
		Date cDate1=sdf.parse(cInspDate);
		
		if(date1.before(cDate1) && !date2.before(cDate1)){
			
			fuels++;
			String Qty = fuel.getFuel_qty();
			
			String fill_source = fuel.getFilling_source();
			String costFuel = fuel.getFuel_cost();
			 // Overwritten on each counted row, so the label shows the last counted row's unit
			 // even when rows use different units.
			 unit = fuel.getFuel_unit();
			Total_fuels +=Float.parseFloat(Qty);
			
			// Filling source "2" is counted as on-site; a null source throws and is caught by the
			// per-row try.
			if(fill_source.equals("2")){
			OnSite_fuels +=Float.parseFloat(Qty);
			onsite_amount +=Float.parseFloat(costFuel);
			}
			
		}
		} catch (Exception ex) {
		}
		}
	}catch (Exception e) {
	}

		tv34.setText(""+fuels);
		// Floats print through Float.toString, so 10 litres shows as "10.0" followed by the unit.
		tv31.setText(Total_fuels+" "+unit);
		tv32.setText(OnSite_fuels+" "+unit);
		tv33.setText(""+onsite_amount);
		 
}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow in the action bar closes this screen.
    switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
    }
}
}
