package com.android.sensu.medical;

import android.view.View;
import android.widget.ScrollView;

import start.Host;

/** Steps of the doctor booking flow that the doctor and consultation job tests share. */
final class ConsultSteps {

    private ConsultSteps() {
    }

    /** On the symptoms form: name, age 20 from the age picker, the description, then "下一步". */
    static void fillSymptoms(Host host, String name, String desc) {
        host.type("name_edit", name).type("disease_desc_edit", desc);
        host.tap("age_layout").tap("complete");
        host.tap("submit");
    }

    /** Scrolls the screen's scroll view that holds the view with that id until the view is at its top, as a finger would. */
    static Host scrollTo(Host host, int id) {
        View v = host.top().findViewById(id);
        int offset = 0;
        while (!(v.getParent() instanceof ScrollView)) {
            offset += v.getTop();
            v = (View) v.getParent();
        }
        ((View) v.getParent()).scrollTo(0, offset + v.getTop());
        return host.waitFor(0.5);
    }

    /** On the slot grid: scrolls down to 09:00 and takes the first free slot there. */
    static void takeFirstFreeSlot(Host host) {
        scrollTo(host, R.id.time9).tap("空闲");
    }

    /** From the doctor tab: a doctor found under a leaf department, booked through symptoms and slot. */
    static void bookFromDoctorTab(Host host, String department, String doctor, String patient) {
        host.tap("doctor").tap("department_layout").tap(department).tap(doctor).tap("appoint");
        fillSymptoms(host, patient, "头痛三天");
        takeFirstFreeSlot(host);
        host.tap("submit_order");
    }

}
