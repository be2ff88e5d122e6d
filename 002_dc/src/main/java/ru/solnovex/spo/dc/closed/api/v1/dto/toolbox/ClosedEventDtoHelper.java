/*
 * Builds the closed API's device-event list for one day. getEvents loads the events for the
 * requested date through the events service and turns each into a ClosedDeviceEventDto in
 * getEventDto. That DTO takes its tag from the event code, a human-readable message from the
 * factory, and device and user names, each resolved with its own lookup. An event without a device
 * or user id gets a null name instead of a lookup.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.toolbox;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceEventDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceEventsDto;
import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.crm.service.DevicesControlService;
import ru.solnovex.spo.dc.crm.service.EventsControlServiceImpl;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.events.Events;
import ru.solnovex.spo.dc.web.api.v1.dto.DeviceEventsRequestDto;
import ru.solnovex.spo.dc.web.api.v1.ui.text.DefaultUserNameCreator;
import ru.solnovex.spo.dc.web.api.v1.ui.text.EventsForHumanFactory;

@Component
public class ClosedEventDtoHelper {
	
	private final UsersControlService usersControlService;
	private final EventsForHumanFactory eventsForHumanFactory;
	private final DevicesControlService devicesControlService;
	private final DefaultUserNameCreator defaultUserNameCreator;
	private final EventsControlServiceImpl eventsControlService;
	
	/**
	 * The result keeps the order of the list returned by findFromTimeForOneDay, and an empty list
	 * gives a DTO wrapping an empty list.
	 */
	public ClosedDeviceEventsDto getEvents(DeviceEventsRequestDto deviceEventsRequestDto) {
		List<Event> events = eventsControlService.findFromTimeForOneDay(deviceEventsRequestDto.getDate());
		return new ClosedDeviceEventsDto(events.stream().map(event -> getEventDto(event)).collect(Collectors.toList()));
	}
	
	private ClosedDeviceEventDto getEventDto(Event event) {
		return new ClosedDeviceEventDto()
				.setId(event.getId())
				.setTag(Events.getTagByCode(event.getCode()))
				.setMessage(eventsForHumanFactory.formatEventToHumanReadable(event))
				.setTime(event.getCreated())
				.setDeviceName(findDeviceName(event))
				.setUserName(getUserInfo(event));
	}
	
	/**
	 * A null device id returns null, so findById is never called with null; otherwise the name of
	 * the device found by id is used.
	 */
	private String findDeviceName(Event event) {
		if(event.getDeviceId() == null) {
			return null;
		}else {
			return devicesControlService.findById(event.getDeviceId()).getName();
		}
	}
	
	/**
	 * Follows the same null rule as findDeviceName; a present user id is looked up and passed to
	 * makeFullUserNameOrId to build the display name.
	 */
	private String getUserInfo(Event event) {
		if(event.getUserId() == null) {
			return null;
		}else {
			return defaultUserNameCreator.makeFullUserNameOrId(usersControlService.findById(event.getUserId()));
		}
	}
	
	public ClosedEventDtoHelper(final UsersControlService usersControlService,
			final EventsForHumanFactory eventsForHumanFactory, final DevicesControlService devicesControlService,
			final DefaultUserNameCreator defaultUserNameCreator, final EventsControlServiceImpl eventsControlService) {
		this.usersControlService = usersControlService;
		this.eventsForHumanFactory = eventsForHumanFactory;
		this.devicesControlService = devicesControlService;
		this.defaultUserNameCreator = defaultUserNameCreator;
		this.eventsControlService = eventsControlService;
	}
	
}
