package ru.solnovex.spo.exceptions;

/**
 * Бросается когда на диске не осталось свободного места, или осталось
 * недостаточно места, для выполнения операции записи.
 */
public class LowDiskSpaceException extends RuntimeException{
}
