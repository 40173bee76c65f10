package com.android.sensu.medical;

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

    /** On the slot grid: a swipe down to the day's free hours, and the first free slot there. */
    static void takeFirstFreeSlot(Host host) {
        host.scroll("time_scroll").tap("空闲");
    }

    /** From the doctor tab: a doctor found under a leaf department, booked through symptoms and slot. */
    static void bookFromDoctorTab(Host host, String department, String doctor, String patient) {
        host.tap("doctor").tap("department_layout").tap(department).tap(doctor).tap("appoint");
        fillSymptoms(host, patient, "头痛三天");
        takeFirstFreeSlot(host);
        host.tap("submit_order");
    }
}
