/*
 * Tests InvoiceSpecialTypeEnum's mappings between special-type codes, platform (lq) codes and
 * Excel descriptions, with their blank and unknown fallbacks. It also tests the two
 * InvoiceSpecialType predicates for all-electronic special types.
 */
package kd.imc.sim.common.model.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.imc.sim.common.model.invoice.InvoiceSpecialType.InvoiceSpecialTypeEnum;

public class InvoiceSpecialTypeTest {

    @Test
    public void platformCodesMapBothWaysAndBlankFallsBackToNormal() {
        // E06 and 06 map to each other in both directions.
        assertEquals("06", InvoiceSpecialTypeEnum.getLqCodeBySpecialType("E06"));
        assertEquals("E06", InvoiceSpecialTypeEnum.getCodeByLqCode("06"));
        // Code 02 survives a round trip through its platform code as PURCHASE.
        assertEquals(InvoiceSpecialType.PURCHASE, InvoiceSpecialTypeEnum.getCodeByLqCode(InvoiceSpecialTypeEnum.getLqCodeBySpecialType("02")));
        // A blank special type maps to an empty platform code.
        assertEquals("", InvoiceSpecialTypeEnum.getLqCodeBySpecialType(" "));
        // Both a blank code and the unknown code 08 fall back to NORMAL rather than failing.
        assertEquals(InvoiceSpecialType.NORMAL, InvoiceSpecialTypeEnum.getCodeBySpecialType("  "));
        assertEquals(InvoiceSpecialType.NORMAL, InvoiceSpecialTypeEnum.getCodeBySpecialType("08"));
        assertEquals("E03", InvoiceSpecialTypeEnum.getCodeByExcelDescription("建筑服务（数电票）"));
    }

    @Test
    public void oneRowKindsAreBuildAndEstateOnly() {
        // E05 is a one-row kind. E04 is not one-row, but it is still an all-electronic special
        // type.
        assertTrue(InvoiceSpecialType.allEleSpecialOneRow("E05"));
        assertFalse(InvoiceSpecialType.allEleSpecialOneRow("E04"));
        assertTrue(InvoiceSpecialType.allEleSpecialType("E04"));
        // A null code gives false instead of throwing.
        assertFalse(InvoiceSpecialType.allEleSpecialType(null));
    }
}
