/*
 * Manages user accounts on top of UsersRepository and records an audit event for each change made
 * through the service. Create and update requests go through updateUser, which copies the request
 * fields onto a User, rescales a newly supplied avatar and encodes any new password before saving.
 * Deletion sets a deleted timestamp instead of removing the row. After each save, the acting user
 * is looked up by login and EventsFactory records an event. Local and remote variants differ in
 * the event type and in the remote variant's extra caller and device text.
 */
package ru.solnovex.spo.dc.crm.service;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.List;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import ru.solnovex.spo.dc.crm.model.Event;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.repository.UsersRepository;
import ru.solnovex.spo.dc.events.EventParams;
import ru.solnovex.spo.dc.events.Events;
import ru.solnovex.spo.dc.events.EventsFactory;
import ru.solnovex.spo.dc.exceptions.UserDisabledException;
import ru.solnovex.spo.dc.exceptions.UserNotFoundException;
import ru.solnovex.spo.dc.users.Roles;
import ru.solnovex.spo.dc.web.api.v1.dto.request.UpdateUserRequestDto;
import ru.solnovex.spo.dc.web.api.v1.ui.text.DefaultUserNameCreator;

@Slf4j
@Service
@AllArgsConstructor
public class UsersControlService {

    /**
     * Bounding box for the stored resized avatar; Scalr.resize keeps the aspect ratio, so an
     * 800x400 source becomes 200x100.
     */
    private static final int TARGET_WIDTH = 200;
    private static final int TARGET_HEIGHT = 200;
    private static final String PNG = "png";
    private final EventsFactory eventsFactory;
    private final UsersRepository usersRepository;
    private final PasswordEncoder passwordEncoder;
    private final DefaultUserNameCreator defaultUserNameCreator;

    public User save(User user) {
        return usersRepository.save(user);
    }

    public List<User> findAll() {
        return usersRepository.findAll();
    }

    /**
     * A null or blank filter returns the list of users that are not deleted and not stubs rather
     * than a filtered query.
     */
    public List<User> findByFilter(String filter) {
        return filter != null && !filter.isBlank() ? usersRepository.findByFilter(filter) : usersRepository.findNotDeletedAndNotStub();
    }

    /**
     * Only users that are neither deleted nor disabled match; if several match, the first one
     * returned by the repository is used.
     */
    public User findActiveUserByLogin(String login) {
        List<User> users = usersRepository.findByLoginAndDeletedAndDisabled(login, false, false);

        if (users.isEmpty()) {
            throw new UserNotFoundException(login);
        }

        return users.get(0);
    }

    /**
     * Unlike findActiveUserByLogin, this tells a missing login apart from a disabled one by
     * throwing a different exception, and it checks only the first match.
     */
    public User findNotDeletedUserByLogin(String login) {
        List<User> users = usersRepository.findByLoginAndDeleted(login, false);

        if (users.isEmpty()) {
            throw new UserNotFoundException(login);
        }

        if (users.get(0).isDisabled()) {
            throw new UserDisabledException(login);
        }

        return users.get(0);
    }

    public User findById(Long id) {
        return usersRepository.findById(id)
                .orElseThrow(() -> new UserNotFoundException(id));
    }

    public Long findIdByLogin(String login) {
        return usersRepository.findIdByLoginNotDeleted(login);
    }

    public User getTechUser() {
        return usersRepository.findTechAccount();
    }

    /**
     * The new user is saved before the acting user is looked up, so an unknown or inactive
     * currentUserName throws after the save has been issued.
     */
    public User createUserLocally(String currentUserName, UpdateUserRequestDto request) {
        User user = updateUser(new User(), request);
        createEventOnUserCreate(findActiveUserByLogin(currentUserName), user);
        return user;
    }

    public User createUserRemote(UpdateUserRequestDto request, String remoteUserInfo,
                                 String remoteDeviceInfo, String currentUserName) {
        User user = updateUser(new User(), request);
        createEventOnRemoteUserCreate(remoteUserInfo, remoteDeviceInfo,
                user, findActiveUserByLogin(currentUserName));
        return user;
    }

    /**
     * The disabled flag is set here rather than in updateUser, so it is applied only on updates
     * and is stored by the save inside updateUser.
     */
    public User refreshParamsLocally(Long id, String currentUserName, UpdateUserRequestDto request) {
        User user = findById(id).setDisabled(request.isDisabled());
        updateUser(user, request);
        createEventOnUserUpdate(findActiveUserByLogin(currentUserName), user);
        return user;
    }

    public User refreshParamsRemote(Long id, UpdateUserRequestDto request, String remoteUserInfo,
                                    String remoteDeviceInfo, String currentUserName) {
        User user = findById(id).setDisabled(request.isDisabled());
        updateUser(user, request);
        createEventOnRemoteUserUpdate(remoteUserInfo, remoteDeviceInfo,
                user, findActiveUserByLogin(currentUserName));
        return user;
    }

    public void deleteUserLocally(Long id, String currentUserName) {
        User user = deleteUser(id);
        createEventOnUserDelete(findActiveUserByLogin(currentUserName), user);
    }

    public void deleteUserRemote(Long id, String  remoteUserInfo,
                                 String remoteDeviceInfo, String currentUserName) {
        User user = deleteUser(id);
        createEventOnRemoteUserDelete(remoteUserInfo, remoteDeviceInfo,
                user, findActiveUserByLogin(currentUserName));
    }

    /**
     * The role is resolved from the stored role id on each call, so a user counts as admin only
     * while that id maps to ADMINISTRATOR.
     */
    public boolean isAdmin(User user) {
        return Roles.findRole(user.getRoleId()) == Roles.ADMINISTRATOR;
    }

    /**
     * Reads the login from the current Spring Security context; the principal must be a
     * UserDetails or the cast fails with ClassCastException.
     */
    public String getUserName() {
        return ((UserDetails) SecurityContextHolder.getContext()
                .getAuthentication().getPrincipal()).getUsername();
    }

    public void createEventOnAccessTreeUpdate(User currentUser, User updatedUser) {
        createEventOnDeviceTreeAccessChanged(currentUser, updatedUser);
    }

    /**
     * Soft delete: the repository stamps the current time as the deletion time, then the user is
     * reloaded so the event can carry its full name.
     */
    private User deleteUser(Long id) {
        usersRepository.setDeleted(id, new Timestamp(System.currentTimeMillis()));
        return findById(id);
    }

    /**
     * The old avatar arrays are read before the setters overwrite them, because compressImage
     * needs them to decide whether to rescale or reuse the stored resized image.
     */
    private User updateUser(User user, UpdateUserRequestDto request) {
        byte[] oldImage = user.getAvatar();
        byte[] oldCompressedImage = user.getResizedAvatar();
        user.setFirstName(request.getFirstName())
                .setLastName(request.getLastName())
                .setPatronymic(request.getPatronymic())
                .setDepartment(request.getDepartment())
                .setLogin(request.getLogin())
                .setRoleId(Roles.fromString(request.getRoleName()).getId())
                .setAvatar(request.getAvatar())
                .setResizedAvatar(compressImage(request.getAvatar(), oldImage, oldCompressedImage));

        // A null password leaves the stored hash unchanged, so an update without a password keeps
        // the existing credentials.
        if (request.getPassword() != null) {
            user.setPassword(passwordEncoder.encode(request.getPassword()));
        }

        return save(user);
    }

    /**
     * Returns a new 200x200-bounded PNG when imageData is non-null and is not the same array
     * object as the stored avatar, and reuses oldCompressedImage when it is. If decoding or
     * writing fails, the error is logged and the previous resized avatar is kept. A null imageData
     * always yields null, clearing the resized avatar together with the original.
     */
    private byte[] compressImage(byte[] imageData, byte[] oldImage, byte[] oldCompressedImage) {
        if (imageData != null && !imageData.equals(oldImage)) {
            try {
                BufferedImage originalImage = ImageIO.read(new ByteArrayInputStream(imageData));
                BufferedImage bufferedImage = Scalr.resize(originalImage, Scalr.Method.QUALITY,
                        TARGET_WIDTH, TARGET_HEIGHT);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageIO.write(bufferedImage, PNG, baos);
                return baos.toByteArray();
            } catch (Exception ex) {
                log.error(ex.toString(), ex);
                return oldCompressedImage;
            }
        }
        return imageData == null ? null : oldCompressedImage;
    }

    private Event createEventOnDeviceTreeAccessChanged(User currentUser, User user) {
        return eventsFactory.createEvent(Events.DEVICE_TREE_ACCESS_CHANGED, currentUser, makeParams(user));
    }

    private Event createEventOnUserCreate(User currentUser, User user) {
        return eventsFactory.createEvent(Events.USER_CREATED, currentUser, makeParams(user));
    }


    private Event createEventOnUserUpdate(User currentUser, User user) {
        return eventsFactory.createEvent(Events.USER_UPDATED, currentUser, makeParams(user));
    }

    private Event createEventOnUserDelete(User currentUser, User user) {
        return eventsFactory.createEvent(Events.USER_DELETED, currentUser, makeParams(user));
    }

    private Event createEventOnRemoteUserCreate(String remoteUserInfo, String remoteDeviceInfo,
                                                User user, User currentUser) {
        return eventsFactory.createEvent(Events.REMOTE_USER_CREATED, currentUser,
                makeRemoteEventParams(remoteUserInfo, remoteDeviceInfo, user));
    }

    private Event createEventOnRemoteUserUpdate(String remoteUserInfo, String remoteDeviceInfo,
                                                User user, User currentUser) {
        return eventsFactory.createEvent(Events.REMOTE_USER_UPDATED, currentUser,
                makeRemoteEventParams(remoteUserInfo, remoteDeviceInfo, user));
    }

    private Event createEventOnRemoteUserDelete(String remoteUserInfo, String remoteDeviceInfo,
                                                User user, User currentUser) {
        return eventsFactory.createEvent(Events.REMOTE_USER_DELETED, currentUser,
                makeRemoteEventParams(remoteUserInfo, remoteDeviceInfo, user));
    }

    /**
     * The comment holds the affected user's full name, not the actor's; the actor is passed
     * separately to createEvent.
     */
    private EventParams makeParams(User user) {
        return EventParams
                .builder()
                .comment(defaultUserNameCreator.makeFullUserName(user))
                .created(new Timestamp(System.currentTimeMillis()))
                .build();
    }

    private EventParams makeRemoteEventParams(String remoteUserInfo, String remoteDeviceInfo, User user) {
        return EventParams
                .builder()
                .comment(defaultUserNameCreator.makeFullUserName(user))
                .secondComment(remoteUserInfo + "(" + remoteDeviceInfo + ")")
                .created(new Timestamp(System.currentTimeMillis()))
                .build();
    }

}
