/*
 * Spring application event signalling that files were renamed, carrying its source.
 */
package ru.solnovex.spo.listener.event;

import org.springframework.context.ApplicationEvent;

public class FilesRenamedEvent extends ApplicationEvent {
    public FilesRenamedEvent(Object source) {
        super(source);
    }
}
