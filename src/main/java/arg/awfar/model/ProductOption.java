/*
 * Gson-mapped product option holding its list of selectable values. Both levels are plain
 * read-only holders, and the nested value picks its display name by the language held in
 * New_Landing_Page.lang.
 */
package arg.awfar.model;

import com.velterel.awfar.New_Landing_Page;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A product option ("radio", "checkbox" or "textarea") with its values. Serializable because
 * products travel in intents.
 */
public class ProductOption implements Serializable {

    @SerializedName("product_option_id")
    private int product_option_id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    /**
     * Kept as the int the server sends rather than as a boolean.
     */
    @SerializedName("required")
    private int required;
    /**
     * Stays null when the JSON has no option_value key, since the field has no initializer.
     */
    @SerializedName("option_value")
    private List<OptionValue> option_value;

    public ProductOption() {
    }

    public int getProduct_option_id() {
        return product_option_id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getRequired() {
        return required;
    }

    /**
     * Returns the held list itself, so changes made by a caller show in this option.
     */
    public List<OptionValue> getOption_value() {
        return option_value;
    }

    /**
     * One selectable value; price is added or subtracted according to price_prefix ("+" or "-").
     */
    public static class OptionValue implements Serializable {

        /**
         * Mapped by Gson like its outer class, and Serializable as well so an option's values
         * travel with it.
         */
        @SerializedName("product_option_value_id")
        private int product_option_value_id;
        @SerializedName("name")
        private String name;
        @SerializedName("name_ar")
        private String nameArabic;
        @SerializedName("price")
        private double price;
        @SerializedName("price_prefix")
        private String price_prefix;

        public OptionValue() {
        }

        public int getProduct_option_value_id() {
            return product_option_value_id;
        }

        public String getName() {
            return name;
        }

        /**
         * Gives the English name only when lang equals LANGUAGE_EN; any other language value gives
         * the Arabic name.
         */
        public String getLocalName() {
            return New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? name : nameArabic;
        }

        public double getPrice() {
            return price;
        }

        public String getPrice_prefix() {
            return price_prefix;
        }
    }
}
