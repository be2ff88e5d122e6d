/*
 * Builds the box list for the API from the boxes held by BoxControlService, sorted by box number,
 * with each box paired with whether its lock currently reports closed.
 */
package ru.solnovex.spo.web.api.v1.toolbox;

import java.util.Comparator;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import ru.solnovex.spo.crm.model.Box;
import ru.solnovex.spo.crm.service.BoxControlService;
import ru.solnovex.spo.services.LocksService;
import ru.solnovex.spo.web.api.v1.dto.BoxDto;
import ru.solnovex.spo.web.api.v1.dto.BoxesDto;

@Service
@AllArgsConstructor
public class BoxDtoHelper {
    private final LocksService locksService;
    private final BoxControlService boxControlService;

    public BoxesDto makeBoxes() {
        return new BoxesDto(
                boxControlService.getBoxes().values().stream()
                        .sorted(Comparator.comparingLong(Box::getBoxNumber))
                        .map(this::makeBoxDto)
                        .collect(Collectors.toList())
        );
    }

    /**
     * The lock state is looked up by the box's lock number, not its box number, and getLockStates
     * is called once for each box.
     */
    private BoxDto makeBoxDto(Box box) {
        return new BoxDto(
                box,
                locksService.getLockStates().getState(box.getLockNum()).isClosed()
        );
    }
}
