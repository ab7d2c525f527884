/*
 * Binds a list of HVI_VehiclesInv records to rows that show serial and name, category, model,
 * odometer with its unit, a colored status and an optional image, and filters them by a
 * case-insensitive substring. Two references are kept: vehicleListOrg is the list passed in and
 * stays whole, while vehicleList is what getCount, getItem and getView read. The filter builds a
 * new list from vehicleListOrg on a background thread, and publishResults swaps it into
 * vehicleList and calls notifyDataSetChanged. resetData points vehicleList back at the full list
 * without notifying, so the caller must refresh the view.
 */
package com.sylanex.hvi.vehicle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylanex.hvi.R;
import com.sylanex.hvi.util.SharedValue;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class VehicleAdapter extends ArrayAdapter<HVI_VehiclesInv> implements Filterable{

	Context mContext;
	private List<HVI_VehiclesInv> vehicleList;
	private List<HVI_VehiclesInv> vehicleListOrg;
	/**
	 * Defaults to empty so the equalsIgnoreCase check in getView works with the two-argument
	 * constructor; a value of "select" swaps the action icon for the select view.
	 */
	String mSelect="";
	String vehicle_name;

	public VehicleAdapter(Context mcontext,List<HVI_VehiclesInv> data) {
		super(mcontext, R.layout.vehicle_row, data);

		// Both references start on the same list object; only vehicleList is replaced later, by
		// filtering.
		this.vehicleListOrg = data;
		this.vehicleList = vehicleListOrg;
		this.mContext = mcontext;
		SharedValue shared= new SharedValue(mContext);
		vehicle_name =  shared.getValue("vehicle_name", mcontext.getString(R.string.Vehicle))+" ";
	}


	public VehicleAdapter(Context mcontext, List<HVI_VehiclesInv> data, String mSelect) {
		super(mcontext, R.layout.vehicle_row, data);

		this.vehicleListOrg = data;
		this.vehicleList = vehicleListOrg;
		this.mContext = mcontext;


		this.mSelect = mSelect;
		SharedValue shared= new SharedValue(mContext);
		vehicle_name =  shared.getValue("vehicle_name", mcontext.getString(R.string.Vehicle))+" ";
	}
	public int getCount() {
		return vehicleList.size();
	}

	@Override
	public HVI_VehiclesInv getItem(int position) {
		return vehicleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the item's hashCode, not its position, so an id stays with a record when
		// filtering moves it to another position.
		return vehicleList.get(position).hashCode();
	}
	/**
	 * Cached child views, stored as the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	public class Holder
	{

		TextView tv1;
		TextView tv2;

		TextView tv4;

		TextView tv5,tv6,select;
		CircleImageView vehicle_image;
		ImageView action;
		int position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();							
		if (convertView == null) {
			LayoutInflater  mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.vehicle_row, null);
			holder.tv1 =  convertView.findViewById(R.id.tv1);

			holder.tv2 =  convertView.findViewById(R.id.tv2);

			holder.tv4 =  convertView.findViewById(R.id.tv4);

			holder.tv5 =  convertView.findViewById(R.id.tv5);
			holder.tv6 =  convertView.findViewById(R.id.tv6);
			holder.action =  convertView.findViewById(R.id.action);
			holder.vehicle_image =  convertView.findViewById(R.id.vehicle_image);
			holder.select =  convertView.findViewById(R.id.select);
			// Visibility is set only when a row is first inflated; recycled rows keep it, which
			// holds because mSelect never changes for an adapter.
			if(mSelect.equalsIgnoreCase("select")) {
				holder.select.setVisibility(View.VISIBLE);
			    holder.action.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();


		}

		HVI_VehiclesInv role = getItem(position);

		holder.tv1.setText( role.getVehicleSerial()+" - "+role.getVehicleName());
		// String concatenation turns a null category into the text "null" instead of throwing.
		holder.tv2.setText( ""+role.getVehicle_categoty());
		holder.tv4.setText( ""+role.getVehicleModal());

		holder.tv6.setText( role.getOdometer()+" "+role.getOdometer_unit());
		try {
		// Status is a 1-based number into the vehicle_status and vehicle_status_color arrays; "2"
		// picks index 1. A non-number or out-of-range value is swallowed and tv5's text is
		// cleared, so a recycled row shows no stale status.
		int status = Integer.parseInt(role.getStatus());
		String[] status_val = mContext.getResources().getStringArray(R.array.vehicle_status);
		int[] status_color = mContext.getResources().getIntArray(R.array.vehicle_status_color);
		holder.tv5.setText(status_val[status-1]);
		holder.tv5.setTextColor(status_color[status-1]);
		} catch (Exception e) {
			holder.tv5.setText("");
		}
	    String vehicle_image = role.getImgurl();
	    // The image view is hidden for a null or empty URL; otherwise Picasso loads the image
	    // asynchronously into the row's view.
	    if(vehicle_image!=null && !vehicle_image.equals("")){
	    	Picasso.get().load(vehicle_image).into(holder.vehicle_image);
	    	holder.vehicle_image.setVisibility(View.VISIBLE);
	    }else{
	    	holder.vehicle_image.setVisibility(View.GONE);
	    }
		holder.position=position;
		return convertView;
	}


	public void resetData() {
		vehicleList = vehicleListOrg;
	}

	/*
	 * we are overriding the default filter class and implementing our own one
	 * */
	public Filter getFilter() {
		// Created on first use and then reused for every later filter call.
		if (HVI_ChecklistFilter == null)
			HVI_ChecklistFilter = new vehicleFilter();

		return HVI_ChecklistFilter;
	} 

	private Filter HVI_ChecklistFilter;
	private class vehicleFilter extends Filter {

		@SuppressLint("DefaultLocale")
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			//We implement here the filter logic
			if (constraint   == null || constraint.length() == 0) {
				// No filter implemented we return all the list
				results.values = vehicleListOrg;
				results.count = vehicleListOrg.size();
			}
			else {

				List<HVI_VehiclesInv> fList = new ArrayList<HVI_VehiclesInv>();
				// Matching runs over vehicleListOrg, the full list, so a shorter query widens the
				// result again. Only the VIN field is null-checked, so a null serial, category,
				// name or model throws here.
				for (HVI_VehiclesInv ss : vehicleListOrg) {
					// The else-if chain adds a vehicle at most once: the first matching field
					// wins, so a vehicle matching on both serial and name appears once.
					if (ss.getVehicleSerial().toUpperCase().contains(constraint.toString().toUpperCase()))
					{
						fList.add(ss);
					}

					else if (ss.getVehicle_categoty().toUpperCase().contains(constraint.toString().toUpperCase()))
					{
						fList.add(ss);
					}

					else if (ss.getVehicleName().toUpperCase().contains(constraint.toString().toUpperCase()))
					{
						fList.add(ss);
					}
					else if (ss.getVehicle_vin()!=null && ss.getVehicle_vin().toUpperCase().contains(constraint.toString().toUpperCase()))
					{
						fList.add(ss);
					}
					else if (ss.getVehicleModal().toUpperCase().contains(constraint.toString().toUpperCase()))
					{
						fList.add(ss);
					}
				}

				results.values = fList;
				results.count = fList.size();

			}
			return results;
		}

		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Now we have to inform the adapter about the new list filtered
			if (results.count == 0)
			{
				Toast.makeText(mContext, R.string.NoResultFound, Toast.LENGTH_SHORT).show();
				vehicleList = (List<HVI_VehiclesInv>) results.values;
				notifyDataSetChanged();
			}
			else {
				vehicleList = (List<HVI_VehiclesInv>) results.values;
				notifyDataSetChanged();
			}


		}

	} 

}
