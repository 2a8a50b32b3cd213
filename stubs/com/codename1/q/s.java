// Stand-in for the framework's Form: a top-level container with a title, a title area and a back command.
// Showing it makes it the display's current form; nothing is drawn.
package com.codename1.q;

public class s extends com.codename1.ui.Container {
    private String title = "";
    private final com.codename1.ui.Container titleArea = new com.codename1.ui.Container();
    private j_2 backCommand;
    private com.codename1.q.j.f builder;

    public s() {
    }

    public s(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** The builder that made this form from the resource file: going back to it runs its hooks */
    public void setBuilder(com.codename1.q.j.f builder) {
        this.builder = builder;
    }

    public com.codename1.q.j.f getBuilder() {
        return builder;
    }

    /** The title area (toolbar) of the form, apart from its content */
    public l cL() {
        return titleArea;
    }

    /** setBackCommand: what the device's back key fires while this form is shown */
    public void d(j_2 cmd) {
        backCommand = cmd;
    }

    public j_2 getBackCommand() {
        return backCommand;
    }

    /** showBack */
    public void bN() {
        if (builder != null) {
            builder.showBack(this);
        } else {
            bO();
        }
    }

    /** show */
    public void bO() {
        o.c().setCurrent(this);
    }

    /** Refresh after a progress change: nothing to repaint */
    public void s(int value) {
    }
}
