/*
 * Holds the signed-in customer's profile, credit, order history, and per-store wish lists and
 * shopping lists as Gson reads them from the server. The getters for the history and the two maps
 * recreate a collection that a reply left null. The per-store getters insert an empty list on
 * first access, so callers receive, and change, live collections owned by this object. The JSON
 * helpers serialize those lists for requests, and getUniqueRequestCode scans every shopping list
 * of every store to pick the next free request code.
 */
package arg.awfar.model;

import com.velterel.awfar.New_Landing_Page;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson model of the signed-in customer (a new Customer is the guest, id 0). Wish lists and
 * shopping lists are kept per store id; a store's list is created on first access, so it is
 * never null.
 */
public class Customer {

    @SerializedName("customer_id")
    private int customerId;
    /**
     * The "" defaults keep these strings non-null for a guest or when a reply omits the field.
     */
    @SerializedName("api_key")
    private String apiKey = "";
    @SerializedName("firstname")
    private String firstName = "";
    @SerializedName("lastname")
    private String lastName = "";
    @SerializedName("email")
    private String email = "";
    @SerializedName("telephone")
    private String telephone = "";
    /**
     * transient makes Gson skip it, so it is never sent in serialized JSON or filled from a reply.
     */
    private transient String password;
    @SerializedName("facebook_id")
    private String facebookId = "";
    @SerializedName("fb_birthdate")
    private String birthDate = "";
    @SerializedName("credit")
    private double credit;
    @SerializedName("default_address_id")
    private int defaultAddressId;
    @SerializedName("order_history")
    private List<OrderHistoryItem> historyOrders = new ArrayList<OrderHistoryItem>();
    /**
     * Keyed by store id; each value holds product ids. Gson converts the JSON object's string keys
     * to Integer.
     */
    @SerializedName("wish_list")
    private Map<Integer, List<Integer>> wishList = new HashMap<Integer, List<Integer>>();
    @SerializedName("shopping_lists")
    private Map<Integer, List<ShoppingList>> shoppingLists = new HashMap<Integer, List<ShoppingList>>();

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public int getDefaultAddressId() {
        return defaultAddressId;
    }

    public void setDefaultAddressId(int defaultAddressId) {
        this.defaultAddressId = defaultAddressId;
    }

    public void updateCustomerInformation(String firstName, String lastName, String telephone, String birthDate) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.telephone = telephone;
        this.birthDate = birthDate;
    }

    /**
     * The live list: callers add to it (newest first).
     */
    public List<OrderHistoryItem> getHistoryOrders() {
        // A reply with an explicit null sets the field to null; it is recreated here so callers
        // never get null.
        if (historyOrders == null)
            historyOrders = new ArrayList<OrderHistoryItem>();
        return historyOrders;
    }

    public Map<Integer, List<Integer>> getWishList() {
        if (wishList == null)
            wishList = new HashMap<Integer, List<Integer>>();
        return wishList;
    }

    public List<Integer> getStoreWishList(int storeId) {
        // getWishList runs first, so the wishList field is non-null before the put below.
        List<Integer> list = getWishList().get(storeId);
        if (list == null) {
            list = new ArrayList<Integer>();
            wishList.put(storeId, list);
        }
        return list;
    }

    public void addToWishList(int storeId, int productId) {
        List<Integer> list = getStoreWishList(storeId);
        // The contains check keeps ids unique: adding 12 twice leaves [12].
        if (!list.contains(productId))
            list.add(productId);
    }

    public void removeFromWishList(int storeId, int productId) {
        // Integer.valueOf selects remove(Object), which removes by value; remove(int) would treat
        // the product id as an index.
        getStoreWishList(storeId).remove(Integer.valueOf(productId));
    }

    /**
     * JSON array of the store's wish-list product ids, e.g. "[12,15]"; "" when the customer has
     * no wish list for that store.
     */
    public String productsWishListIdsToJson(int storeId) {
        // Reads the map directly instead of calling getStoreWishList, so no empty list is
        // inserted, and an unknown store gives "" rather than "[]".
        List<Integer> list = getWishList().get(storeId);
        if (list == null)
            return "";
        return new Gson().toJson(list);
    }

    /**
     * Same map that holds the lists getStoreShoppingLists hands out.
     */
    public Map<Integer, List<ShoppingList>> getShoppingLists() {
        if (shoppingLists == null)
            shoppingLists = new HashMap<Integer, List<ShoppingList>>();
        return shoppingLists;
    }

    public List<ShoppingList> getStoreShoppingLists(int storeId) {
        List<ShoppingList> lists = getShoppingLists().get(storeId);
        if (lists == null) {
            lists = new ArrayList<ShoppingList>();
            shoppingLists.put(storeId, lists);
        }
        return lists;
    }

    /**
     * JSON array of the store's shopping lists, sent as the "lists" form field.
     */
    public String shoppingListIdsToJson(int storeId) {
        // Unlike the wish-list helper, this creates the store's entry when it is missing, so an
        // unknown store gives "[]" and leaves an empty list in the map.
        return new Gson().toJson(getStoreShoppingLists(storeId));
    }

    /**
     * JSON array of the product ids of one of the store's shopping lists, e.g. "[12,15]".
     */
    public String productsShoppingListIdsToJson(int storeId, int listIndex) {
        // A listIndex outside the store's lists throws IndexOutOfBoundsException.
        return new Gson().toJson(getStoreShoppingLists(storeId).get(listIndex).getProducts());
    }

    /**
     * One more than the highest request code of all lists of all stores.
     */
    public int getUniqueRequestCode() {
        // Because max starts at 0, the first code is 1 when there are no lists, and negative codes
        // never count. Example: codes 3 and 7 in different stores give 8.
        int max = 0;
        for (List<ShoppingList> lists : getShoppingLists().values()) {
            // A store key that a reply mapped to null is skipped.
            if (lists == null)
                continue;
            for (ShoppingList list : lists) {
                if (list.getRequestCode() > max)
                    max = list.getRequestCode();
            }
        }
        return max + 1;
    }

    /**
     * Summary of one past order, shown in the order history list.
     */
    public static class OrderHistoryItem {
        @SerializedName("order_id")
        private int orderId;
        @SerializedName("store_id")
        private int storeId;
        @SerializedName("order_status_name")
        private String statusEnglish;
        @SerializedName("order_status_name_ar")
        private String statusArabic;
        @SerializedName("date_added")
        private String dateAdded;
        @SerializedName("total")
        private double total;
        @SerializedName("products_count")
        private int orderProductsCount;
        @SerializedName("am_nickname_en")
        private String nicknameEnglish;
        @SerializedName("am_nickname_ar")
        private String nicknameArabic;

        public OrderHistoryItem() {
        }

        /**
         * Builds an item from values in code rather than from a reply.
         */
        public OrderHistoryItem(int orderId, int storeId, String statusEnglish, String statusArabic, String dateAdded,
                                double total, int orderProductsCount, String nicknameEnglish, String nicknameArabic) {
            this.orderId = orderId;
            this.storeId = storeId;
            this.statusEnglish = statusEnglish;
            this.statusArabic = statusArabic;
            this.dateAdded = dateAdded;
            this.total = total;
            this.orderProductsCount = orderProductsCount;
            this.nicknameEnglish = nicknameEnglish;
            this.nicknameArabic = nicknameArabic;
        }

        public int getOrderId() {
            return orderId;
        }

        public String getLocaleStatus() {
            // Any language other than LANGUAGE_EN gives the Arabic status.
            return New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? statusEnglish : statusArabic;
        }

        public String getDateAdded() {
            return dateAdded;
        }

        public int getOrderProductsCount() {
            return orderProductsCount;
        }

        public double getTotal() {
            return total;
        }

        public String getNickname() {
            // Same language rule as getLocaleStatus, applied to the nickname pair.
            return New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? nicknameEnglish : nicknameArabic;
        }
    }
}
