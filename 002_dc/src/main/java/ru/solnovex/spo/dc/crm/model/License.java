/*
 * Maps the licenses table through its id column alone; no other column is read or written by this
 * class.
 */
package ru.solnovex.spo.dc.crm.model;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Data
@NoArgsConstructor
@Table("licenses")
public class License {

    @Id
    @Column("id")
    private Long id;
}
