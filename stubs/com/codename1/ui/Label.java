// Stand-in for the framework's kept-name label class, registered with the UI builder.
package com.codename1.ui;

public class Label extends com.codename1.q.w {
}
