/*
 * Fills a weather screen from several sources: HTML from a Firebase node chosen by a saved
 * location index, a wind page in a WebView, a cloud image slideshow, a horizontal list built from
 * Var.listVungMien, and the first three entries of Var.listWeatherNews. On view creation
 * runGetData starts a DownloadXmlTask, which fills the shared Var lists and pulls one image link
 * from a web page in the background. Its onPostExecute then rebuilds the lists, the slider and the
 * wind page on the main thread. The isRunGetData flag is shared by runGetData, the
 * swipe-to-refresh handler and the task, so one call to runGetData starts at most one task.
 * updateAddress keeps one Firebase listener on the saved node and runs again when the string
 * "UPDATE_LOCATION" arrives on RxBus.
 */
package com.milelia.mienbac.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.milelia.mienbac.R;
import com.milelia.mienbac.adapter.MileLiaVungMienAdapter;
import com.milelia.mienbac.adapter.WeatherNewsAdapter;
import com.milelia.mienbac.base.BaseFragment;
import com.milelia.mienbac.base.WebViewClientDontTouch;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.control.RxBus;
import com.milelia.mienbac.model.MileLiaMienBacModel;
import com.milelia.mienbac.model.VungMienModel;
import com.milelia.mienbac.model.WeatherNewsModel;
import com.milelia.mienbac.utils.GetTxtFromUrl;
import com.milelia.mienbac.utils.LoadXmlFromNetwork;
import com.milelia.mienbac.utils.UtilNetwork;
import com.milelia.mienbac.utils.UtilSharedPre;
import com.milelia.mienbac.utils.UtilsGetImage;
import com.milelia.mienbac.utils.Var;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WeatherInfoFragment extends BaseFragment implements ViewPagerEx.OnPageChangeListener {

    /**
     * Read by getInstance, which returns it when set and otherwise builds a new fragment.
     */
    private static WeatherInfoFragment mInstance = null;
    private DatabaseReference mDatabase;
    /**
     * Holds the listener attached to mDatabase so the next updateAddress call can detach it before
     * switching nodes.
     */
    private ValueEventListener mBulletinListener = null;
    private WebView mWebViewWind = null;
    private WebView mWebViewMileLiaNguyHiem = null;
    private SwipeRefreshLayout swipeLayout = null;
    private RecyclerView recyclerViewMileLiaVungMien = null;
    private RecyclerView recyclerViewWeatherNewsVTV = null;
    private WeatherNewsAdapter weatherNewsAdapter = null;
    private MileLiaVungMienAdapter mileLiaVungMienAdapter = null;
    private ArrayList<WeatherNewsModel> listWeatherNews = new ArrayList<>();
    private ArrayList<VungMienModel> listMileLiaVungMien = new ArrayList<>();
    /**
     * The most recently started fetch, which the refresh handler cancels before it starts another.
     */
    private DownloadXmlTask downloadXmlTask = null;
    private SliderLayout mCloudSlider = null;
    /**
     * Maps a slide's time label to its image link, with keys overwritten on each refresh rather
     * than cleared.
     */
    private HashMap<String, String> url_maps = new HashMap<>();

    private ProgressBar progressBar = null;
    /**
     * True while a DownloadXmlTask started by runGetData has not finished, and cleared in
     * onPostExecute or by a manual refresh.
     */
    private boolean isRunGetData = false;
    private Context mContext = null;
    private AppCompatTextView txtTurnOnNetWork = null;
    private AppCompatTextView btnMoreBanTinMileLiaNguyHiem = null;
    private AppCompatTextView btnMoreMileLiaVungMien = null;
    private AppCompatTextView btnMoreWeatherNews = null;
    private AppCompatTextView btnMoreCloudStatelite = null;
    private AppCompatTextView btnMoreWindStatelite = null;
    private AppCompatTextView txtMileLiaNguyHiem = null;
    private ConstraintLayout viewContent = null;

    private Animation animFadein = null;

    public static WeatherInfoFragment getInstance() {
        if (mInstance == null)
            return new WeatherInfoFragment();
        return mInstance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weather_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        swipeLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A manual refresh cancels any running fetch and clears isRunGetData so
                        // that runGetData's guard lets a fresh task start. With cancel(true),
                        // AsyncTask skips onPostExecute for the old task, so only the new task
                        // hides the progress bar and resets the flag.
                        if (UtilNetwork.checkNetwork(mContext)) {
                            if (downloadXmlTask == null)
                                downloadXmlTask = new DownloadXmlTask();
                            if (!downloadXmlTask.isCancelled()) {
                                isRunGetData = false;
                                downloadXmlTask.cancel(true);
                                runGetData();
                            }
                            else
                                Controller.getInstance().toastResource(R.string.heThongDangVanDangCapNhat);
                        }
                        else {
                            // The swipe gesture turned the indicator on, and with no fetch started
                            // nothing else would turn it off.
                            swipeLayout.setRefreshing(false);
                            Controller.getInstance().toastResource(R.string.needToTurnOnNetwork);
                        }
                    }
                }
        );
        // Scheme colors for animation
        swipeLayout.setColorSchemeColors(
                ContextCompat.getColor(mContext, R.color.holo_blue_bright),
                ContextCompat.getColor(mContext, R.color.holo_green_light),
                ContextCompat.getColor(mContext, R.color.holo_orange_light),
                ContextCompat.getColor(mContext, R.color.holo_red_light)
        );

        mWebViewMileLiaNguyHiem = view.findViewById(R.id.webviewHtml);
        mWebViewMileLiaNguyHiem.getSettings().setJavaScriptEnabled(true);
        mWebViewMileLiaNguyHiem.setWebViewClient(new WebViewClientDontTouch());

        mWebViewWind = view.findViewById(R.id.webviewWindStatelite);
        mWebViewWind.getSettings().setJavaScriptEnabled(true);
        mWebViewWind.setWebViewClient(new WebViewClientDontTouch());
        // The wind page is loaded once here and again after every finished fetch.
        mWebViewWind.loadUrl(Var.LINK_WEATHER_WIND);
        progressBar = view.findViewById(R.id.progress);

        mCloudSlider = view.findViewById(R.id.slider);
        // The slider stays empty and still until updateCloudStatelite fills it with a found image
        // link.
        mCloudSlider.stopAutoCycle();
        mCloudSlider.removeAllSliders();

        recyclerViewMileLiaVungMien = view.findViewById(R.id.recycleViewMileLiaVungMien);
        recyclerViewWeatherNewsVTV = view.findViewById(R.id.viewWeatherNewsVTV);
        txtTurnOnNetWork = view.findViewById(R.id.txtTurnOnNetWork);
        txtMileLiaNguyHiem = view.findViewById(R.id.txtMileLiaNguyHiem);
        btnMoreBanTinMileLiaNguyHiem = view.findViewById(R.id.btnMoreBanTinMileLiaNguyHiem);
        btnMoreMileLiaVungMien = view.findViewById(R.id.btnMoreMileLiaVungMien);
        btnMoreWeatherNews = view.findViewById(R.id.btnMoreWeatherNews);
        btnMoreCloudStatelite = view.findViewById(R.id.btnMoreCloudStatelite);
        btnMoreWindStatelite = view.findViewById(R.id.btnMoreWindStatelite);

        viewContent = view.findViewById(R.id.viewContent);

        animFadein = AnimationUtils.loadAnimation(mContext,
                R.anim.fade_in);

        // Runs before the click listeners are set and shows the offline message instead of the
        // content when there is no network.
        runGetData();

        btnMoreBanTinMileLiaNguyHiem.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        btnMoreBanTinMileLiaNguyHiem.startAnimation(animFadein);
                        Controller.getInstance().showMoreBanTinMileLiaNguyHiem();
                    }
                });

        btnMoreMileLiaVungMien.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        btnMoreMileLiaVungMien.startAnimation(animFadein);
                        Controller.getInstance().showMoreMileLiaVungMien();
                    }
                });

        btnMoreWeatherNews.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        btnMoreWeatherNews.startAnimation(animFadein);
                        Controller.getInstance().showMoreWeatherNews();
                    }
                });

        btnMoreCloudStatelite.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        btnMoreCloudStatelite.startAnimation(animFadein);
                        Controller.getInstance().showCloudStatelite();
                    }
                });

        btnMoreWindStatelite.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        btnMoreWindStatelite.startAnimation(animFadein);
                        Controller.getInstance().showWindStatelite();
                    }
                });
        // The first load passes false, which keeps txtMileLiaNguyHiem visible, and a later
        // location update passes true, which hides it.
        updateAddress(false);
    }

    /**
     * Points the bulletin WebView at the node for the currently saved location and keeps at most
     * one listener attached across repeated calls.
     */
    public void updateAddress(boolean isUpdate){
        if (!isUpdate)
            txtMileLiaNguyHiem.setVisibility(View.VISIBLE);
        else txtMileLiaNguyHiem.setVisibility(View.GONE);
        // The listener of the previously read node is removed, so only the saved region's bulletin
        // reaches the WebView.
        if (mBulletinListener != null)
            mDatabase.removeEventListener(mBulletinListener);
        // The node path ends in the saved index, with 0 as the default, so index 3 reads
        // "data/data3".
        mDatabase = FirebaseDatabase.getInstance().getReference("data/data"+ UtilSharedPre.loadInt(getContext(),"SETTING_LOCATION_INDEX_INT",0));
        // Firebase calls onDataChange once with the current value and again on every change, on
        // the main thread, so the WebView follows later edits to the node.
        mBulletinListener = mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node makes getValue return null, and the NullPointerException that
                // follows is caught, leaving the WebView on its previous page.
                try {
                    MileLiaMienBacModel mileLiaMienBacModel = dataSnapshot.getValue(MileLiaMienBacModel.class);
                    mWebViewMileLiaNguyHiem.loadDataWithBaseURL(null, mileLiaMienBacModel.getHtml(), "text/html", "UTF-8", null);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getCode());
            }
        });
    }

    public void runGetData(){
        // Without a network the content is hidden and the message shown, and isRunGetData is left
        // as it was.
        if (UtilNetwork.checkNetwork(mContext) ) {
            // The guard keeps a second call, such as the one from onViewCreated, from starting a
            // parallel task while one is running.
            if (!isRunGetData) {
                isRunGetData = true;
                progressBar.setVisibility(View.VISIBLE);
                viewContent.setVisibility(View.VISIBLE);
                txtTurnOnNetWork.setVisibility(View.GONE);
                // The refresh indicator is turned on for the first load too, and onPostExecute
                // turns it off.
                swipeLayout.setRefreshing(true);
                if (mCloudSlider != null)
                    mCloudSlider.stopAutoCycle();
                downloadXmlTask = new DownloadXmlTask();
                downloadXmlTask.execute(Var.LINK_VTV_WEATHER_NEWS);
            }
        }
        else {
            txtTurnOnNetWork.setVisibility(View.VISIBLE);
            viewContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected Subscription subscribeEvents() {
        // Events are delivered on the main thread because updateAddress changes views. Only a
        // String equal to "UPDATE_LOCATION" acts, and every other object is ignored.
        return RxBus.getInstance().toObservable().observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Object>() {
            @Override
            public void call(Object o) {
                Log.d("WALL2:","nhan location");
                if (o instanceof String ) {
                    if (o.toString().equals("UPDATE_LOCATION"))
                        updateAddress(true);
                }
            }
        }).subscribe(RxBus.defaultSubscriber());
    }

    @Override
    public void onDestroy() {
        // Stops the auto-cycle that updateCloudStatelite starts.
        mCloudSlider.stopAutoCycle();
        super.onDestroy();
    }

    /**
     * None of the three page-change callbacks acts on any event.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Runs the network work off the main thread and returns the cloud image link, or "0" when none
     * was found, as the signal to skip the slider.
     */
    private class DownloadXmlTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            StringBuffer str = new StringBuffer("1-2-3");
            try {
                // A failed load leaves an empty list instead of the previous one, so the screen
                // then shows no news rather than stale news.
                Var.listWeatherNews = LoadXmlFromNetwork.loadXmlFromNetwork(urls[0]);
            } catch (Exception e) {
                Var.listWeatherNews = new ArrayList<>();
            }
            try {
                // A failure here resets Var.listVungMien to an empty list, which onPostExecute
                // then shows.
                LoadXmlFromNetwork.getMileLiaVungMien();
            } catch (Exception e) {
                Var.listVungMien = new ArrayList<>();
            }
            // A null page, a missing marker or a failed extraction all leave urlFind at "0".
            String txt = GetTxtFromUrl.run(Var.LINK_WEATHER_CLOUD);
            String urlFind = "0";
            if (txt != null) {
                int k = txt.indexOf("SLIDES = new slideshow");
                if (k != -1) {
                    // The link is looked for in at most 500 characters after the marker. Without
                    // a quoted link there, urlFind stays "0".
                    try {
                        urlFind = txt.substring(k, Math.min(k + 500, txt.length()));
                        // If the window holds no "http", indexOf returns -1 and substring throws.
                        // If no double quote follows the link, substring(0, -1) throws. Both cases
                        // are caught below. For a window reading `slideshow("http…jpg", …`, the
                        // result runs from "http" up to the character before the closing quote.
                        urlFind = urlFind.substring(urlFind.indexOf("http"), urlFind.length());
                        urlFind = urlFind.substring(0, urlFind.indexOf("\""));
                    } catch (StringIndexOutOfBoundsException e) {
                        urlFind = "0";
                    }
                }
            }
            return urlFind;
        }
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread only for a task that was not cancelled, and resets the state
            // runGetData set.
            progressBar.setVisibility(View.GONE);
            isRunGetData = false;
            if (swipeLayout.isRefreshing())
                swipeLayout.setRefreshing(false);
            mWebViewWind.loadUrl(Var.LINK_WEATHER_WIND);
            // Both lists are rebuilt even when the fetch failed, in which case they come from the
            // empty lists set in doInBackground.
            updateDataMileLiaVungMien();
            updateDataTheWeatherNews();
            if (!result.equals("0"))
                updateCloudStatelite(result);
        }
    }

    /**
     * Copies every entry of Var.listVungMien into the fragment's own list and attaches a new
     * horizontal adapter on each call.
     */
    public void updateDataMileLiaVungMien(){
        listMileLiaVungMien.clear();
        for (VungMienModel vungMienModel : Var.listVungMien) {
            listMileLiaVungMien.add(vungMienModel);
        }
        mileLiaVungMienAdapter = new MileLiaVungMienAdapter(mContext, listMileLiaVungMien,false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewMileLiaVungMien.setLayoutManager(layoutManager);
        recyclerViewMileLiaVungMien.setAdapter(mileLiaVungMienAdapter);
        recyclerViewMileLiaVungMien.setHorizontalScrollBarEnabled(true);
        // Item clicks on this list do nothing.
        mileLiaVungMienAdapter.setOnItemClickListener(new MileLiaVungMienAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {

            }
        });
    }

    /**
     * Copies at most the first three news entries. With five entries, i reaches 3 after the third
     * add and the loop stops, while two entries copy both.
     */
    public void updateDataTheWeatherNews(){
        int i = 0;
        listWeatherNews.clear();
        for (WeatherNewsModel weatherNewsModel : Var.listWeatherNews) {
            listWeatherNews.add(weatherNewsModel);
            if (++i >= 3) break;
        }
        weatherNewsAdapter = new WeatherNewsAdapter(mContext, listWeatherNews);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerViewWeatherNewsVTV.setLayoutManager(layoutManager);
        recyclerViewWeatherNewsVTV.setAdapter(weatherNewsAdapter);
        recyclerViewWeatherNewsVTV.setVerticalScrollBarEnabled(true);
        weatherNewsAdapter.setOnItemClickListener(new WeatherNewsAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                try {
                    // Hands the tapped item to Controller to play, and any exception from the
                    // lookup or playback call is swallowed.
                    Controller.getInstance().showPlayVideo(weatherNewsAdapter.getItemPosition(position));
                }
                catch (Exception e){

                }
            }
        });
    }

    /**
     * Replaces the slideshow with up to six frames built from the link list derived from result
     * and the time labels in UtilsGetImage.listTime, which is read at the same indices.
     */
    public void updateCloudStatelite(String result) {
        UtilsGetImage.listLink = UtilsGetImage.listLinkInDay(result);
        // A refresh replaces the frames rather than adding a second set.
        mCloudSlider.removeAllSliders();
        // With ten links, start stays 5 and indices 5 down to 0 give six frames. With four links,
        // start becomes 3. With none, start is -1, the loop adds nothing, and auto-cycle still
        // starts.
        int start = 5;
        if (UtilsGetImage.listLink.size() <= start)
            start = UtilsGetImage.listLink.size() - 1;
        // Frames are added from the highest index down to 0, so the slider shows index 5 first and
        // index 0 last.
        for (int i = start; i >= 0 ; i--) {
            // The link is stored and then read back by the same label, so each slide gets the link
            // just put even when two labels repeat.
            url_maps.put(UtilsGetImage.listTime.get(i), UtilsGetImage.listLink.get(i));
            String name = UtilsGetImage.listTime.get(i);
            TextSliderView textSliderView = new TextSliderView(mContext);
            textSliderView
                    .description(name)
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop);

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", name);

            mCloudSlider.addSlider(textSliderView);
        }
        mCloudSlider.setPresetTransformer(SliderLayout.Transformer.Fade);
        mCloudSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // Each frame shows for 4000 ms before the fade to the next one.
        mCloudSlider.setDuration(4000);
        mCloudSlider.startAutoCycle();
    }
}
