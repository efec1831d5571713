package com.jalvelia.android.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contract codes of an ad and of the filters, turned into the labels the result, detail and
 * filter screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class CJGlobalTest {

    @Test
    public void contractCodesGiveTheirLabelsAndUnknownOnesNone() {
        CJGlobal cjGlobal = (CJGlobal) RuntimeEnvironment.getApplication();
        cjGlobal.initFiltersMaps();

        assertEquals("Part time", cjGlobal.getContractPeriodStr("P"));
        assertEquals("Permanent", cjGlobal.getContractTypeStr("P"));
        assertEquals("Internship", cjGlobal.getContractTypeStr("I"));
        assertEquals("None", cjGlobal.getContractTypeStr("X"));
        assertEquals("None", cjGlobal.getContractPeriodStr("C"));

        assertEquals("Full time", cjGlobal.getCodeToContractPeriod().get("F"));
        assertEquals("Volunteer", cjGlobal.getCodeToContractType().get("V"));
    }
}
