/*
 * Sends form-encoded HTTP POST requests and returns the body of a 200 response as one string. It
 * also turns a map into a form body and reads streams or app assets into bytes. Both httpPost
 * overloads follow the same path: open the connection, write the body, read the status, read the
 * body line by line, and disconnect in finally. Any other status or exception is logged or printed
 * and gives null. urlParamsFormat builds the body for the map overload.
 */
package com.bellevel.sdk.util;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Request {
	/**
	 * Both separators are used only by urlParamsFormat: "&" goes between pairs and "=" between a
	 * name and its value.
	 */
	private static final String PARAMETER_SEPARATOR = "&";  
	private static final String NAME_VALUE_SEPARATOR = "=";  
	
	/**
	 * Writes each request property as a "key:value" line. Only the single value getRequestProperty
	 * returns is written for a key, not its whole list. HttpURLConnection throws
	 * IllegalStateException for request properties once connected, so this must run before the
	 * request is sent.
	 */
	private String getRequestHeader(HttpURLConnection conn){  
		Map<String, List<String>> headers =  conn.getRequestProperties();  
		Iterator<String> i = headers.keySet().iterator();  
		StringBuilder sb = new StringBuilder();
		while(i.hasNext()){  
			String key = i.next();  
			String value = conn.getRequestProperty(key);  
			sb.append(key).append(":").append(value).append("\n");  
		}  
		return sb.toString();  
	}  

	/**
	 * Reads headers by position, from 0 up to one less than the number of distinct header names,
	 * each as a "key:value" line. A null key or value is appended as the text "null".
	 */
	private String getResponseHeader(HttpURLConnection conn){  
		Map<String, List<String>> headers = conn.getHeaderFields();  
		Set<String> keys = headers.keySet();  
		int size = keys.size();  
		String key = null;  
		String value = null;  
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<size; i++){  
			key = conn.getHeaderFieldKey(i);  
			value = conn.getHeaderField(i);  
			sb.append(key).append(":").append(value).append("\n");
		}  
		return sb.toString();  
	}  
	
	/**
	 * Reads the whole stream into memory in chunks of up to 8192 bytes, so 20000 bytes arrive as
	 * 8192, 8192 and 3616. It returns null if a read fails. The finally block also closes the
	 * stream it was given.
	 */
	private byte[] getBytesByInputStream(InputStream in) {
        byte[] bytes = null;

        BufferedInputStream bufin = new BufferedInputStream(in);

        int buffSize = 8192;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream out = new BufferedOutputStream(baos);

        byte[] temp = new byte[buffSize];
        int size = 0;
        try {
            while ((size = bufin.read(temp)) > 0) {
                out.write(temp, 0, size);
            }
            // BufferedOutputStream keeps bytes until flushed, so without this the last partial
            // chunk could be missing from toByteArray.
            out.flush();

            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bufin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }
	
	/**
	 * Returns the named asset's bytes, or null if it cannot be opened; getBytesByInputStream
	 * closes the stream.
	 */
	private byte[] getBytesFromAssets(Activity c, String file) {
        AssetManager am = c.getAssets();
        InputStream stream;
        byte[] bytes = null;

        try {
            stream = am.open(file);
            bytes = getBytesByInputStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }
	
	/**
	 * Returns "" only if UTF-8 is reported unsupported; null data throws NullPointerException from
	 * the String constructor.
	 */
	private String getStringByBytes(byte[] data) {
        String str = "";
        try {
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
	
	@SuppressWarnings("unused")
	private String parseJsonResultByBytes(byte[] data) {
        String str = getStringByBytes(data);

        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }
	
	@SuppressWarnings("unused")
	private String parseXmlResultByBytes(byte[] data) {
        InputStream is = new ByteArrayInputStream(data);
        
        StringBuilder sb = new StringBuilder();
        
        return sb.toString();
    }

    /**
     * Sends param unchanged as the body, so the caller must supply text already in the wanted
     * format. It returns null on a non-200 status or any exception, including a malformed URI.
     */
    public static String httpPost(String uri, String param){
    	HttpURLConnection urlConn = null;
    	InputStreamReader is = null;
    	String result = null;
    	try {
    		if(param==null) param="";
    		URL url = new URL(uri);
    		urlConn = (HttpURLConnection)url.openConnection();
    		// 设置是否从HttpUrlConnection读入，默认情况下是true; 
    		urlConn.setDoInput(true);
    		// 设置是否向HttpURLConnection输出
    		urlConn.setDoOutput(true);
    		// 请求方式，可以是"POST"或"GET" 
    		urlConn.setRequestMethod("POST");
    		urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    		urlConn.setRequestProperty("Charset", "utf-8");
    		// POST Send the request
    		DataOutputStream wr = new DataOutputStream(urlConn.getOutputStream());
    		// UTF-8 keeps non-ASCII text whole, so "é" is sent as two bytes.
    		wr.write(param.getBytes("UTF-8"));
    		wr.flush();
    		// Closing completes the request body before getResponseCode sends the request and
    		// waits for the status line.
    		wr.close();
    		
    		int code = urlConn.getResponseCode();
	    	// Only 200 counts as success, so 201 or 204 return null as well.
	    	if(code == HttpURLConnection.HTTP_OK) {
	    		is = new InputStreamReader(urlConn.getInputStream());
	    		// readLine drops line terminators and lines are joined with nothing between, so a
	    		// body "a\nb" returns "ab". The reader uses the platform default charset.
	    		BufferedReader buffer = new BufferedReader(is);
	    		StringBuffer bs = new StringBuffer();
	    		String l = null;
	    		while((l = buffer.readLine()) != null){
	    			bs.append(l);
	    		}
	    		result = bs.toString();
	    	}else{
	    		Log.e("LYSDK", "post connection failed. code:"+code + ";url:"+uri);
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    	    // Runs on success and failure alike, so the connection is released even when writing
    	    // or reading throws.
    	    if (urlConn != null) {
    	    	urlConn.disconnect();
    	    }
    	    if (is != null) {
    	    	try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    	    }
    	}
    	return result;
    }
    
    /**
     * Same flow as the String overload, but the body comes from urlParamsFormat with UTF-8; a null
     * map sends an empty body.
     */
    public static String httpPost(String uri, Map<String,String> params){
    	HttpURLConnection urlConn = null;
    	InputStreamReader is = null;
    	String result = null;
    	try {
    		String param = "";
    		if(params!=null) param = urlParamsFormat(params,"UTF-8");
    		URL url = new URL(uri);
    		urlConn = (HttpURLConnection)url.openConnection();
    		// 设置是否从HttpUrlConnection读入，默认情况下是true; 
    		urlConn.setDoInput(true);
    		// 设置是否向HttpURLConnection输出
    		urlConn.setDoOutput(true);
    		// 请求方式，可以是"POST"或"GET" 
    		urlConn.setRequestMethod("POST");
    		urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    		urlConn.setRequestProperty("Charset", "utf-8");
    		// POST Send the request
    		DataOutputStream wr = new DataOutputStream(urlConn.getOutputStream());
    		// writeBytes keeps only the low byte of each char, which leaves the body intact here
    		// because URLEncoder output is all ASCII.
    		wr.writeBytes(param);
    		wr.flush();
    		wr.close();
    		
    		int code = urlConn.getResponseCode();
	    	if(code == HttpURLConnection.HTTP_OK) {
	    		is = new InputStreamReader(urlConn.getInputStream());
	    		BufferedReader buffer = new BufferedReader(is);
	    		StringBuffer bs = new StringBuffer();
	    		String l = null;
	    		while((l = buffer.readLine()) != null){
	    			bs.append(l);
	    		}
	    		result = bs.toString();
	    	}else{
	    		Log.e("LYSDK", "post connection failed. code:"+code + ";url:"+uri);
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    	    if (urlConn != null) {
    	    	urlConn.disconnect();
    	    }
    	    if (is != null) {
    	    	try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    	    }
    	}
    	return result;
    }
    
    /**
     * Builds "name=value" pairs joined by "&", in the map's iteration order. Entries with a null
     * or empty key or value are skipped, so {"a":"1 2","b":""} gives "a=1+2". A null map throws
     * NullPointerException, and an unknown charset throws UnsupportedEncodingException.
     */
    public static String urlParamsFormat(Map<String, String> paramMap, String charset) throws UnsupportedEncodingException { 
        StringBuilder sb = new StringBuilder();  
        Set<String> keys = paramMap.keySet();
        for (String key : keys) {
            String value = paramMap.get(key);  
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {  
                continue;  
            }  
            key = URLEncoder.encode(key, charset);  
            value = URLEncoder.encode(value, charset);  
            
            // The separator is added only once a pair is already present, so skipped entries leave
            // no leading or doubled "&".
            if (sb.length() > 0) {  
                sb.append(PARAMETER_SEPARATOR);  
            }
            sb.append(key).append(NAME_VALUE_SEPARATOR).append(value);  
        }  
        return sb.toString();  
    } 
}
