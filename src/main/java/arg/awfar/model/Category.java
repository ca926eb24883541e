/*
 * Gson-built category node that nests through subCategories, with English and Arabic names; the
 * name returned depends on New_Landing_Page.lang. downloadImage fills imageByte from the app's
 * disk cache when an entry exists. Otherwise it downloads the image and stores it in the cache for
 * the next call.
 */
package arg.awfar.model;

import arg.awfar.dataFetch.ImageDownload;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.New_Landing_Page;
import com.google.gson.annotations.SerializedName;

import cz.fhucho.android.util.SimpleDiskCache;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Store category with its subcategories. Serializable because Store holds a list of them.
 */
public class Category implements Serializable {

    @SerializedName("category_id")
    private int categoryId;
    @SerializedName("name")
    private String name;
    @SerializedName("name_ar")
    private String nameArabic;
    @SerializedName("image")
    private String imageUrl;
    /**
     * Starts empty so callers can call size() and isEmpty() without a null check.
     */
    @SerializedName("sub_categories")
    private List<Category> subCategories = new ArrayList<>();

    /**
     * Not read from JSON; only downloadImage sets it. Because it is not transient, it goes along
     * when the category is serialized.
     */
    private byte[] imageByte;

    public Category() {
    }

    public int getCategoryId() {
        return categoryId;
    }

    public List<Category> getSubCategories() {
        return subCategories;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocaleName() {
        // Any language other than LANGUAGE_EN selects the Arabic name.
        return New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? name : nameArabic;
    }

    /**
     * Same cache contract as Store.downloadImage: the image bytes are cached as hex text under the
     * hex MD5 of the image url.
     */
    public void downloadImage(AwfarApp context) {
        String url = getImageUrl();
        // The hex MD5 of the url gives a 32-character lowercase key, whatever the url contains.
        String key = new String(Hex.encodeHex(DigestUtils.md5(url)));
        if (context.dataCache != null) {
            try {
                SimpleDiskCache.StringEntry value = context.dataCache.getString(key);
                // A cache hit never downloads again, even when the stored text fails to decode. In
                // that case imageByte keeps its previous value.
                if (value != null) {
                    if (value.getString() != null) {
                        try {
                            imageByte = Hex.decodeHex(value.getString().toCharArray());
                        } catch (DecoderException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On a cache miss the image is downloaded and its hex text is stored, so the
                    // next call decodes it instead of fetching.
                    byte[] resByte = ImageDownload.downloadImageByte(url);
                    imageByte = resByte;
                    context.dataCache.put(key, new String(Hex.encodeHex(resByte)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Without a cache, every call downloads the image again.
            imageByte = ImageDownload.downloadImageByte(url);
        }
    }
}
