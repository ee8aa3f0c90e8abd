/*
 * Declares an empty class with no fields or methods.
 */
package org.alvanor.tmmapp.controller;

public class HandwrittenRadioButton {
}
