package eraser;

/** Takes the undo and redo taps of the cut eraser's controls. */
public interface HistoryListener {
    void onUndo();

    void onRedo();
}
