/*
 * Downloads the category tree over HTTP with the shared `AwfarApp.client` and turns it into
 * `Category` objects. `getCategories` reads the whole response body into one string and hands it
 * to `categoryParseJson`. That method checks the boolean `result` flag and lets Gson map the
 * `categories` field. A `null` list means a network or parse failure, while an empty list means
 * the server answered with `result` false. `downloadImageBitMap` is meant to run on a list
 * obtained this way and fetches the image of every category and every sub-category.
 */
package arg.awfar.dataFetch;

import arg.awfar.model.Category;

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

public class CategoryFetch {

    public static List<Category> getCategories(String url, AwfarApp context) {

        HttpGet request = new HttpGet(url);

        BufferedReader reader = null;
        List<Category> categories = new ArrayList<>();
        List<Category> subCategories = new ArrayList<>();
        try {

            // If `execute` throws, `reader` is still `null`. The caught exception then makes the
            // method return `null`, and the `finally` block skips the close.
            HttpResponse response = AwfarApp.client.execute(request);
            reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            String line;
            StringBuffer result = new StringBuffer();
            // `readLine` drops line terminators, so the lines are joined without newlines before
            // parsing.
            while ((line = reader.readLine()) != null)
                result.append(line);

            // This can still be `null`, because `categoryParseJson` returns `null` on malformed
            // JSON or a missing `result` key.
            categories = categoryParseJson(result.toString());
        } catch (UnsupportedEncodingException e1) {
            categories = null;
        } catch (ClientProtocolException e) {
            categories = null;
        } catch (IOException e1) {
            categories = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return categories;

    }

    public static List<Category> categoryParseJson(String result) {
        List<Category> categories = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            // `getBoolean` throws `JSONException` when `result` is absent or not boolean, which
            // ends in a `null` return.
            boolean categoryResult = json.getBoolean("result");
            if (categoryResult) {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<ArrayList<Category>>() {
                }.getType();
                // `getString` hands the `categories` array back as JSON text for Gson to map. When
                // `result` is false, the empty list created above is returned instead.
                categories = gson.fromJson(json.getString("categories"), collectionType);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            categories = null;
        } catch (Exception e) {
            e.printStackTrace();
            categories = null;
        }

        return categories;
    }

    /**
     * Requires a non-`null` list and a non-`null` `getSubCategories()` on each category, otherwise
     * this throws `NullPointerException`. Sub-categories are only walked one level deep.
     */
    public static void downloadImageBitMap(List<Category> categories, AwfarApp context) {
        Category category;
        Category mSubCategory;
        for (int i = 0; i < categories.size(); i++) {
            category = categories.get(i);
            category.downloadImage(context);
            for (int j = 0; j < category.getSubCategories().size(); j++) {
                mSubCategory = category.getSubCategories().get(j);
                mSubCategory.downloadImage(context);
            }
        }
    }
}
