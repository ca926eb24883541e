/*
 * Carries one order as Gson reads it from JSON. Public fields, each tied to a snake_case key by
 * SerializedName, cover the order identity, customer contact, separate payment and shipping
 * addresses, money and status values, request metadata, the delivery slot, a location and the
 * ordered product lines. Almost every value is kept as a String; missing_status and
 * order_status_id are int and total is double, so callers parse ids, dates and amounts themselves.
 * The instance initializer gives new objects a non-null product list, and toString prints a
 * summary that reports that list only by its size.
 */
package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {
    /**
     * These are public fields with no getters or setters, so code reads and writes them directly
     * and Gson fills them by reflection.
     */
    @SerializedName("order_id")
    public String order_id;
    /**
     * The invoice number and its prefix arrive as two fields, and nothing here joins them.
     */
    @SerializedName("invoice_no")
    public String invoice_no;
    @SerializedName("invoice_prefix")
    public String invoice_prefix;
    /**
     * This is an int, so when the JSON key is absent it stays at 0.
     */
    @SerializedName("missing_status")
    public int missing_status;
    @SerializedName("store_id")
    public String store_id;
    @SerializedName("store_name")
    public String store_name;
    @SerializedName("store_url")
    public String store_url;
    @SerializedName("customer_id")
    public String customer_id;
    @SerializedName("customer_group_id")
    public String customer_group_id;
    @SerializedName("firstname")
    public String firstname;
    @SerializedName("lastname")
    public String lastname;
    @SerializedName("email")
    public String email;
    @SerializedName("telephone")
    public String telephone;
    @SerializedName("fax")
    public String fax;
    /**
     * The payment_ group holds its own name, company, address, city, postcode, country, zone and
     * format, plus a company id and tax id that the shipping_ group lacks; the two addresses are
     * stored independently.
     */
    @SerializedName("payment_firstname")
    public String payment_firstname;
    @SerializedName("payment_lastname")
    public String payment_lastname;
    @SerializedName("payment_company")
    public String payment_company;
    @SerializedName("payment_company_id")
    public String payment_company_id;
    @SerializedName("payment_tax_id")
    public String payment_tax_id;
    @SerializedName("payment_address_1")
    public String payment_address_1;
    @SerializedName("payment_address_2")
    public String payment_address_2;
    @SerializedName("payment_city")
    public String payment_city;
    @SerializedName("payment_postcode")
    public String payment_postcode;
    @SerializedName("payment_country")
    public String payment_country;
    @SerializedName("payment_country_id")
    public String payment_country_id;
    @SerializedName("payment_zone")
    public String payment_zone;
    @SerializedName("payment_zone_id")
    public String payment_zone_id;
    /**
     * The address format is kept as received text, and this class never applies it to the other
     * address fields.
     */
    @SerializedName("payment_address_format")
    public String payment_address_format;
    @SerializedName("payment_method")
    public String payment_method;
    @SerializedName("payment_code")
    public String payment_code;
    @SerializedName("shipping_firstname")
    public String shipping_firstname;
    @SerializedName("shipping_lastname")
    public String shipping_lastname;
    @SerializedName("shipping_company")
    public String shipping_company;
    @SerializedName("shipping_address_1")
    public String shipping_address_1;
    @SerializedName("shipping_address_2")
    public String shipping_address_2;
    @SerializedName("shipping_city")
    public String shipping_city;
    @SerializedName("shipping_postcode")
    public String shipping_postcode;
    @SerializedName("shipping_country")
    public String shipping_country;
    @SerializedName("shipping_country_id")
    public String shipping_country_id;
    @SerializedName("shipping_zone")
    public String shipping_zone;
    @SerializedName("shipping_zone_id")
    public String shipping_zone_id;
    @SerializedName("shipping_address_format")
    public String shipping_address_format;
    @SerializedName("shipping_method")
    public String shipping_method;
    @SerializedName("shipping_code")
    public String shipping_code;
    @SerializedName("comment")
    public String comment;
    /**
     * Kept as a String here, whereas Cart keeps its service fee as a BigInteger, so moving the
     * value between them needs a conversion.
     */
    @SerializedName("service_fee")
    public String service_fee;
    /**
     * This is a double, so Gson accepts a JSON number here, and any sum built from it carries
     * binary floating-point rounding.
     */
    @SerializedName("total")
    public double total;
    /**
     * The numeric status id and its display name arrive side by side, and nothing here checks that
     * they agree.
     */
    @SerializedName("order_status_id")
    public int order_status_id;
    @SerializedName("order_status_name")
    public String order_status_name;
    @SerializedName("affiliate_id")
    public String affiliate_id;
    @SerializedName("commission")
    public String commission;
    @SerializedName("language_id")
    public String language_id;
    @SerializedName("currency_id")
    public String currency_id;
    @SerializedName("currency_code")
    public String currency_code;
    /**
     * currency_value is text, so any conversion that uses it needs parsing first.
     */
    @SerializedName("currency_value")
    public String currency_value;
    /**
     * ip, forwarded_ip, user_agent and accept_language are held exactly as received, and within
     * this class only toString reads them.
     */
    @SerializedName("ip")
    public String ip;
    @SerializedName("forwarded_ip")
    public String forwarded_ip;
    @SerializedName("user_agent")
    public String user_agent;
    @SerializedName("accept_language")
    public String accept_language;
    /**
     * Stored as unparsed text, like the am_delivery_ fields below.
     */
    @SerializedName("date_added")
    public String date_added;
    @SerializedName("date_modified")
    public String date_modified;
    /**
     * The am_ fields hold the area, floor, apartment, street, building and landmark of the
     * delivery address as separate strings.
     */
    @SerializedName("am_area_id")
    public String am_area_id;
    @SerializedName("am_floor")
    public String am_floor;
    @SerializedName("am_apartment_number")
    public String am_apartment_number;
    @SerializedName("am_street")
    public String am_street;
    @SerializedName("am_building_number")
    public String am_building_number;
    @SerializedName("am_landmark")
    public String am_landmark;
    @SerializedName("am_delivery_date")
    public String am_delivery_date;
    /**
     * The delivery slot comes as an id plus from and to values, all of them text, so ordering or
     * comparing slots needs parsing.
     */
    @SerializedName("am_delivery_time_id")
    public String am_delivery_time_id;
    @SerializedName("am_delivery_time_from")
    public String am_delivery_time_from;
    @SerializedName("am_delivery_time_to")
    public String am_delivery_time_to;
    @SerializedName("am_region_id")
    public String am_region_id;
    /**
     * This is a string, not a boolean, so any test on it compares text.
     */
    @SerializedName("require_cs_call")
    public String require_cs_call;
    /**
     * lat and mlong stay strings and must be parsed before any numeric use.
     */
    @SerializedName("lat")
    public String lat;
    /**
     * Named mlong because long is a Java keyword; SerializedName still binds it to the JSON key
     * long.
     */
    @SerializedName("long")
    public String mlong;
    @SerializedName("image_url")
    public String image_url;
    @SerializedName("store_image_url")
    public String store_image_url;
    @SerializedName("cancel_reason")
    public String cancel_reason;
    /**
     * The _en and _ar variants arrive as a pair, and unlike Country.getLocalName this class picks
     * neither.
     */
    @SerializedName("am_nickname_en")
    public String am_nickname_en;
    @SerializedName("am_nickname_ar")
    public String am_nickname_ar;
    @SerializedName("driver_comment")
    public String driver_comment;
    /**
     * Gson builds the ProductOrder entries from the JSON products array.
     */
    @SerializedName("products")
    public ArrayList<ProductOrder> productOrders;

    {
        // Runs for every new Order, including those Gson creates through the default constructor,
        // so productOrders is an empty list when the JSON has no products key; an explicit JSON
        // null there replaces it with null.
        productOrders = new ArrayList<>();
    }

    /**
     * Puts the product count first, then the order fields, with two embedded line breaks (before
     * order_id and before order_status_id) that split log output into three lines. total and the
     * int fields are wrapped in quotes like the strings. A null productOrders makes the size()
     * call throw NullPointerException.
     */
    @Override
    public String toString() {
        return "Order{" +
                "productOrders=" + productOrders.size() +
                ", \n order_id='" + order_id + '\'' +
                ", invoice_no='" + invoice_no + '\'' +
                ", invoice_prefix='" + invoice_prefix + '\'' +
                ", store_id='" + store_id + '\'' +
                ", store_name='" + store_name + '\'' +
                ", store_url='" + store_url + '\'' +
                ", customer_id='" + customer_id + '\'' +
                ", customer_group_id='" + customer_group_id + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", email='" + email + '\'' +
                ", telephone='" + telephone + '\'' +
                ", fax='" + fax + '\'' +
                ", payment_firstname='" + payment_firstname + '\'' +
                ", payment_lastname='" + payment_lastname + '\'' +
                ", payment_company='" + payment_company + '\'' +
                ", payment_company_id='" + payment_company_id + '\'' +
                ", payment_tax_id='" + payment_tax_id + '\'' +
                ", payment_address_1='" + payment_address_1 + '\'' +
                ", payment_address_2='" + payment_address_2 + '\'' +
                ", payment_city='" + payment_city + '\'' +
                ", payment_postcode='" + payment_postcode + '\'' +
                ", payment_country='" + payment_country + '\'' +
                ", payment_country_id='" + payment_country_id + '\'' +
                ", payment_zone='" + payment_zone + '\'' +
                ", payment_zone_id='" + payment_zone_id + '\'' +
                ", payment_address_format='" + payment_address_format + '\'' +
                ", payment_method='" + payment_method + '\'' +
                ", payment_code='" + payment_code + '\'' +
                ", shipping_firstname='" + shipping_firstname + '\'' +
                ", shipping_lastname='" + shipping_lastname + '\'' +
                ", shipping_company='" + shipping_company + '\'' +
                ", shipping_address_1='" + shipping_address_1 + '\'' +
                ", shipping_address_2='" + shipping_address_2 + '\'' +
                ", shipping_city='" + shipping_city + '\'' +
                ", shipping_postcode='" + shipping_postcode + '\'' +
                ", shipping_country='" + shipping_country + '\'' +
                ", shipping_country_id='" + shipping_country_id + '\'' +
                ", shipping_zone='" + shipping_zone + '\'' +
                ", shipping_zone_id='" + shipping_zone_id + '\'' +
                ", shipping_address_format='" + shipping_address_format + '\'' +
                ", shipping_method='" + shipping_method + '\'' +
                ", shipping_code='" + shipping_code + '\'' +
                ", comment='" + comment + '\'' +
                ", service_fee='" + service_fee + '\'' +
                ", total='" + total + '\'' +
                ", \n order_status_id='" + order_status_id + '\'' +
                ", order_status_name='" + order_status_name + '\'' +
                ", affiliate_id='" + affiliate_id + '\'' +
                ", commission='" + commission + '\'' +
                ", language_id='" + language_id + '\'' +
                ", currency_id='" + currency_id + '\'' +
                ", currency_code='" + currency_code + '\'' +
                ", currency_value='" + currency_value + '\'' +
                ", ip='" + ip + '\'' +
                ", forwarded_ip='" + forwarded_ip + '\'' +
                ", user_agent='" + user_agent + '\'' +
                ", accept_language='" + accept_language + '\'' +
                ", date_added='" + date_added + '\'' +
                ", date_modified='" + date_modified + '\'' +
                ", am_area_id='" + am_area_id + '\'' +
                ", am_floor='" + am_floor + '\'' +
                ", am_apartment_number='" + am_apartment_number + '\'' +
                ", am_street='" + am_street + '\'' +
                ", am_building_number='" + am_building_number + '\'' +
                ", am_landmark='" + am_landmark + '\'' +
                ", am_delivery_date='" + am_delivery_date + '\'' +
                ", am_delivery_time_id='" + am_delivery_time_id + '\'' +
                ", am_delivery_time_from='" + am_delivery_time_from + '\'' +
                ", am_delivery_time_to='" + am_delivery_time_to + '\'' +
                ", am_region_id='" + am_region_id + '\'' +
                ", require_cs_call='" + require_cs_call + '\'' +
                ", lat='" + lat + '\'' +
                ", mlong='" + mlong + '\'' +
                ", image_url='" + image_url + '\'' +
                ", store_image_url='" + store_image_url + '\'' +
                ",am_nickname_en='" + am_nickname_en + '\'' +
                ",am_nickname_ar='" + am_nickname_ar + '\'' +
                ",missing_status='" + missing_status + '\'' +
                ",driver_comment='" + driver_comment + '\'' +
                '}';
    }
}
