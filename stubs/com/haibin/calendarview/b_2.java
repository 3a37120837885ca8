// Stand-in for the non-served library com.haibin.calendarview: minified form of Calendar (one
// calendar day); the calendar view hands out days of this type, so both names fit them.
package com.haibin.calendarview;

public class b_2 extends Calendar {
    public b_2() {
    }
}
