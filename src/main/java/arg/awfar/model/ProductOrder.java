/*
 * Holds one product line of an order as read from JSON, in public fields that Gson fills directly
 * from the annotated keys and that callers read without accessors. Most values are kept as
 * Strings, including IDs, quantities, weights and the order_price and order_total figures. price
 * and total are doubles, status and am_weighted are booleans, and rating is an int. Any arithmetic
 * on the String fields therefore needs parsing first. toString lists every field for debugging.
 */
package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductOrder implements Serializable {
    /**
     * IDs are Strings here, unlike the int IDs in Product, so comparing the two needs a
     * conversion. A missing key gives null rather than 0.
     */
    @SerializedName("order_id")
    public String order_id;
    @SerializedName("product_id")
    public String product_id;
    @SerializedName("order_product_id")
    public String order_product_id;
    @SerializedName("name")
    public String name;
    @SerializedName("model")
    public String model;
    @SerializedName("quantity")
    public String quantity;
    /**
     * price and total are doubles, so an absent key leaves 0.0. The similarly named order_price,
     * order_total and cart_product_price are Strings that stay null when absent.
     */
    @SerializedName("price")
    public double price;
    @SerializedName("total")
    public double total;
    @SerializedName("tax")
    public String tax;
    @SerializedName("reward")
    public String reward;
    @SerializedName("exist")
    public String exist;
    @SerializedName("comment")
    public String comment;
    @SerializedName("am_additional_cmt")
    public String am_additional_cmt;
    @SerializedName("am_collection_status")
    public String am_collection_status;
    @SerializedName("order_price")
    public String order_price;
    @SerializedName("order_total")
    public String order_total;
    @SerializedName("order_quantity")
    public String order_quantity;
    @SerializedName("config_currency")
    public String config_currency;
    @SerializedName("cart_product_weight")
    public String cart_product_weight;
    @SerializedName("max_quantity")
    public String max_quantity;
    @SerializedName("image")
    public String image;
    @SerializedName("image_thumb")
    public String image_thumb;
    @SerializedName("special")
    public String special;
    @SerializedName("cart_product_price")
    public String cart_product_price;
    @SerializedName("weight")
    public String weight;
    @SerializedName("weight_class_id")
    public String weight_class_id;
    @SerializedName("weight_class")
    public String weight_class;
    @SerializedName("name_ar")
    public String name_ar;
    @SerializedName("description")
    public String description;
    @SerializedName("description_ar")
    public String description_ar;
    /**
     * Primitive booleans default to false when the key is missing, so an absent status reads the
     * same as an explicit false.
     */
    @SerializedName("status")
    public boolean status;
    @SerializedName("am_weighted")
    public boolean am_weighted;
    @SerializedName("am_min_weight")
    public String am_min_weight;
    @SerializedName("am_weight_step")
    public String am_weight_step;
    @SerializedName("rating")
    public int rating;
    @SerializedName("product_url")
    public String product_url;


    @Override
    public String toString() {
        // Starts with order_product_id rather than following declaration order. It puts single
        // quotes around the numeric price and total as well as the strings, so a missing String
        // shows as 'null'.
        return "ProductOrder{" +
                "order_product_id='" + order_product_id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", product_id='" + product_id + '\'' +
                ", name='" + name + '\'' +
                ", model='" + model + '\'' +
                ", quantity='" + quantity + '\'' +
                ", price='" + price + '\'' +
                ", total='" + total + '\'' +
                ", tax='" + tax + '\'' +
                ", reward='" + reward + '\'' +
                ", exist='" + exist + '\'' +
                ", comment='" + comment + '\'' +
                ", am_additional_cmt='" + am_additional_cmt + '\'' +
                ", am_collection_status='" + am_collection_status + '\'' +
                ", order_price='" + order_price + '\'' +
                ", order_total='" + order_total + '\'' +
                ", order_quantity='" + order_quantity + '\'' +
                ", config_currency='" + config_currency + '\'' +
                ", cart_product_weight='" + cart_product_weight + '\'' +
                ", max_quantity='" + max_quantity + '\'' +
                ", image='" + image + '\'' +
                ", image_thumb='" + image_thumb + '\'' +
                ", special='" + special + '\'' +
                ", cart_product_price='" + cart_product_price + '\'' +
                ", weight='" + weight + '\'' +
                ", weight_class_id='" + weight_class_id + '\'' +
                ", weight_class='" + weight_class + '\'' +
                ", name_ar='" + name_ar + '\'' +
                ", description='" + description + '\'' +
                ", description_ar='" + description_ar + '\'' +
                ", status=" + status +
                ", am_weighted=" + am_weighted +
                ", am_min_weight='" + am_min_weight + '\'' +
                ", am_weight_step='" + am_weight_step + '\'' +
                ", rating=" + rating +
                ", product_url='" + product_url + '\'' +
                '}';
    }
}
