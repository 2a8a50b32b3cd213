// Stand-in for the framework's JSONParser, handing on to org.json with the framework's typing:
// objects as Hashtable, arrays as Vector, numbers as Double, booleans as the strings "true"/"false";
// nulls are left out.
package com.codename1.g;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

public class k {

    public k() {
    }

    /** parseJSON */
    public Map<String, Object> a(Reader r) throws IOException {
        return b(r);
    }

    /** parse: an empty text gives an empty table */
    public Hashtable b(Reader r) throws IOException {
        String text = new BufferedReader(r).lines().collect(Collectors.joining("\n")).trim();
        if (text.isEmpty()) {
            return new Hashtable();
        }
        try {
            // A top-level JSON array fails here with an IOException, whereas the framework's
            // parser returns it under the key "root".
            return (Hashtable) convert(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("Not a JSON object: " + e.getMessage());
        }
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Hashtable table = new Hashtable();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object v = convert(object.get(key));
                if (v != null) {
                    table.put(key, v);
                }
            }
            return table;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            Vector vector = new Vector();
            for (int i = 0; i < array.length(); i++) {
                vector.addElement(convert(array.get(i)));
            }
            return vector;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        return value == JSONObject.NULL ? null : value;
    }
}
