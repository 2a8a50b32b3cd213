// Stand-in for the framework's Container: an ordered list of child components, nothing laid out or drawn.
// Every concrete container extends the kept-name com.codename1.ui.Container, which is what ag() returns.
package com.codename1.q;

import java.util.Vector;

public class l extends k {
    private final Vector<k> children = new Vector<>();
    private k leadComponent;

    /** getComponentCount */
    public int M() {
        return children.size();
    }

    /** getComponentAt */
    public k e(int index) {
        return children.elementAt(index);
    }

    /** removeAll */
    public void i() {
        for (k c : new Vector<>(children)) {
            b(c);
        }
    }

    /** revalidate: nothing to lay out */
    public void G() {
    }

    /** addComponent */
    public void a(k child) {
        if (child.ag() != null) {
            child.ag().b(child);
        }
        children.addElement(child);
        child.setParent((com.codename1.ui.Container) this);
    }

    /** removeComponent */
    public void b(k child) {
        if (children.removeElement(child)) {
            child.setParent(null);
        }
    }

    /** replace: next takes the place of current; the transition is ignored */
    public void b(k current, k next, Object transition) {
        int i = children.indexOf(current);
        if (i < 0) {
            return;
        }
        if (next.ag() != null) {
            next.ag().b(next);
        }
        current.setParent(null);
        children.setElementAt(next, i);
        next.setParent((com.codename1.ui.Container) this);
    }

    public void setLeadComponent(k lead) {
        this.leadComponent = lead;
    }

    public k getLeadComponent() {
        return leadComponent;
    }
}
