/*
 * Holds the API base address and a process-wide, writable token field.
 */
package kz.fennelix.utils;

public class SCon {

    public static final String URL = "http://api.example:3031/";
    public static String TOKEN;
}
