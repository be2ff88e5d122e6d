package ru.solnovex.spo.init;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
/**
 * Аннотация для отметки методов для выполнения однократно при старте приложения
 * Использовать только для методов не имеющих входящих параметров
 */
public @interface DoAfterStart {

}
