// Stand-in for the framework's kept-name web browser, registered with the UI builder.
package com.codename1.components;

public class WebBrowser extends com.codename1.d.e_2 {
}
