// Stand-in for the framework's UIBuilder: builds the forms and containers of the resource file from
// the registered component classes, shows forms, keeps the back stack, runs the lifecycle hooks and
// routes each action of a named component to a(k, a_2).
package com.codename1.q.j;

import com.codename1.q.aj;
import com.codename1.q.b.a_2;
import com.codename1.q.d_2;
import com.codename1.q.j_2;
import com.codename1.q.k;
import com.codename1.q.l;
import com.codename1.q.o;
import com.codename1.q.s;
import com.codename1.q.w;
import com.codename1.ui.CheckBox;
import com.codename1.ui.Container;
import com.codename1.ui.Form;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class f {
    private static final Hashtable<String, Class> TYPES = new Hashtable<>();
    private String resourceFilePath;
    private e_2 resourceFile;
    /** Forms left by going forward, oldest first: their names and saved states */
    private final Vector<Object[]> backStack = new Vector<>();

    /** registerCustomComponent */
    public static void a(String typeName, Class cls) {
        TYPES.put(typeName, cls);
    }

    /** setResourceFilePath */
    protected void c(String path) {
        resourceFilePath = path;
    }

    /** setResourceFile */
    protected void a(e_2 res) {
        resourceFile = res;
    }

    /** fetchResourceFile */
    protected e_2 c() {
        if (resourceFile == null && resourceFilePath != null) {
            try {
                resourceFile = e_2.c(resourceFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resourceFile;
    }

    /** showForm: builds the named form, shows it and returns it */
    public Form a(String formName, j_2 sourceCommand) {
        Form form = (Form) build(c(), formName);
        showBack(form);
        return form;
    }

    /** createContainer: builds the named form or container without showing it */
    public Container b(String resourceFile, String name) {
        try {
            if (c() == null) {
                c(resourceFile);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return build(c(), name);
    }

    /** findByName: depth-first search below root; null when no component has that name */
    public k a(String name, k root) {
        if (!(root instanceof l)) {
            return null;
        }
        l parent = (l) root;
        for (int i = 0; i < parent.M(); i++) {
            k child = parent.e(i);
            if (name.equals(child.bi())) {
                return child;
            }
            k found = a(name, child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** getRootAncestor: the form or container at the top of the component's tree */
    protected Container c(k component) {
        k top = component;
        while (top.ag() != null) {
            top = top.ag();
        }
        return top instanceof Container ? (Container) top : null;
    }

    /**
     * Shows a form this builder made. A form whose name is on the back stack is a step back: the
     * forms above it are dropped and its saved state is restored. Otherwise the form left behind is
     * pushed with its state.
     */
    public void showBack(s form) {
        s previous = o.c().x();
        Hashtable restored = null;
        for (int i = 0; i < backStack.size(); i++) {
            if (backStack.get(i)[0].equals(form.bi())) {
                restored = (Hashtable) backStack.get(i)[1];
                backStack.setSize(i);
                break;
            }
        }
        if (previous instanceof Form && previous.getBuilder() == this) {
            if (restored == null && previous != form && !form.bi().equals(previous.bi())) {
                backStack.add(new Object[]{previous.bi(), b((Form) previous)});
            }
            e((Form) previous);
        }
        if (restored != null) {
            a((Form) form, restored);
        }
        f((Form) form);
        form.bO();
        g((Form) form);
    }

    private Container build(e_2 res, String name) {
        e_2.Element root = res == null ? null : res.getRoot(name);
        if (root == null) {
            throw new IllegalArgumentException("No form or container named " + name);
        }
        Container c = (Container) create(root);
        if (c instanceof s) {
            ((s) c).setBuilder(this);
        }
        f(name);
        return c;
    }

    private k create(e_2.Element e) {
        k c;
        try {
            c = (k) TYPES.get(e.type).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | NullPointerException ex) {
            throw new IllegalStateException("Cannot create " + e.type + " " + e.name, ex);
        }
        c.setName(e.name);
        Map<String, String> attr = e.attributes;
        if (attr.containsKey("text")) {
            if (c instanceof w) {
                ((w) c).a(attr.get("text"));
            } else if (c instanceof aj) {
                ((aj) c).b(attr.get("text"));
            }
        }
        if (c instanceof CheckBox) {
            ((CheckBox) c).setSelected("true".equals(attr.get("selected")));
        }
        if ("false".equals(attr.get("enabled"))) {
            c.u(false);
        }
        for (e_2.Element child : e.children) {
            ((l) c).a(create(child));
        }
        if (attr.containsKey("lead")) {
            ((l) c).setLeadComponent(a(attr.get("lead"), c));
        }
        if (c instanceof d_2 || c instanceof aj) {
            final k source = c;
            c.addActionListener(evt -> a(source, evt));
        }
        return c;
    }

    /** exitForm: the form is being left */
    protected void e(Form f) {
    }

    /** beforeShow */
    protected void f(Form f) {
    }

    /** postShow */
    protected void g(Form f) {
    }

    /** postShowContainer */
    protected void c(Container c) {
    }

    /** beforeShowContainer */
    protected void b(Container c) {
    }

    /** onCreateRoot: a form or container was built from the resource file */
    protected void f(String rootName) {
    }

    /** getFormState: the table that is kept while the form is left and handed back on return */
    protected Hashtable b(Form f) {
        return new Hashtable();
    }

    /** setFormState */
    protected void a(Form f, Hashtable state) {
    }

    /** handleComponentAction */
    protected void a(k c, a_2 e) {
    }
}
