/*
 * Sorts orderdet objects with CustomComparator and checks the resulting order of their timestamp
 * strings, newest first.
 */
package com.healthcare.octahealth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Orders sorted newest first by their timestamp (seconds, as text). */
public class CustomComparatorTest {
    @Test
    public void ordersSortNewestFirst() {
        // "999999999" is largest as text but smallest as a number, so its expected last place
        // shows the comparison is numeric.
        List<orderdet> orders = new ArrayList<>(Arrays.asList(new orderdet("1600000000"),
                new orderdet("1700000000"), new orderdet("999999999"), new orderdet("1650000000")));
        Collections.sort(orders, new CustomComparator());
        List<String> order = new ArrayList<>();
        for (orderdet o : orders) order.add(o.getTimestamp());
        assertEquals(Arrays.asList("1700000000", "1650000000", "1600000000", "999999999"), order);
    }
}
