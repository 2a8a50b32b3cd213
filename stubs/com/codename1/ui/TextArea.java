// Stand-in for the framework's kept-name text area class, registered with the UI builder.
package com.codename1.ui;

public class TextArea extends com.codename1.q.aj {
}
