// Stand-in for the framework's TextArea: a text, editable or not.
package com.codename1.q;

public class aj extends k {
    private String text = "";

    public aj() {
    }

    public aj(String text, int rows) {
        b(text);
    }

    /** setText */
    public void b(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /** setEditable: nobody types into the stand-in, so nothing to keep */
    public void c(boolean editable) {
    }
}
