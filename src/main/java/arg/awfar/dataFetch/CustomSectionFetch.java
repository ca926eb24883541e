/*
 * Fetches the home-screen custom sections with the shared HTTP client and parses them with Gson.
 * It reads the full body into a string, then `parseCustomSections` checks the `result` flag and
 * maps `home_sections`. `null` signals a network or parse failure, while an empty list means the
 * server reported `result` false.
 */
package arg.awfar.dataFetch;

import arg.awfar.model.CustomSection;

import com.velterel.awfar.AwfarApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomSectionFetch {

    public static List<CustomSection> getCustomSections(AwfarApp context, String url) {

        HttpGet request = new HttpGet(url);

        BufferedReader reader = null;
        // Starts as `null` because the catch blocks below only print the stack trace. Any network
        // or IO failure therefore returns `null`.
        List<CustomSection> customSections = null;
        try {

            HttpResponse response = AwfarApp.client.execute(request);
            reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            String line;
            StringBuffer result = new StringBuffer();
            while ((line = reader.readLine()) != null)
                result.append(line);

            customSections = parseCustomSections(result.toString());

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return customSections;

    }

    public static List<CustomSection> parseCustomSections(String result) {

        List<CustomSection> customSections = null;
        try {
            JSONObject json = new JSONObject(result);
            // A missing or non-boolean `result` throws `JSONException` and yields `null`.
            boolean customSectionResult = json.getBoolean("result");
            if (customSectionResult) {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<ArrayList<CustomSection>>() {
                }.getType();
                // The `home_sections` array is read back as JSON text and converted by Gson into a
                // list of `CustomSection`.
                customSections = gson.fromJson(json.getString("home_sections"), collectionType);
            } else {
                // An explicit empty list keeps "server said no" distinguishable from the `null`
                // failure case.
                customSections = new ArrayList<>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            customSections = null;
        } catch (Exception e) {
            e.printStackTrace();
            customSections = null;
        }

        return customSections;
    }

}
