/*
 * Fetches multi-search results over HTTP, parses them with Gson, and caches the raw response. The
 * body is expected to be a bare JSON array with no `result` wrapper. Only when parsing succeeds
 * and the app has a `dataCache` is the raw JSON stored. It is keyed by the MD5 hex of the request
 * URL and carries an expiry timestamp. Failures print a stack trace, return `null` and cache
 * nothing.
 */
package arg.awfar.dataFetch;

import arg.awfar.model.MultiSearchResult;

import com.velterel.awfar.AwfarApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class MultiSearchFetch {

    public static List<MultiSearchResult> getMultiSearch(AwfarApp context, String url) {

        List<MultiSearchResult> multiSearchResults = null;

        HttpGet request = new HttpGet(url);

        BufferedReader reader = null;
        try {

            HttpResponse response = AwfarApp.client.execute(request);
            reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            String line;
            StringBuffer result = new StringBuffer();
            while ((line = reader.readLine()) != null)
                result.append(line);

            multiSearchResults = parseMultiSearchResult(result.toString());

            // Only parseable responses reach the cache, and caching is skipped when `dataCache` is
            // `null`.
            if (multiSearchResults != null) {
                if (context.dataCache != null) {
                    // `md5` hashes the URL's UTF-8 bytes and `encodeHex` renders the 16-byte
                    // digest as 32 lowercase hex characters. The same URL therefore always maps to
                    // the same key.
                    String key = new String(Hex.encodeHex(DigestUtils.md5(url)));
                    Map<String, Serializable> metaData = new HashMap<>();
                    // Stores an absolute expiry rather than the fetch time, treating `CACHE_TIME`
                    // as milliseconds. For example, if now is 1,000,000 and `CACHE_TIME` is
                    // 60,000, the stored value is 1,060,000.
                    metaData.put("time", System.currentTimeMillis() + AwfarApp.CACHE_TIME);
                    // The raw JSON string is cached, which `parseMultiSearchResult` can turn back
                    // into the list.
                    context.dataCache.put(key, result.toString(), metaData);
                }
            }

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

        return multiSearchResults;
    }

    /**
     * Expects a top-level JSON array. An object or malformed text makes Gson throw, which returns
     * `null`.
     */
    public static List<MultiSearchResult> parseMultiSearchResult(String result) {

        List<MultiSearchResult> multiSearchResults = null;
        try {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<ArrayList<MultiSearchResult>>() {
            }.getType();

            multiSearchResults = gson.fromJson(result, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
            multiSearchResults = null;
        }

        return multiSearchResults;
    }

}
