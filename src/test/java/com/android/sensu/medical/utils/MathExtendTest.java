package com.android.sensu.medical.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checkout totals (SubmitOrderActivity, SureInsuranceOrderActivity) are decimal strings combined here. */
@RunWith(RobolectricTestRunner.class)
public class MathExtendTest {

    @Test
    public void orderTotalIsExactInCents() {
        String total = MathExtend.subtract(MathExtend.add("0.1", "0.2"), "0.05");
        assertEquals("0.25", MathExtend.retain2(total));
        assertEquals("10.00", MathExtend.retain2(10));
    }
}
