// Stand-in for the framework's image: the app only hands images to labels, so it is a named placeholder.
package com.codename1.ui;

public class Image {
}
