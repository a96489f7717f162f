package com.obravia.vodafonekiosk.utils;

public class Utils {

	private static final String[] MONTHS_PT = {"janeiro", "fevereiro", "março", "abril", "maio", "junho",
			"julho", "agosto", "setembro", "outubro", "novembro", "dezembro"};

	/**
	 * The Portuguese name of a Calendar.MONTH value (0 = janeiro).
	 */
	public static String getMonthName(int month) {
		return MONTHS_PT[month];
	}
}
