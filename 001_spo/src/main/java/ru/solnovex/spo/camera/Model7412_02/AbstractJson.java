/*
 * Declares no members; subclasses implement toDefaults and dropIncorrect returning AbstractJson.
 */
package ru.solnovex.spo.camera.Model7412_02;

public abstract class AbstractJson implements CorrectJson<AbstractJson>{

}
