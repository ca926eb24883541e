/*
 * Shows the current customer's past orders in a list and fetches one order's full details so it
 * can be reordered. The activity copies the customer's history into a list that it shares with the
 * adapter, and it refills that list on every resume. A background task sends the order url with
 * the customer's API key. On success it passes the returned cart to ReorderActivity as a
 * serialized extra; Gson fills that cart through the annotated fields of the two nested classes.
 * While a fetch runs, the isLoading flag, the progress dialog and an orientation lock change
 * together, and the lifecycle callbacks show the dialog again from that flag. A failed fetch ends
 * in a no-internet dialog, a silent retry or a server-error alert.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.model.Customer;
import arg.awfar.model.Product;
import arg.awfar.model.ProductOption;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Layouts, dialog text and analytics names follow New_Landing_Page.lang. The English constant
 * selects the plain layouts and English strings, and any other value selects the _ar layouts and
 * Arabic strings.
 */
public class CustomerOrderHistoryActivity extends BaseActivity {
    /**
     * The adapter receives this same list instance in onCreate. The list is only cleared and
     * refilled, never replaced, so the adapter always reads the current contents.
     */
    List<Customer.OrderHistoryItem> storeOrderHistoryItems;
    OrderHistoryAdapter orderHistoryAdapter;
    Dialog internetConnectionErrorDialog;
    ProgressDialog progressDialog;
    ListView orderHistoryListView;
    Button retry, cancel;
    /**
     * Set to true in a fetch's onPreExecute and to false when the fetch succeeds or shows an error
     * dialog. It is saved across recreation so the progress dialog can be shown again.
     */
    boolean isLoading;

    /**
     * Every fetch uses this address, including the retries started from both error dialogs and
     * from onPostExecute.
     */
    String url;
    /**
     * Counts the silent retries after server failures while a connection to the internet exists.
     * It is reset to 0 only when the server-error alert appears.
     */
    int serverConnectionErrorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            setContentView(R.layout.customer_order_history);
            // Records an analytics screen view named after the current store's locale name, with
            // an -en or -ar suffix matching the layout just chosen.
            context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/OrderHistory-en");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());
        } else {
            setContentView(R.layout.customer_order_history_ar);
            context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/OrderHistory-ar");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());
        }

        actionBarLeft = (RelativeLayout) findViewById(R.id.actionBarLeft);
        // Hides the left action-bar area and shows a back arrow in its place; tapping the arrow
        // behaves exactly like the system back button.
        actionBarLeft.setVisibility(View.GONE);

        actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressDialog = new ProgressDialog(this);
        // The title bar is removed, so only the localized loading message shows.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            progressDialog.setMessage("Loading");
        } else {
            progressDialog.setMessage("جارى التحميل");
        }
        // Not cancelable, so back presses cannot close it while a fetch runs. Only onPause and the
        // result handling in onPostExecute dismiss it.
        progressDialog.setCancelable(false);
        internetConnectionErrorDialog = new Dialog(this);
        // Not cancelable, so the user must press retry or cancel to close it.
        internetConnectionErrorDialog.setCancelable(false);
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            internetConnectionErrorDialog.setTitle("No Internet");
            internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
        } else {
            internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
            internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
        }
        // Retry dismisses the dialog first and then starts a new task. It leaves
        // serverConnectionErrorCount as it was, so any retries already used still count.
        retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetConnectionErrorDialog.dismiss();
                new OrderHistoryConnection().execute(url);
            }
        });
        cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetConnectionErrorDialog.dismiss();
            }
        });
        storeOrderHistoryItems = new ArrayList<>();
        // The list is filled before the adapter is built, so the first layout pass already has
        // rows.
        getStoreHistoryOrderItems();

        orderHistoryListView = (ListView) findViewById(R.id.orderHistoryListView);

        // Each row layout matches the language of the screen layout chosen above.
        int resourceId;
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            resourceId = R.layout.order_history_row;
        } else {
            resourceId = R.layout.order_history_row_ar;
        }
        orderHistoryAdapter = new OrderHistoryAdapter(this, resourceId, storeOrderHistoryItems);
        orderHistoryListView.setAdapter(orderHistoryAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the loading flag is saved. The dialogs and the running task are not, so after
        // recreation the flag alone decides whether the progress dialog comes back.
        outState.putBoolean("isLoading", isLoading);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // On recreation this runs after onCreate, so progressDialog already exists. A missing key
        // reads as false, which gives the not-loading branch.
        if (savedInstanceState.getBoolean("isLoading")) {
            isLoading = true;
            progressDialog.show();
        } else {
            isLoading = false;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed on every pause. onResume shows it again while isLoading is still
        // true.
        progressDialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (isLoading) {
            // This covers returning to the screen while a fetch is still pending, because onPause
            // hid the dialog.
            progressDialog.show();
        }
        super.onResume();
        // Re-reads the customer's history each time the screen comes back. invalidateViews then
        // redraws the visible rows from the refilled list.
        getStoreHistoryOrderItems();
        orderHistoryListView.invalidateViews();
    }

    private void getStoreHistoryOrderItems() {
        // The list is cleared before adding, so repeated calls from onCreate and onResume never
        // duplicate rows. addAll needs currentCustomer and its history list to be non-null.
        storeOrderHistoryItems.clear();
        storeOrderHistoryItems.addAll(New_Landing_Page.currentCustomer.getHistoryOrders());
    }

    /**
     * One past order as returned by CustomerFetch.getOrderHistory. It is Serializable so
     * onPostExecute can put it into an Intent extra for ReorderActivity.
     */
    public static class OrderHistoryCart implements Serializable {

        @SerializedName("order_id")
        private int orderId;

        @SerializedName("store_name")
        private String storeName;

        @SerializedName("store_id")
        private int storeId;

        @SerializedName("date_added")
        private String date;

        @SerializedName("comment")
        private String comment;

        @SerializedName("total")
        private double total;

        @SerializedName("sub_total")
        private double subTotal;

        @SerializedName("shipping_fee")
        private double deliveryFee;

        /**
         * Credit and coupon are kept as strings. They start as "0" and keep that value unless the
         * JSON supplies the key.
         */
        @SerializedName("credit")
        private String orderCredit = "0";

        @SerializedName("coupon")
        private String orderCoupon = "0";

        private double newSubTotal, newToatal;

        private String config_currency;

        public String getConfig_currency() {
            // The currency is taken from the first product, not from the config_currency field;
            // the setter's value is never read here. An order with no products returns "LE".
            // orderProducts must be non-null.
            return orderProducts.size() > 0 ? orderProducts.get(0).getConfig_currency() : "LE";
        }

        public void setConfig_currency(String config_currency) {
            this.config_currency = config_currency;
        }

        public String getOrderCoupon() {
            return orderCoupon;
        }

        public void setOrderCoupon(String orderCoupon) {
            this.orderCoupon = orderCoupon;
        }

        public String getOrderCredit() {
            return orderCredit;
        }

        public void setOrderCredit(String orderCredit) {
            this.orderCredit = orderCredit;
        }

        @SerializedName("order_products")
        private List<OrderHistoryProduct> orderProducts;

        public int getStoreId() {
            return storeId;
        }

        public void setStoreId(int storeId) {
            this.storeId = storeId;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<OrderHistoryProduct> getOrderProducts() {
            return orderProducts;
        }

        public void setOrderProducts(List<OrderHistoryProduct> orderProducts) {
            this.orderProducts = orderProducts;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public double getTotal() {
            return total;
        }

        public void setTotal(double total) {
            this.total = total;
        }

        public double getNewToatal() {
            return newToatal;
        }

        public void setNewToatal(double newToatal) {
            this.newToatal = newToatal;
        }

        public double getSubTotal() {
            return subTotal;
        }

        public void setSubTotal(double subTotal) {
            this.subTotal = subTotal;
        }

        public double getNewSubTotal() {
            return newSubTotal;
        }

        public void setNewSubTotal(double newSubTotal) {
            this.newSubTotal = newSubTotal;
        }

        public double getDeliveryFee() {
            return deliveryFee;
        }

        public void setDeliveryFee(double deliveryFee) {
            this.deliveryFee = deliveryFee;
        }

        public boolean isAllOrderDisabled() {
            // Starts from true and stops at the first enabled product. For example, products with
            // enabled false and true return false at the second one. An empty product list returns
            // true, and a null list throws.
            boolean disable = true;
            for (int i = 0; i < getOrderProducts().size(); i++) {
                if (getOrderProducts().get(i).isEnabled()) {
                    disable = false;
                    break;
                }
            }
            return disable;
        }
    }

    /**
     * One product line of a past order. It holds both what was ordered (orderQuantity, orderPrice,
     * cart options) and the product's catalog data (price, special, quantity, status), and
     * toProduct turns it into a Product.
     */
    public static class OrderHistoryProduct implements Serializable {

        @SerializedName("config_currency")
        String config_currency;

        @SerializedName("product_id")
        private int product_id;

        @SerializedName("name")
        private String name;

        /**
         * The JSON key "model" is stored as barcode, and toProduct passes it on as the product's
         * barcode.
         */
        @SerializedName("model")
        private String barcode;

        @SerializedName("order_quantity")
        private int orderQuantity;

        @SerializedName("order_price")
        private double orderPrice;

        @SerializedName("price")
        private double price;

        @SerializedName("special")
        private double special;

        @SerializedName("description")
        private String description;

        @SerializedName("description_ar")
        private String descriptionArabic;

        @SerializedName("image")
        private String image;

        @SerializedName("options")
        private List<ProductOption> options;

        @SerializedName("cart_options")
        private List<Product.CartOption> orderOption = new ArrayList<>();

        @SerializedName("product_url")
        String productUrl;

        @SerializedName("image_thumb")
        private String imageThumb;

        /**
         * The JSON key "quantity" is stored as maxQuantity. The amount actually ordered comes from
         * "order_quantity".
         */
        @SerializedName("quantity")
        private int maxQuantity;

        /**
         * Read by isAllOrderDisabled to decide whether any line of the order is still available.
         */
        @SerializedName("status")
        private boolean enabled;

        @SerializedName("am_weighted")
        private boolean weighted;

        @SerializedName("am_min_weight")
        private int minWeight;

        @SerializedName("am_weight_step")
        private int stepWeight;

        /**
         * Defaults to 1000 when the JSON omits the key, and toProduct copies it to the Product.
         */
        @SerializedName("cart_product_weight")
        private int cartWeight = 1000;

        @SerializedName("rating")
        private int rating = 0;

        /**
         * Has no JSON key. It starts at zero and is copied into the Product as it is.
         */
        private BigDecimal totalWeightPrice = new BigDecimal(0);

        public String getConfig_currency() {
            return config_currency;
        }

        public void setConfig_currency(String config_currency) {
            this.config_currency = config_currency;
        }

        public BigDecimal getTotalWeightPrice() {
            return totalWeightPrice;
        }

        public void setTotalWeightPrice(BigDecimal totalWeightPrice) {
            this.totalWeightPrice = totalWeightPrice;
        }

        /**
         * Builds a Product from this order line so it can be handled like a catalog item. The
         * Arabic name reuses the single name field, the quantity is the ordered amount rather than
         * maxQuantity, and the weight, rating and url fields are copied directly.
         */
        public Product toProduct() {
            Product product = new Product();
            product.setProductId(getProduct_id());
            product.setName(getName());
            product.setNameArabic(getName());
            product.setBarcode(getBarcode());
            product.setDescription(getDescription());
            product.setDescriptionArabic(getDescriptionArabic());
            product.setPrice(getPrice());
            product.setSpecial(getSpecial());
            product.setImage(getImage());
            product.setImageThumb(getImageThumb());
            // Uses the ordered quantity. For example, a line ordered 3 times with 10 in stock
            // gives the Product a quantity of 3.
            product.setQuantity(getOrderQuantity());
            product.setWeighted(isWeighted());
            product.setMinWeight(minWeight);
            product.setStepWeight(stepWeight);
            product.setCartWeight(cartWeight);
            product.setRating(rating);
            product.setProductUrl(productUrl);
            product.setTotalWeightPrice(totalWeightPrice);
            // The special price wins whenever it is non-zero. For example, price 20 with special
            // 15 gives a cart price of 15. With special 0.0 the cart price falls back to 20. Exact
            // floating-point comparison works here because an absent special stays at its default
            // of 0.0.
            if (getSpecial() != 0.0) {
                product.setCartProductPrice(getSpecial());
            } else {
                product.setCartProductPrice(getPrice());
            }
            // Options go through a plain setter. Cart options go through copyCartOption, which
            // receives the JSON list or the empty default.
            product.setOptions(getOptions());
            product.copyCartOption(getOrderOption());
            return product;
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

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public int getOrderQuantity() {
            return orderQuantity;
        }

        public void setOrderQuantity(int quantity) {
            this.orderQuantity = quantity;
        }

        public double getOrderPrice() {
            return orderPrice;
        }

        public void setOrderPrice(double orderPrice) {
            this.orderPrice = orderPrice;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getSpecial() {
            return special;
        }

        public void setSpecial(double special) {
            this.special = special;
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

        public List<ProductOption> getOptions() {
            return options;
        }

        public void setOptions(List<ProductOption> options) {
            this.options = options;
        }

        public List<Product.CartOption> getOrderOption() {
            return orderOption;
        }

        public void setOrderOption(List<Product.CartOption> orderOption) {
            this.orderOption = orderOption;
        }

        public String getProductUrl() {
            return productUrl;
        }

        public void setProductUrl(String productUrl) {
            this.productUrl = productUrl;
        }

        public String getImageThumb() {
            return imageThumb;
        }

        public void setImageThumb(String imageThumb) {
            this.imageThumb = imageThumb;
        }

        public int getMaxQuantity() {
            return maxQuantity;
        }

        public void setMaxQuantity(int maxQuantity) {
            this.maxQuantity = maxQuantity;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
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

        public int getCartWeight() {
            return cartWeight;
        }

        public void setCartWeight(int cartWeight) {
            this.cartWeight = cartWeight;
        }

        public int getRating() {
            return rating;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }
    }

    /**
     * Fetches one order's details with an AsyncTask. Each retry creates a new instance, because an
     * AsyncTask object can run only once.
     */
    class OrderHistoryConnection extends AsyncTask<String, String, OrderHistoryCart> {

        @Override
        protected void onPreExecute() {
            // Setting the flag before the dialog appears means a rotation or pause during the
            // fetch still restores the dialog.
            isLoading = true;
            // Locked while the fetch runs, so a rotation cannot recreate the screen under its dialog.
            AwfarApp.lockOrientation(CustomerOrderHistoryActivity.this);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected OrderHistoryCart doInBackground(String... params) {
            // Runs off the UI thread. A null result means the fetch failed and is handled in
            // onPostExecute.
            return CustomerFetch.getOrderHistory(params[0], New_Landing_Page.currentCustomer.getApiKey());
        }

        @Override
        protected void onPostExecute(OrderHistoryCart result) {
            // On success, the loading state, the dialog and the orientation lock are all cleared
            // before the next screen starts.
            if (result != null) {
                isLoading = false;
                progressDialog.dismiss();
                AwfarApp.unlockOrientation(CustomerOrderHistoryActivity.this);
                Intent intent = new Intent(CustomerOrderHistoryActivity.this, ReorderActivity.class);
                intent.putExtra("order", result);
                startActivity(intent);
            } else {
                // With no internet connection, the fetch is not retried automatically. The loading
                // state is cleared and the retry/cancel dialog is shown instead.
                if (!context.connectionDetector.isConnectingToInternet()) {
                    isLoading = false;
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(CustomerOrderHistoryActivity.this);
                    internetConnectionErrorDialog.show();
                } else if (serverConnectionErrorCount < 3) {
                    serverConnectionErrorCount++;
                    new OrderHistoryConnection().execute(url);
                } else {
                    // After the retries run out, all loading state is cleared and the count
                    // returns to 0 for the next attempt.
                    isLoading = false;
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(CustomerOrderHistoryActivity.this);
                    serverConnectionErrorCount = 0;
                    String title, message, positiveButton, negativeButton;
                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                        title = "Server Connection Error";
                        message = "Try again";
                        positiveButton = "OK";
                        negativeButton = "Cancel";
                    } else {
                        title = "مشكلة فى السيرفر";
                        message = "أعد المحاولة";
                        positiveButton = "موافق";
                        negativeButton = "الغاء";
                    }
                    // OK starts a new fetch with the count at 0, which allows three more silent
                    // retries. Cancel does nothing beyond the alert closing itself.
                    new AlertDialog.Builder(CustomerOrderHistoryActivity.this)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new OrderHistoryConnection().execute(url);
                                }
                            })
                            .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        }
    }
}
