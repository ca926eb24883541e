package arg.awfar.dataFetch;

import com.velterel.awfar.AwfarApp;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class ImageDownload {

    /**
     * Returns the raw bytes of the response body, or null when the request fails.
     */
    public static byte[] downloadImageByte(String url) {
        byte[] image = null;
        try {
            HttpResponse response = AwfarApp.client.execute(new HttpGet(url));
            image = EntityUtils.toByteArray(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }
}
