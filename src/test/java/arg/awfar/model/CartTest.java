/*
 * Checks the cart's BigDecimal totals: units and weighted lines in the item count, savings against
 * the list price, delivery and service fees added to the total, lines marked unavailable left out,
 * and cent values summed without rounding error.
 */
package arg.awfar.model;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	private static Product product(int id, double price, double cartPrice, int quantity) {
		Product product = new Product();
		product.setProductId(id);
		product.setPrice(price);
		product.setCartProductPrice(cartPrice);
		product.setQuantity(quantity);
		return product;
	}

	@Test
	public void totalsCountUnitsWeightsSavingsAndFees() {
		Cart cart = new Cart();
		cart.addToCart(product(1, 50, 40, 2));
		Product cheese = product(2, 120, 100, 1);
		cheese.setWeighted(true);
		cheese.setCartWeight(500);
		cart.addToCart(cheese);
		cart.setDeliveryFee(15);
		cart.setServicefee(BigInteger.valueOf(5));
		cart.updateTotal();

		// Worked numbers: 2 × 40 = 80 plus 500 of cheese at 100 gives 50, so 130 subtotal; savings
		// are 2 × 10 + 20 × 0.5 = 30; the total is 130 + 15 + 5 = 150; the count is 2 units plus 1
		// weighted line, 3.
		assertEquals(0, new BigDecimal("130").compareTo(cart.getSubTotal()));
		assertEquals(0, new BigDecimal("30").compareTo(cart.getCartSaving()));
		assertEquals(0, new BigDecimal("150").compareTo(cart.getTotal()));
		assertEquals(3, cart.getCartItemCount());
	}

	@Test
	public void linesMarkedUnavailableCountForNothing() {
		Cart cart = new Cart();
		cart.addToCart(product(1, 50, 40, 2));
		Product gone = product(2, 10, 10, 4);
		gone.setCartUpdateStatus(1);
		cart.addToCart(gone);

		// The line with update status 1 adds nothing; once the first line is deleted, only that
		// line is left and the subtotal is 0.
		assertEquals(0, new BigDecimal("80").compareTo(cart.getSubTotal()));
		assertEquals(2, cart.getCartItemCount());
		cart.deleteFromCart(0);
		assertEquals(0, BigDecimal.ZERO.compareTo(cart.getSubTotal()));
	}

	@Test
	public void pricesAndFeesInCentsAddUpExactly() {
		Cart cart = new Cart();
		cart.addToCart(product(1, 21.99, 19.99, 1));
		cart.setDeliveryFee(12.35);
		cart.updateTotal();

		// Compared as plain strings, so the scale must stay at two digits: 21.99 − 19.99 gives
		// "2.00", and 19.99 + 12.35 gives exactly "32.34".
		assertEquals("2.00", cart.getCartSaving().toPlainString());
		assertEquals("32.34", cart.getTotal().toPlainString());
	}
}
