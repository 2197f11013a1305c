/*
 * Stand-in for the Spanish tax agency's (AEAT) NIF validation library class
 * com.aeat.valida.Validador: checkNif applies the public control rules of the DNI (8 digits and a
 * letter), the NIE (X, Y or Z, 7 digits and a letter) and the CIF / legal-entity NIF (a letter,
 * 7 digits and a control digit or letter; K, L and M are people's NIFs with the same rule).
 */
package com.aeat.valida;

public class Validador {

	private static final int NIF_DNI = 1;
	private static final int NIF_NIE = 2;
	private static final int NIF_CIF = 3;
	private static final int INVALID = 0;

	private static final String DNI_LETTERS = "TRWAGMYFPDXBNJZSQVHLCKE";
	private static final String CIF_LETTERS = "JABCDEFGHI";
	private static final String CIF_FIRST = "ABCDEFGHJKLMNPQRSUVW";

	/** @return 1 (DNI), 2 (NIE) or 3 (CIF) for a valid number, 0 otherwise. */
	public int checkNif(String nif) {
		if (nif == null) {
			return INVALID;
		}
		String value = nif.trim().toUpperCase();
		if (value.matches("\\d{8}[A-Z]")) {
			return dniLetter(value.substring(0, 8)) == value.charAt(8) ? NIF_DNI : INVALID;
		}
		if (value.matches("[XYZ]\\d{7}[A-Z]")) {
			String number = "XYZ".indexOf(value.charAt(0)) + value.substring(1, 8);
			return dniLetter(number) == value.charAt(8) ? NIF_NIE : INVALID;
		}
		if (value.matches("[A-Z]\\d{7}[0-9A-J]") && CIF_FIRST.indexOf(value.charAt(0)) >= 0) {
			return checkCif(value) ? NIF_CIF : INVALID;
		}
		return INVALID;
	}

	private static char dniLetter(String number) {
		return DNI_LETTERS.charAt(Integer.parseInt(number) % 23);
	}

	/**
	 * Digits in even places are added; those in odd places are doubled and their figures added. The
	 * control digit is what takes the sum to the next ten; its letter is CIF_LETTERS at that digit.
	 * P, Q, R, S, N, W, K, L, M and non-residents (province 00) take the letter; A, B, E, H the
	 * digit; the others either.
	 */
	private static boolean checkCif(String value) {
		int sum = 0;
		for (int i = 1; i <= 7; i++) {
			int digit = value.charAt(i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				digit = digit / 10 + digit % 10;
			}
			sum += digit;
		}
		int controlDigit = (10 - sum % 10) % 10;
		char first = value.charAt(0);
		char control = value.charAt(8);
		boolean letterControl = "PQRSNWKLM".indexOf(first) >= 0 || value.startsWith("00", 1);
		boolean digitControl = "ABEH".indexOf(first) >= 0;
		boolean isLetterOk = control == CIF_LETTERS.charAt(controlDigit);
		boolean isDigitOk = control == (char) ('0' + controlDigit);
		if (letterControl) {
			return isLetterOk;
		}
		if (digitControl) {
			return isDigitOk;
		}
		return isLetterOk || isDigitOk;
	}
}
