/*
 * Fetches the URL given as the task's first parameter with a GET on a background thread and yields
 * the response body as a UTF-8 string.
 */
package kz.fennelix.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetQuery extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {

        HttpClient httpclient = new DefaultHttpClient();
        try
        {
            HttpResponse response = httpclient.execute(new HttpGet(URI.create(params[0])));
            return EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        // Reached only after a protocol or I/O error, so callers receive null instead of a body.
        return null;
    }
}
