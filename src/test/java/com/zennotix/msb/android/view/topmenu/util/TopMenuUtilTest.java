/*
 * Checks TopMenuUtil's static helpers: label parsing, indexed keywords, the date forms
 * convertTicketDate accepts and the states checkTicketDate gives around an expiry, whose date also
 * comes from convertTicketDate.
 */
package com.zennotix.msb.android.view.topmenu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;

/** The label, keyword, date and expiry rules the top-menu tabs are built from. */
public class TopMenuUtilTest {

    private static final long DAY = TopMenuUtil.MILLISECONDS_IN_DAY;

    /**
     * Formats as the Tokyo calendar day, so the expected strings hold whatever the JVM's default
     * zone is.
     */
    private static String day(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return d == null ? null : f.format(d);
    }

    @Test
    public void labelsAndIndexedKeywords() {
        // Keys and values are trimmed, inner runs of spaces shrink to one, a yen sign before n
        // becomes a newline, and "empty=" and "flag" are left out, hence three entries.
        HashMap<String, String> m = TopMenuUtil.parseLabel("specialProcKeyword = K ,title=A\u00a5nB,\tx=  y  z,empty=,flag");
        assertEquals("K", m.get("specialProcKeyword"));
        assertEquals("A\nB", m.get("title"));
        assertEquals("y z", m.get("x"));
        assertEquals(3, m.size());
        // One entry with two '=' signs makes the whole result null, not just that entry.
        assertNull(TopMenuUtil.parseLabel("specialProcKeyword=K,a=b=c"));

        // Only the exact two-digit form matches: 2 is "02", not "2" or "002".
        assertTrue(TopMenuUtil.isIndexedKeyword("TOPMENU_OTHER_LAST_USE_02", "TOPMENU_OTHER_LAST_USE_", 2));
        assertFalse(TopMenuUtil.isIndexedKeyword("TOPMENU_OTHER_LAST_USE_03", "TOPMENU_OTHER_LAST_USE_", 2));
        assertFalse(TopMenuUtil.isIndexedKeyword("TOPMENU_OTHER_LAST_USE_2", "TOPMENU_OTHER_LAST_USE_", 2));
        assertFalse(TopMenuUtil.isIndexedKeyword("TOPMENU_OTHER_LAST_USE_002", "TOPMENU_OTHER_LAST_USE_", 2));
    }

    @Test
    public void ticketDates() {
        // two-digit years: Heisei for the pass and green icons, 2000+ for icon 3; '-' fills month and day
        assertEquals("2014-11-26", day(TopMenuUtil.convertTicketDate(1, "26.11.26")));
        // Here 26 reads as 1988 + 26 = 2014, as for icon 1.
        assertEquals("2014-01-05", day(TopMenuUtil.convertTicketDate(2, "26.-1.-5")));
        assertEquals("2026-11-26", day(TopMenuUtil.convertTicketDate(3, "26.11.26")));
        // eight digits, whatever the icon, from 2005-01-01 on
        assertEquals("2005-01-01", day(TopMenuUtil.convertTicketDate(1, "20050101")));
        assertNull(TopMenuUtil.convertTicketDate(3, "20041231"));
        // Month 13 gives null rather than rolling over into the next year.
        assertNull(TopMenuUtil.convertTicketDate(3, "20051301"));
        assertNull(TopMenuUtil.convertTicketDate(1, "2014.11.26"));
    }

    @Test
    public void expiryStates() {
        Date expire = TopMenuUtil.convertTicketDate(1, "26.11.26");
        // the day ends at 03:00 Tokyo time on the next day
        long end = expire.getTime() + DAY + 3 * 3600 * 1000L;
        // End is 2014-11-27 03:00 Tokyo: warning from 11-19 03:00, expired from end itself, hidden
        // from 12-03 03:00; each boundary is probed a millisecond either side.
        assertEquals(TopMenuUtil.EXPIRE_STATUS_NONE, TopMenuUtil.checkTicketDate(expire, new Date(end - 8 * DAY - 1)));
        assertEquals(TopMenuUtil.EXPIRE_STATUS_WARN, TopMenuUtil.checkTicketDate(expire, new Date(end - 8 * DAY)));
        assertEquals(TopMenuUtil.EXPIRE_STATUS_WARN, TopMenuUtil.checkTicketDate(expire, new Date(end - 1)));
        assertEquals(TopMenuUtil.EXPIRE_STATUS_OVER, TopMenuUtil.checkTicketDate(expire, new Date(end)));
        assertEquals(TopMenuUtil.EXPIRE_STATUS_OVER, TopMenuUtil.checkTicketDate(expire, new Date(end + 6 * DAY - 1)));
        assertEquals(TopMenuUtil.EXPIRE_STATUS_HIDE, TopMenuUtil.checkTicketDate(expire, new Date(end + 6 * DAY)));
    }
}
