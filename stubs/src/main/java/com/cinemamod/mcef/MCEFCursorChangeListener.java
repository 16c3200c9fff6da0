// Stand-in for MCEF's MCEFCursorChangeListener; not the real mod (no browser engine runs here).
package com.cinemamod.mcef;

@FunctionalInterface
public interface MCEFCursorChangeListener {
    void onCursorChange(int cursorId);
}
