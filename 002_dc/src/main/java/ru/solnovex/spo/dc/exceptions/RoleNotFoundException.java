/*
 * Unchecked exception whose message is a fixed prefix followed by a role name or a role id. A null
 * argument is written as "null".
 */
package ru.solnovex.spo.dc.exceptions;

public class RoleNotFoundException extends RuntimeException {

    private final static String MESSAGE = "Роль не найдена: ";

    public RoleNotFoundException(String roleName){
        super(MESSAGE + roleName);
    }

    public RoleNotFoundException(Long roleId){
        super(MESSAGE + roleId);
    }
}
