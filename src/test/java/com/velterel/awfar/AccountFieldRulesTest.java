/*
 * Checks the static ValidationField rules at their edges: a name passes at 32 characters and fails
 * at 33, a password passes from 4 to 20 characters, and telephones, Facebook telephones and
 * e-mails each map to the constant codes the screens act on.
 */
package com.velterel.awfar;

import static com.velterel.awfar.ValidationField.*;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The field rules that sign-in, registration and the account screens rest on, at their limits. */
public class AccountFieldRulesTest {

	@Test
	public void namesAndPasswordsHaveTheirLengthLimits() {
		// n32 is exactly 32 characters and p20 exactly 20, so one more character on either crosses
		// the upper limit.
		String n32 = "abcdefghijklmnopqrstuvwxyzabcdef", p20 = "abcdefghijklmnopqrst";
		assertArrayEquals(new int[]{VALID_NAME, INVALID_LONG_NAME}, new int[]{validateName(n32), validateName(n32 + "g")});
		// Traced: 3 characters is too short, 4 and 20 pass, 21 is too long.
		assertArrayEquals(new int[]{INVALID_SHORT_PASSWORD, VALID_PASSWORD, VALID_PASSWORD, INVALID_LONG_PASSWORD},
				new int[]{validatePassword("abc"), validatePassword("abcd"), validatePassword(p20), validatePassword(p20 + "u")});
	}

	@Test
	public void telephonesAndEmails() {
		// The country decides the rule: "0512345678" fails for Egypt but passes for Saudi Arabia,
		// a leading '+' is accepted and a letter is not, and an empty country still accepts a
		// number starting 02.
		assertArrayEquals(new int[]{VALID_TELEPHONE, VALID_TELEPHONE, INVALID_FORMAT_TELEPHONE, INVALID_FORMAT_TELEPHONE, VALID_TELEPHONE},
				new int[]{validateTelephone("+01012345678", "Egypt"), validateTelephone("0223456789", ""),
						validateTelephone("0101234567x", "Egypt"), validateTelephone("0512345678", "Egypt"),
						validateTelephone("0512345678", "Saudi Arabia")});
		// With no country given, a Facebook number starting 05 passes and one starting 06 does
		// not.
		assertArrayEquals(new int[]{VALID_TELEPHONE, INVALID_FORMAT_TELEPHONE},
				new int[]{validateTelephoneViaFacebook("0512345678"), validateTelephoneViaFacebook("0612345678")});
		// Spaces around the address are accepted, a domain with no dot and a space inside are not,
		// and an empty string gives EMPTY_FIELD rather than INVALID_EMAIL.
		assertArrayEquals(new int[]{VALID_EMAIL, VALID_EMAIL, INVALID_EMAIL, INVALID_EMAIL, EMPTY_FIELD},
				new int[]{emailValidate("sara.h@mail.example.com"), emailValidate(" sara@example.com "), emailValidate("sara@example"),
						emailValidate("sara example@x.com"), emailValidate("")});
	}
}
