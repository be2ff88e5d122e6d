/*
 * Unchecked exception with no constructors, message or fields of its own.
 */
package ru.solnovex.spo.exceptions;

public class CommandNotFoundException extends RuntimeException{

}
