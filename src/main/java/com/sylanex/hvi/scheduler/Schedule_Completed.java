/*
 * Lists the signed-in user's schedules whose status is "2", fetched from an Azure mobile service
 * table on a background thread, optionally narrowed to assigned vehicles and shown in a
 * RecyclerView through ScheduleAdapter. initListView refills the shared mlist and builds a new
 * adapter on the UI thread, and setListViewListener must then attach the row listeners to that
 * adapter. Tapping a row opens its linked work order when it is stored locally and approved, and
 * otherwise starts a sync for it. The popup menu only offers removal. The list is reloaded on
 * create, on resume and after any returned activity.
 */
package com.sylanex.hvi.scheduler;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Schedule_Completed extends Fragment {
	private View rootView;
	RecyclerView scheduleListView;
	ScheduleAdapter scheduleAdapter;
	SharedValue shared;
	TextView emptyText;
	ProgressDialog progress_dialog;
	String userEmail;
	/**
	 * Filled by the background fetch and handed to each new adapter; the sort methods reorder this
	 * same list in place.
	 */
	List<HVI_Schedule> mlist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.schedule_fragment, container, false);
		shared=new SharedValue(getActivity());
		// If no email is stored, the literal string "null" becomes the filter value in the cloud
		// query.
		userEmail = shared.getValue("userEmail","null");
		mlist=new ArrayList<>();
		// Must run before initListView so that the progress dialog exists when the first fetch
		// shows it.
		progressStuff();
		scheduleListView = rootView.findViewById(R.id.ScheduleListView);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		scheduleListView.setLayoutManager(mLayoutManager);
		emptyText=rootView.findViewById(R.id.empty);
		initListView();
		return rootView;
	}

	/**
	 * Keeps b so each new adapter gets it again; filters nothing until the first fetch has created
	 * an adapter. When a is smaller than c, the adapter's data is reset before b is applied as the
	 * filter.
	 */
	public void searchList(CharSequence b, int a, int c) {
		query = b;
		if (scheduleAdapter != null) {
			if (a < c) {
				scheduleAdapter.resetData();
			}
			scheduleAdapter.getFilter().filter(b);
		}
	}

	private CharSequence query = "";

	@Override
	public void onResume() {
		super.onResume();
		initListView();
	}

	public void initListView() {
		if (progress_dialog != null) {
			progress_dialog.show();
			progress_dialog.setMessage(getString(R.string.cloudsync) + "....");
		}

		// The stored value holds vehicle numbers joined by '^', so "V1^V2" splits into
		// ["V1","V2"]; the default "1" means no vehicle restriction.
		String vhNo = shared.getValue("assign_vehicle", "1");
		String[] assign_vehicle = vhNo.split("\\^");
		// A fresh single-thread executor is made on each call. shutdown() at the end still lets
		// the queued task run and then releases the thread.
		ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
		bgExecutor.execute(new Runnable() {
			@Override
			public void run() {
				List<HVI_Schedule> mlist1;
				try {

					AzureClient client = new AzureClient(getActivity());
					MobileServiceClient azureClient = client.getAzureClient();
					// Matches master_email equal to userEmail and status "2", newest createdAt
					// first, capped at 1000 rows; get() blocks this background thread until the
					// service answers.
					mlist1 = azureClient.getTable(HVI_Schedule.class)
							.where()
							.top(1000)
							.field("master_email")
							.eq(userEmail)
							.and()
							.field("status")
							.eq("2")
							.orderBy("createdAt", QueryOrder.Descending)
							.execute()
							.get();

					// The result is gathered in a local list here; the same shared list is then
					// cleared and refilled rather than replaced, on the main thread only, so each
					// refill is whole and the view never reads it half-filled.
					final List<HVI_Schedule> filtered = new ArrayList<>();
					synchronized (mlist) {
					// Only the first element is checked, so "1^V2" still counts as unrestricted;
					// otherwise a schedule is kept only if its vehicle number appears among the
					// assigned entries.
					if (!assign_vehicle[0].equals("1")) {
						for (HVI_Schedule schedule : mlist1) {
							if (Arrays.asList(assign_vehicle).contains(schedule.getVehicle_number())) {
								filtered.add(schedule);
							}

						}

					} else {
						filtered.addAll(mlist1);
					}
					}
					// View changes must happen on the main thread, so the empty-state toggle and
					// adapter swap are posted there.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mlist.clear();
							mlist.addAll(filtered);
							if (mlist.size() == 0) {
								emptyText.setVisibility(View.VISIBLE);
							}
							else {
								emptyText.setVisibility(View.GONE);
							}
							// Each refresh builds a new adapter with mode 2, so the click
							// listeners are attached again right after.
							scheduleAdapter = new ScheduleAdapter(getActivity(), mlist, 2);
							scheduleListView.setAdapter(scheduleAdapter);
							if (query.length() > 0) scheduleAdapter.getFilter().filter(query);

							setListViewListener();
							if (progress_dialog != null && progress_dialog.isShowing()) {
								progress_dialog.dismiss();
							}							
						}
					});
				}catch (Exception e){
					// On any failure the earlier list and adapter stay as they were; only a log
					// line is written.
					Log.i("avd2",""+e.getMessage());
					if (progress_dialog != null && progress_dialog.isShowing()) {
						progress_dialog.dismiss();
					}
				}
			}
		});
		bgExecutor.shutdown();
	}


	/**
	 * Loads from the local ScheduleDB instead of the cloud. sort 1 orders by date, 2 by schedule
	 * ID, 3 by vehicle, and any other value leaves the database order.
	 */
	public void initListView12(int sort) {
		mlist = new ScheduleDB(getActivity()).getScheduleListCompleted();
		scheduleAdapter = new ScheduleAdapter(getActivity(), mlist, 2);
		scheduleListView.setAdapter(scheduleAdapter);
		if (mlist.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		}
		else {
			emptyText.setVisibility(View.GONE);
		}
		if (sort == 1) {
			sortByDate();
		} else if (sort == 2) {
			sortByScheduleID();
		}
		if (sort == 3) {
			sortByVehicle();
		}
		setListViewListener();
	}

	private void setListViewListener() {
		scheduleAdapter.setWOClickListener(new ScheduleAdapter.WOClickListener() {
			@Override
			public void onClick(View view, int position) {
				// A null or empty work order id shows the "not available" alert instead.
				String wo_id=scheduleAdapter.getItem(position).getWorkorder_id();
				if (wo_id != null && !wo_id.isEmpty()) {
					List<HVI_Workorder> woList = new WorkOrderDB(getActivity()).getWorkorderListByID(wo_id);
					// Opens WorkOrderView when approval_request is "0", or when it is "1" and
					// approved is "1"; any other combination shows the pending-approval alert.
					if (woList.size() > 0) {
						if (woList.get(0).getApproval_request().equals("0")) {
							String wo_auto_id = woList.get(0).getmId();
							Intent intent = new Intent(getActivity(), WorkOrderView.class);
							intent.putExtra("update", "update");
							intent.putExtra("wo_row_id", wo_auto_id);
							// Request code 209 is not checked: onActivityResult reloads the list
							// for any returning activity.
							startActivityForResult(intent, 209);
						} else if (woList.get(0).getApproval_request().equals("1") && woList.get(0).getApproved().equals("1")) {
							String wo_auto_id = woList.get(0).getmId();
							Intent intent = new Intent(getActivity(), WorkOrderView.class);
							intent.putExtra("update", "update");
							intent.putExtra("wo_row_id", wo_auto_id);
							startActivityForResult(intent, 209);
						} else {
							alertDialog(getString(R.string.wo_pending_for_approval));
						}
					} else {
						// No local copy yet, so a sync for this id is started; the user has to tap
						// the row again once it arrives.
						syncDataWO(wo_id);
					}
				}
				else {
					alertDialog(getString(R.string.workorder_not_available));
				}

			}
		});
		scheduleAdapter.setClickListener(new ScheduleAdapter.ItemClickListener()
		{
			@Override
			public void onClick(View view, final int position)
			{
				// Users with the role "employee" see none of the menu items, because item3 is the
				// only one left visible for other roles.
				String admin=new SharedValue(getActivity()).getValue("admin","");
				PopupMenu popup = new PopupMenu(getActivity(), view);
				// If the reflective call fails, only a stack trace is printed and the menu still
				// shows, just without icons.
				try {
					// Force menu icons to show
					Method method = popup.getMenu().getClass()
							.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
					method.setAccessible(true);
					method.invoke(popup.getMenu(), true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				popup.getMenuInflater().inflate(R.menu.schedule_action_menu, popup.getMenu());
				popup.show();
				final Menu menu=popup.getMenu();
				final MenuItem item1=menu.findItem(R.id.item1);
				final MenuItem item2=menu.findItem(R.id.item2);
				final MenuItem item3=menu.findItem(R.id.item3);
				final MenuItem item4=menu.findItem(R.id.item4);
				final MenuItem item5=menu.findItem(R.id.item5);
				item1.setVisible(false);
				item2.setVisible(false);
				item4.setVisible(false);
				item5.setVisible(false);
				if(admin.equalsIgnoreCase("employee"))
				{
					item3.setVisible(false);
				}

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						String rowId = scheduleAdapter.getItem(position).getmId();
						// Actions are chosen by the item's order value rather than its id, so the
						// remove item must keep order 3 in the menu resource.
						if (item.getOrder() == 3) {
							new MaterialAlertDialogBuilder(getActivity())
									.setTitle(R.string.alert)
									.setMessage(R.string.do_you_want_to_remove)
									.setIcon(R.drawable.ic_failed_alert)
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											// The row is dropped from the adapter and deleted from
											// the local database by its mId; the cloud table is
											// not changed here.
											scheduleAdapter.removeItem(position);
											if (scheduleAdapter.getItemCount() == 0) {
												emptyText.setVisibility(View.VISIBLE);
											}
											new ScheduleDB(getActivity()).delete(rowId);
											Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
										}
									})
									.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
										}
									}).show();
						}
						return true;
					}
				});
			}
		});
	}

	/**
	 * Needs a network connection; without one, only an informational dialog is shown.
	 */
	private void syncDataWO(String wo_id) {
		int interval = 1000;
		if (new NetworkCheck(getActivity()).isNetworkAvailable()) {
			final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
			ringProgressDialog.setCancelable(false);
			ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
			ringProgressDialog.show();
			// Both syncs are started for this id, and the non-cancelable dialog is closed by the
			// one-second timer below rather than by sync completion.
			new WorkOrderDB(getActivity()).workorderSyncByID(wo_id);
			new TaskDB(getActivity()).taskSyncWO(wo_id);
			new CountDownTimer(interval, interval) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					if (!isAdded()) return;
					if (ringProgressDialog.isShowing()) {
						ringProgressDialog.dismiss();
					}
				}
			}.start();
		} else {
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
			builder.setMessage(R.string.internet_connection_info).setTitle(R.string.no_internet_connection);
			builder.setIcon(R.drawable.ic_failed_alert);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Orders schedules newest first: for times 100 and 200, id2 - id1 gives 100 for (100,200), so
	 * 200 sorts first. Any exception during sorting is swallowed.
	 */
	public void sortByDate() {
		try {
			Collections.sort(mlist, new Comparator<HVI_Schedule>() {
				@Override
				public int compare(HVI_Schedule o1, HVI_Schedule o2) {

					Integer id1 = o1.getUnix_time();
					Integer id2 = o2.getUnix_time();
					return id2 - id1;
				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Uses case-insensitive natural order, so "S2" precedes "s10". Schedule ids must be non-null,
	 * because naturalCompare calls toLowerCase on them.
	 */
	public void sortByScheduleID() {
		Collections.sort(mlist, new Comparator<HVI_Schedule>() {
			@Override
			public int compare(HVI_Schedule o1, HVI_Schedule o2) {
				String id1 = o1.getSchedule_id();
				String id2 = o2.getSchedule_id();
				return naturalCompare(id1, id2, true);
			}
		});
	}

	public void sortByVehicle() {
		Collections.sort(mlist, new Comparator<HVI_Schedule>() {
			@Override
			public int compare(HVI_Schedule o1, HVI_Schedule o2) {
				String id1 = o1.getVehicle_number();
				String id2 = o2.getVehicle_number();
				return naturalCompare(id1, id2, true);
			}
		});
	}

	/**
	 * Reloads from the cloud before passing the result on to the superclass, whatever the request
	 * or result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		initListView();
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void alertDialog(String Message) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
		builder.setMessage(Message)
				.setTitle(R.string.alert);
		builder.setIcon(R.drawable.ic_failed_alert);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * The "uploading" message set here is replaced with the cloud-sync text whenever initListView
	 * shows the dialog.
	 */
	private void progressStuff() {
		progress_dialog = new ProgressDialog(getActivity());
		progress_dialog.setMessage(getString(R.string.uploading) + "....");
		progress_dialog.setCancelable(false);
		progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
	}

	// Compares strings so that runs of digits are ordered by their numeric value
	public static int naturalCompare(String a, String b, boolean ignoreCase) {

		// Scans both strings together: outside digit runs, the first differing character decides;
		// inside a run, a longer run wins, and for runs of equal length the first differing digit,
		// kept in numDif, decides.
		if (ignoreCase) {
			a = a.toLowerCase();
			b = b.toLowerCase();
		}
		int aLength = a.length();
		int bLength = b.length();
		int minSize = Math.min(aLength, bLength);
		boolean intervalMode = false;
		int numDif = 0;
		for (int i = 0; i < minSize; i++) {
			int ic = a.charAt(i);
			int jc = b.charAt(i);
			boolean aDigit = (ic >= 48 && ic <= 57);
			boolean bDigit = (jc >= 48 && jc <= 57);
			// Inside a digit run, where numDif keeps only the first differing digit pair.
			if (intervalMode) {
				if (aDigit && bDigit) {
					if (numDif == 0) {
						numDif = ic - jc;
					}
				} else {
					// Only a's run continues, so a's number has more digits and is larger.
					if (aDigit)
						return 1;
					if (bDigit)
						return -1;
					// Both runs ended at the same length, so the first differing digit decides;
					// for "x5y" against "x7y" this returns -2 at the 'y'.
					if (numDif != 0)
						return numDif;
					if (ic != jc)
						return ic - jc;
					// The runs matched exactly, so plain character comparison resumes.
					intervalMode = false;
				}
			} else {
				if (aDigit && bDigit) {
					intervalMode = true;
					if (numDif == 0) {
						numDif = ic - jc;
					}
				} else if (ic != jc) {
					return ic - jc;
				}
			}
		}
		// Example "a2" against "a10": numDif becomes 1 at index 1, then b continues with the digit
		// '0', so -1 is returned and "a2" sorts first.
		if (intervalMode) {
			if (aLength > bLength) {
				if (a.charAt(bLength) >= 48 && a.charAt(bLength) <= 57) {
					return 1;
				}
			} else if (bLength > aLength) {
				if (b.charAt(aLength) >= 48 && b.charAt(aLength) <= 57) {
					return -1;
				}
			}
			return numDif != 0 ? numDif : aLength - bLength;
		} else {
			// All compared characters matched outside a digit run, so the shorter string sorts
			// first.
			return aLength - bLength;
		}
	}


}
