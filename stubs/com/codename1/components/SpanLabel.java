// Stand-in for the framework's multi-line label, registered with the UI builder.
package com.codename1.components;

public class SpanLabel extends com.codename1.ui.Container {
}
