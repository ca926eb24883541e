/*
 * Holds one store's data as read by Gson from the JSON keys named in the annotations, plus
 * client-side state (cart, categories, logo bytes, a total fee) that has no annotation. Most
 * members are plain accessors. getLocaleName picks a nickname by the app-wide language flag.
 * downloadImage fills imageByte from a disk cache keyed by the MD5 hex of the image URL,
 * downloading and caching the bytes on a miss. Being Serializable, the class can be written by
 * Java serialization only if Cart, Category and CustomSection are serializable too.
 */
package arg.awfar.model;

import android.util.Log;

import arg.awfar.dataFetch.ImageDownload;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.New_Landing_Page;
import com.google.gson.annotations.SerializedName;

import cz.fhucho.android.util.SimpleDiskCache;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class Store implements Serializable
{
	/**
	 * Type codes that can appear in storeTypes; both are also returned by the static getters
	 * below.
	 */
	public static final int STORE_TYPE_GROCERY =1;
	public static final int STORE_TYPE_HOUSEHOLD =3;

	/**
	 * Gson leaves this null when the JSON has no "types" key.
	 */
	@SerializedName("types")
	private List<Integer> storeTypes;

	@SerializedName("am_nickname_ar")
	private String nicknameArabic;

	@SerializedName("am_nickname_en")
	private String nicknameEnglish;

	@SerializedName("name")
	private String storeName;

	@SerializedName("home_sections")
	private List<CustomSection> customSections;

	@SerializedName("landing_logo_mobile")
	private String landing_logo_mobile;
	
	@SerializedName("image_url")
	private String imageUrl;
	
	@SerializedName("store_id")
	private int storeId;
	
	/**
	 * Has no annotation, so Gson maps it only from a key spelled storeCart; otherwise it is filled
	 * through setStoreCart.
	 */
	private Cart storeCart;
	
	private List<Category> storeCategories;
	
	@SerializedName("delivery_fee")
	private double deliveryFee;

	@SerializedName("config_currency")
	String currency;

	@SerializedName("store_url")
	private String storeUrl;

	@SerializedName("offers_url")
	String offersUrl;
	
	@SerializedName("service_fee")
	private int service_fee;
	
	@SerializedName("min_charge")
	private double minCharge;

	@SerializedName("max_charge")
	private double max_charge;

	@SerializedName("service_fee_steps")
	private double service_fee_steps;

	BigInteger totalservicefee;
	
	/**
	 * Filled by downloadImage, either from the cache or from a fresh download.
	 */
	private byte[] imageByte;

	public List<CustomSection> getCustomSections() {
		return customSections;
	}

	public void setCustomSections(List<CustomSection> customSections) {
		this.customSections = customSections;
	}

	public BigInteger getTotalservicefee() {
		return totalservicefee;
	}

	public void setTotalservicefee(BigInteger totalservicefee) {
		this.totalservicefee = totalservicefee;
	}

	public static int getStoreTypeGrocery() {
		return STORE_TYPE_GROCERY;
	}

	public static int getStoreTypeHousehold() {
		return STORE_TYPE_HOUSEHOLD;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public byte[] getImageByte() {
		return imageByte;
	}
	public void setImageByte(byte[] imageByte) {
		this.imageByte = imageByte;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	/**
	 * @return the nicknameArabic
	 */
	public String getNicknameArabic() {
		return nicknameArabic;
	}
	/**
	 * @param nicknameArabic the nicknameArabic to set
	 */
	public void setNicknameArabic(String nicknameArabic) {
		this.nicknameArabic = nicknameArabic;
	}
	/**
	 * @return the nicknameEnglish
	 */
	public String getNicknameEnglish() {
		return nicknameEnglish;
	}
	/**
	 * @param nicknameEnglish the nicknameEnglish to set
	 */
	public void setNicknameEnglish(String nicknameEnglish) {
		this.nicknameEnglish = nicknameEnglish;
	}
	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public String getImageUrl() {
		// Replaces every "localhost" in the URL with a fixed LAN host and writes the result back
		// to the field, so later calls see the rewritten value. "localhost" has no regex
		// metacharacters, so replaceAll matches it literally. Throws NullPointerException if
		// imageUrl was never set.
		imageUrl = imageUrl.replaceAll("localhost", "192.168.0.252");
        Log.e("imageUrlReplacment",imageUrl);
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public List<Category> getStoreCategories() {
		return storeCategories;
	}
	public void setStoreCategories(List<Category> storeCategories) {
		this.storeCategories = storeCategories;
	}	
	public Cart getStoreCart() {
		return storeCart;
	}
	public void setStoreCart(Cart storeCart) {
		this.storeCart = storeCart;
	}
	public double getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	public double getMinCharge() {
		return minCharge;
	}
	public void setMinCharge(double minCharge) {
		this.minCharge = minCharge;
	}
	public String getStoreUrl() {
		return storeUrl;
	}
	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}
	public String getOffersUrl() {
		return offersUrl;
	}
	public void setOffersUrl(String offersUrl) {
		this.offersUrl = offersUrl;
	}
	public int getService_fee() {
		return service_fee;
	}

	public void setService_fee(int service_fee) {
		this.service_fee = service_fee;
	}
	public double getMax_charge() {
		return max_charge;
	}

	public void setMax_charge(double max_charge) {
		this.max_charge = max_charge;
	}

	public String getLocaleName() {
		// Only LANGUAGE_EN selects the English nickname; any other lang value falls back to
		// Arabic. Either nickname may be null if the JSON lacked it.
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			return nicknameEnglish;
		} else {
			{
				return nicknameArabic;
			}
		}

	}

	public double getService_fee_steps() {
		return service_fee_steps;
	}

	public void setService_fee_steps(double service_fee_steps) {
		this.service_fee_steps = service_fee_steps;
	}

	public List<Integer> getStoreTypes() {
		return storeTypes;
	}

	public void setStoreTypes(List<Integer> storeTypes) {
		this.storeTypes = storeTypes;
	}

	public void downloadImage(AwfarApp context)
	{
		String url = getImageUrl();
		// MD5 gives 16 bytes, which encodeHex turns into 32 lowercase hex characters. The key
		// therefore has none of the URL's slashes or colons, and its length does not depend on the
		// URL.
		String key = new String(Hex.encodeHex(DigestUtils.md5(url)));
		if(context.dataCache != null)
		{
            try {
                // On a hit, the cached string is the hex form of the image bytes, and decodeHex
                // turns it back. An odd-length or non-hex string raises DecoderException, which is
                // printed and leaves imageByte unchanged.
                if(context.dataCache.getString(key) !=null)
                {
                    SimpleDiskCache.StringEntry value = context.dataCache.getString(key);
                    if(value.getString() !=null)
                    {
                        Log.i("storeImageCache", value.getString());
                        try {
                            setImageByte(Hex.decodeHex(value.getString().toCharArray()));
                        } catch (DecoderException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    // On a miss the bytes are stored hex-encoded because the cache holds strings,
                    // so a 10 KB image takes 20 KB of characters. An IOException from the cache is
                    // printed, and imageByte keeps whatever was set before the exception.
                    byte[] resByte = ImageDownload.downloadImageByte(url);
                    setImageByte(resByte);
                    context.dataCache.put(key, new String(Hex.encodeHex(resByte)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

		}
		else
		{
			// With no cache, every call downloads the image again.
			setImageByte(ImageDownload.downloadImageByte(url));
		}
	}

	public String getLanding_logo_mobile() {
		return landing_logo_mobile;
	}

	public void setLanding_logo_mobile(String landing_logo_mobile) {
		this.landing_logo_mobile = landing_logo_mobile;
	}
}
