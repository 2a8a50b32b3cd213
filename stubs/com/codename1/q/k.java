// Stand-in for the framework's UI component base (Component): a plain object with a name, a parent,
// an enabled flag and action listeners. Nothing is drawn.
package com.codename1.q;

import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

import java.util.Vector;

public class k {
    private String name;
    private com.codename1.ui.Container parent;
    private boolean enabled = true;
    private final Vector<b_2> actionListeners = new Vector<>();

    /** getName */
    public String bi() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** getParent */
    public com.codename1.ui.Container ag() {
        return parent;
    }

    void setParent(com.codename1.ui.Container parent) {
        this.parent = parent;
    }

    /** setUIID: styles only, so nothing to keep */
    public void d_(String uiid) {
    }

    /** getComponentForm: the form that holds this component, or the component itself when it is a form */
    public s aD() {
        k c = this;
        while (c != null && !(c instanceof s)) {
            c = c.ag();
        }
        return (s) c;
    }

    /** setEnabled */
    public void u(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addActionListener(b_2 l) {
        actionListeners.addElement(l);
    }

    /** What a person's tap does: an enabled component fires its action to each listener, in the order they were added. */
    public void press() {
        if (!enabled) {
            return;
        }
        a_2 evt = new a_2(this);
        for (b_2 l : new Vector<>(actionListeners)) {
            l.a(evt);
        }
    }
}
