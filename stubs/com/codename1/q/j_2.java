// Stand-in for the framework's Command: a named action, such as a form's back command.
package com.codename1.q;

import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

public class j_2 implements b_2 {
    private final String name;

    public j_2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** actionPerformed: runs when the command fires; a plain command does nothing */
    public void a(a_2 evt) {
    }
}
