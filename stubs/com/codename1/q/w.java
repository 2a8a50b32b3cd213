// Stand-in for the framework's Label: a text and an icon, nothing drawn.
package com.codename1.q;

import com.codename1.ui.Image;

public class w extends k {
    private String text = "";
    private Image icon;

    public w() {
    }

    public w(String text) {
        a(text);
    }

    /** setText */
    public void a(String text) {
        this.text = text == null ? "" : text;
    }

    /** getText */
    public String bA() {
        return text;
    }

    /** setIcon */
    public void e(Image icon) {
        this.icon = icon;
    }

    public Image getIcon() {
        return icon;
    }
}
