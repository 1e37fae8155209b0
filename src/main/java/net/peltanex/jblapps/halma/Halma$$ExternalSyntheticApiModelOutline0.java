/*
 * Declares an empty final class in the Halma package that has no fields or methods.
 */
package net.peltanex.jblapps.halma;

public final /* synthetic */ class Halma$$ExternalSyntheticApiModelOutline0 {
}
