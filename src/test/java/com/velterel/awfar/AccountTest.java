/*
 * Drives the account screens under Robolectric against the test backend: sign-in, Facebook
 * sign-in, registration and the forgotten password from the sign-in prompt, then the profile,
 * coupon lookup, sign-out, edit details, password change and address book reached from a store.
 * Most tests set the user preferences, launch the app through AppDriver and wait with
 * AppDriver.idleUntil for each asynchronous answer before asserting. The helpers at the top type
 * into fields, click, read field errors and drain started-service intents, while server() reads
 * the signed-in customer back through CustomerFetch so saved changes are checked at the backend.
 */
package com.velterel.awfar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.model.Area;
import arg.awfar.model.Customer;
import stubs.backend.Backend;

/** Signing in, registering, the forgotten password (J26-J29) and the customer's account in a store (J30-J34). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The user preferences file, which holds the signed-in id, the API key and the language; the
	 * tests read and write it directly.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(AwfarApp.USER_FILE_NAME, 0);
	}

	/** A customer who chose English on an earlier run: the app starts, the landing page opens its sign-in prompt. */
	static RegisterLoginActivity prompt() {
		// commit writes before returning, so the language is stored by the time the app starts.
		prefs().edit().putString("lang", "en").commit();
		AppDriver.startApp();
		// The landing page starts the sign-in screen by itself; next waits for that start and
		// builds the activity.
		return AppDriver.next(RegisterLoginActivity.class);
	}

	/** A field of an activity or a dialog. */
	static TextView field(Object screen, int id) {
		// An Activity and a Dialog share no findViewById supertype, so the cast picks one; any
		// other object fails with ClassCastException, and the view must be a TextView.
		return (TextView) (screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id));
	}

	/**
	 * ids and texts pair by index, so texts needs at least as many entries as ids.
	 */
	static void type(Object screen, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++)
			field(screen, ids[i]).setText(texts[i]);
	}

	static String error(Object screen, int id) {
		CharSequence error = field(screen, id).getError();
		// getError is null when the field shows no error, and null is returned then rather than
		// the text "null".
		return error == null ? null : error.toString();
	}

	/** Types each field's mistake in turn (the others right), clicks and checks the message on that field. */
	static void refuses(Activity screen, int button, int[] ids, String[] good, String[] bad, String... errors) {
		// Each round sets every field, so the bad value from the round before is replaced; with
		// two fields, round 0 types a bad e-mail and a good password, round 1 a good e-mail and a
		// bad password. Only field f's error is checked in its round.
		for (int f = 0; f < ids.length; f++) {
			for (int i = 0; i < ids.length; i++)
				field(screen, ids[i]).setText(i == f ? bad[i] : good[i]);
			screen.findViewById(button).performClick();
			assertEquals(errors[f], error(screen, ids[f]));
		}
	}

	static boolean started(Class<?> service) {
		Intent intent;
		// Consumes the started-service queue up to the first match, so a later call sees only
		// services started after that point.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(service.getName()))
				return true;
		return false;
	}

	/** The signed-in customer as the backend has it, read through the app's own fetch. */
	static Customer server() {
		// Builds the customer's URL from the stored id and passes the stored API key, then takes
		// .user from the fetch's result.
		return CustomerFetch.getCustomerById("https://api.store.example/users/" + prefs().getInt("currentUserId", 0),
				prefs().getString("currentUserApiKey", ""), null).user;
	}

	/** The app's dialog asking for this field, once its buttons are set up. */
	static AlertDialog question(int field) {
		// Waits until the latest alert dialog is showing and already holds this field, so an
		// earlier dialog that is still the latest is not taken for it.
		AppDriver.idleUntil("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog().findViewById(field) != null);
		// A condition already true still runs one more 16 ms frame of the main looper, which lets
		// the dialog's buttons be set up before answer clicks them.
		AppDriver.idleUntil("its buttons", () -> true);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(AlertDialog dialog, int field, String text) {
		field(dialog, field).setText(text);
		// When the answer is refused the dialog stays open with an error on its field, so the same
		// dialog can be answered again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void signIn(RegisterLoginActivity login, String email, String password) {
		type(login, new int[]{R.id.loginEmail, R.id.loginPassword}, email, password);
		login.findViewById(R.id.login).performClick();
	}

	@Test
	public void signInChecksItsFieldsRefusesAWrongPasswordAndKeepsTheCustomer() {
		RegisterLoginActivity login = prompt();
		refuses(login, R.id.login, new int[]{R.id.loginEmail, R.id.loginPassword}, new String[]{"sara@example.com", "sara1234"},
				new String[]{"sara@example", "abc"}, "Invalid Email", "Invalid Password");
		// The field checks refused both tries before anything was sent, so no progress dialog is
		// left showing.
		assertFalse(login.progressDialog.isShowing());

		// The backend refuses a wrong password, and the refusal marks both the e-mail and the
		// password fields.
		signIn(login, "sara@example.com", "sara4321");
		AppDriver.idleUntil("the refusal", () -> error(login, R.id.loginPassword) != null);
		assertEquals("Incorrect Email Or Password", ShadowToast.getTextOfLatestToast());
		assertEquals("Incorrect Email", error(login, R.id.loginEmail));
		assertEquals("Incorrect Password", error(login, R.id.loginPassword));

		// Spaces around the e-mail are accepted; seeded customer 1 signs in, the activity finishes
		// with RESULT_OK, stores its id and key, and starts the push registration service.
		signIn(login, " sara@example.com ", "sara1234");
		AppDriver.idleUntil("the sign-in", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(1, prefs().getInt("currentUserId", 0));
		assertEquals("seed-api-key-sara", prefs().getString("currentUserApiKey", ""));
		assertTrue(started(RegisterPsuhServerNotifucation.class));
	}

	@Test
	public void signInKeepsTheScreenFromTurningUntilItsAnswer() {
		RegisterLoginActivity login = prompt();
		// A wrong password keeps the exchange short and ends in a refusal, after which the
		// orientation lock can be seen lifted.
		signIn(login, "sara@example.com", "sara4321");
		// a turn would recreate the screen, whose restored progress no answer would ever close
		assertTrue(login.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		AppDriver.idleUntil("the refusal", () -> error(login, R.id.loginPassword) != null);
		// Once the answer has come, the screen may turn again.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, login.getRequestedOrientation());
	}

	@Test
	public void loginActivityChecksAndSignsIn() {
		// LoginActivity is built directly rather than by launching the app, so the backend is
		// started here.
		Backend.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A bad e-mail and a short password are refused on the screen, a wrong password by the
		// backend; all three show the same toast, so a rise in the toast count tells that a new
		// one came.
		for (String[] c : new String[][]{{"sara@", "sara1234"}, {"sara@example.com", "abc"}, {"sara@example.com", "sara4321"}}) {
			int toasts = ShadowToast.shownToastCount();
			type(login, new int[]{R.id.loginEmail, R.id.loginPassword}, c);
			login.findViewById(R.id.login).performClick();
			AppDriver.idleUntil("the refusal", () -> ShadowToast.shownToastCount() > toasts);
			assertEquals("Invalide Email Or Password", ShadowToast.getTextOfLatestToast());
		}
		field(login, R.id.loginPassword).setText("sara1234");
		login.findViewById(R.id.login).performClick();
		AppDriver.idleUntil("the sign-in", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("seed-api-key-sara", prefs().getString("currentUserApiKey", ""));
		// A successful sign-in also fills the static New_Landing_Page.currentCustomer from the
		// backend's record.
		assertEquals("Sara", New_Landing_Page.currentCustomer.getFirstName());
	}

	@Test
	public void facebookSignInAsksANewCustomerForTelephoneAndEmail() {
		// nanoTime gives a Facebook id and e-mail the backend has never seen, so the app asks for
		// the details the identity lacks.
		String fbId = "9" + System.nanoTime(), email = "nour" + fbId + "@example.com";
		// The sign-in takes its Facebook identity from this property, which has no e-mail; finally
		// clears it so later tests are not given it.
		System.setProperty("facebook.identity", "{\"id\":\"" + fbId + "\",\"first_name\":\"Nour\",\"last_name\":\"Adel\",\"birthday\":\"03/07/1992\"}");
		try {
			RegisterLoginActivity login = prompt();
			login.findViewById(R.id.facebookLogin).performClick();
			AlertDialog phone = question(R.id.customer_phone_number);
			// A number starting 04 is refused on the dialog's own field; the 010 number is
			// accepted and the e-mail question follows.
			answer(phone, R.id.customer_phone_number, "0412345678");
			assertEquals("invalid phone number format", error(phone, R.id.customer_phone_number));
			answer(phone, R.id.customer_phone_number, "01098765432");
			AlertDialog mail = question(R.id.customer_email);
			// A malformed address is refused at once, a taken one only after the backend answers,
			// hence the wait; the unique address completes the sign-in.
			answer(mail, R.id.customer_email, "nour@");
			assertEquals("من فضلك ادخل البريد الألكترونى صحيح ", error(mail, R.id.customer_email));
			answer(mail, R.id.customer_email, "sara@example.com");
			AppDriver.idleUntil("the taken e-mail", () -> "الايميل مستخدم من قبل ".equals(error(mail, R.id.customer_email)));
			answer(mail, R.id.customer_email, email);
			AppDriver.idleUntil("the sign-in", login::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
			Customer saved = server();
			// The identity's birthday 03/07/1992 is stored as 1992-03-07, with the first part as
			// the month.
			assertEquals(fbId + " 01098765432 " + email + " 1992-03-07",
					saved.getFacebookId() + " " + saved.getTelephone() + " " + saved.getEmail() + " " + saved.getBirthDate());
		} finally {
			System.clearProperty("facebook.identity");
		}
	}

	@Test
	@Config(qualifiers = "ar")
	public void facebookSignInOnAnArabicDeviceSendsTheBirthdayInLatinDigits() {
		// The Facebook identity carries the e-mail of a customer already registered, so no
		// question is asked and sign-in goes straight through on a device set to Arabic by the
		// qualifier.
		JsonObject customer = AppDriver.newCustomer();
		System.setProperty("facebook.identity", "{\"id\":\"8" + System.nanoTime() + "\",\"first_name\":\"Nadia\",\"last_name\":\"Kamal\",\"email\":\""
				+ customer.get("email").getAsString() + "\",\"birthday\":\"03/07/1992\"}");
		try {
			RegisterLoginActivity login = prompt();
			login.findViewById(R.id.facebookLogin).performClick();
			AppDriver.idleUntil("the sign-in", login::isFinishing);
			// Read from the record newCustomer returned: the stored date must keep Latin digits
			// although the device runs in Arabic.
			assertEquals("1992-03-07", customer.get("fb_birthdate").getAsString());
		} finally {
			System.clearProperty("facebook.identity");
		}
	}

	@Test
	public void registerChecksEachFieldThenSignsTheNewCustomerIn() {
		RegisterLoginActivity login = prompt();
		String email = "reg" + System.nanoTime() + "@example.com";
		RegisterActivity form = open(login, R.id.register, RegisterActivity.class);
		int[] fields = {R.id.registerFirstName, R.id.registerLastName, R.id.registerTelephone, R.id.registerEmail,
				R.id.registerPassword, R.id.registerConfirmPassword};
		// A taken e-mail passes the field checks and is refused only by the backend, so it is
		// tried first with every other field valid.
		type(form, fields, "Laila", "Adel", "01012345678", "sara@example.com", "pass1234", "pass1234");
		form.findViewById(R.id.register).performClick();
		AppDriver.idleUntil("the taken e-mail", () -> error(form, R.id.registerEmail) != null);
		assertEquals("email already exists", error(form, R.id.registerEmail));
		// Round by round: an empty first name, a 34-character last name, a 10-digit telephone, an
		// e-mail with no dot, a 3-character password and a confirmation that differs.
		refuses(form, R.id.register, fields, new String[]{"Laila", "Adel", "01012345678", email, "pass1234", "pass1234"},
				new String[]{"", "ThisLastNameIsLongerThanThirtyTwo!", "0101234567", "laila@example", "abc", "pass4321"},
				"please enter first name", "Last should be less than 128 charcters", "invalid phone number format", "Invalid Email",
				"Password should be more than 3 characters", "Password mismatch");

		// The last round left the confirmation as the bad one, so restoring it makes every field
		// valid.
		field(form, R.id.registerConfirmPassword).setText("pass1234");
		form.findViewById(R.id.register).performClick();
		AppDriver.idleUntil("the registration", form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(started(RegisterPsuhServerNotifucation.class));
		// The form's result is handed to the prompt here; with RESULT_OK the prompt finishes as
		// well.
		shadowOf(login).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		// The id the app holds for the new customer matches the backend's record found through the
		// new e-mail.
		assertEquals(email + " " + New_Landing_Page.currentCustomer.getCustomerId(), server().getEmail() + " " + server().getCustomerId());
	}

	@Test
	public void forgottenPasswordIsSentOnlyForAKnownEmail() {
		RegisterLoginActivity login = prompt();
		login.findViewById(R.id.forgetPassword).performClick();
		Dialog dialog = login.forgetPasswordDialog;
		// Each try gets its own error: empty, malformed, and an address the backend does not know;
		// the last needs the backend, hence waiting for the text instead of asserting at once.
		String[][] tries = {{"", "Please Enter Email Address"}, {"sara@example", "Invalid Email"}, {"nobody@example.com", "Incorrect Email"}};
		for (String[] c : tries) {
			field(dialog, R.id.forgetPasswordEmailEditText).setText(c[0]);
			dialog.findViewById(R.id.forgetPasswordDone).performClick();
			AppDriver.idleUntil(c[1], () -> c[1].equals(error(dialog, R.id.forgetPasswordEmailEditText)));
		}
		field(dialog, R.id.forgetPasswordEmailEditText).setText("sara@example.com");
		dialog.findViewById(R.id.forgetPasswordDone).performClick();
		// A known e-mail closes the dialog and ends in a confirmation toast.
		AppDriver.idleUntil("the reset", () -> !dialog.isShowing());
		assertEquals("Email will be sent to you, check your email", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- the account, from a store

	static CustomerProfileActivity profile(int id, String apiKey) {
		// The store screen's customer header leads to the profile of a signed-in customer.
		return open(store(id, apiKey), R.id.customerHeader, CustomerProfileActivity.class);
	}

	static CustomerProfileActivity newCustomersProfile() {
		// Tests that change the account use a fresh customer, leaving customer 1 as the other
		// tests expect it.
		com.google.gson.JsonObject customer = AppDriver.newCustomer();
		return profile(customer.get("customer_id").getAsInt(), customer.get("api_key").getAsString());
	}

	/** A customer signed in on an earlier run opens the first store. */
	static MainActivity store(int id, String apiKey) {
		// Stored before startApp, so the app starts with this customer signed in.
		AppDriver.signIn(id, apiKey, "en");
		View root = AppDriver.startApp().getWindow().getDecorView();
		AppDriver.idleUntil("the stores", () -> AppDriver.shown(root, R.id.storeImage2) > 0);
		// performClick returns false for a view with no click listener, so the loop stops at the
		// first store logo whose click was handled.
		for (View logo : root.getTouchables())
			if (logo.getId() == R.id.storeImage2 && logo.performClick())
				break;
		// A store opens through the category download screen before its main screen.
		AppDriver.next(DownlaodCategoryActivity.class);
		return AppDriver.next(MainActivity.class);
	}

	static <T extends Activity> T open(Activity from, int link, Class<T> screen) {
		from.findViewById(link).performClick();
		return AppDriver.next(screen);
	}

	static String text(Activity screen, int id) {
		return field(screen, id).getText().toString();
	}

	@Test
	public void profileLinksOpenTheirScreensAndItsCouponLookupShowsACoupon() {
		CustomerProfileActivity profile = profile(1, "seed-api-key-sara");
		assertEquals("Sara Hassan", text(profile, R.id.profileCustomerName));
		// links and screens pair by index; each click is checked only by the intent it starts, and
		// the screens themselves are not built.
		int[] links = {R.id.customerEditInfoLayout, R.id.customerShoppingList, R.id.customerViewWishList, R.id.customerViewOrderHistory,
				R.id.customerViewCredit, R.id.customerChangePassword, R.id.customerAddress};
		Class<?>[] screens = {CustomerEditInformationActivity.class, CustomerShoppingListActivity.class, CustomerWishListActivity.class,
				CustomerOrderHistoryActivity.class, CustomerCreditActivity.class, CustomerChangePasswordActivity.class,
				CustomerAddressesActivity.class};
		for (int i = 0; i < links.length; i++) {
			profile.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		}

		profile.findViewById(R.id.customerCoupon).performClick();
		Dialog entry = profile.dialog;
		// An empty code is refused by a toast, without a lookup.
		entry.findViewById(R.id.check).performClick();
		assertEquals("please, insert coupon code", ShadowToast.getTextOfLatestToast());
		field(entry, R.id.edit_text).setText("NOSUCHCODE");
		entry.findViewById(R.id.check).performClick();
		// At this point the latest alert is the lookup's progress; once it closes, an unknown code
		// leaves the entry open and starts no screen.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		AppDriver.idleUntil("the lookup", () -> !progress.isShowing());
		assertEquals("this coupon not found please try again", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isShowing());
		assertNull(shadowOf(profile).getNextStartedActivity());
		// Spaces and letter case in the code don't matter: " tenoff " finds the coupon shown as
		// TENOFF.
		field(entry, R.id.edit_text).setText(" tenoff ");
		entry.findViewById(R.id.check).performClick();
		CouponActivity coupon = AppDriver.next(CouponActivity.class);
		assertEquals("TENOFF", text(coupon, R.id.coupon_code));
		assertFalse(entry.isShowing());
	}

	/** Looks the code up from the profile's coupon entry. */
	static Dialog lookUp(CustomerProfileActivity profile, String code) {
		profile.findViewById(R.id.customerCoupon).performClick();
		Dialog entry = profile.dialog;
		field(entry, R.id.edit_text).setText(code);
		entry.findViewById(R.id.check).performClick();
		return entry;
	}

	@Test
	public void profileCouponLookupTellsTheCustomerACodeTheyUsedIsUsed() {
		// Sara used WELCOME on order 1001
		lookUp(profile(1, "seed-api-key-sara"), "WELCOME");
		// A used code still opens the coupon screen, which says the code is used.
		CouponActivity coupon = AppDriver.next(CouponActivity.class);
		assertEquals("this code is used Please try to enter another code", text(coupon, R.id.available_text));
	}

	@Test
	public void profileCouponLookupClosesItsLoadingWhenTheServerCannotBeReached() {
		CustomerProfileActivity profile = profile(1, "seed-api-key-sara");
		// offline(true) and offline(false) lead to two different failures, a "Try again" message
		// here and the no-network dialog in the next test; online() in finally restores access for
		// later tests.
		StartUpTest.offline(true);
		try {
			lookUp(profile, "TENOFF");
			// Waits until the latest alert is no longer a progress dialog, then requires that no
			// progress dialog is still showing.
			AppDriver.idleUntil("the error", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
			assertEquals("Try again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(ShadowDialog.getShownDialogs().stream()
					.anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
		} finally {
			StartUpTest.online();
		}
	}

	@Test
	public void profileCouponLookupOfflineLetsTheCustomerCloseTheNoNetworkMessage() {
		CustomerProfileActivity profile = profile(1, "seed-api-key-sara");
		StartUpTest.offline(false);
		try {
			lookUp(profile, "TENOFF");
			// The no-network dialog's cancel button must close it.
			AppDriver.idleUntil("the no-network message", () -> profile.internetConnectionErrorDialog.isShowing());
			profile.internetConnectionErrorDialog.findViewById(R.id.cancel).performClick();
			assertFalse(profile.internetConnectionErrorDialog.isShowing());
		} finally {
			StartUpTest.online();
		}
	}

	@Test
	public void signingOutMakesTheCustomerAGuestAgain() {
		MainActivity store = store(1, "seed-api-key-sara");
		CustomerProfileActivity profile = open(store, R.id.customerHeader, CustomerProfileActivity.class);
		// Drains the service starts made so far, so the check after sign-out sees only its own.
		started(RegisterPsuhServerNotifucation.class);
		profile.findViewById(R.id.logout).performClick();
		assertTrue(profile.isFinishing());
		// The -1 default tells a stored 0 from an absent key; sign-out stores 0 and leaves a
		// current customer with id 0.
		assertEquals(0, prefs().getInt("currentUserId", -1));
		assertEquals(0, New_Landing_Page.currentCustomer.getCustomerId());
		assertTrue(started(RegisterPsuhServerNotifucation.class));
		// The header now leads to the sign-in prompt instead of the profile.
		RegisterLoginActivity login = open(store, R.id.customerHeader, RegisterLoginActivity.class);
		signIn(login, "sara@example.com", "sara1234");
		AppDriver.idleUntil("signing in again", login::isFinishing);
		assertEquals(1, New_Landing_Page.currentCustomer.getCustomerId());
	}

	@Test
	public void editInformationChecksSavesAndShowsTheNewDetails() {
		CustomerProfileActivity profile = newCustomersProfile();
		CustomerEditInformationActivity edit = open(profile, R.id.customerEditInfoLayout, CustomerEditInformationActivity.class);
		// newCustomer registered the telephone 01000000000, which the form shows.
		assertEquals("01000000000", text(edit, R.id.editTelephone));
		// 0612345678 is refused while 0223456789 is accepted.
		refuses(edit, R.id.UpdateCustomerInfo, new int[]{R.id.editFirstName, R.id.editLastName, R.id.editTelephone},
				new String[]{"Mona", "Samir", "0223456789"}, new String[]{"", "ThisLastNameIsLongerThanThirtyTwo!", "0612345678"},
				"please enter first name", "Last should be less than 128 charcters", "invalid phone number format");
		// The rounds left the telephone with its bad value, so it is set back before saving.
		field(edit, R.id.editTelephone).setText("0223456789");
		edit.findViewById(R.id.editBirthDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 2 is March and the field shows 1991-03-07.
		picker.updateDate(1991, 2, 7);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil("the date", () -> !picker.isShowing());
		assertEquals("1991-03-07", text(edit, R.id.editBirthDate));
		edit.findViewById(R.id.UpdateCustomerInfo).performClick();
		AppDriver.idleUntil("the update", edit::isFinishing);

		// Opening the form again shows what was saved, and server() confirms the backend holds the
		// same.
		CustomerEditInformationActivity again = open(profile, R.id.customerEditInfoLayout, CustomerEditInformationActivity.class);
		assertEquals("Samir", text(again, R.id.editLastName));
		assertEquals("0223456789", text(again, R.id.editTelephone));
		assertEquals("1991-03-07", text(again, R.id.editBirthDate));
		Customer saved = server();
		assertEquals("Mona Samir 0223456789 1991-03-07",
				saved.getFirstName() + " " + saved.getLastName() + " " + saved.getTelephone() + " " + saved.getBirthDate());
	}

	@Test
	public void changePasswordChecksAndNeedsTheCurrentOne() {
		CustomerProfileActivity profile = newCustomersProfile();
		CustomerChangePasswordActivity change = open(profile, R.id.customerChangePassword, CustomerChangePasswordActivity.class);
		// Bad values: a 3-character current password, a 21-character new one and a confirmation
		// that differs.
		refuses(change, R.id.changePassowrd, new int[]{R.id.currentPassword, R.id.newPassword, R.id.confirmPassword},
				new String[]{"secret2", "word5678", "word5678"}, new String[]{"abc", "abcdefghijklmnopqrstu", "word8765"},
				"Invalid Password", "Password should be less than 20 characters", "Password mismatch");
		// "secret2" passes the field checks but is not the account's password, "secret1" from
		// newCustomer, so the backend refuses it.
		field(change, R.id.confirmPassword).setText("word5678");
		change.findViewById(R.id.changePassowrd).performClick();
		AppDriver.idleUntil("the refusal", () -> error(change, R.id.currentPassword) != null);
		assertEquals("Incorrect password", error(change, R.id.currentPassword));

		field(change, R.id.currentPassword).setText("secret1");
		change.findViewById(R.id.changePassowrd).performClick();
		AppDriver.idleUntil("the change", change::isFinishing);
		String email = New_Landing_Page.currentCustomer.getEmail();
		// At the backend the old password no longer signs in and the new one does.
		assertTrue(CustomerFetch.login("https://api.store.example/login", email, "secret1").error);
		assertFalse(CustomerFetch.login("https://api.store.example/login", email, "word5678").error);
	}

	static ListView rows(CustomerAddressesActivity book, int count) {
		ListView list = (ListView) book.findViewById(R.id.addressesListview);
		// Waits until loading has ended and both the adapter and the drawn rows number count, so
		// getChildAt reaches every row.
		AppDriver.idleUntil(count + " addresses", () -> !book.progressDialog.isShowing() && list.getAdapter() != null
				&& list.getAdapter().getCount() == count && list.getChildCount() == count);
		return list;
	}

	static String row(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.addressText)).getText().toString();
	}

	static void option(ListView list, int i, int item) {
		list.getChildAt(i).findViewById(R.id.addressOptions).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's listener with the chosen menu item, as a tap on that item would.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	static void save(CustomerAddressesActivity book, CustomerAddressActivity form, String street, String building) {
		// Save is clicked only after the areas have loaded and one is selected.
		AppDriver.idleUntil("the areas", () -> form.areaSpinner.getSelectedItem() != null);
		type(form, new int[]{R.id.addressStreet, R.id.addressBuildingNumber}, street, building);
		form.findViewById(R.id.addressSave).performClick();
		AppDriver.idleUntil("the saving", form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The form's result is handed to the address book, after which its list shows the change.
		shadowOf(book).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
	}

	@Test
	public void addressBookListsAddsEditsAndRemovesButKeepsTheDefault() {
		CustomerProfileActivity profile = profile(1, "seed-api-key-sara");
		CustomerAddressesActivity book = open(profile, R.id.customerAddress, CustomerAddressesActivity.class);
		ListView list = rows(book, 2);
		assertEquals("Road 9, 12, 3, 7, Near the metro station", row(list, 0));
		assertEquals("26th of July St, 5, 1, 2", row(list, 1));
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			CustomerAddressActivity form = AppDriver.next(CustomerAddressActivity.class);
			int area = i + 1; // the address's own area is chosen
			AppDriver.idleUntil("its area", () -> form.areaSpinner.getSelectedItem() != null
					&& ((Area) form.areaSpinner.getSelectedItem()).getAreaId() == area);
			// Only the first address is marked as the default.
			assertEquals(i == 0, ((CheckBox) form.findViewById(R.id.addressIsDefault)).isChecked());
		}

		option(list, 0, R.id.remove);
		// Removing the default address is refused with this message.
		assertEquals("Can not delete default address", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		book.findViewById(R.id.addAddressButton).performClick();
		CustomerAddressActivity added = AppDriver.next(CustomerAddressActivity.class);
		assertEquals("01001234567", field(added, R.id.addressTelephone).getText().toString()); // Sara's own
		type(added, new int[]{R.id.addressFirstName, R.id.addressTelephone, R.id.addressLandmark}, "Mona", "01277788899", "By the club");
		save(book, added, "Street 50", "8");
		list = rows(book, 3);
		// The new row lists street, building and landmark: "Street 50, 8, By the club".
		assertEquals("Street 50, 8, By the club", row(list, 2));

		option(list, 2, R.id.edit); // the form shows the address as it is; only the street changes
		CustomerAddressActivity edit = AppDriver.next(CustomerAddressActivity.class);
		assertEquals("Mona", field(edit, R.id.addressFirstName).getText().toString());
		// The building number goes back as the form shows it, so only the street changes.
		save(book, edit, "Street 51", field(edit, R.id.addressBuildingNumber).getText().toString());
		list = rows(book, 3);
		assertEquals("Street 51, 8, By the club", row(list, 2));
		JsonObject stored = ListsDriver.sara().getAsJsonArray("addresses").get(2).getAsJsonObject();
		// The stored record keeps the first name and telephone typed when adding, and Hassan as
		// last name, which the test never typed.
		assertEquals("Mona Hassan 01277788899", stored.get("first_name").getAsString() + " " + stored.get("last_name").getAsString()
				+ " " + stored.get("phone").getAsString());
		assertEquals("Road 9, 12, 3, 7, Near the metro station", row(list, 0));

		// Removing the added address leaves two rows, the second again the seeded one.
		option(list, 2, R.id.remove);
		list = rows(book, 2);
		assertEquals("26th of July St, 5, 1, 2", row(list, 1));
	}
}
