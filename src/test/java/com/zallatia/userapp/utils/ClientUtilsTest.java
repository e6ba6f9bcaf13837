/*
 * Checks ClientUtils' input rules and helpers by example: phone-number and password checks, a
 * length that counts Chinese characters double, one-based substrings, date parsing and formatting,
 * and JSON reads that fall back to defaults.
 */
package com.zallatia.userapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The form rules and date helpers the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientUtilsTest {

	@Test
	public void mobileNumberIsElevenDigitsStartingWithOne() {
		// Exactly eleven digits with a leading 1 passes; a ten-digit number, a leading 2 or a
		// letter fails.
		assertTrue(ClientUtils.isMobileNo("13812345678"));
		assertFalse(ClientUtils.isMobileNo("1381234567"));
		assertFalse(ClientUtils.isMobileNo("23812345678"));
		assertFalse(ClientUtils.isMobileNo("1381234567a"));
	}

	@Test
	public void passwordNeedsSixToTwelveUpperLowerAndDigits() {
		// The boundary lengths six and twelve pass, while five and thirteen fail; lowercase-only,
		// uppercase-only, no-digit and a space each fail.
		assertTrue(ClientUtils.IsPasswLength("Abc123"));
		assertTrue(ClientUtils.IsPasswLength("Abcdef123456"));
		assertFalse(ClientUtils.IsPasswLength("Abc12"));
		assertFalse(ClientUtils.IsPasswLength("Abcdef1234567"));
		assertFalse(ClientUtils.IsPasswLength("abc123"));
		assertFalse(ClientUtils.IsPasswLength("ABC123"));
		assertFalse(ClientUtils.IsPasswLength("Abcdef"));
		assertFalse(ClientUtils.IsPasswLength("Abc 123"));
	}

	@Test
	public void chineseCharactersCountTwiceInTheLength() {
		assertEquals(6, ClientUtils.strLength("abc123"));
		// Two Chinese characters at two each plus two digits gives 2*2 + 2 = 6.
		assertEquals(6, ClientUtils.strLength("密码12"));
	}

	@Test
	public void middleCountsFromOne() {
		// Start 8, counted from one, lands on the 5 of 13812345678, giving 5678; a start past the
		// end yields an empty string.
		assertEquals("5678", ClientUtils.middle("13812345678", 8, 4));
		assertEquals("", ClientUtils.middle("138", 8, 4));
	}

	@Test
	public void aTimeAfterNowIsRefusedAndTimesRoundTrip() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// One hour either side of now, in the minute format DateCompare parses, keeps the result
		// clear of minute rounding.
		String past = format.format(new Date(System.currentTimeMillis() - 3600000L));
		String future = format.format(new Date(System.currentTimeMillis() + 3600000L));
		assertTrue(ClientUtils.DateCompare(past));
		assertFalse(ClientUtils.DateCompare(future));

		long time = ClientUtils.getStringToDate("2016-03-05 08:09");
		assertEquals("2016-03-05 08:09", ClientUtils.getDateToStringYMDHM(time));
		assertEquals("2016-03-05", ClientUtils.getDateToString(time));
		assertEquals("08:09", ClientUtils.getDateToStringHM(time));
		// A string without the time part does not parse and gives 0.
		assertEquals(0, ClientUtils.getStringToDate("2016-03-05"));
	}

	@Test
	public void successIsFlagZeroAndMissingFieldsGiveDefaults() throws Exception {
		JSONObject ok = new JSONObject("{\"flag\":0,\"n\":3}");
		// Only a flag of 0 is success; any other value, or no flag at all, fails.
		assertTrue(ClientUtils.isSuccessful(ok));
		assertFalse(ClientUtils.isSuccessful(new JSONObject("{\"flag\":2}")));
		assertFalse(ClientUtils.isSuccessful(new JSONObject("{}")));
		// Missing keys give an empty string, 0 or false; present keys are read as stored.
		assertEquals("", ClientUtils.getStringFromJsonObject(ok, "missing"));
		assertEquals(0, ClientUtils.getIntFromJsonObject(ok, "missing"));
		assertEquals(3, ClientUtils.getLongFromJsonObject(ok, "n"));
		assertFalse(ClientUtils.getBooleanFromJsonObject(ok, "missing"));
	}
}
