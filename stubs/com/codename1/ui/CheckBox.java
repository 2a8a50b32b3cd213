// Stand-in for the framework's kept-name check box: a button that toggles its selection when pressed.
package com.codename1.ui;

public class CheckBox extends Button {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void press() {
        if (isEnabled()) {
            selected = !selected;
        }
        super.press();
    }
}
