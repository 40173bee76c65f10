package com.android.sensu.medical;

import static org.junit.Assert.assertEquals;

import java.time.DayOfWeek;
import java.time.LocalDate;

import com.android.sensu.medical.widget.pickerview.lib.WheelView;

import start.Host;

/** Steps of the older product booking that the older order job tests share. */
final class OlderSteps {

    /** Each booking takes a day of its own (a package takes 3 a day, and the tests share one backend). */
    private static int sDaysAhead = 40;

    private OlderSteps() {
    }

    /** Books the Tokyo package the older way for one person, on a day of its own; the pay screen is left open. */
    static LocalDate book(Host host) {
        host.openByName("ProductDetailActivity?product_id=1").tap("make_appoint").tap("num_add").tap("choose_date_time");
        LocalDate day = nextDay();
        pick(host, day);
        host.tap("submit_order");
        return day;
    }

    /** The first day at least that many days ahead that is no Sunday (the hospitals close on Sundays). */
    static LocalDate bookable(int days) {
        LocalDate day = LocalDate.now().plusDays(days);
        return day.getDayOfWeek() == DayOfWeek.SUNDAY ? day.plusDays(1) : day;
    }

    static LocalDate nextDay() {
        return bookable(sDaysAhead++);
    }

    /** Turns the open date picker's wheels to that day (year, month, then day, as each resets the next) and taps 完成. */
    static void pick(Host host, LocalDate day) {
        turn(host, "wheelyear", day.getYear() - LocalDate.now().getYear());
        turn(host, "wheelmonth", day.getMonthValue() - 1);
        turn(host, "wheelday", day.getDayOfMonth() - 1);
        host.tap("complete");
    }

    /** Short swipes up or down on the wheel, about an item each (shorter after one went too far), to the item at that index. */
    static void turn(Host host, String id, int index) {
        WheelView wheel = (WheelView) host.find(id);
        float step = 0.2f;
        for (int n = 0; n < 60 && wheel.getCurrentItem() != index; n++) {
            int dir = wheel.getCurrentItem() < index ? 1 : -1;
            host.scroll(id, dir * step);
            step *= (index - wheel.getCurrentItem()) * dir < 0 ? 0.6f : 1;
        }
        assertEquals(id, index, wheel.getCurrentItem());
    }
}
