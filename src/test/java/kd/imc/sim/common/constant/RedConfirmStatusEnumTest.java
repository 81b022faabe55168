/*
 * Checks the lookups of RedConfirmStatusEnum by status code: a code gives its description, 01 is
 * revocable and 05 is not, and an unknown code ends in a NullPointerException instead of returning
 * a value.
 */
package kd.imc.sim.common.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RedConfirmStatusEnumTest {

    @Test
    public void codeLooksUpDescriptionAndRevokableStatuses() {
        // The argument is a status code and the expected result is that status's description.
        assertEquals("购销双方已确认", RedConfirmStatusEnum.getBillCodeByDesc("04"));
        assertTrue(RedConfirmStatusEnum.isRevokeRed("01"));
        assertFalse(RedConfirmStatusEnum.isRevokeRed("05"));
    }

    /**
     * Passes only if the lookup throws for a code the enum does not have; a null result would fail
     * this test.
     */
    @Test(expected = NullPointerException.class)
    public void unknownCodeThrows() {
        RedConfirmStatusEnum.getBillCodeByDesc("99");
    }
}
