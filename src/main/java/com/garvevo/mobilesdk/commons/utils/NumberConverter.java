package com.garvevo.mobilesdk.commons.utils;

import java.math.BigDecimal;

/**
 * Writes numbers the same way whatever the device locale is.
 */
public class NumberConverter {

	public static String convert(double number) {
		return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
	}
}
