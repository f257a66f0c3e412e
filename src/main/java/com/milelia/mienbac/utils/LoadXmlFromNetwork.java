/*
 * Downloads and parses remote weather content. loadXmlFromNetwork streams an RSS-style feed
 * through downloadUrl, walks the DOM and returns a new list of WeatherNewsModel items. It turns
 * any failure into an IOException and closes the stream either way. getMileLiaVungMien scrapes an
 * HTML page with Jsoup and replaces the contents of the shared Var.listVungMien.
 */
package com.milelia.mienbac.utils;

import android.util.Log;

import com.milelia.mienbac.model.VungMienModel;
import com.milelia.mienbac.model.WeatherNewsModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadXmlFromNetwork {

    public static ArrayList<WeatherNewsModel> loadXmlFromNetwork(String urlString) throws IOException {
        InputStream stream = null;
        ArrayList<WeatherNewsModel> listData = new ArrayList<>();

        try {
            // Assigned inside the try so the finally block can close it; if downloadUrl itself
            // throws, stream stays null and nothing is closed.
            stream = downloadUrl(urlString);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the downloaded feed; some parsers don't know these features
            try {
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(stream);
            Element rootElement = doc.getDocumentElement();
            // Only direct children of the root that are named channel are visited, and within them
            // only direct children named item.
            NodeList items_rss = rootElement.getChildNodes();

            for (int i = 0; i < items_rss.getLength(); i++) {
                Node item = items_rss.item(i);
                if (item.getNodeName().equals("channel")) {
                    NodeList items_channel = item.getChildNodes();
                    for (int j = 0; j < items_channel.getLength(); j++) {
                        Node item_channel = items_channel.item(j);
                        if (item_channel.getNodeName().equals("item")) {
                            WeatherNewsModel weatherNewsModel = new WeatherNewsModel();
                            boolean broken = false;
                            NodeList items = item_channel.getChildNodes();
                            for (int k = 0; k < items.getLength(); k++) {
                                Node data = items.item(k);
                                // Other child elements and text nodes fall through the switch; an
                                // item with no title element is still added, without setName ever
                                // being called.
                                switch (data.getNodeName()) {

                                    case "title":
                                        weatherNewsModel.setName(data.getTextContent());
                                        break;
                                    case "description":
                                        // The description holds quoted video and image links followed by the text;
                                        // an item whose description lacks them is skipped, and later items are kept
                                        try {
                                            // Example: <a href="v.mp4"><img src="i.jpg"/>Hanoi:
                                            // Sunny splits on quotes into five pieces, so the
                                            // video is v.mp4, the image is i.jpg and piece 4 is
                                            // />Hanoi: Sunny; fewer than five pieces throws and
                                            // marks the item broken.
                                            String[] description = data.getTextContent().split("\"");
                                            weatherNewsModel.setVideo(description[1]);
                                            weatherNewsModel.setImage(description[3]);
                                            // The text after the last colon becomes the
                                            // description, Sunny in the example; with no colon the
                                            // first seven characters are dropped, and a piece
                                            // shorter than seven throws into the same catch.
                                            int des = description[4].lastIndexOf(":");
                                            if (des == -1)
                                                weatherNewsModel.setDescription(description[4].substring(7).trim());
                                            else
                                                weatherNewsModel.setDescription(description[4].substring(des + 1).trim());
                                        } catch (IndexOutOfBoundsException e) {
                                            broken = true;
                                        }
                                        break;
                                }
                            }
                            if (!broken)
                                listData.add(weatherNewsModel);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception from the download, parser setup, parsing or the DOM walk is rewrapped
            // here with its cause.
            ex.printStackTrace();
            Log.d("WALL:", "errr");
            // A failed download or parse reaches the caller, which tells it from an empty feed
            throw new IOException(ex);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        return listData;
    }

    /**
     * Sends a GET with browser-like headers and 15 second connect and read timeouts; the caller
     * owns the returned stream, and an HTTP error status makes getInputStream throw.
     */
    private static InputStream downloadUrl(String link) throws IOException {
        URL url = new URL(link);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setUseCaches(true);
        connection.setRequestProperty("User-Agent", Var.USER_AGENT);
        connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setDoInput(true);
        connection.connect();
        return connection.getInputStream();
    }

    /**
     * Builds one VungMienModel for each dl_Bantindubao element inside the page's container; a
     * missing container, title or image makes a lookup return null, and the method then throws.
     */
    public static void getMileLiaVungMien() throws Exception {
        String html = GetTxtFromUrl.getTxtFromUrlHtpp(Var.LINK_VUNG_MIEN);
        org.jsoup.nodes.Document document = Jsoup.parse(html);
        org.jsoup.nodes.Element vung_mien = document.getElementById("_ctl1__ctl4__ctl0_dl_Bantindubao");
        Elements links = vung_mien.getElementsByClass("dl_Bantindubao");
        // Cleared only after the container is found, so a page without it keeps the old list; a
        // throw inside the loop leaves only the entries added so far.
        Var.listVungMien.clear();
        for (org.jsoup.nodes.Element e : links) {
            VungMienModel vungMienModel = new VungMienModel();
            vungMienModel.setName(e.getElementsByClass("btdb_Title").first().text());
            vungMienModel.setImage(e.select("img").first().absUrl("src"));
            // Stores the outer HTML of the last td cell, markup included.
            vungMienModel.setInfo(e.select("td").last().toString());
            Var.listVungMien.add(vungMienModel);
        }
        // Move the last region to the front
        if (Var.listVungMien.size() > 0) {
            // For [A, B, C] the add yields [C, A, B, C], and removing the last slot leaves [C, A,
            // B].
            Var.listVungMien.add(0, Var.listVungMien.get(Var.listVungMien.size() - 1));
            Var.listVungMien.remove(Var.listVungMien.size() - 1);
        }
    }
}
