/*
 * Contract for types that reset to defaults or drop invalid values.
 */
package ru.solnovex.spo.camera.Model7412_02;

public interface CorrectJson<T> {
    public T toDefaults();
    public T dropIncorrect();
}
