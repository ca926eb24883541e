/*
 * Models a product as it appears in catalogue and cart JSON, with Gson mapping the snake_case keys
 * onto fields. Because the class has a public no-argument constructor, the field initialisers act
 * as defaults when a key is missing: quantity starts at 1, cartWeight at 1000, rating at 0, and
 * both BigDecimal totals at zero. Cart selections live in cartOption, a list of nested CartOption
 * entries found by index lookups, alongside the cartUpdateStatus flag. The copy constructor shares
 * list references, and copyCartOption can then give the copy its own option list. The locale
 * getters choose English or Arabic text from New_Landing_Page.lang.
 */
package arg.awfar.model;

import android.util.Log;

import com.velterel.awfar.New_Landing_Page;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Product implements Serializable {

    @SerializedName("store_id")
    private long store_id;
    @SerializedName("store_name")
    private String store_name;
    @SerializedName("store_name_ar")
    private String store_name_ar;

    @SerializedName("product_id")
    private int product_id;
    @SerializedName("name")
    private String name;
    @SerializedName("name_ar")
    private String nameArabic;
    @SerializedName("description")
    private String description;
    @SerializedName("description_ar")
    private String descriptionArabic;
    /**
     * The JSON key is "model", but the field and its accessors use the name barcode.
     */
    @SerializedName("model")
    private String barcode;
    /**
     * Defaults to 1 rather than 0, so a product built empty or parsed without this key already
     * counts as one unit. setQuantity accepts any int, including values above maxProdQuantity.
     */
    @SerializedName("cart_product_quantity")
    private int quantity = 1;
    @SerializedName("max_quantity")
    private int maxProdQuantity;
    /**
     * price, special and cartProductPrice are doubles, while productTotal and totalWeightPrice are
     * BigDecimal. Nothing in this class converts between them or keeps them consistent.
     */
    @SerializedName("price")
    private double price;
    @SerializedName("special")
    private double special;

    @SerializedName("cart_product_price")
    private double cartProductPrice;
    @SerializedName("image")
    private String image;
    @SerializedName("image_thumb")
    private String imageThumb;
    @SerializedName("options")
    private List<ProductOption> options;

    @SerializedName("am_weighted")
    private boolean weighted;
    @SerializedName("am_min_weight")
    private int minWeight;
    @SerializedName("am_weight_step")
    private int stepWeight;
    /**
     * Defaults to 1000 when absent. minWeight and stepWeight are stored next to it, but no code
     * here checks cartWeight against them.
     */
    @SerializedName("cart_product_weight")
    private int cartWeight = 1000;
    /**
     * Starts as an empty list, so the index lookups work on a fresh instance. If the JSON carries
     * null for this key, or setCartOption(null) is called, those lookups throw
     * NullPointerException.
     */
    @SerializedName("cart_options")
    private List<CartOption> cartOption = new ArrayList<>();

    @SerializedName("rating")
    private int rating = 0;


    @SerializedName("product_comment")
    private String productComment;

    private BigDecimal totalWeightPrice = new BigDecimal(0);
    @SerializedName("product_url")
    String productUrl;

    @SerializedName("total")
    private BigDecimal productTotal = new BigDecimal(0);

    //product status

    private int cartUpdateStatus = 0;

    /**
     * These are the values for cartUpdateStatus, and its default 0 matches AVAILABLE.
     * setCartUpdateStatus stores any int without checking that it is one of these three.
     */
    public static final int AVAILABLE = 0;
    public static final int DISABLED = 1;
    public static final int CHANGED_PRICE = 2;


    @SerializedName("additional_images")
    private List<String> additonalImages;

    @SerializedName("config_currency")
    private String config_currency;

    public String getConfig_currency() {
        return config_currency;
    }

    public void setConfig_currency(String config_currency) {
        this.config_currency = config_currency;
    }

    public Product() {


    }

    /**
     * Copies every field from prod except cartUpdateStatus, which stays at its default 0. Shared
     * strings and BigDecimal values cannot change since they are immutable. However, options,
     * cartOption and additonalImages are the same list objects as in prod, so adding to or
     * removing from one product's list changes the other's; call copyCartOption afterwards to
     * detach the cart options.
     */
    public Product(Product prod) {
        this.store_id = prod.store_id;
        this.store_name = prod.store_name;
        this.store_name_ar = prod.store_name_ar;
        this.product_id = prod.product_id;
        this.name = prod.name;
        this.nameArabic = prod.nameArabic;
        this.description = prod.description;
        this.descriptionArabic = prod.descriptionArabic;
        this.barcode = prod.barcode;
        this.quantity = prod.quantity;
        this.maxProdQuantity = prod.maxProdQuantity;
        this.price = prod.price;
        this.special = prod.special;
        this.cartProductPrice = prod.cartProductPrice;
        this.image = prod.image;
        this.imageThumb = prod.imageThumb;
        this.options = prod.options;
        this.cartOption = prod.cartOption;
        this.weighted = prod.weighted;
        this.minWeight = prod.minWeight;
        this.stepWeight = prod.stepWeight;
        this.cartWeight = prod.cartWeight;
        this.totalWeightPrice = prod.totalWeightPrice;
        this.rating = prod.rating;
        this.productComment = prod.productComment;
        this.productUrl = prod.productUrl;
        this.productTotal = prod.getProductTotal();
        this.additonalImages = prod.additonalImages;
        this.config_currency = prod.getConfig_currency();

    }

    /**
     * Replaces cartOption with a new list holding a fresh CartOption, made by the copy
     * constructor, for each entry of cartops in the same order. For example, two source options
     * give two new objects, so editing one here leaves cartops untouched. The previous list is
     * dropped, not modified, and a null cartops throws NullPointerException.
     */
    public void copyCartOption(List<CartOption> cartops) {
        cartOption = new ArrayList<>();
        for (int i = 0; i < cartops.size(); i++) {
            CartOption cartOpt = new CartOption(cartops.get(i));
            cartOption.add(cartOpt);
        }
    }

    public int getCartUpdateStatus() {
        return cartUpdateStatus;
    }

    public void setCartUpdateStatus(int cartUpdateStatus) {
        this.cartUpdateStatus = cartUpdateStatus;
    }

    public long getStore_id() {
        return store_id;
    }

    public void setStore_id(long store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStore_name_ar() {
        return store_name_ar;
    }

    public void setStore_name_ar(String store_name_ar) {
        this.store_name_ar = store_name_ar;
    }

    public double getCartProductPrice() {
        return cartProductPrice;
    }

    public void setCartProductPrice(double cartProductPrice) {
        this.cartProductPrice = cartProductPrice;
    }

    /**
     * Scans linearly and returns the index of the first option whose productOptionId equals id, or
     * -1 when none matches. If one option id appears with several value ids, only the first
     * position is found.
     */
    public int getCartOptionIndexById(int id) {
        for (int i = 0; i < cartOption.size(); i++) {
            if (cartOption.get(i).getProductOptionId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches on both ids, so it can tell apart entries that share a productOptionId. With entries
     * (5,10) and (5,11), asking for (5,11) returns 1, while getCartOptionIndexById(5) returns 0.
     */
    public int getCartOptionIndexByIdAndValueId(int id, int valueId) {
        for (int i = 0; i < cartOption.size(); i++) {
            if (cartOption.get(i).getProductOptionId() == id &&
                    cartOption.get(i).getProductOptionValueId() == valueId) {
                return i;
            }
        }
        return -1;
    }

    public double getSpecial() {
        return special;
    }

    public void setSpecial(double special) {
        this.special = special;
    }

    public List<CartOption> getCartOption() {
        return cartOption;
    }

    public void setCartOption(List<CartOption> cartOption) {
        this.cartOption = cartOption;
    }

    /**
     * getProductId and getProduct_id read the same field, as do getName/getProductName and the
     * three special-price getters. A setter of either name therefore changes what every matching
     * getter returns.
     */
    public int getProductId() {
        return product_id;
    }

    public void setProductId(int productId) {
        this.product_id = productId;
        // Writes an info log entry on every call, unlike setProduct_id, which sets the same field
        // silently.
        Log.i("setProductID", "enter");
    }

    public String getProductName() {
        return name;
    }

    public void setProductName(String productName) {
        this.name = productName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getMaxProdQuantity() {
        return maxProdQuantity;
    }

    public void setMaxProdQuantity(int maxProdQuantity) {
        this.maxProdQuantity = maxProdQuantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getSpecialPrice() {
        return special;
    }

    public void setSpecialPrice(double specialPrice) {
        this.special = specialPrice;
    }

    public List<ProductOption> getOptions() {
        return options;
    }

    public void setOptions(List<ProductOption> options) {
        this.options = options;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameArabic() {
        return nameArabic;
    }

    public void setNameArabic(String nameArabic) {
        this.nameArabic = nameArabic;
    }

    public String getProductComment() {
        return productComment;
    }

    public void setProductComment(String productComment) {
        this.productComment = productComment;
    }

    public double getSpecial_price() {
        return special;
    }

    public void setSpecial_price(double special_price) {
        this.special = special_price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionArabic() {
        return descriptionArabic;
    }

    public void setDescriptionArabic(String descriptionArabic) {
        this.descriptionArabic = descriptionArabic;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    public boolean isWeighted() {
        return weighted;
    }

    public void setWeighted(boolean weighted) {
        this.weighted = weighted;
    }

    public int getMinWeight() {
        return minWeight;
    }

    public void setMinWeight(int minWeight) {
        this.minWeight = minWeight;
    }

    public int getStepWeight() {
        return stepWeight;
    }

    public void setStepWeight(int stepWeight) {
        this.stepWeight = stepWeight;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public BigDecimal getProductTotal() {
        return productTotal;
    }

    public void setProductTotal(BigDecimal productTotal) {
        this.productTotal = productTotal;
    }

    public BigDecimal getTotalWeightPrice() {
        return totalWeightPrice;
    }

    public void setTotalWeightPrice(BigDecimal totalWeightPrice) {
        this.totalWeightPrice = totalWeightPrice;
    }

    public int getCartWeight() {
        return cartWeight;
    }

    public void setCartWeight(int cartWeight) {
        this.cartWeight = cartWeight;
    }

    public List<String> getAdditonalImages() {
        return additonalImages;
    }

    public void setAdditonalImages(List<String> additonalImages) {
        this.additonalImages = additonalImages;
    }

    /**
     * When only one name is non-null, that one is returned whatever the language; for example,
     * with name null and nameArabic set, the Arabic text comes back even in English mode. The
     * language check decides only when both are set or both are null, and in the both-null case it
     * returns null.
     */
    public String getLocaleName() {

        if (name == null) {
            if (nameArabic != null) {
                return nameArabic;
            }

        } else if (nameArabic == null) {
            return name;
        }

        return New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? name : nameArabic;

    }

    /**
     * Unlike getLocaleName, there is no fallback here: in English mode a null description returns
     * null even if descriptionArabic is set.
     */
    public String getLocaleDescription() {
        return New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? description : descriptionArabic;

    }

    /**
     * One chosen option value stored with a cart product. It has no no-argument constructor, so
     * Gson builds instances without running either constructor, and fields absent from JSON stay 0
     * or null.
     */
    public static class CartOption implements Serializable {

        @SerializedName("product_option_id")
        private int productOptionId;
        @SerializedName("product_option_value_id")
        private int productOptionValueId;
        @SerializedName("name")
        private String optionName;
        @SerializedName("value")
        private String optionValue;
        @SerializedName("type")
        private String type;

        /**
         * Copies field by field through the getters, so later setter calls on the copy do not
         * affect option. A null option throws NullPointerException.
         */
        public CartOption(CartOption option) {
            this.productOptionId = option.getProductOptionId();
            this.productOptionValueId = option.getProductOptionValueId();
            this.optionName = option.getOptionName();
            this.optionValue = option.getOptionValue();
            this.type = option.getType();
        }

        public CartOption(int productOptionId, int productOptionValueId, String name, String value, String type) {
            this.productOptionId = productOptionId;
            this.productOptionValueId = productOptionValueId;
            this.optionName = name;
            this.optionValue = value;
            this.type = type;
        }

        public int getProductOptionId() {
            return productOptionId;
        }

        public void setProductOptionId(int productOptionId) {
            this.productOptionId = productOptionId;
        }

        public int getProductOptionValueId() {
            return productOptionValueId;
        }

        public void setProductOptionValueId(int productOptionValueId) {
            this.productOptionValueId = productOptionValueId;
        }

        public String getOptionName() {
            return optionName;
        }

        public void setOptionName(String optionName) {
            this.optionName = optionName;
        }

        public String getOptionValue() {
            return optionValue;
        }

        public void setOptionValue(String optionValue) {
            this.optionValue = optionValue;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

    }
}
