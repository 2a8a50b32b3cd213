// Stand-in for the framework's kept-name slider, registered with the UI builder.
package com.codename1.ui;

public class Slider extends Label {

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
