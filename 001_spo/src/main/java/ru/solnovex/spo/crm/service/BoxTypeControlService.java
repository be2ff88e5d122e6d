/*
 * Looks up box types by id, or lists them, and offers a smaller list when the node runs in demo
 * mode.
 */
package ru.solnovex.spo.crm.service;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.crm.model.BoxType;
import ru.solnovex.spo.crm.repository.BoxTypeRepo;
import ru.solnovex.spo.exceptions.BoxTypeNotFoundException;
import ru.solnovex.spo.version.VersionHandler;

@Service
@RequiredArgsConstructor
public class BoxTypeControlService {

    private final BoxTypeRepo boxTypeRepo;

    private final VersionHandler versionHandler;

    /**
     * Throws BoxTypeNotFoundException carrying the requested id when no row matches.
     */
    public BoxType findById(Long id) {
        return boxTypeRepo.findById(id).orElseThrow(() -> new BoxTypeNotFoundException(id));
    }

    public List<BoxType> findAll() {

        // In demo mode only the box type with order number 1 is offered, wrapped as a fixed-size
        // one-element list.
        if (versionHandler.isDemoMode()) {
            return Arrays.asList(boxTypeRepo.findByOrderNum(1));
        } else {
            return boxTypeRepo.findAll();
        }

    }
}
