/*
 * Posts a map of parameters as a URL-encoded UTF-8 form to the URL passed to execute, and yields
 * the response body, or null when the request fails. Subclasses can change the shared request
 * object before the task runs.
 */
package kz.fennelix.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PostQuery extends AsyncTask<String, String, String> {

    private HashMap<String, String> postDataParams;
    /**
     * Built in the constructor so that subclasses can add headers before execute; the URI and the
     * body are set only in the background step.
     */
    protected HttpPost httppost;

    public PostQuery(HashMap<String, String> postDataParams){
        this.postDataParams = postDataParams;
        httppost = new HttpPost();
    }

    @Override
    protected String doInBackground(String... params) {

        HttpClient httpclient = new DefaultHttpClient();
        httppost.setURI(URI.create(params[0]));

        ArrayList<NameValuePair> pairs = new ArrayList<>();
        // Every map entry becomes one form field, so an empty map sends an empty form.
        for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try
        {
            httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            return EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        // Protocol and I/O errors fall through to here.
        return null;
    }
}
