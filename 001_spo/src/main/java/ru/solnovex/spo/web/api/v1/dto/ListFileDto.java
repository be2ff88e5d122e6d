/*
 * Wraps a list of file descriptors in one response object.
 */
package ru.solnovex.spo.web.api.v1.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

@Data
@AllArgsConstructor
public class ListFileDto {
    private List<FileDto> files;
}
