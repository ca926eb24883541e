/*
 * Keeps a list of Product entries plus derived money figures (subtotal, total, a saving figure and
 * an item count) that updateTotal rebuilds from scratch. addToCart, upadteQuantity, updateWeight
 * and deleteFromCart each change the list and then call updateTotal, so the derived fields stay in
 * step only when changes go through them. setProducts and the other setters write fields directly
 * without recomputing anything. SerializedName maps the products, sub_total, shipping_fee, total
 * and service_fee keys.
 */
package arg.awfar.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class Cart implements Serializable {


    public Cart() {
    }

    @SerializedName("products")
    private List<Product> products;
    @SerializedName("sub_total")
    private BigDecimal subTotal;
    @SerializedName("shipping_fee")
    private double deliveryFee;
    @SerializedName("total")
    private BigDecimal total;
    @SerializedName("service_fee")
    private BigInteger servicefee;
    private int cartItemCount = 0;
    private BigDecimal cartSaving;

    {
        // Runs before every constructor body, so a new Cart starts with an empty list and zero
        // sums instead of nulls; servicefee stays null, which updateTotal reads as no service fee.
        products = new ArrayList<>();
        subTotal = new BigDecimal(0.0);
        total = new BigDecimal(0.0);
        deliveryFee = 0;
        cartSaving = new BigDecimal(0.0);
        servicefee = null;
    }


    public boolean isEmbptyCart() {
        if (products.isEmpty())
            return true;
        else
            return false;
    }

    /**
     * Resets only the list, subtotal, total and count; deliveryFee, servicefee and cartSaving keep
     * their values.
     */
    public void clearCart() {
        products.clear();
        subTotal = new BigDecimal(0.0);
        total = new BigDecimal(0.0);
        cartItemCount = 0;
    }

    /**
     * There is no duplicate check, so adding a product whose id is already present creates a
     * second entry, and id lookups then find only the first one; the return value is the new
     * entry's position.
     */
    public int addToCart(Product product) {
        products.add(product);
        updateTotal();
        return products.size() - 1;
    }

    /**
     * If the id is not in the cart, getItemIndexById gives -1 and products.get(-1) throws
     * IndexOutOfBoundsException before any total changes.
     */
    public void upadteQuantity(int id, int quantity) {
        int index = getItemIndexById(id);
        products.get(index).setQuantity(quantity);

        updateTotal();
    }

    public void updateWeight(int id, int weight, BigDecimal weightPrice) {
        int index = getItemIndexById(id);
        // For a weighted item that is not DISABLED, the weightPrice set here is replaced when
        // updateTotal recomputes it from cart weight and cart price.
        products.get(index).setCartWeight(weight);
        products.get(index).setTotalWeightPrice(weightPrice);

        updateTotal();
    }

    public void deleteFromCart(int index) {
        Log.e("delete", "Delete2" + index);
        products.remove(index);

        updateTotal();
    }

    /**
     * Starts every sum at zero and walks the whole list, so the result depends only on the current
     * entries and not on earlier calls.
     */
    public void updateTotal() {

        subTotal = new BigDecimal(0.0);

        cartItemCount = 0;

        cartSaving = new BigDecimal(0.0);

        for (int i = 0; i < products.size(); i++) {
            // DISABLED entries stay in the list but add nothing to subtotal, saving or item count.
            if (products.get(i).getCartUpdateStatus() != Product.DISABLED) {
                if (products.get(i).isWeighted()) {

                    //(cart weight * cart product price) / 1000 * quantity

                    products.get(i).setTotalWeightPrice(new BigDecimal(products.get(i).getCartWeight())
                            .multiply(BigDecimal.valueOf(products.get(i).getCartProductPrice())));

                    // Example with cart weight 500, cart price 20, price 25 and quantity 2: total
                    // weight price is 500*20=10000, product total is 10000/1000*2=20, and the
                    // saving sum gains 500*25/1000*2=25. Division by 1000 always ends in a finite
                    // decimal, so the unbounded divide does not throw.
                    products.get(i).setProductTotal(products.get(i).getTotalWeightPrice().divide(new BigDecimal(1000)).multiply(new BigDecimal(products.get(i).getQuantity())));

                    subTotal = subTotal.add(products.get(i).getProductTotal());

                    BigDecimal totalweightPrice = (new BigDecimal(products.get(i).getCartWeight())
                            .multiply(BigDecimal.valueOf(products.get(i).getPrice())));

                    cartSaving = cartSaving.add(totalweightPrice.divide(new BigDecimal(1000)).multiply(new BigDecimal(products.get(i).getQuantity())));


                } else {
                    //product total = cart product price * quantity

                    products.get(i).setProductTotal(BigDecimal.valueOf(products.get(i).getCartProductPrice())
                            .multiply((new BigDecimal(products.get(i).getQuantity()))));
                    subTotal = subTotal.add(products.get(i).getProductTotal());

                    cartSaving = cartSaving.add((BigDecimal.valueOf(products.get(i).getPrice()))
                            .multiply((new BigDecimal(products.get(i).getQuantity()))));

                }


                Log.i("saving", cartSaving.toString());

                cartItemCount += products.get(i).getQuantity();
            }
        }

        // Turns the sum at getPrice into its difference from the subtotal at cart price; in the
        // example above that is 25-20=5.
        cartSaving = cartSaving.subtract(subTotal);
        // deliveryFee is read only here, so a change through setDeliveryFee shows in total only
        // after the next recompute.
        total = subTotal.add(BigDecimal.valueOf(deliveryFee));
        if (servicefee != null) {
            total = total.add(new BigDecimal(servicefee));
        }


    }

    public int getItemIndexById(int id) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getProductId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the quantity of the first matching line, or -1 when there is none, so a line with
     * quantity 0 still reads as present.
     */
    public int isInCart(int id) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getProductId() == id) {
                return products.get(i).getQuantity();
            }
        }
        return -1;
    }
    //=============================Getters and Setters===================

    public List<Product> getProducts() {
        // Returns the list itself, so edits made through it bypass updateTotal.
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }


    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public int getCartItemCount() {
        return cartItemCount;
    }

    public void setCartItemCount(int cartItemCount) {
        this.cartItemCount = cartItemCount;
    }

    public BigDecimal getCartSaving() {
        return cartSaving;
    }

    public void setCartSaving(BigDecimal cartSaving) {
        this.cartSaving = cartSaving;
    }

    public BigInteger getServicefee() {
        return servicefee;
    }

    public void setServicefee(BigInteger servicefee) {
        this.servicefee = servicefee;
    }
}
