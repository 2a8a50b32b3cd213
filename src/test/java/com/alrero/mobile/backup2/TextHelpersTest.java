/*
 * Checks the small text helpers. PathUtils.readUntil reads a list up to its record delimiter, and
 * StringUtils.splitOnDelimiter splits a record on its field delimiter. It also covers a path's
 * parent, an MD5-based Base64 id, ISO-8601 dates with offsets and decimal rounding.
 */
package com.alrero.mobile.backup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class TextHelpersTest {

    @Test
    public void recordsAndFieldsAreSplitAsTheListFilesWriteThem() throws Exception {
        // Records end with {!!!@@@}, fields inside a record are separated by {$$$###}, and the
        // last record is empty.
        String list = "album{$$$###}path{!!!@@@}Camera{$$$###}/sdcard/DCIM/a.jpg{!!!@@@}{$$$###}";
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(list.getBytes()));
        // readUntil returns the text before the delimiter and consumes the delimiter, so this
        // record keeps its inner field separator.
        assertEquals("album{$$$###}path", PathUtils.readUntil(reader, "{!!!@@@}"));
        String record = PathUtils.readUntil(reader, "{!!!@@@}");
        assertEquals(Arrays.asList("Camera", "/sdcard/DCIM/a.jpg"), StringUtils.splitOnDelimiter(record, "{$$$###}"));
        // An empty record splits into one empty string, not into an empty list.
        assertEquals(Arrays.asList(""), StringUtils.splitOnDelimiter(PathUtils.readUntil(reader, "{!!!@@@}"), "{$$$###}"));
        // Once the reader is exhausted, readUntil returns null, which is how a caller detects the
        // end of the list.
        assertNull(PathUtils.readUntil(reader, "{!!!@@@}"));
        // A trailing delimiter adds no empty last field, but an empty field between two delimiters
        // is kept.
        assertEquals(Arrays.asList("1", "", "hi"), StringUtils.splitOnDelimiter("1{$$$###}{$$$###}hi{$$$###}", "{$$$###}"));
    }

    @Test
    public void pathsIdsDatesAndRounding() throws Exception {
        assertEquals("/sdcard/DCIM", PathUtils.getParentPath("/sdcard/DCIM/a.jpg"));
        // A file directly under the root gets "/" as its parent, while a name with no slash has no
        // parent at all.
        assertEquals("/", PathUtils.getParentPath("/a.jpg"));
        assertNull(PathUtils.getParentPath("a.jpg"));
        assertEquals("Photo", PathUtils.getParentPath("Photo/a.jpg"));

        String id = StringUtils.md5Base64("/sdcard/DCIM/Camera");
        assertEquals(id, StringUtils.md5Base64("/sdcard/DCIM/Camera"));
        assertNotEquals(id, StringUtils.md5Base64("/sdcard/DCIM/Other"));
        // An MD5 digest is 16 bytes, and padded Base64 of 16 bytes is 24 characters.
        assertEquals(24, id.length());

        // 00:57:02 at +05:30 is 19:27:02 UTC on the day before. This is checked by converting to a
        // UTC calendar and by comparing with the same instant written with Z.
        Calendar c = IsoDateParser.parseDate("2010-04-22T00:57:02+05:30");
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(c.getTimeInMillis());
        assertEquals(2010, utc.get(Calendar.YEAR));
        assertEquals(21, utc.get(Calendar.DAY_OF_MONTH));
        assertEquals(19, utc.get(Calendar.HOUR_OF_DAY));
        assertEquals(27, utc.get(Calendar.MINUTE));
        assertEquals(c.getTimeInMillis(), IsoDateParser.parseDate("2010-04-21T19:27:02Z").getTimeInMillis());

        // A delta of 0 demands exact double equality with the literal, so round must land on the
        // nearest representable value.
        assertEquals(3.14, MathUtils.round(3.14159, 2), 0);
        // 12.46 to one place gives 12.5, showing rounding rather than truncation.
        assertEquals(12.5, MathUtils.round(12.46, 1), 0);
    }
}
