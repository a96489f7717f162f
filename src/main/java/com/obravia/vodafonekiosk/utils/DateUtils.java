/*
 * Date helpers built on Calendar and SimpleDateFormat that parse and format strings, add days,
 * weeks or months, and give Portuguese day, month and year text. They also count days between two
 * instants. Each call builds its own Calendar and formatter, so calls share nothing but the fixed
 * weekday name arrays.
 */
package com.obravia.vodafonekiosk.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

	private final String[] weekdaysEN = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	private final String[] weekdaysPT = {"DOM", "SEG", "TER", "QUA", "QUI", "SEX", "SAB"};
	private final String[] weekdaysFullPT = {"domingo", "segunda-feira", "terça-feira", "quarta-feira", "quinta-feira", "sexta-feira", "sábado"};

	public static long getTimeInMillis() {
		Calendar c = Calendar.getInstance();
		return c.getTimeInMillis();
	}

	/**
	 * If the string does not match the pattern, the stack trace is printed and the current time is
	 * returned, because the Calendar still holds now.
	 */
	public long getTimeInMillis(String strDate, String strFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(sdf.parse(strDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c.getTimeInMillis();
	}

	/**
	 * Formats in the device's default locale and time zone.
	 */
	public String getTimeSpecialFormat(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified
		// format.
		DateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	public String getDayOfWeek(long milliSeconds, boolean completeName) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day-1 indexes arrays that start
		// with Sunday; a Monday (2) gives "SEG" or "segunda-feira".
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		return completeName ? weekdaysFullPT[day-1] : weekdaysPT[day-1];
	}

	public String getAndroidYEAR() {

		Calendar c = Calendar.getInstance();

		Locale localePT = new Locale( "pt", "PT" );
		SimpleDateFormat fmt = new SimpleDateFormat( "yyyy", localePT );

		String formattedDate = fmt.format(c.getTime());

		return formattedDate;

	}

	/**
	 * "MMMM" in the pt-PT locale gives the full Portuguese month name.
	 */
	public String getAndroidMONTH() {

		Calendar c = Calendar.getInstance();

		Locale localePT = new Locale( "pt", "PT" );
		SimpleDateFormat fmt = new SimpleDateFormat( "MMMM", localePT );

		String formattedDate = fmt.format(c.getTime());

		return formattedDate;

	}

	public String getAndroidDAY() {

		Calendar c = Calendar.getInstance();

		Locale localePT = new Locale( "pt", "PT" );
		SimpleDateFormat fmt = new SimpleDateFormat( "dd", localePT );

		String formattedDate = fmt.format(c.getTime());

		return formattedDate;

	}

	/**
	 * Expects strData as yyyy-MM-dd and strPlus as an integer string, and parseInt throws
	 * NumberFormatException otherwise. dateType 1 adds days, 2 adds weeks as days times seven, 3
	 * adds months, and any other value falls back to days. For example, strPlus "2" with type 2
	 * adds 14 days. An unparsable date is logged and today is used instead.
	 */
	public String getDatePlus(String strData, String strPlus, int dateType) {

		int plusNum = Integer.parseInt(strPlus);

		int plusType = Calendar.DATE;

		if(dateType == 1) {
			plusType = Calendar.DATE;
		} else if (dateType == 2) {
			plusType = Calendar.DATE;
			plusNum = plusNum * 7;
		} else if (dateType == 3) {
			plusType = Calendar.MONTH;
		}


		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance();

		try {
			c.setTime(sdf.parse(strData));
		} catch (ParseException e) {
			e.printStackTrace();


		}


		c.add(plusType, plusNum);  // number of days or months to add

		return sdf.format(c.getTime());

	}

	/**
	 * Uses the same type codes as getDatePlus; isAdd false subtracts by negating the amount, so
	 * plusNum 3 with type 3 goes back three months.
	 */
	public long getMillisAddSubtract(long milliSeconds, int plusNum, int dateType, boolean isAdd) {

		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(milliSeconds);

		int plusType = Calendar.DATE;

		if(dateType == 1) {
			plusType = Calendar.DATE;
		} else if (dateType == 2) {
			plusType = Calendar.DATE;
			plusNum = plusNum * 7;
		} else if (dateType == 3) {
			plusType = Calendar.MONTH;
		}

		if(isAdd) {
			calendar.add(plusType, plusNum);
		} else {
			calendar.add(plusType, -plusNum);
		}

		return calendar.getTimeInMillis();

	}

	public String getDay(long milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);

		Locale localePT = new Locale( "pt", "PT" );
		SimpleDateFormat fmt = new SimpleDateFormat( "dd", localePT );

		String formattedDate = fmt.format(calendar.getTime());

		return formattedDate;
	}

	public String getMonth(long milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		Locale localePT = new Locale( "pt", "PT" );
		// "MMM" gives the abbreviated Portuguese month name.
		SimpleDateFormat fmt = new SimpleDateFormat( "MMM", localePT );

		String formattedDate = fmt.format(calendar.getTime());

		return formattedDate;
	}

	public String getYear(long milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		Locale localePT = new Locale( "pt", "PT" );
		SimpleDateFormat fmt = new SimpleDateFormat( "yyyy", localePT );

		String formattedDate = fmt.format(calendar.getTime());

		return formattedDate;
	}

	/**
	 * Divides the millisecond difference by 86,400,000, the milliseconds in a day, as a float. A
	 * 36-hour gap gives 1.5, and an end before the start gives a negative count.
	 */
	public static Float getDaysBetweenDates(long milliSecondsEnd, long milliSecondsStart) {

		long milliDiff = milliSecondsEnd - milliSecondsStart;

		float dayCount = (float) milliDiff / (24 * 60 * 60 * 1000);

		return dayCount;
	}
	
}
