package ru.solnovex.spo.crm.repository;

import java.util.List;

import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

import ru.solnovex.spo.crm.model.Point;

public interface PointRepo extends CrudRepository<Point, Long> {
  
  @Query(value = "select * from points where file_id = :fileId order by ts asc limit :limit")
  public List<Point> findByFileId(@Param("fileId") Long fileId, @Param("limit") Integer limit);
  
  public void deleteByFileId(Long fileId);
}
