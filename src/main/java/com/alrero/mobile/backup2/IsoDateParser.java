package com.alrero.mobile.backup2;

import com.codename1.l10n.ParseException;
import com.codename1.l10n.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A class that parses an ISO8601 source string and returns an instance of
 * java.util.Calendar initialized to the date & time specified by the input. The
 * timezone may be specified in either Zulu or the +/-hh:mm format.
 * 
 * The accepted format of the source string is the following (note the required
 * timezone suffix): YYYY-MM-DDThh:mm:ssZ|+hh:mm (ex:
 * "2010-04-22T00:57:02+05:30").
 *
 */
public class IsoDateParser {

	/**
	 * 
	 * @param isoDate
	 *            ISO 8601 date/time string (see source description)
	 * @return a new calendar set to the date and time specified by the input
	 *         string
	 * @throws ParseException
	 */
	public static Calendar parseDate(String isoDate)
			throws ParseException {

		// The calendar keeps the default time zone; only the instant comes from the input.
		Calendar calendar = Calendar.getInstance();

		// Replace "Z" with +00:00
		isoDate = StringUtils.replace(isoDate, "Z", "+00:00");

		// build a substring without colon
		String substr;

		try {
			// Drops the colon at index 22, so "2010-04-22T00:57:02+05:30" becomes "...+0530" for
			// the Z pattern. Input shorter than 23 characters fails here.
			substr = isoDate.substring(0, 22) + isoDate.substring(23);
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Invalid length", 0);
		}

		Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(substr);
				
		calendar.setTime(date);
		
		return calendar;
	}
}
