// Stand-in for the framework's contact Address: one postal address of a device contact.
package com.codename1.e;

public class a_2 {
    private final String street;
    private final String locality;
    private final String region;
    private final String postalCode;
    private final String country;

    public a_2(String street, String locality, String region, String postalCode, String country) {
        this.street = street;
        this.locality = locality;
        this.region = region;
        this.postalCode = postalCode;
        this.country = country;
    }

    /** getStreetAddress */
    public String e() {
        return street;
    }

    /** getLocality (the city) */
    public String b() {
        return locality;
    }

    /** getRegion */
    public String d() {
        return region;
    }

    /** getPostalCode */
    public String c() {
        return postalCode;
    }

    /** getCountry */
    public String a() {
        return country;
    }
}
