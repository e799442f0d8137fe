/*
 * Loads URLs over HTTP: GET through HttpURLConnection and form POST through Apache HttpClient,
 * each returning the body as bytes or null. The string wrappers decode those bytes with the
 * platform default charset. Each call opens and releases its own connection.
 */
package tv.wizzard.podcastapp.Network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UrlLoader {
    public byte[] getUrlBytes(String urlSpec) throws IOException {
        URL url = new URL(urlSpec);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            // Any status other than 200 yields null instead of a body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // Copies 1 KB at a time until read reports no more data.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }

            out.close();
            return out.toByteArray();
        } finally {
            // Runs on the null return and on exceptions as well as on success.
            connection.disconnect();
        }
    }

    public byte[] postUrlBytes(String urlString, List nameValuePairs) throws IOException {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urlString);

        try {
            // Pairs are sent form-urlencoded; if encoding fails, the error is printed and the
            // request goes out with no body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            //Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            // The body is returned whatever the status code, unlike getUrlBytes.
            return EntityUtils.toByteArray(response.getEntity());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } finally {
            // A new client is built for every post, so its connections are shut down here.
            httpclient.getConnectionManager().shutdown();
        }
    }

    public String getUrl(String urlSpec) throws IOException {
        byte[] result = getUrlBytes(urlSpec);

        if (result != null) {
            // new String(byte[]) decodes with the platform default charset.
            return new String(result);
        } else {
            return null;
        }
    }

    public String postUrl(String urlSpec, List nameValuePairs) throws IOException {
        // A protocol error gives null, as in getUrl.
        byte[] result = postUrlBytes(urlSpec, nameValuePairs);
        return result != null ? new String(result) : null;
    }
}
