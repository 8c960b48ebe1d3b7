/*
 * Checks two Utils helpers: split over a range and the integer square root.
 */
package com.norvilia.moraba;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import unnamed.Utils;

public class UtilsTest {

    @Test
    public void splitTakesStartAsALeadingSeparator() {
        // The char at start counts as a separator, so "|a|b" from 0 to 4 gives a and b. End 3 cuts
        // off b and leaves an empty last piece, and an empty range gives nothing.
        assertEquals(Arrays.asList("a", "b"), Utils.split("|a|b", '|', 0, 4));
        assertEquals(Arrays.asList("a", ""), Utils.split("|a|b", '|', 0, 3));
        assertEquals(0, Utils.split("|a", '|', 2, 2).size());
        assertEquals(Arrays.asList("a|b", "c"), Utils.split(",a|b,c", ',', 0, 6));
    }

    @Test
    public void sqrtIsTheIntegerRoot() {
        // Rounds down: 99 gives 9.
        assertEquals(0, Utils.sqrt(0));
        assertEquals(9, Utils.sqrt(99));
        assertEquals(10, Utils.sqrt(100));
        assertEquals(100, Utils.sqrt(10000));
    }
}
