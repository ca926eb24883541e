/*
 * Robolectric tests of the guest landing page's side menu: static pages, contact and social links,
 * and coupon lookup. The menu items open static pages in LoadHtmlActivity, whose WebView HTML is
 * checked, or they start dial, WhatsApp and browser intents, or they run a coupon lookup that ends
 * in CouponActivity, a toast or an error dialog. The helpers share one order of use:
 * landingWithMenu first, then open and loaded for pages, lookUp for coupons, and nextAlert to wait
 * for a dialog newer than one already seen. StartUpTest.offline(true) ends in server or connection
 * alerts, while offline(false) brings the no-network dialog.
 */
package com.velterel.awfar;

import static com.velterel.awfar.StartUpTest.app;
import static com.velterel.awfar.StartUpTest.click;
import static com.velterel.awfar.StartUpTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The landing menu: static pages (J42), contact and social links (J43), coupon lookup (J25). */
@RunWith(RobolectricTestRunner.class)
public class LandingMenuTest {

	/** The guest's landing page, its stores loaded, with its menu open and the sign-in prompt left aside. */
	private static New_Landing_Page landingWithMenu() {
		New_Landing_Page landing = AppDriver.startApp();
		View root = landing.getWindow().getDecorView();
		AppDriver.idleUntil("the stores", () -> AppDriver.shown(root, R.id.storeImage) > 0);
		landing.findViewById(R.id.landing_action_bar_menu).performClick();
		// Drops the activities queued during startup, so nextStarted and AppDriver.next return
		// only what the test's own clicks start.
		shadowOf(app()).clearNextStartedActivities();
		return landing;
	}

	private static LoadHtmlActivity open(New_Landing_Page landing, int item) {
		landing.findViewById(item).performClick();
		// The page is expected to be the next started activity, so each call needs exactly one
		// menu click before it.
		return AppDriver.next(LoadHtmlActivity.class);
	}

	private static String loaded(LoadHtmlActivity page) {
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The WebView gets its HTML asynchronously, so the helper waits until loadDataWithBaseURL
		// has been recorded and then returns its data argument.
		AppDriver.idleUntil("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static AlertDialog nextAlert(AlertDialog before) {
		// Compares by identity: with null any alert ends the wait, and with a dialog already seen
		// only a newer one does.
		AppDriver.idleUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void staticPagesShowTheServersPageInTheCurrentLanguage() {
		New_Landing_Page landing = landingWithMenu();
		// With no "lang" preference set, the Arabic headings are expected.
		assertTrue(loaded(open(landing, R.id.landing_about_us_Layout)).contains("<h2>من نحن</h2>"));
		assertTrue(loaded(open(landing, R.id.landing_delivery_info_Layout)).contains("<h2>التوصيل</h2>"));
		assertTrue(loaded(open(landing, R.id.landing_privacy_policy_Layout)).contains("<h2>الخصوصية</h2>"));

		// Committed before the next landingWithMenu so the fresh landing page is built in English.
		app().editSharePrefrences.putString("lang", "en").commit();
		assertTrue(loaded(open(landingWithMenu(), R.id.landing_about_us_Layout)).contains("<h2>About us</h2>"));
	}

	@Test
	public void unreachablePageOffersRetryOrCancel() {
		New_Landing_Page landing = landingWithMenu();
		StartUpTest.offline(true);
		LoadHtmlActivity page = open(landing, R.id.landing_delivery_info_Layout);
		AlertDialog dialog = nextAlert(null);
		assertEquals("مشكلة فى الاتصال", shadowOf(dialog).getTitle().toString());
		// The network comes back before the positive button is tapped, so the retry succeeds on
		// the same page.
		StartUpTest.online();
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(loaded(page).contains("<h2>التوصيل</h2>"));

		StartUpTest.offline(true);
		page = open(landing, R.id.landing_privacy_policy_Layout);
		// The earlier dialog is passed in, so the first alert is not taken for the new one; the
		// negative button finishes the page.
		click(nextAlert(dialog), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(page.isFinishing());
	}

	@Test
	public void pageIsShownAtItsOwnAddressSoItsRelativeLinksResolve() {
		LoadHtmlActivity page = open(landingWithMenu(), R.id.landing_about_us_Layout);
		loaded(page);
		// The base URL is the page's own server address, which is what lets relative links in the
		// HTML resolve.
		assertEquals("https://api.shopapp.example/aboutUs/2",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().baseUrl);
	}

	@Test
	public void pageLeftWhileItLoadsShowsNoErrorWhenTheLoadFails() {
		New_Landing_Page landing = landingWithMenu();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		StartUpTest.offline(true);
		// The back press sits between hold and release, so the page is left while its load is
		// still pending.
		AppDriver.hold();
		LoadHtmlActivity page = open(landing, R.id.landing_delivery_info_Layout);
		page.backButton.performClick();
		AppDriver.release();
		// The condition is already true; the call only lets the pending work, including the failed
		// load, run before the checks.
		AppDriver.idleUntil("the failed load", () -> true);
		assertTrue(page.isFinishing());
		// No newer alert than the one seen before the page opened means the failure raised no
		// dialog.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void hotlineWhatsappAndSocialLinksStartTheirIntents() {
		New_Landing_Page landing = landingWithMenu();
		assertEquals("track orders are for signed-in customers", View.GONE,
				landing.findViewById(R.id.landing_track_orders).getVisibility());
		landing.findViewById(R.id.landing_call_hotline_Layout).performClick();
		Intent dial = nextStarted();
		// Action and data are joined so that a single assertion checks both.
		assertEquals(Intent.ACTION_DIAL + " tel:19123", dial.getAction() + " " + dial.getDataString());

		landing.findViewById(R.id.landing_chat_Layout).performClick();
		assertEquals("برنامج الواتساب غير مثبت, رجاء تثبيت البرنامج", ShadowToast.getTextOfLatestToast());
		// Without WhatsApp installed, only the toast appears and nothing is started.
		assertNull(nextStarted());
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		// Registers the package with the shadow package manager, so the app now finds WhatsApp.
		shadowOf(app().getPackageManager()).installPackage(whatsapp);
		landing.findViewById(R.id.landing_chat_Layout).performClick();
		// The started intent wraps the WhatsApp one in its EXTRA_INTENT extra, which carries the
		// package and smsto data.
		Intent chat = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp smsto:+201001112223", chat.getPackage() + " " + chat.getDataString());

		// links and urls are paired by index; the loop runs over links, so urls must be at least
		// as long.
		int[] links = { R.id.landing_facebook_Layout, R.id.landing_twitter_Layout, R.id.landing_google_Layout, R.id.poweredby };
		String[] urls = { "https://www.facebook.com/ExampleShop", "https://twitter.com/ExampleShop",
				"https://plus.google.com/+ExampleShopOfficial", "http://www.developer.example/" };
		for (int i = 0; i < links.length; i++) {
			landing.findViewById(links[i]).performClick();
			assertEquals(urls[i], nextStarted().getDataString());
		}
	}

	private static void lookUp(New_Landing_Page landing, String code) {
		landing.findViewById(R.id.coupon_check_layout).performClick();
		// Relies on the coupon dialog being the newest dialog right after the menu item is tapped.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_text)).setText(code);
		dialog.findViewById(R.id.check).performClick();
	}

	@Test
	public void knownCouponOpensItsDetails() {
		New_Landing_Page landing = landingWithMenu();
		// The code is typed in lower case but shown upper case in the details.
		lookUp(landing, "save20");
		// texts gives each text on the screen followed by a newline, hence the expected string
		// below.
		String shown = AppDriver.texts(AppDriver.next(CouponActivity.class).getWindow().getDecorView());
		assertEquals("الكوبون\nSAVE20\nسوف يتم خصم 20.0 EGP عند شرائك بقيمة 100.0 EGP أو أكثر\nصالح حتى تاريخ 2099-12-31\n"
				+ "يستخدم مرة واحدة للعميل الواحد\nالكود متوفر ويمكنك استخدامه\n", shown);

		lookUp(landing, "OLD5");
		shown = AppDriver.texts(AppDriver.next(CouponActivity.class).getWindow().getDecorView());
		// shown is the failure message, so the screen's full text is reported if the check fails.
		assertTrue(shown, shown.contains("سوف يتم خصم 5.0 %\n") && shown.contains("الكود منتهى الصلاحية بتاريخ 2020-01-01"));
	}

	@Test
	public void emptyUnknownOrUnreachableCouponIsRefused() {
		New_Landing_Page landing = landingWithMenu();
		lookUp(landing, "  ");
		// A blank code is refused at once with a toast, with no idling, so no request is made.
		assertEquals("من فضلك ادخل الكوبون", ShadowToast.getTextOfLatestToast());
		lookUp(landing, "NOSUCH");
		// Waits for the second toast, the not-found one, after the blank-code toast.
		AppDriver.idleUntil("the not-found toast", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("هذا الكوبون غير موجود برجاء حاول مرة اخرى", ShadowToast.getTextOfLatestToast());
		// An unknown coupon starts no activity.
		assertNull(nextStarted());

		StartUpTest.offline(false);
		lookUp(landing, "SAVE20");
		AppDriver.idleUntil("the no-network dialog", () -> "لا يوجد اتصال بالشبكة".equals(
				shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
		Dialog noNetwork = ShadowDialog.getLatestDialog();
		// No progress dialog may still be showing once the no-network dialog has replaced it.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse("the loading dialog is closed", shown instanceof ProgressDialog && shown.isShowing());
		StartUpTest.online();
		// After going back online, retry repeats the lookup and reaches the coupon's details.
		noNetwork.findViewById(R.id.retry).performClick();
		AppDriver.next(CouponActivity.class);
	}

	@Test
	public void unansweredCouponEndsInTheServerErrorWithItsLoadingClosed() {
		New_Landing_Page landing = landingWithMenu();
		StartUpTest.offline(true);
		lookUp(landing, "SAVE20");
		// The latest alert right after the lookup is its loading dialog, taken here so nextAlert
		// can wait past it.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		AlertDialog error = nextAlert(loading); // after the lookup's retries
		assertEquals("مشكلة فى السيرفر", shadowOf(error).getTitle().toString());
		// The loading dialog must be closed by the time the error shows.
		assertFalse(loading.isShowing());
	}
}
