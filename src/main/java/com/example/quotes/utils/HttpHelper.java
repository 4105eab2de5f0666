package com.example.quotes.utils;

import com.example.quotes.models.ServerResponse;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
    // Given a URL, establishes an HttpUrlConnection and retrieves
    // the web page content as a InputStream, which it returns as
    // a string.
    public static ServerResponse downloadUrl(String myurl, String token) throws IOException {
        InputStream is = null;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Every request carries these two headers; the token is sent exactly as stored, with
            // no scheme prefix.
            conn.setRequestProperty("origin", "com.example.quotes");
            conn.setRequestProperty("authorization", token);

            // Waits up to 15 s to connect and up to 10 s between reads before throwing.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();
            // Only 200 counts as success; other 2xx codes such as 204 are reported as failures.
            if (response != HttpURLConnection.HTTP_OK) {
                InputStream errorStream = conn.getErrorStream();
                // Closed in finally like the success stream. A reply with no body has no error
                // stream, and its failure carries an empty text.
                is = errorStream;
                // Convert the InputStream into a string
                String contentAsString = errorStream == null ? "" : readStream(errorStream);

                return new ServerResponse("failure", contentAsString);
            } else {
                is = conn.getInputStream();
                // Convert the InputStream into a string
                String contentAsString = readStream(is);

                // Makes sure that the InputStream is closed after the app is
                // finished using it.
                return new ServerResponse("success", contentAsString);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Converts the contents of an InputStream to a String.
     */
    private static String readStream(InputStream stream) throws IOException {


        // Copies the stream in 1 KB chunks until its end; returns null if reading fails.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutputStream = null;
        int bytes_read;

        try {
            bufferedOutputStream = new BufferedOutputStream(bytestream);
            while ((bytes_read = stream.read(buffer)) > 0) {
                bufferedOutputStream.write(buffer, 0, bytes_read);
            }

            bufferedOutputStream.flush();
            // Decodes with the platform default charset, which is UTF-8 on Android.
            return bytestream.toString();


        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        }

    }


}
