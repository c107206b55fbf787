/*
 * Downloads the text at one URL on an AsyncTask background thread and hands it to a
 * DomainFetchListener on the main thread. start stores the context, listener and URL, then
 * executes the task. doInBackground calls fetchDomain, and its result goes through onPostExecute
 * to onResult. The body is saved to the private file domain_url.txt and read back from there, so
 * the last successful download stays on disk. A non-200 status or caught error yields an empty
 * string, which the listener sees as onError.
 */
package com.wx.platform.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DomainFetchTask extends AsyncTask {

    private Context context;
    private DomainFetchListener listener;
    private String url;

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchDomain((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onResult((String) obj);
    }

    public void start(Context context, String url, DomainFetchListener listener) {
        this.context = context;
        this.listener = listener;
        this.url = url;
        // An AsyncTask can run only once, so each fetch needs a new DomainFetchTask. fetchDomain
        // ignores this array and uses the url field.
        execute(new String[]{url});
    }

    protected String fetchDomain(String... params) {
        try {
            URL url = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 5000 ms, which surfaces as an IOException and
            // so as an empty result.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                byte[] bs = new byte[1024];
                int len;
                OutputStream os = context.openFileOutput("domain_url.txt", Context.MODE_PRIVATE);
                while((len = is.read(bs)) != -1){
                    os.write(bs, 0, len);
                }
                os.close();
                is.close();
                File file = new File(getFilesDirPath(context), "domain_url.txt");
                String txt = "";
                if(file.exists()){
                    is = context.openFileInput("domain_url.txt");
                    txt = readStream(is);
                }
                return txt;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The listener gets exactly one callback: onError if the task was cancelled or the text is
     * empty, otherwise onResponse. The listener is then cleared so it can't be called again.
     */
    protected void onResult(String text) {
        super.onPostExecute(text);
        if(listener == null || isCancelled() || TextUtils.isEmpty(text)){
            if (listener != null) {
                listener.onError();
            }
        }else{
            listener.onResponse(text);
        }
        listener = null;
    }

    private String getFilesDirPath(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * Lines are joined without separators, so a body of a, newline, b becomes ab. The stream is
     * closed whether or not reading fails.
     */
    private static String readStream(InputStream is) {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = "";
        try {
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
