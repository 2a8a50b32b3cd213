// Stand-in for the framework's kept-name Container, the class every container stand-in extends.
package com.codename1.ui;

public class Container extends com.codename1.q.l {

    /** getLeadParent: the nearest container, this one or one above it, that has a lead component; null when none has */
    public Container u() {
        Container c = this;
        while (c != null && c.getLeadComponent() == null) {
            c = c.ag();
        }
        return c;
    }
}
