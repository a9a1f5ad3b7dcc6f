/*
 * Uploads a multipart form as a plain POST in the background to the URL given as the first execute
 * argument. Map entries become UTF-8 text parts, and setImage adds JPEG parts with names built
 * from Util.randomString. An optional Authorization header comes from setToken. Both setters must
 * run before execute, because doInBackground builds and sends the entity. The result is the
 * response body, or null when the request fails with a protocol or I/O error.
 */
package kz.fennelix.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostImageQuery extends AsyncTask<String, String, String> {

    private HashMap<String, String> postDataParams;
    private MultipartEntityBuilder entityBuilder;
    private HttpPost httppost;

    public PostImageQuery(HashMap<String, String> postDataParams){
        this.postDataParams = postDataParams;
        entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        httppost = new HttpPost();
    }

    public void setToken(String token)
    {
        httppost.addHeader("Authorization", token);
    }

    public void setImage(String key, byte[] value)
    {
        // The part's file name is 50 characters from Util.randomString followed by ".jpg",
        // declared as image/jpeg.
        ByteArrayBody ba = new ByteArrayBody(value, "image/jpeg", Util.randomString(50) + ".jpg");
        entityBuilder.addPart(key, ba);
    }

    @Override
    protected String doInBackground(String... params) {

        HttpClient httpclient = new DefaultHttpClient();
        // Calling execute with no arguments throws here, before the try.
        httppost.setURI(URI.create(params[0]));

        HttpResponse response = null;
        Charset charset = Charset.forName("UTF-8");
        try
        {
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                // Added after any image parts, so text fields follow images in the body.
                entityBuilder.addPart(entry.getKey(), new StringBody(entry.getValue(), charset));
            }

            HttpEntity entity = entityBuilder.build();
            httppost.setEntity(entity);

            response = httpclient.execute(httppost);
            entity = response.getEntity();
            return EntityUtils.toString(entity);

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        // Null signals failure, not an empty body.
        return null;

    }
}
