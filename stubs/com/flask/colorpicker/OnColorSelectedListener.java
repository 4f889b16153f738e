// Working replacement for the QuadFlask colour picker (not served here): called members only.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
