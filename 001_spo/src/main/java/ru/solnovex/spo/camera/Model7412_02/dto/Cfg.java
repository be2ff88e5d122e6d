/*
 * Builds a request envelope holding an action, get or set, plus the body written under its class's
 * JsonRootName. For example, new Cfg<>(apConfig).doSet() writes {"action":"set","apConfig":{...}}.
 * The body field is hidden from Jackson, so it appears only through any().
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.Collections;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Cfg<T> {

  private String action = "get";

  @JsonIgnore
  private T body;

  public Cfg(T body) {
    this.body = body;
  }

  public Cfg doGet() {
    this.action = "get";
    return this;
  }

  public Cfg doSet() {
    this.action = "set";
    return this;
  }

  // Wraps the body under the name from its @JsonRootName annotation.
  @JsonAnyGetter
  public Map<String, Object> any() {
    // Needs a non-null body whose class has @JsonRootName; otherwise this throws
    // NullPointerException during serialization.
    return Collections.singletonMap(body.getClass().getAnnotation(JsonRootName.class).value(),
        body);
  }

  /**
   * Leaves body null, so serializing a Cfg built this way fails in any().
   */
  public Cfg() {}

  public String getAction() {
    return action;
  }

  public T getBody() {
    return body;
  }
}
