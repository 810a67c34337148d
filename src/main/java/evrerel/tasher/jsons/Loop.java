/*
 * Declares an empty class with no fields or methods.
 */
package evrerel.tasher.jsons;

public class Loop {
}
