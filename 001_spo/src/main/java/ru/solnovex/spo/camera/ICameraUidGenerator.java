/*
 * One-method interface, so a lambda can produce camera uid strings.
 */
package ru.solnovex.spo.camera;

public interface ICameraUidGenerator {
	String generateCameraUid();
}
