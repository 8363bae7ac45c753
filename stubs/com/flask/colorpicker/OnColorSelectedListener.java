/* Small working replacement for colorpicker (QuadFlask): a hue and lightness panel instead of the colour wheel. */
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
