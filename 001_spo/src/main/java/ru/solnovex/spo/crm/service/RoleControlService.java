/*
 * Looks up roles through RoleRepo, either by id or by name.
 */
package ru.solnovex.spo.crm.service;

import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.crm.model.Role;
import ru.solnovex.spo.crm.repository.RoleRepo;
import ru.solnovex.spo.exceptions.RoleNotFoundException;

@Service
@RequiredArgsConstructor
public class RoleControlService {

    private final RoleRepo roleRepo;

    public Role findById(Long id) {
        // A missing id throws RoleNotFoundException carrying that id instead of returning null.
        return roleRepo.findById(id).orElseThrow(() -> new RoleNotFoundException(id));
    }

    public Role findByName(String name) {
        // Passes on whatever the repository returns for the name; no not-found exception is raised
        // here.
        return roleRepo.findByName(name);
    }
}
