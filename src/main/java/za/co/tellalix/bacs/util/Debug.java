/*
 * Declares an empty Debug class with no members.
 */
package za.co.tellalix.bacs.util;

public class Debug {
}
