// Stand-in for the framework's image: the app only hands images to labels, so an image is the
// resource it was read from; nothing is decoded or drawn.
package com.codename1.ui;

import java.io.IOException;

public class Image {
    private final String name;

    private Image(String name) {
        this.name = name;
    }

    /** createImage: the image of that resource path; IOException when there is none */
    public static Image createImage(String path) throws IOException {
        if (Image.class.getResource(path) == null) {
            throw new IOException("No image " + path);
        }
        return new Image(path);
    }

    public String getName() {
        return name;
    }
}
