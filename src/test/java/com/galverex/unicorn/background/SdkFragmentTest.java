/*
 * Exercises two Tencent SDK classes from the test side: event reports fired through
 * com.tencent.hlyyb.common.a.b.a.a, and the per-host address lists read through b_2. The report
 * test fires events and then polls the sent report lines with report, which matches on the event
 * id followed by a space. The address test passes a schedule to f.deliver, starts a reload, and
 * checks how the address order changes with results, reloads and clears. The finally block passes
 * null to f.deliver so later tests start without that schedule.
 */
package com.galverex.unicorn.background;

import com.galverex.unicorn.AppTest;
import com.tencent.hlyyb.common.a.a_2;
import com.tencent.hlyyb.common.a.b_2;
import com.tencent.hlyyb.common.a.c.b;
import com.tencent.hlyyb.common.a.e;
import com.tencent.hlyyb.common.d.f;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J70-J71: the Tencent SDK fragments through their public calls, against the SDK stand-ins. */
public class SdkFragmentTest extends AppTest {

    /** The latest sent report of an event ("id ok|failed {key=value, ...}"), waiting for the report thread. */
    static String report(String eventId) {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the matched line back.
        String[] found = new String[1];
        waitFor("report " + eventId, () -> {
            // The scan runs over every line on each poll without breaking, so found[0] ends on the
            // last matching line in the list.
            for (String line : e.sentReports()) {
                if (line.startsWith(eventId + " ")) {
                    found[0] = line;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void eventReportsAreSentWithTheirFields() {
        Map<String, String> params = new HashMap<>();
        params.put("K1", "v1");
        Map<String, String> extras = new HashMap<>();
        extras.put("B83", "1560340800000"); // epoch ms -> a date
        extras.put("X9", "extra");
        com.tencent.hlyyb.common.a.b.a.a("evt_tracked", 7, 0, "all fine", params, extras, false);
        String tracked = report("evt_tracked");
        assertTrue(tracked, tracked.startsWith("evt_tracked ok {"));
        for (String field : new String[]{"B3=7", "B7=0", "B8=all fine", "K1=v1", "X9=extra", "B83=2019-06-1"}) {
            assertTrue(field + " in " + tracked, tracked.contains(field));
        }

        // This form returns a boolean, asserted true; its report must show failure, carry B31=1
        // and have no B8 field, since the message is empty.
        assertTrue(com.tencent.hlyyb.common.a.b.a.a("evt_sampled", 2, -5, "", null, null, true, 100));
        String sampled = report("evt_sampled");
        String code = com.tencent.hlyyb.common.a.f.i() ? "-5" : "-4"; // needPing: -4 without a network
        // The trailing commas pin each whole value, so B7=-5 cannot match a longer code and B31=1
        // cannot match a longer number.
        assertTrue(sampled, sampled.startsWith("evt_sampled failed {") && sampled.contains("B31=1,")
                && sampled.contains("B7=" + code + ",") && !sampled.contains("B8="));

        extras.put("B84", "not-a-time"); // a bad time drops the whole report
        com.tencent.hlyyb.common.a.b.a.a("evt_bad", 1, 0, "", null, extras, false);
        // evt_after is fired after evt_bad; the test waits for it and then expects no evt_bad line
        // among the sent reports.
        com.tencent.hlyyb.common.a.b.a.a("evt_after", 1, 0, "", null, null, false);
        report("evt_after");
        for (String line : e.sentReports()) {
            assertTrue(line, !line.startsWith("evt_bad "));
        }
    }

    /**
     * Compares the address list of a host as one string, from the toString of field c of
     * b_2.a(host), so both entries and order are checked.
     */
    static String addresses(String host) {
        return b_2.a(host).c.toString();
    }

    @Test
    public void accessIpsFollowTheScheduleAndTheResults() {
        assertEquals("[plain.example:-1(3)]", addresses("plain.example")); // not scheduled: the host itself

        b scheduled = new b("cdn.example", "cfg");
        scheduled.c.add(new a_2("10.0.0.1", 80));
        scheduled.c.add(new a_2("10.0.0.2", 80));
        f.deliver(Collections.singletonList(scheduled));
        // The finally block runs f.deliver(null) even when an assertion fails, so the delivered
        // schedule does not carry into other tests.
        try {
            b_2.a(); // reloads on the SDK's thread
            // Polls because the reload runs off the test thread; a size of 2 means both scheduled
            // addresses have been taken in.
            waitFor("schedule loaded", () -> b_2.a("cdn.example").c.size() == 2);
            assertEquals("cfg", b_2.a("cdn.example").b);
            String scheduleOrder = "[10.0.0.1:80(0), 10.0.0.2:80(0)]";
            assertEquals(scheduleOrder, addresses("cdn.example"));

            b_2.a("cdn.example", new a_2("10.0.0.1", 80), -1); // failed: tried last
            assertEquals("[10.0.0.2:80(0), 10.0.0.1:80(0)]", addresses("cdn.example"));
            b_2.d(); // a reload starts from the schedule again
            assertEquals(scheduleOrder, addresses("cdn.example"));
            b_2.a("cdn.example", new a_2("10.0.0.2", 80), 0); // worked: remembered, first after a reload
            b_2.d();
            assertEquals("[10.0.0.2:80(0), 10.0.0.1:80(0)]", addresses("cdn.example"));
            b_2.c(); // forgets the remembered ones
            b_2.d();
            assertEquals(scheduleOrder, addresses("cdn.example"));
        } finally {
            f.deliver(null);
        }
    }
}
