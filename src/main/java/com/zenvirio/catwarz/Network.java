/*
 * Static helpers that make blocking HTTP calls to two fixed hosts, putting the caller's string
 * unencoded after the '?' of a fixed URL. GetHttp, SendHttpImage and SendPost use the API host,
 * and GetHttpImage reads a bitmap from the image host. Each catches I/O failures, logs them and
 * returns a fallback: an empty string, null or false. They block on network I/O, so callers run
 * them in background work, such as the AsyncTasks in MainActivityFragment.
 */
package com.zenvirio.catwarz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Network {
    private static String TAG = "Network";
    //
    // GetHttp: Utility Routine to perform HTTP GET, return string
    //
    public static String GetHttp(String data_url)  {
        // Sets the process-wide http.agent property on every call, so it is the default User-Agent
        // for URL connections opened afterwards anywhere in the app.
        System.setProperty("http.agent", "Android/The Cuter Cat (Java 1.6)");
        // Stays empty on failure; parsing that with new JSONObject or new JSONArray throws
        // JSONException, which is how the fragment's tasks end up with a null result.
        String data_rx = "";

        try {
            StackTraceElement[] stack_element = Thread.currentThread().getStackTrace();

            String url = String.format("http://api.example/index.php?%s", data_url);
            Log.i(TAG, "Connecting to: " + url);
            // Logs the class and method at depth 3 of the current stack, a frame above GetHttp, to
            // show which code issued the request.
            Log.d(TAG, "Called From: " + stack_element[3].getClassName() + "::" + stack_element[3].getMethodName());
            URL u = new URL(url);

            BufferedReader r = new BufferedReader(new InputStreamReader(u.openStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line endings, so each line is rejoined with the platform separator,
            // which leaves one trailing separator after the last line.
            String separator = System.getProperty("line.separator");

            while ((line = r.readLine()) != null) {
                sb.append(line).append(separator);
            }

            r.close();
            data_rx = sb.toString();
        }catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return data_rx;
    }

    //
    // GetHttpImage: Downloads the input file from server, then creates a bitmap instance of it
    //
    public static Bitmap GetHttpImage(String data_url)  {
        // Stays null if the connection fails or if BitmapFactory cannot decode the stream.
        Bitmap image = null;

        try {
            String url = String.format("http://images.example/img.php?%s", data_url);
            Log.i(TAG, "Connecting to: " + url);
            URL u = new URL(url);

            InputStream in = u.openStream();
            image = BitmapFactory.decodeStream(in);
            in.close();
        }catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return image;
    }

    //
    // SendHttpImage: Sends an image buffer to the server as a multipart upload
    //
    public static String SendHttpImage(String data_url, byte [] image_buffer, String description, String user_id)  {
        HttpURLConnection connection;
        DataOutputStream outputStream;

        String attachmentName = "bitmap";
        String attachmentFileName = attachmentName + ".bmp";
        String crlf = "\r\n";
        String twoHyphens = "--";
        // The body is '--******', the part headers, a blank line, the raw bytes, then
        // '--******--'; this boundary must match the one declared in Content-Type.
        String boundary =  "******";
        String server_output;

        try {
            String url = String.format("http://api.example/index.php?%s", data_url);
            Log.i(TAG, "Connecting to: " + url);
            Log.i(TAG, "Sending: " + description);
            URL u = new URL(url);

            // Open a HTTP connection to the URL
            connection = (HttpURLConnection) u.openConnection();

            // Disable caching and allow output
            connection.setUseCaches(false);
            // Output must be enabled before getOutputStream is called, or the body cannot be
            // written.
            connection.setDoOutput(true);

            // Enable POST method
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty(
                    "Content-Type", "multipart/form-data;boundary=" + boundary);

            outputStream = new DataOutputStream( connection.getOutputStream() );
            outputStream.writeBytes(twoHyphens + boundary + crlf);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" +
                    attachmentName + "\";filename=\"" +
                    attachmentFileName + "\"" + crlf);
            // The empty line ends the part headers; no Content-Type is sent for the part itself,
            // only the field name and filename.
            outputStream.writeBytes(crlf);

            outputStream.write(image_buffer);

            outputStream.writeBytes(crlf);
            outputStream.writeBytes(twoHyphens + boundary +
                    twoHyphens + crlf);

            outputStream.flush();
            outputStream.close();

            // Reading the response completes the request; an error status makes getInputStream
            // throw IOException, which the catch turns into null.
            InputStream in = new BufferedInputStream(connection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;

            while((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
            reader.close();

            server_output = result.toString();

            connection.disconnect();
        }catch (IOException e) {
            Log.e(TAG, "HTTP Post failed", e);
            // Failure here returns null, while GetHttp returns an empty string.
            return null;
        }

        return server_output;
    }



    //
    // SendPost: Utility Routine to perform HTTP POST
    //
    public static boolean SendPost(String data_url, String name, String description)  {
        Log.d(TAG, "Sending POST");

        BufferedReader reader=null;

        try {
            // Builds a form-urlencoded body, e.g. name 'Tom Cat' and description 'a&b' give
            // 'name=Tom+Cat&description=a%26b'; a null name or description makes URLEncoder throw
            // NullPointerException, which no catch here handles.
            String data = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
            data += "&" + URLEncoder.encode("description", "UTF-8") + "=" + URLEncoder.encode(description, "UTF-8");

            String url = String.format("http://api.example/index.php?%s", data_url);
            Log.i(TAG, "Connecting to: " + url);
            URL u = new URL(url);

            URLConnection conn = u.openConnection();
            // Enabling output makes this HTTP connection send the body with POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( data );
            wr.flush();
            wr.close();

            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line = null;

            // Read Server Response
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line + "\n");
            }
            // Success only means the response was read to the end; its content is not examined.
            return true;
        }
        catch(UnsupportedEncodingException e) {
            Log.w(TAG, "Could not send data", e);
        }
        catch(MalformedURLException e) {
            Log.w(TAG, "Could not send data to malformed URL", e);
        }
        catch(IOException e) {
            Log.w(TAG, "Could not open connection to server", e);
        }
        finally {
            // Runs on every exit, including the return true above, so the reader is closed
            // whenever it was opened.
            if(reader != null) {
                try {
                    reader.close();
                }
                catch(IOException e) {
                    Log.w(TAG, "Could not close input reader", e);
                }
            }
        }

        return false;
    }
}
