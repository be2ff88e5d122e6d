/*
 * Keeps box records in the repository and, separately, an in-memory map of boxes keyed by box
 * number. The cache is filled only through setBoxes and read through copies or lookups by number
 * or lock number; no shown method syncs it with the repository.
 */
package ru.solnovex.spo.crm.service;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import ru.solnovex.spo.crm.model.Box;
import ru.solnovex.spo.crm.model.BoxType;
import ru.solnovex.spo.crm.repository.BoxRepo;

@Service
@RequiredArgsConstructor
public class BoxControlService {

    private final BoxRepo boxRepo;

    private final Map<Long, Box> boxes = new HashMap<>();

    public void deleteAll() {
        boxRepo.deleteAll();
    }

    public Box findByBoxNumber(Long boxNumber) {
        return boxRepo.findByBoxNumber(boxNumber);
    }

    public Box saveNextBox(Integer nextBoxNumber, BoxType nextBoxType) {
        final Box box = new Box((long) nextBoxNumber);

        box.setBoxTypeId(nextBoxType.getId());
        return save(box);
    }

    /**
     * @return returns new cache map with boxes
     */
    public Map<Long, Box> getBoxes() {
        // Returns a new map each call, so callers can add or remove entries without touching the
        // cache, though the Box objects themselves are shared.
        return new HashMap<>(boxes);
    }

    public void setBoxes(final Map<Long, Box> newBoxes) {
        // Clearing before putAll makes this a full replacement: numbers absent from newBoxes drop
        // out of the cache.
        boxes.clear();
        boxes.putAll(newBoxes);
    }

    public Box findBoxInCache(final long boxNumber) {
        return boxes.get(boxNumber);
    }

    /**
     * Returns the first box with a matching lock number in HashMap iteration order, or null when
     * none matches.
     */
    public Box findBoxByLockNum(final int num) {
        return boxes.values().stream()
                .filter(box -> box.getLockNum() == num)
                .findFirst()
                .orElse(null);
    }

    private Box save(Box box) {
        return boxRepo.save(box);
    }
}
