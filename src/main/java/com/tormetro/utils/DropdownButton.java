/*
 * An empty class with no fields or methods.
 */
package com.tormetro.utils;

public class DropdownButton {
}
