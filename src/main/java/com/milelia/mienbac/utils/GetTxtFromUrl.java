package com.milelia.mienbac.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a page as text, sending the app's browser user agent.
 */
public class GetTxtFromUrl {

    /** The page text, or null when it cannot be read. */
    public static String run(String url) {
        try {
            return getTxtFromUrlHtpp(url);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getTxtFromUrlHtpp(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", Var.USER_AGENT);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
