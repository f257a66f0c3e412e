/*
 * Shows the weather news list held in Var.listWeatherNews, loads it from
 * Var.LINK_VTV_WEATHER_NEWS, and opens a video player for a tapped item. onCreate binds the
 * existing list, or stores an empty one and calls runGetData. runGetData and onRefreshSwipe start
 * a DownloadXmlTask that replaces the shared list in the background. Its onPostExecute clears the
 * busy flag isRunGetData, stops the spinner, and rebuilds the adapter through
 * updateDataTheWeatherNews, or shows a toast on failure.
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
import com.milelia.mienbac.adapter.WeatherNewsAdapter;
import com.milelia.mienbac.base.BaseActivity;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.utils.LoadXmlFromNetwork;
import com.milelia.mienbac.utils.UtilNetwork;
import com.milelia.mienbac.utils.Var;

import java.io.IOException;
import java.util.ArrayList;

public class ViewWeatherNews extends BaseActivity {
	private RecyclerView recyclerViewWeatherNewsVTV = null;
	private WeatherNewsAdapter weatherNewsAdapter = null;
	private SwipeRefreshLayout swipeLayout = null;
	private AppCompatTextView txtTurnOnNetWork = null;
    private ConstraintLayout viewContent = null;
    
	private Context mContext = null;
	private DownloadXmlTask downloadXmlTask = null;
	/**
	 * Guards runGetData: true from the moment a task is started until its onPostExecute runs, so
	 * at most one load started through runGetData is pending at a time.
	 */
	private boolean isRunGetData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_weather_news);

		// Re-registered in onResume as well, so the controller is given this activity again
		// whenever the screen returns to the front.
		Controller.setActivitySave(this);
		mContext = this;
		recyclerViewWeatherNewsVTV = (RecyclerView) findViewById(R.id.viewWeatherNewsVTV);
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
        // A non-null list means an earlier visit already loaded it, so it is shown at once with no
        // network call. On the first visit an empty list is stored before loading, and the
        // RecyclerView stays without an adapter until a load succeeds.
        if (Var.listWeatherNews == null) {
        	Var.listWeatherNews = new ArrayList<>();
			runGetData();
		} else {
			// Same binding as updateDataTheWeatherNews, click handling included; keep the two in
			// step.
			weatherNewsAdapter = new WeatherNewsAdapter(getApplicationContext(), Var.listWeatherNews);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
			recyclerViewWeatherNewsVTV.setLayoutManager(layoutManager);
			recyclerViewWeatherNewsVTV.setAdapter(weatherNewsAdapter);
			recyclerViewWeatherNewsVTV.setVerticalScrollBarEnabled(true);
			weatherNewsAdapter.setOnItemClickListener(new WeatherNewsAdapter.MyClickListener() {
				@Override
				public void onItemClick(int position, View v) {
					// The position indexes the adapter's own list: a refresh may already have
					// replaced Var.listWeatherNews.
					Controller.getInstance().showPlayVideo(weatherNewsAdapter.getItemPosition(position));
				}
			});
		}
    }

	// Huy tac vu tai dang chay (neu co) roi tai lai du lieu
	public void onRefreshSwipe() {
		// With no network the refresh ends at once: the spinner is turned off and a toast asks the
		// user to enable a connection.
		if (UtilNetwork.checkNetwork(mContext)) {
			if (downloadXmlTask == null) {
				downloadXmlTask = new DownloadXmlTask();
			}
			
			// The running task is cancelled and a new one is started in its place. The flag must
			// be cleared first, because a cancelled AsyncTask skips onPostExecute, which is where
			// isRunGetData would otherwise be reset.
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
		// Offline, the list area is swapped for the turn-on-network text, and the busy flag stays
		// unchanged.
		if (UtilNetwork.checkNetwork(mContext)) {
			if (!isRunGetData) {
				isRunGetData = true;
				viewContent.setVisibility(View.VISIBLE);
				txtTurnOnNetWork.setVisibility(View.GONE);
				// Shows progress for loads started from onCreate, which do not come from the pull
				// gesture.
				swipeLayout.setRefreshing(true);
				downloadXmlTask = new DownloadXmlTask();
				// The URL is passed to the task, and doInBackground reads it as urls[0].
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
			// The menu path turns the spinner on by hand because only the pull gesture does that
			// on its own; onRefreshSwipe or onPostExecute turns it off.
			swipeLayout.setRefreshing(true);
			onRefreshSwipe();
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
	
	/**
	 * Called only after a successful load; it creates a new adapter over the list that
	 * doInBackground just stored, instead of updating the old one.
	 */
	public void updateDataTheWeatherNews() {
		weatherNewsAdapter = new WeatherNewsAdapter(getApplicationContext(), Var.listWeatherNews);	
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerViewWeatherNewsVTV.setLayoutManager(layoutManager);
		recyclerViewWeatherNewsVTV.setAdapter(weatherNewsAdapter);
		recyclerViewWeatherNewsVTV.setVerticalScrollBarEnabled(true);
		weatherNewsAdapter.setOnItemClickListener(new WeatherNewsAdapter.MyClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				// getItemPosition maps the tapped row to its item, which the controller uses to
				// open the video player.
				Controller.getInstance().showPlayVideo(weatherNewsAdapter.getItemPosition(position));
			}
		});
	}
	
	/**
	 * Background loader: doInBackground runs off the UI thread and returns "1" or "0", and
	 * onPostExecute applies that result on the UI thread.
	 */
	private class DownloadXmlTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String state = "0";
			try {
				// The shared list is replaced only when the load returns normally. An IOException
				// keeps the previous list and yields "0", which is told to the user. Other
				// exceptions are not caught here.
				Var.listWeatherNews = LoadXmlFromNetwork.loadXmlFromNetwork(urls[0]);
				state = "1";
			} catch (IOException e) {
			}
			return state;
		}

		@Override
		protected void onPostExecute(String result) {

			// Reset whether the load succeeded or failed, so the next refresh can start a new
			// task.
			isRunGetData = false;
			if (swipeLayout.isRefreshing()) {
		    	swipeLayout.setRefreshing(false);
	        }
			
			// Only the exact string "0" means failure; any other result rebuilds the list.
			if (!result.equals("0")) {
				updateDataTheWeatherNews();
			} else {
				Controller.getInstance().toastResource(R.string.taiDuLieuThatBai);
			}

		}
	}

}
