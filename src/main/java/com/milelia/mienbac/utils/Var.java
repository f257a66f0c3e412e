/*
 * Holds application-wide settings and shared state as public static fields: remote addresses, the
 * request User-Agent, a Firebase database reference, a folder name for saved pictures, lists of
 * news and regions, a current article, and Vietnamese province names in groups. Nothing except
 * USER_AGENT is final, so any class may reassign these fields, and every reader shares the same
 * lists.
 */
package com.milelia.mienbac.utils;

import com.google.firebase.database.DatabaseReference;
import com.milelia.mienbac.model.VungMienModel;
import com.milelia.mienbac.model.WeatherCommunicationModel;
import com.milelia.mienbac.model.WeatherNewsModel;

import java.util.ArrayList;

public class Var {

    public static String FIRE_BASE_STORAGE = "https://your-project-id.appspot.com";
    public static String FIRE_BASE_DATABASE = "https://your-project-id.firebaseio.com";
    /**
     * Has no initializer, so it starts as null.
     */
    public static DatabaseReference mDatabase;
    public static String DIRECTOR_SAVE_IMG = "MileLiaMienBac";
    public static ArrayList<WeatherNewsModel> listWeatherNews = new ArrayList<>();
    /**
     * Refilled by LoadXmlFromNetwork.getMileLiaVungMien, which clears it and moves the last
     * scraped region to the front.
     */
    public static ArrayList<VungMienModel> listVungMien = new ArrayList<>();
    public static WeatherCommunicationModel article = new WeatherCommunicationModel();
    /**
     * Seven groups; Hà Nội stands alone in the first and appears again in the third.
     */
    public static String[][] tinh = new String[][]{
            {"Hà Nội"},
            {"Lai Châu", "Lào Cai", "Yên Bái", "Điện Biên", "Sơn La", "Hòa Bình"},
            {"Bắc Giang", "Bắc Ninh", "Bắc Kạn", "Cao Bằng", "Hải Phòng", "Quảng Ninh", "Hải Dương", "Hưng Yên", "Hà Giang", "Lạng Sơn", "Nam Định", "Ninh Bình", "Hà Nội", "Thái Bình", "Tuyên Quang", "Thái Nguyên", "Phú Thọ", "Vĩnh Phúc", "Hà Nam"},
            {"Hà Tĩnh", "Thừa Thiên Huế", "Quảng Bình", "Quảng Trị", "Thanh Hóa", "Nghệ An"},
            {"Khánh Hòa", "Đà Nẵng", "Ninh Thuận", "Phú Yên", "Bình Thuận", "Quảng Nam", "Quảng Ngãi", "Bình Định"},
            {"Kon Tum", "Gia Lai", "Đắk Lắk", "Đắk Nông", "Lâm Đồng"},
            {"Bình Dương", "Bến Tre", "Bạc Liêu", "Bình Phước", "Cà Mau", "Cần Thơ", "Đồng Nai", "Kiên Giang", "Long An", "Sóc Trăng", "Trà Vinh", "Tiền Giang", "Hồ Chí Minh", "Tây Ninh", "Bà Rịa - Vũng Tàu", "Vĩnh Long", "An Giang", "Hậu Giang", "Đồng Tháp"},
    };
    /**
     * Sent as the User-Agent header by LoadXmlFromNetwork.downloadUrl.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.91 Safari/537.36";
    public static String LINK_VTV_WEATHER_NEWS = "http://vtv.vn/du-bao-thoi-tiet.rss";
    public static String LINK_WEATHER_WIND = "https://earth.nullschool.net/#current/wind/surface/level/orthographic=-253.57,17.14,1587/loc=105.834,21.028";
    public static String LINK_WEATHER_CLOUD = "http://www.nchmf.gov.vn/Web/vi-VN/72/Default.aspx";
    /**
     * The page that getMileLiaVungMien scrapes.
     */
    public static String LINK_VUNG_MIEN = "http://www.nchmf.gov.vn/web/vi-VN/43/Default.aspx";
}
