/*
 * Tests the home screen and the weather screens against pages served by the loopback server: an
 * RSS news feed, a region bulletin page and a cloud image page, all set up in serveFeeds before
 * each test. The rss and regions helpers build small documents in the shapes the parsers read.
 * Bulletins come from data/data<N> in the database. Tests check what each screen shows, that
 * refreshes replace content, that buttons open the right screens, and the parsing and
 * time-stepping helpers on their own.
 */
package com.milelia.mienbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.daimajia.slider.library.SliderLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.milelia.mienbac.adapter.MileLiaVungMienAdapter;
import com.milelia.mienbac.adapter.WeatherNewsAdapter;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.model.MileLiaMienBacModel;
import com.milelia.mienbac.model.WeatherNewsModel;
import com.milelia.mienbac.utils.LoadXmlFromNetwork;
import com.milelia.mienbac.utils.UtilsGetImage;
import com.milelia.mienbac.utils.Var;
import com.milelia.mienbac.view.MainActivity;
import com.milelia.mienbac.view.ViewBanTinMileLiaNguyHiem;
import com.milelia.mienbac.view.ViewCloudStatelite;
import com.milelia.mienbac.view.ViewMileLiaVungMien;
import com.milelia.mienbac.view.ViewPlayVideo;
import com.milelia.mienbac.view.ViewWeatherNews;
import com.milelia.mienbac.view.ViewWindStatelite;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** The home page and the weather screens, with feeds from a loopback server. */
public class HomeTest extends AppTest {

    private static String rss(String... titles) {
        StringBuilder items = new StringBuilder();
        for (String title : titles)
            items.append("<item><title>").append(title).append("</title><description><![CDATA[<a href=\"http://video/")
                    .append(title).append(".mp4\"><img src=\"http://img/").append(title)
                    .append(".jpg\" /></a>Hà Nội: Trời nắng]]></description></item>");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>VTV</title>" + items + "</channel></rss>";
    }

    private static String regions(String... names) {
        StringBuilder rows = new StringBuilder();
        for (String name : names)
            rows.append("<table class=\"dl_Bantindubao\"><tr><td><span class=\"btdb_Title\">").append(name)
                    .append("</span><img src=\"http://img/").append(name).append(".png\"></td><td>Mưa ở ").append(name).append("</td></tr></table>");
        return "<html><body><div id=\"_ctl1__ctl4__ctl0_dl_Bantindubao\">" + rows + "</div></body></html>";
    }

    /**
     * A bulletin record carries only HTML, which the screens load into a WebView.
     */
    private static MileLiaMienBacModel bulletin(String html) {
        MileLiaMienBacModel model = new MileLiaMienBacModel();
        model.setHtml(html);
        return model;
    }

    @Before
    public void serveFeeds() {
        // Four news items and three regions by default.
        pages.put("/rss", rss("A", "B", "C", "D"));
        pages.put("/vungmien", regions("Tây Bắc", "Việt Bắc", "Hà Nội"));
        // Fewer than 500 characters follow the marker.
        pages.put("/cloud", "<script>SLIDES = new slideshow(\"http://cloud/IR.2024_1216_0000.JPG\", 1);</script>");
        // The app's static links point at this test's server before any screen is built.
        Var.LINK_VTV_WEATHER_NEWS = url("/rss");
        Var.LINK_VUNG_MIEN = url("/vungmien");
        Var.LINK_WEATHER_CLOUD = url("/cloud");
        // The shared lists are reset so no test sees data parsed by another.
        Var.listWeatherNews = new ArrayList<>();
        Var.listVungMien = new ArrayList<>();
    }

    /**
     * Needs the row at that position to be laid out, or findViewHolderForAdapterPosition returns
     * null.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void homeShowsTopNewsRegionsCloudWindAndLiveBulletin() throws Exception {
        // The bulletin is seeded before launch, so the first load already has it.
        FirebaseDatabase.getInstance().getReference("data/data0").setValue(bulletin("<p>Rét đậm</p>"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting until the progress view is gone marks the end of the home screen's loading.
        waitGone(main.findViewById(R.id.progress));

        RecyclerView news = main.findViewById(R.id.viewWeatherNewsVTV);
        // The home list shows three rows although four items are served.
        assertEquals(3, news.getAdapter().getItemCount());
        assertEquals("A", title(news, 0));
        RecyclerView regions = main.findViewById(R.id.recycleViewMileLiaVungMien);
        assertEquals(3, regions.getAdapter().getItemCount());
        // The last-served region, Hà Nội, comes first.
        assertEquals("Hà Nội", title(regions, 0));
        SliderLayout slider = main.findViewById(R.id.slider);
        // The slider shows a time label built from the image name on /cloud, not the raw link.
        assertEquals("15/12/2024 23:10", slider.getCurrentSlider().getDescription());
        // The wind web view loads Var.LINK_WEATHER_WIND directly, with no parsing.
        assertEquals(Var.LINK_WEATHER_WIND, shadowOf((WebView) main.findViewById(R.id.webviewWindStatelite)).getLastLoadedUrl());

        WebView html = main.findViewById(R.id.webviewHtml);
        // The bulletin HTML is passed in with loadDataWithBaseURL.
        assertEquals("<p>Rét đậm</p>", shadowOf(html).getLastLoadDataWithBaseURL().data);
        FirebaseDatabase.getInstance().getReference("data/data0").setValue(bulletin("<p>Bão số 3</p>"));
        // A later change to data/data0 reaches the web view through a live listener.
        waitFor(() -> shadowOf(html).getLastLoadDataWithBaseURL().data.equals("<p>Bão số 3</p>"));

        pages.put("/rss", rss("E", "F"));
        // A pull reloads the news, so the list now shows the two new items.
        pullToRefresh(main.findViewById(R.id.swipeRefreshLayout));
        waitGone(main.findViewById(R.id.progress));
        assertEquals(2, news.getAdapter().getItemCount());
        assertEquals("E", ((WeatherNewsAdapter) news.getAdapter()).getItemPosition(0).getName());
        Field frames = SliderLayout.class.getDeclaredField("mSliderAdapter");
        frames.setAccessible(true);
        // The slider's adapter is private, so it is read by reflection; after the refresh it holds
        // six frames.
        assertEquals(6, ((PagerAdapter) frames.get(slider)).getCount());

        // Parallel arrays: button i must start screen i.
        int[] buttons = {R.id.btnMoreBanTinMileLiaNguyHiem, R.id.btnMoreMileLiaVungMien, R.id.btnMoreWeatherNews, R.id.btnMoreCloudStatelite, R.id.btnMoreWindStatelite};
        Class<?>[] screens = {ViewBanTinMileLiaNguyHiem.class, ViewMileLiaVungMien.class, ViewWeatherNews.class, ViewCloudStatelite.class, ViewWindStatelite.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void regionScreenListsAndRefreshesFromMenu() throws Exception {
        // Fills Var.listVungMien from the server before the screen reads it.
        LoadXmlFromNetwork.getMileLiaVungMien();
        ViewMileLiaVungMien screen = Robolectric.buildActivity(ViewMileLiaVungMien.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.viewVungMien);
        assertEquals(3, list.getAdapter().getItemCount());

        // A fourth region is added before the refresh from the menu.
        pages.put("/vungmien", regions("Tây Bắc", "Việt Bắc", "Đông Bắc", "Hà Nội"));
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        final SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(4, list.getAdapter().getItemCount());
        // After the refresh, the last-served region is again first.
        assertEquals("Hà Nội", ((MileLiaVungMienAdapter) list.getAdapter()).getItemPosition(0).getName());
    }

    @Test
    public void newsScreenRefreshesAndOpensVideoOfTappedItem() throws Exception {
        // Fills the shared list the screen reads when it is created.
        Var.listWeatherNews = LoadXmlFromNetwork.loadXmlFromNetwork(Var.LINK_VTV_WEATHER_NEWS);
        ViewWeatherNews screen = Robolectric.buildActivity(ViewWeatherNews.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.viewWeatherNewsVTV);
        assertEquals(4, list.getAdapter().getItemCount());
        // A refresh's load has replaced the shared list; the rows still show the old one.
        Var.listWeatherNews = new ArrayList<>();
        // The tap uses the adapter's own list, so item B opens even though Var.listWeatherNews has
        // been emptied.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("B", ((WeatherNewsModel) shadowOf(screen).getNextStartedActivity().getParcelableExtra("data")).getName());

        pages.put("/rss", rss("X", "Y"));
        pullToRefresh(screen.findViewById(R.id.swipeRefreshLayout));
        final SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        // Waits until the spinner has stopped and the list shows the two newly served items.
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 2);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewPlayVideo.class.getName(), video.getComponent().getClassName());
        // The tapped item goes to ViewPlayVideo as the "data" extra.
        assertEquals("Y", ((WeatherNewsModel) video.getParcelableExtra("data")).getName());
    }

    @Test
    public void newsRowReboundToItemWithoutVideoDropsThePreviousThumbnail() throws Exception {
        WeatherNewsModel withVideo = new WeatherNewsModel();
        withVideo.setVideo("http://video/a.mp4");
        withVideo.setImage("content://photos/a");
        // The resolver serves the test image bytes for the first item's image URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(Uri.parse("content://photos/a"), new ByteArrayInputStream(PNG));
        // The second item is empty: no video and no image.
        ArrayList<WeatherNewsModel> items = new ArrayList<>(Arrays.asList(withVideo, new WeatherNewsModel()));
        WeatherNewsAdapter adapter = new WeatherNewsAdapter(RuntimeEnvironment.getApplication(), items);
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        final ImageView img = row.itemView.findViewById(R.id.img);
        adapter.bindViewHolder((WeatherNewsAdapter.ViewHolder) row, 0);
        // The fade-in drawable shows that the first item's image has loaded.
        waitFor(() -> img.getDrawable() instanceof TransitionDrawable);
        adapter.bindViewHolder((WeatherNewsAdapter.ViewHolder) row, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // After rebinding to the item without video, the row must no longer hold the faded-in
        // image from the first item.
        assertFalse(img.getDrawable() instanceof TransitionDrawable);
    }

    @Test
    public void videoScreenPlaysPassedItem() {
        WeatherNewsModel model = new WeatherNewsModel();
        model.setName("Dự báo đêm nay");
        model.setVideo("http://video/dem.mp4");
        Controller.setActivitySave(Robolectric.buildActivity(MainActivity.class).setup().get());
        Controller.getInstance().showPlayVideo(model);
        // Controller starts the video screen from its saved activity.
        Intent intent = shadowOf(Controller.getActivitySave()).getNextStartedActivity();

        ViewPlayVideo screen = Robolectric.buildActivity(ViewPlayVideo.class, intent).setup().get();
        assertEquals("Dự báo đêm nay", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        VideoView video = screen.findViewById(R.id.videoView);
        // The video URI comes straight from the model.
        assertEquals("http://video/dem.mp4", shadowOf(video).getVideoURIString());
        // Playing shows that onCreate started playback without any tap.
        assertTrue(video.isPlaying());
    }

    @Test
    public void windAndCloudScreensLoadTheirPages() {
        ViewWindStatelite wind = Robolectric.buildActivity(ViewWindStatelite.class).setup().get();
        // Each satellite screen loads its own Var link unchanged.
        assertEquals(Var.LINK_WEATHER_WIND, shadowOf((WebView) wind.findViewById(R.id.webviewWindStatelite)).getLastLoadedUrl());
        ViewCloudStatelite cloud = Robolectric.buildActivity(ViewCloudStatelite.class).setup().get();
        assertEquals(Var.LINK_WEATHER_CLOUD, shadowOf((WebView) cloud.findViewById(R.id.webviewCloudStatelite)).getLastLoadedUrl());
    }

    @Test
    public void bulletinScreenShowsSavedRegionLive() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Saved location index 2 selects data/data2.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SETTING_LOCATION_INDEX_INT", 2).commit();
        // data0 is seeded too, so the test shows that the index, not the first node, picks the
        // region.
        FirebaseDatabase.getInstance().getReference("data/data0").setValue(bulletin("vùng 0"));
        FirebaseDatabase.getInstance().getReference("data/data2").setValue(bulletin("vùng 2"));
        ViewBanTinMileLiaNguyHiem screen = Robolectric.buildActivity(ViewBanTinMileLiaNguyHiem.class).setup().get();
        WebView html = screen.findViewById(R.id.webviewHtml);
        waitFor(() -> shadowOf(html).getLastLoadDataWithBaseURL() != null);
        assertEquals("vùng 2", shadowOf(html).getLastLoadDataWithBaseURL().data);
        FirebaseDatabase.getInstance().getReference("data/data2").setValue(bulletin("vùng 2 mới"));
        // A change to data/data2 reaches the screen live.
        waitFor(() -> shadowOf(html).getLastLoadDataWithBaseURL().data.equals("vùng 2 mới"));
    }

    @Test
    public void rssDescriptionIsSplitIntoVideoImageAndText() throws Exception {
        // One description has a "Bắc Bộ: " prefix before its text; the other has no prefix.
        pages.put("/rss", "<rss><channel><item><title>T</title><description><![CDATA[<a href=\"http://v/1.mp4\"><img src=\"http://i/1.jpg\" /></a>Bắc Bộ: Có mưa]]></description></item>"
                + "<item><title>U</title><description><![CDATA[<a href=\"http://v/2.mp4\"><img src=\"http://i/2.jpg\" /></a>Trời rét]]></description></item></channel></rss>");
        ArrayList<WeatherNewsModel> news = LoadXmlFromNetwork.loadXmlFromNetwork(url("/rss"));
        assertEquals("http://v/1.mp4", news.get(0).getVideo());
        assertEquals("http://i/1.jpg", news.get(0).getImage());
        // The leading "Bắc Bộ: " is dropped, leaving only the text after it.
        assertEquals("Có mưa", news.get(0).getDescription());
        // Text without a prefix is kept whole.
        assertEquals("Trời rét", news.get(1).getDescription());
    }

    @Test
    public void regionScrapeMovesLastRegionToFront() throws Exception {
        LoadXmlFromNetwork.getMileLiaVungMien();
        // The last region parsed moves to the front, and the others follow in page order shifted
        // by one.
        assertEquals("Hà Nội", Var.listVungMien.get(0).getName());
        assertEquals("Tây Bắc", Var.listVungMien.get(1).getName());
        // Image and info come from the same table as the name.
        assertEquals("http://img/Hà Nội.png", Var.listVungMien.get(0).getImage());
        assertTrue(Var.listVungMien.get(0).getInfo().contains("Mưa ở Hà Nội"));
    }

    @Test
    public void cloudFramesStepBackAcrossMidnightAndMonthAndYear() {
        // Starts ten minutes past midnight on the first day of a year and returns 24 frame links;
        // the times are left in the static UtilsGetImage.listTime.
        ArrayList<String> links = UtilsGetImage.listLinkInDay("http://cloud/IR.2024_0101_0010.JPG");
        assertEquals(24, links.size());
        assertEquals("01/01/2024 00:10", UtilsGetImage.listTime.get(0));
        assertEquals("01/01/2024 00:00", UtilsGetImage.listTime.get(1));
        // The first three times each step back ten minutes, so the third crosses into the previous
        // day, month and year.
        assertEquals("31/12/2023 23:50", UtilsGetImage.listTime.get(2));
        // The link folders follow the stepped time's year, month and day.
        assertTrue(links.get(2).endsWith("/IR/2023/12/31/IR.2023_1231_2350.JPG"));
    }

    @Test
    public void offlineHomeShowsNetworkPromptInsteadOfContent() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info makes the app treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtTurnOnNetWork).getVisibility());
        // Offline, the network prompt is shown and the content is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.viewContent).getVisibility());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(swipe);
        // A pull while offline does not leave the spinner running.
        assertFalse(swipe.isRefreshing());
    }
}
