/*
 * Checks the IllegalArgumentException messages Order gives for its volume ID, base order ID, image
 * and production order IDs, and order XML, and that a valid image order ID is stored and returned.
 */
package edu.virginia.lib.dlps.rimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * The checks that Order makes on the IDs and XML of a volume's orders.
 */
public class OrderTest {
    /**
     * One Order with a valid volume ID serves the setter checks; JUnit makes a new one per test.
     */
    private final Order order = new Order("vol1");

    private void assertRejected(String message, ThrowingRunnable setting) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, setting).getMessage());
    }

    @Test
    public void volumeIdAndBaseOrderIdMustBeNonEmpty() {
        // Null and empty volume IDs are rejected in the constructor, so no Order can exist without
        // one.
        assertRejected("Field 'volumeId' cannot be set to null.", () -> new Order(null));
        assertRejected("Field 'volumeId' cannot be set to an empty string.", () -> new Order(""));
        assertRejected("Field 'baseOrderId' cannot be set to null.", () -> order.setBaseOrderId(null));
        assertRejected("Field 'baseOrderId' cannot be set to an empty string.", () -> order.setBaseOrderId(""));
    }

    @Test
    public void orderIdsMustBeNonEmptyWithoutDotOrBackslash() {
        assertRejected("Field 'imageOrderId' cannot be set to null.", () -> order.setImageOrderId(null));
        assertRejected("Field 'imageOrderId' cannot be set to an empty string.", () -> order.setImageOrderId(""));
        // Image and production order IDs follow the same rule as the client ID: no dot or
        // backslash.
        assertRejected("Field 'imageOrderId' cannot contain dot (.) or backslash (\\).", () -> order.setImageOrderId("001.i"));
        assertRejected("Field 'productionOrderId' cannot be set to null.", () -> order.setProductionOrderId(null));
        assertRejected("Field 'productionOrderId' cannot be set to an empty string.", () -> order.setProductionOrderId(""));
        assertRejected("Field 'productionOrderId' cannot contain dot (.) or backslash (\\).", () -> order.setProductionOrderId("001\\p"));
        order.setImageOrderId("20040924120000_001i");
        assertEquals("20040924120000_001i", order.getImageOrderId());
    }

    @Test
    public void orderXmlMustBeNonEmpty() {
        // Only the empty string is checked here for order XML.
        assertRejected("Field 'imageOrderXML' cannot be set to an empty string.", () -> order.setImageOrderXML(""));
        assertRejected("Field 'productionOrderXML' cannot be set to an empty string.", () -> order.setProductionOrderXML(""));
    }
}
