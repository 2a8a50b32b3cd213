// Stand-in for the framework's kept-name button class, registered with the UI builder.
package com.codename1.ui;

public class Button extends com.codename1.q.d_2 {
}
