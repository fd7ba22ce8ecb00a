/*
 * Declares an empty class with no fields or methods.
 */
package main.main_1.code;

public class MainJson{
}
