/*
 * Static checks for form fields that return the int codes declared here instead of a boolean.
 * EMPTY_FIELD (0) stands for null or empty input, and callers compare each result with the
 * matching VALID_ constant. Name, address and password are checked by length bounds, telephone
 * numbers by digit and prefix rules that can depend on a country name, and email checking is
 * passed to EmailValidator. checkDigit is the digits-only helper that validateTelephone uses.
 */
package com.velterel.awfar;

public class ValidationField {

	/**
	 * Each validate method returns this when the input it checks is null or has zero length.
	 */
	public static final int EMPTY_FIELD = 0;

	public static final int VALID_NAME = 1;
	public static final int INVALID_SHORT_NAME = 2;
	public static final int INVALID_LONG_NAME = 3;

	public static final int VALID_PASSWORD = 4;
	public static final int INVALID_SHORT_PASSWORD = 5;
	public static final int INVALID_LONG_PASSWORD = 6;

	public static final int VALID_TELEPHONE = 7;
	public static final int INVALID_FORMAT_TELEPHONE = 8;

	public static final int VALID_CONFIRM_PASSWORD = 10;
	public static final int INVALID_CONFIRM_PASSWORD = 11;

	public static final int VALID_EMAIL= 12;
	public static final int INVALID_EMAIL= 13;

	public static final int VALID_ADDRESS = 12;
	public static final int INVALID_SHORT_ADDRESS = 13;
	public static final int INVALID_LONG_ADDRESS = 14;

	/**
	 * Only an upper bound applies here. A length of 1 to 32 gives VALID_NAME and 33 or more gives
	 * INVALID_LONG_NAME, so INVALID_SHORT_NAME is never returned by this method.
	 */
	public static int validateName(String name) {
		// check if name field is inserted or not
		int valid;
		if (name == null || name.length() == 0) {
			valid = EMPTY_FIELD;
		} else if (name.length() > 32) {
			valid = INVALID_LONG_NAME;
		} else {
			valid = VALID_NAME;
		}
		return valid;
	}


	/**
	 * A length of 1 or 2 gives INVALID_SHORT_ADDRESS, 3 to 128 gives VALID_ADDRESS, and more than
	 * 128 gives INVALID_LONG_ADDRESS. The string is not trimmed, so spaces count toward the
	 * length.
	 */
	public static int validateAddress(String address) {
		// check if address field is inserted or not
		int valid;
		if (address == null || address.length() == 0) {
			valid = EMPTY_FIELD;
		} else if (address.length() < 3) {
			valid = INVALID_SHORT_ADDRESS;
		}else if (address.length() > 128) {
			valid = INVALID_LONG_ADDRESS;
		} else {
			valid = VALID_ADDRESS;
		}
		return valid;
	}

	public static int validateTelephone(String telephone , String country) {
		int validate;
		// A blank country is treated as Egypt. The contains tests below also match longer names
		// such as "Saudi Arabia" in any letter case.
		if (country.trim().isEmpty()) {
			country = "egypt";
		}

		if (telephone == null || telephone.length() == 0) {
			validate = EMPTY_FIELD;
		} else if (telephone.length() > 2) {
			if(telephone.charAt(0)=='+'){
				telephone=telephone.substring(1);
			}
			// After the '+' is dropped, these shapes are accepted: for Saudi, 05 with 10 digits or
			// 01 with 7; for Egypt, 01 with 11; for any country, 02 or 03 with 10. Example:
			// "+01012345678" with a blank country becomes "01012345678", which has 11 digits and
			// starts with 01, so the result is VALID_TELEPHONE.
			if(checkDigit(telephone)){

				if((country.trim().toLowerCase().equals("saudi") || country.trim().toLowerCase().contains("saudi") )&& telephone.length() == 10 && (telephone.subSequence(0, 2).equals("05"))){
					validate = VALID_TELEPHONE;
				}else if((country.trim().toLowerCase().equals("egypt") || country.trim().toLowerCase().contains("egypt") )
						&& (telephone.subSequence(0, 2).equals("01")) && telephone.length() == 11){
					validate = VALID_TELEPHONE;
				}else if((country.trim().toLowerCase().equals("saudi") || country.trim().toLowerCase().contains("saudi") )
						&& telephone.length() == 7 && (telephone.subSequence(0, 2).equals("01"))){
					validate = VALID_TELEPHONE;
				}else if ((telephone.subSequence(0, 2).equals("02")  || telephone.subSequence(0, 2).equals("03")) && telephone.length() == 10 ) {
					validate = VALID_TELEPHONE;
				} else {
					validate = INVALID_FORMAT_TELEPHONE;
				}
			}
			else{
				validate = INVALID_FORMAT_TELEPHONE;
			}
		} else {
			validate = INVALID_FORMAT_TELEPHONE;
		}

		return validate;
	}

	/**
	 * Uses the same prefix and length shapes as validateTelephone, but with no country test and no
	 * digit test. Any shape matches regardless of region, and "05abcdefgh" passes because it has
	 * 10 characters and starts with 05.
	 */
	public static int validateTelephoneViaFacebook(String telephone) {
		int validate;
		if (telephone == null || telephone.length() == 0) {
			validate = EMPTY_FIELD;
		} else if (telephone.length() > 2) {
			if(telephone.charAt(0)=='+'){
				telephone=telephone.substring(1);
			}
			if(telephone.length() == 10 && (telephone.subSequence(0, 2).equals("05"))){
				validate = VALID_TELEPHONE;
			}else if((telephone.subSequence(0, 2).equals("01")) && telephone.length() == 11){
				validate = VALID_TELEPHONE;
			}else if(telephone.length() == 7 && (telephone.subSequence(0, 2).equals("01"))){
				validate = VALID_TELEPHONE;
			}else if (((telephone.subSequence(0, 2).equals("02")) ||(telephone.subSequence(0, 2).equals("03")))  && telephone.length() == 10 ) {
				validate = VALID_TELEPHONE;
			} else {
				validate = INVALID_FORMAT_TELEPHONE;
			}
		} else {
			validate = INVALID_FORMAT_TELEPHONE;
		}

		return validate;
	}

	/**
	 * A length of 4 to 20 gives VALID_PASSWORD, 1 to 3 gives INVALID_SHORT_PASSWORD, and 21 or
	 * more gives INVALID_LONG_PASSWORD.
	 */
	public static int validatePassword(String password) {
		int validate;
		if (password == null || password.length() == 0) {
			validate = EMPTY_FIELD;
		} else if (password.length() < 4) {
			validate = INVALID_SHORT_PASSWORD;
		} else if (password.length() > 20) {
			validate = INVALID_LONG_PASSWORD;
		} else {
			validate = VALID_PASSWORD;
		}

		return validate;
	}

	/**
	 * Only confirmPassword is tested for emptiness. The match uses String.equals, so it is
	 * case-sensitive and password must be non-null.
	 */
	public static int validateConfirmPassword(String password,
			String confirmPassword) {
		int validate;
		if (confirmPassword == null || confirmPassword.length() == 0) {
			validate = EMPTY_FIELD;
		} else if (!password.equals(confirmPassword)) {
			validate = INVALID_CONFIRM_PASSWORD;
		} else {
			validate = VALID_CONFIRM_PASSWORD;
		}

		return validate;
	}
	
	
	/**
	 * Non-empty input goes to a new EmailValidator, and its boolean result maps to VALID_EMAIL or
	 * INVALID_EMAIL.
	 */
	public static int emailValidate(String email){
		int validate = 0;
		if (email == null || email.length() == 0) {
			validate = EMPTY_FIELD;
		} else {
			EmailValidator emailValidator = new EmailValidator(); 
			if(emailValidator.validate(email)){
				validate = VALID_EMAIL; 
			}else{
				validate =  INVALID_EMAIL ;
			}
		}
		return validate;
	}
	
	
	/**
	 * Returns true when every character is an ASCII digit 0 to 9, so an empty string also returns
	 * true. A '+' or a space makes it false, which is why validateTelephone strips a leading '+'
	 * first.
	 */
	public static Boolean checkDigit(String number) {
		String digits="0123456789";
		for(int i=0;i<number.length();i++) {
			if(!digits.contains(number.charAt(i)+""))
				return false;
		}
		return true;
	}

}
