// Stand-in for the framework's kept-name form class, registered with the UI builder.
package com.codename1.ui;

public class Form extends com.codename1.q.s {
}
