package listener;

import com.bramerel.editor.velnevia.StartPointSeekBar;

/** Told when the user starts and stops dragging a reshape slider. */
public interface DragListener {
    void onStartTrackingTouch(StartPointSeekBar seekBar);

    void onStopTrackingTouch(StartPointSeekBar seekBar);
}
