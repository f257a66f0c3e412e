/*
 * Shows a scrolling list built from the shared Var.listVungMien and reloads it over the network on
 * first open, on a swipe, or from the refresh menu item. onCreate either binds the list already
 * held in Var or, when there is none yet, stores an empty list there and calls runGetData.
 * runGetData and onRefreshSwipe start a DownloadXmlTask, and the flag isRunGetData stops a second
 * load from starting while one is running. When the task ends, onPostExecute runs on the UI
 * thread: it clears that flag, stops the spinner, and either rebuilds the adapter or shows a
 * failure toast.
 */
package com.milelia.mienbac.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.milelia.mienbac.R;
import com.milelia.mienbac.adapter.MileLiaVungMienAdapter;
import com.milelia.mienbac.base.BaseActivity;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.utils.LoadXmlFromNetwork;
import com.milelia.mienbac.utils.UtilNetwork;
import com.milelia.mienbac.utils.Var;

import java.util.ArrayList;

public class ViewMileLiaVungMien extends BaseActivity {
	private RecyclerView recyclerViewMileLiaVungMien = null;
	private MileLiaVungMienAdapter mileLiaVungMienAdapter = null;
	private SwipeRefreshLayout swipeLayout = null;
	private AppCompatTextView txtTurnOnNetWork = null;
    private ConstraintLayout viewContent = null;
    
	private Context mContext = null;
	private DownloadXmlTask downloadXmlTask = null;
	/**
	 * Set to true when runGetData starts a task and back to false in that task's onPostExecute;
	 * while it is true, runGetData does nothing, so repeated pulls do not stack up downloads.
	 */
	private boolean isRunGetData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_more_vung_mien);

		// Handed to the controller here and again in onResume, so each return to this screen
		// passes this activity to it again.
		Controller.setActivitySave(this);
		mContext = this;
		recyclerViewMileLiaVungMien = (RecyclerView) findViewById(R.id.viewVungMien);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRefreshSwipe();
			}
		});
		swipeLayout.setColorSchemeColors(ContextCompat.getColor(mContext, android.R.color.holo_blue_bright),
                ContextCompat.getColor(mContext, android.R.color.holo_green_light),
                ContextCompat.getColor(mContext, android.R.color.holo_orange_light),
                ContextCompat.getColor(mContext, android.R.color.holo_red_light));

		txtTurnOnNetWork = (AppCompatTextView) findViewById(R.id.txtTurnOnNetWork);
        viewContent = (ConstraintLayout) findViewById(R.id.viewContent);
        // The list lives in Var rather than in the activity, so a reopened screen reuses it
        // without downloading. On first open an empty list is stored before loading, and the
        // screen has no adapter until a load succeeds.
        if (Var.listVungMien == null) {
        	Var.listVungMien = new ArrayList<>();
			runGetData();
		} else {
			// Duplicates updateDataMileLiaVungMien, so a change to how the list is bound must be
			// made in both places.
			mileLiaVungMienAdapter = new MileLiaVungMienAdapter(getApplicationContext(), Var.listVungMien, true);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
			recyclerViewMileLiaVungMien.setLayoutManager(layoutManager);
			recyclerViewMileLiaVungMien.setAdapter(mileLiaVungMienAdapter);
			recyclerViewMileLiaVungMien.setVerticalScrollBarEnabled(true);
			mileLiaVungMienAdapter.setOnItemClickListener(new MileLiaVungMienAdapter.MyClickListener() {
				@Override
				public void onItemClick(int position, View v) {
				}
			});
		}
    }

	// Huy tac vu tai dang chay (neu co) roi tai lai du lieu
	public void onRefreshSwipe() {
		// With no network, the spinner that the pull or the menu item turned on is switched off
		// here, because no task will run to clear it.
		if (UtilNetwork.checkNetwork(mContext)) {
			if (downloadXmlTask == null) {
				downloadXmlTask = new DownloadXmlTask();
			}
			
			// isRunGetData is reset before cancelling because a cancelled AsyncTask calls
			// onCancelled instead of onPostExecute. Without the reset the flag would stay true and
			// runGetData would refuse to start the new task.
			if (!downloadXmlTask.isCancelled()) {
				isRunGetData = false;
				downloadXmlTask.cancel(true);
				runGetData();
			} else {
				Controller.getInstance().toastResource(R.string.heThongDangVanDangCapNhat);
			}
		} else {
			swipeLayout.setRefreshing(false);	
			Controller.getInstance().toastResource(R.string.needToTurnOnNetwork);
		}	
	}
	
	public void runGetData() {
		// When offline, the content is hidden behind the turn-on-network message, and nothing is
		// retried until a later refresh finds a network.
		if (UtilNetwork.checkNetwork(mContext)) {
			if (!isRunGetData) {
				isRunGetData = true;
				viewContent.setVisibility(View.VISIBLE);
				txtTurnOnNetWork.setVisibility(View.GONE);
				// The spinner is set here as well as by the pull gesture, so a load started from
				// onCreate also shows progress; onPostExecute turns it off.
				swipeLayout.setRefreshing(true);
				downloadXmlTask = new DownloadXmlTask();
				downloadXmlTask.execute(Var.LINK_VTV_WEATHER_NEWS);
			}
		} else {
			txtTurnOnNetWork.setVisibility(View.VISIBLE);
			viewContent.setVisibility(View.GONE);
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Controller.setActivitySave(this);
	}

	// Buoc 2: add menu item ==> search -> onCreateOptionsMenu() -> onOptionsItemSelected()
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh_menu, menu);
		return true;
	}

	// Buoc 3: xu ly menu item duoc chon ==> search -> onCreateOptionsMenu() -> onOptionsItemSelected()
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		if (item.getItemId() == R.id.action_refresh) {
			swipeLayout.setRefreshing(true);
			onRefreshSwipe();
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
	
	/**
	 * Builds a fresh adapter and layout manager on every call instead of notifying the old
	 * adapter, so the view shows whatever list Var.listVungMien refers to at this moment.
	 */
	public void updateDataMileLiaVungMien() {
		mileLiaVungMienAdapter = new MileLiaVungMienAdapter(getApplicationContext(), Var.listVungMien, true);	
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerViewMileLiaVungMien.setLayoutManager(layoutManager);
		recyclerViewMileLiaVungMien.setAdapter(mileLiaVungMienAdapter);
		recyclerViewMileLiaVungMien.setVerticalScrollBarEnabled(true);
		mileLiaVungMienAdapter.setOnItemClickListener(new MileLiaVungMienAdapter.MyClickListener() {
			@Override
			public void onItemClick(int position, View v) {
			}
		});
	}
	
	/**
	 * Runs the load on a background thread and returns "1" for success or "0" for failure;
	 * onPostExecute then runs on the UI thread, where the views may be touched.
	 */
	private class DownloadXmlTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// Any exception leaves "0", so a failed load keeps the list already on screen and
			// tells the user.
			String state = "0";
			try {
				LoadXmlFromNetwork.getMileLiaVungMien();
				state = "1";
			} catch (Exception e) {
			}
			return state;
		}

		@Override
		protected void onPostExecute(String result) {

			// Cleared first, whatever the outcome, so a later refresh can start a new task.
			isRunGetData = false;
			if (swipeLayout.isRefreshing()) {
		    	swipeLayout.setRefreshing(false);
	        }

			// Any value other than "0" counts as success; doInBackground returns only "0" or "1".
			if (!result.equals("0")) {
				updateDataMileLiaVungMien();
			} else {
				Controller.getInstance().toastResource(R.string.taiDuLieuThatBai);
			}

		}
	}

}
