/*
 * Plain classification of events by subject area, with no attached data.
 */
package ru.solnovex.spo.dc.events;

public enum EventType {
    FILE,
    USER,
    STORAGE,
    SYSTEM,
    UNKNOWN,
    DEVICE,
    LICENSE
}
