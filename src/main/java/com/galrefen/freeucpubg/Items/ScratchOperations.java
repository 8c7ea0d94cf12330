package com.galrefen.freeucpubg.Items;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The scratch card's rule: a number standing at least three times on the card pays that many coins.
 */
public class ScratchOperations {
    private static final int MIN_SAME_NUMBERS = 3;

    private ScratchOperations() {

    }

    /**
     * Sets the card's result: the number met most often, if at least three times (on a tie, the
     * first met reading row by row), else -1.
     */
    public static ScratchData generateNumbers(ScratchData scratchData) {
        // insertion order keeps the first met number ahead on a tie
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        // A null card or null row throws NullPointerException. An empty card leaves counts empty,
        // so the result is -1.
        for (int[] row : scratchData.getData()) {
            for (int number : row) {
                Integer count = counts.get(number);
                counts.put(number, count == null ? 1 : count + 1);
            }
        }
        int result = -1;
        // Starting at MIN_SAME_NUMBERS - 1 = 2 means only a count of 3 or more can win.
        int most = MIN_SAME_NUMBERS - 1;
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            // The comparison is strict, so a later number with an equal count never replaces the
            // earlier one. For example, counts {7: 3, 5: 3} give 7.
            if (entry.getValue() > most) {
                most = entry.getValue();
                result = entry.getKey();
            }
        }
        // The card passed in is changed in place and is also returned.
        scratchData.setSameNumbers(result);
        return scratchData;
    }
}
