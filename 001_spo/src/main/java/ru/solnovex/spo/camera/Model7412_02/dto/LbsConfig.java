/*
 * Maps LBS settings to and from JSON; a no-arg instance starts with every field null, toDefaults
 * overwrites all five in place and returns this, and dropIncorrect leaves values as received.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;
import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("lbsConfig")
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class LbsConfig extends AbstractJson{
    private Boolean lbsEnable;
    private Integer reportTime;
    private String password;
    private String loginUri;
    private String loginSendUri;

    /**
     * Устанавливает данные класса по умолчанию
     */
    @Override
    public LbsConfig toDefaults() {
        // Every field is set unconditionally, so values already loaded from JSON are lost.
        this.lbsEnable = false;
        this.reportTime = 10;
        this.password = "user";
        this.loginUri = "user";
        this.loginSendUri = "user";
        return this;
    }

    /**
     * Проверять нечего, объект возвращается без изменений
     */
    @Override
    public LbsConfig dropIncorrect() {
        return this;
    }
}
