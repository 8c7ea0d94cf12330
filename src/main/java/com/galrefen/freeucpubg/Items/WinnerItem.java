package com.galrefen.freeucpubg.Items;

/**
 * One row of the winners list: the winner's name, game id and the round won.
 */
public class WinnerItem {
    private String winnerName;
    private String winnerId;
    /**
     * The round is a String and is shown exactly as stored; the test writes "2".
     */
    private String round;

    public String getWinnerName() {
        return winnerName;
    }

    public void setWinnerName(String winnerName) {
        this.winnerName = winnerName;
    }

    public String getWinnerId() {
        return winnerId;
    }

    public void setWinnerId(String winnerId) {
        this.winnerId = winnerId;
    }

    public String getRound() {
        return round;
    }

    public void setRound(String round) {
        this.round = round;
    }
}
