// Stand-in for the framework's busy spinner, registered with the UI builder.
package com.codename1.components;

public class InfiniteProgress extends com.codename1.q.k {
}
