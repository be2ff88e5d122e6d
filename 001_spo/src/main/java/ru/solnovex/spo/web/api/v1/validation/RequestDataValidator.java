/*
 * Contract shared by the request validators: validate returns on acceptable input and rejects by
 * throwing.
 */
package ru.solnovex.spo.web.api.v1.validation;

public interface RequestDataValidator<T> {

    void validate(T t);

}
