package com.alrero.mobile.backup2;

import com.codename1.q.j.e_2;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The app's texts, keyed as the code reads them ("Global.*", "Constant_*", "<Class>_<Key>"), from
 * the localisation table "Strings" of the resource file.
 */
public class LocaleStrings {

    private static LocaleStrings instance;
    private final Hashtable<String, String> strings;

    private LocaleStrings(Hashtable<String, String> strings) {
        this.strings = strings;
    }

    public static synchronized LocaleStrings getInstance() {
        if (instance == null) {
            Hashtable<String, String> table = null;
            try {
                table = e_2.c("/theme").getL10N("Strings", "en");
            } catch (IOException e) {
                e.printStackTrace();
            }
            instance = new LocaleStrings(table == null ? new Hashtable<String, String>() : table);
        }
        return instance;
    }

    public Hashtable<String, String> getStrings() {
        return strings;
    }
}
