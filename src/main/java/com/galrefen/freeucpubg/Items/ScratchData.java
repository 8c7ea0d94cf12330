package com.galrefen.freeucpubg.Items;

/**
 * The numbers of one scratch card and its result: the number that pays, or -1 for none.
 */
public class ScratchData {
    private int[][] data;
    /**
     * The default of -1 makes a card whose result was never computed read as a loss.
     */
    private int sameNumbers = -1;

    public int[][] getData() {
        return data;
    }

    public void setData(int[][] data) {
        this.data = data;
    }

    public int getSameNumbers() {
        return sameNumbers;
    }

    public void setSameNumbers(int sameNumbers) {
        this.sameNumbers = sameNumbers;
    }
}
