/*
 * Runs one HTTP GET off the main thread and hands back the response body as a string. The first
 * URL passed to execute is fetched with the shared AwfarApp.client, and the body is read line by
 * line. Failures inside the request are logged and give an empty string, while an error before the
 * call, such as no URL argument, gives null.
 */
package arg.awfar.ConnectionHandler;

import android.os.AsyncTask;
import android.util.Log;

import com.velterel.awfar.AwfarApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class Connection extends AsyncTask<String, Void, String> {


    HashMap<String, String> params = null;


    public void SetParams(HashMap<String, String> params) {
        this.params = params;
    }


    protected String doInBackground(String... urls) {

        String result = null;

        try {
            result = performGetCall(urls[0], params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    private String performGetCall(String requestURL, HashMap<String, String> postDataParams) {

        String result = "";

        try {

            HttpGet request;
            request = new HttpGet(requestURL);


            HttpResponse response = AwfarApp.client.execute(request);
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            // readLine drops line breaks, so a body of "a", a newline, then "b" comes back as
            // "ab".
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            result = buffer.toString();


        } catch (Exception e) {
            Log.e("Connection", "NotSupported");
            e.printStackTrace();
        }

        return result;

    }


}
