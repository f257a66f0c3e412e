/*
 * Builds, from the address of one infrared satellite image, the addresses of up to 24 images ten
 * minutes apart, counting back from that image. listLinkInDay parses the date and time from the
 * file name, then steps back one slot at a time and rolls into the previous day through Calendar.
 * It also fills the static listTime with a label for each index and leaves the date fields at the
 * last day reached, so every call overwrites shared state.
 */
package com.milelia.mienbac.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class UtilsGetImage {
    public static ArrayList<String> listLink = new ArrayList<>();
    public static ArrayList<String> listTime = new ArrayList<>();
    public static String month;
    public static String day;
    public static String year;
    public static int hour;
    public static int minutes;
    public static String[] listHour = new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    public static String[] listMinutes = new String[]{"00", "10", "20", "30", "40", "50"};

    public static ArrayList<String> listLinkInDay(String link_image) {
        listTime.clear();
        listLink.clear();

        // Expects the text after the last "IR." to read YYYY_MMDD_HHMM.ext, with the time running
        // from the last underscore to the first dot; parse errors here are not caught and reach
        // the caller.
        String dateTrimZoom = link_image.substring(link_image.lastIndexOf("IR.") + 3, link_image.length());
        year = dateTrimZoom.substring(0, dateTrimZoom.indexOf("_"));
        month = dateTrimZoom.substring(dateTrimZoom.indexOf("_") + 1, dateTrimZoom.indexOf("_") + 3);
        day = dateTrimZoom.substring(dateTrimZoom.indexOf("_") + 3, dateTrimZoom.indexOf("_") + 5);
        String time = dateTrimZoom.substring(dateTrimZoom.lastIndexOf("_") + 1, dateTrimZoom.indexOf("."));
        String hh = time.substring(0, 2);
        // Only the tens digit of the minutes, used as index into listMinutes
        String mm = time.substring(2, 3);
        if (hh.equals("00")) hour = 0;
        else
            hour = Integer.parseInt(hh);
        // Example: time 0837 gives hh 08 and mm 3, so hour is 8, minutes is 3, and through
        // listMinutes[3] the first address ends in 0830.
        minutes = Integer.parseInt(mm);

        ArrayList<String> listLinkInDay = new ArrayList<>();

        String linkCurrent = "http://nchmf.gov.vn/web/Upload/SatelliteImage/HIMAWARI-8/IR/" + year + "/" + month + "/" + day + "/IR." + year + "_" + month + day + "_";

        listLinkInDay.add(linkCurrent + listHour[hour] + listMinutes[minutes] + ".JPG");
        listTime.add(day + "/" + month + "/" + year + " " + listHour[hour] + ":" + listMinutes[minutes]);

        // Step back in 10 minute slots, rolling over to the previous day after midnight
        int dem = 1;
        int h = hour;
        int m = minutes;
        // The first address already counts as one, so the loop stops after 23 more, giving 24
        // entries that span 230 minutes; any exception ends the loop early and returns what was
        // gathered.
        while (true) {
            try {
                m--;
                if (m < 0) {
                    m = 5;
                    h--;
                    // Example: stepping back from 00:00 gives m 5 and h 23, so the slot is 23:50
                    // and Calendar moves the date one day back, handling month and year ends.
                    if (h < 0) {
                        h = 23;
                        Calendar calendar = Calendar.getInstance();
                        if (day.startsWith("0"))
                            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day.substring(1)));
                        else
                            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

                        if (month.startsWith("0"))
                            calendar.set(Calendar.MONTH, Integer.parseInt(month.substring(1)) - 1);
                        else
                            calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);

                        calendar.set(Calendar.YEAR, Integer.parseInt(year));
                        calendar.add(Calendar.DAY_OF_MONTH, -1);

                        day = String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
                        month = String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1);
                        year = String.valueOf(calendar.get(Calendar.YEAR));
                        linkCurrent = "http://nchmf.gov.vn/web/Upload/SatelliteImage/HIMAWARI-8/IR/" + year + "/" + month + "/" + day + "/IR." + year + "_" + month + day + "_";
                    }
                }
                listLinkInDay.add(linkCurrent + listHour[h] + listMinutes[m] + ".JPG");
                listTime.add(day + "/" + month + "/" + year + " " + listHour[h] + ":" + listMinutes[m]);
                dem++;
                if (dem >= 24) {
                    break;
                }
            } catch (Exception e) {
                break;
            }
        }

        return listLinkInDay;
    }

}
