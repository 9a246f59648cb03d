/*
 * Performs a blocking HTTP GET with the params appended as a UTF-8 encoded query and returns the
 * body only for a 200 answer. Any other status or any exception is logged and gives null. The
 * finally block disconnects the connection on every path.
 */
package com.ly.sdk.utils;

import com.bellevel.sdk.util.Request;
import com.ly.sdk.log.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class LYHttpUtils {

    /**
     * GET with the params as the query; the body of a 200, else null.
     */
    public static String httpGet(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // A null map gives an empty query, and any empty query leaves the URL as it is, with
            // no trailing '?'.
            String query = params == null ? "" : Request.urlParamsFormat(params, "UTF-8");
            conn = (HttpURLConnection) new URL(query.length() == 0 ? url : url + "?" + query).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e("LYSDK", "get connection failed. code:" + code + ";url:" + url);
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line breaks, so a multi-line body comes back joined without
            // separators.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            Log.e("LYSDK", "get failed: " + e + ";url:" + url);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
