// Stand-in for the framework's kept-name text field, registered with the UI builder.
package com.codename1.ui;

public class TextField extends TextArea {
}
