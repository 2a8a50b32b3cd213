// Stand-in for the framework's Contact: one device contact as the framework's contacts API (Display) hands it out.
package com.codename1.e;

import java.util.ArrayList;
import java.util.Hashtable;

public class b_2 {
    public String displayName;
    public String firstName;
    public String familyName;
    public String nickname;
    public String note;
    public String primaryPhone;
    /** "home", "mobile", "work", "fax", "other" -> number */
    public final Hashtable<String, String> phones = new Hashtable<>();
    public String primaryEmail;
    /** "home", "mobile", "work", "other" -> address */
    public final Hashtable<String, String> emails = new Hashtable<>();
    /** ms, 0 when none */
    public long birthday;
    /** "home", "work", "other" -> address */
    public final Hashtable<String, a_2> addresses = new Hashtable<>();
    public final ArrayList<String> urls = new ArrayList<>();

    /** getDisplayName */
    public String c() {
        return displayName;
    }

    /** getFirstName */
    public String f() {
        return firstName;
    }

    /** getFamilyName */
    public String g() {
        return familyName;
    }

    /** getNickname */
    public String h() {
        return nickname;
    }

    /** getNote */
    public String e() {
        return note;
    }

    /** getPrimaryPhoneNumber */
    public String l() {
        return primaryPhone;
    }

    /** getPhoneNumbers */
    public Hashtable<String, String> i() {
        return phones;
    }

    /** getPrimaryEmail */
    public String k() {
        return primaryEmail;
    }

    /** getEmails */
    public Hashtable<String, String> d() {
        return emails;
    }

    /** getBirthday */
    public long b() {
        return birthday;
    }

    /** getAddresses */
    public Hashtable<String, a_2> a() {
        return addresses;
    }

    /** getUrls */
    public String[] m() {
        return urls.toArray(new String[0]);
    }
}
