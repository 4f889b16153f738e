package eraser;

/** Told by the cut screen's eraser whether there is a step to undo or to redo. */
public interface EraserViewCallback {
    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);
}
