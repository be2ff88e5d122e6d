package ru.solnovex.spo.web.api.v1.dto.requests;

import java.util.List;

import lombok.Data;
import ru.solnovex.spo.web.api.v1.dto.ImportanceDto;

/**
 * Класс DTO для сериализации веб-запроса по изменению важности версий файлов
 */
@Data
public class SetImportanceDto {
    /**
     * Список версий файлов к изменению важности
     */
    private List<ImportanceDto> files;
}
