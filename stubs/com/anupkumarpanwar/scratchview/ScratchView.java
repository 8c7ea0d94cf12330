// Stand-in for a scratch-card view library (not served here): a plain solid cover over what lies
// under it, scratched away cell by cell by touch.
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {
    private static final int CELLS = 10;
    private static final float REVEAL_SHARE = 0.7f;

    private final boolean[][] scratched = new boolean[CELLS][CELLS];
    private final Paint cover = new Paint();
    private boolean revealed;
    private IRevealListener revealListener;

    public interface IRevealListener {

        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover.setColor(Color.rgb(160, 160, 160));
    }

    public void setRevealListener(IRevealListener revealListener) {
        this.revealListener = revealListener;
    }

    public boolean isRevealed() {
        return revealed;
    }

    /** Uncovers everything at once, without telling the listener. */
    public void reveal() {
        revealed = true;
        clear();
    }

    /** Takes the cover away. */
    public void clear() {
        fill(true);
    }

    /** Puts a full cover back. */
    public void mask() {
        revealed = false;
        fill(false);
    }

    private void fill(boolean value) {
        for (boolean[] row : scratched) {
            java.util.Arrays.fill(row, value);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // the finger uncovers the cell under it and the cells around it
        int column = (int) (event.getX() * CELLS / getWidth());
        int row = (int) (event.getY() * CELLS / getHeight());
        for (int r = row - 1; r <= row + 1; r++) {
            for (int c = column - 1; c <= column + 1; c++) {
                if (r >= 0 && r < CELLS && c >= 0 && c < CELLS) {
                    scratched[r][c] = true;
                }
            }
        }
        invalidate();
        int uncovered = 0;
        for (boolean[] cells : scratched) {
            for (boolean cell : cells) {
                uncovered += cell ? 1 : 0;
            }
        }
        float percent = (float) uncovered / (CELLS * CELLS);
        if (revealListener != null) {
            revealListener.onRevealPercentChangedListener(this, percent);
        }
        if (!revealed && percent >= REVEAL_SHARE) {
            revealed = true;
            if (revealListener != null) {
                revealListener.onRevealed(this);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (float) getWidth() / CELLS;
        float cellHeight = (float) getHeight() / CELLS;
        for (int r = 0; r < CELLS; r++) {
            for (int c = 0; c < CELLS; c++) {
                if (!scratched[r][c]) {
                    canvas.drawRect(Math.round(c * cellWidth), Math.round(r * cellHeight),
                            Math.round((c + 1) * cellWidth), Math.round((r + 1) * cellHeight), cover);
                }
            }
        }
    }
}
