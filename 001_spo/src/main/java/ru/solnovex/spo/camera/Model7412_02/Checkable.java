/*
 * Single-method contract reporting whether a response string counts as successful.
 */
package ru.solnovex.spo.camera.Model7412_02;

public interface Checkable {
    public boolean  check(String response);
}
