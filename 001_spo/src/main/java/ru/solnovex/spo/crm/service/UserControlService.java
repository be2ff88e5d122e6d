/*
 * Manages user accounts: lookups by id, login or code, some returning null and others throwing
 * when no match exists, plus create, update and soft-delete operations. Each create, update and
 * delete has a local and a remote form that share one private worker and differ only in the audit
 * event written afterwards, attributed to the acting user found by login. Camera users are
 * identified by a code and linked to a camera through CameraControlService, while other roles get
 * a login and encoded password. Avatars are kept both as the uploaded bytes and as a PNG copy
 * bounded to 200x200.
 */
package ru.solnovex.spo.crm.service;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.crm.model.Camera;
import ru.solnovex.spo.crm.model.Event;
import ru.solnovex.spo.crm.model.User;
import ru.solnovex.spo.crm.repository.UserRepo;
import ru.solnovex.spo.enums.Roles;
import ru.solnovex.spo.events.EventParams;
import ru.solnovex.spo.events.Events;
import ru.solnovex.spo.events.EventsFactory;
import ru.solnovex.spo.exceptions.EmptyDataException;
import ru.solnovex.spo.exceptions.UserDisabledException;
import ru.solnovex.spo.exceptions.UserNotFoundException;
import ru.solnovex.spo.web.api.v1.dto.requests.SaveUserRequestDto;
import ru.solnovex.spo.web.api.v1.ui.text.DefaultUserNameCreator;

@Service
public class UserControlService {
    private static final Logger log = LoggerFactory.getLogger(UserControlService.class);

    private final UserRepo userRepo;
    private final EventsFactory eventsFactory;
    private final PasswordEncoder passwordEncoder;
    private final CameraControlService cameraControlService;
    private final DefaultUserNameCreator defaultUserNameCreator;

    /**
     * Scalr fits the image inside this 200 by 200 box while keeping its aspect ratio, so an
     * 800x400 photo becomes 200x100.
     */
    private final Integer TARGET_WIDTH = 200;
    private final Integer TARGET_HEIGHT = 200;
    private final String PNG = "png";

    public User findById(Long id) {
        return userRepo.findById(id).orElse(null);
    }

    public User save(User user) {
        return userRepo.save(user);
    }

    public User findActiveUserByLogin(String login) {
        // The repository may return several matches; only the first is used, and an empty result
        // raises UserNotFoundException carrying the login.
        List<User> users = userRepo.findByLoginAndDeletedAndDisabled(login, false, false);

        if (users.isEmpty()) {
            throw new UserNotFoundException(login);
        }

        return users.get(0);
    }

    public User getTechUser() {
        // The technical account is looked up by the administrator role's id.
        return userRepo.findTechAccount(Roles.ADMINISTRATOR.getId());
    }

    public User findNotDeletedUserByLogin(String login) {
        List<User> users = userRepo.findByLoginAndDeleted(login, false);

        if (users.isEmpty()) {
            throw new UserNotFoundException(login);
        }

        // Deleted users are already excluded by the query, but a disabled one is reported
        // separately with UserDisabledException; only the first match is checked.
        if (users.get(0).isDisabled()) {
            throw new UserDisabledException(login);
        }

        return users.get(0);
    }

    public Long findIdByLogin(String login) {
        return userRepo.findIdByLoginNotDeleted(login);
    }

    public Long findIdByCode(String code) {
        return userRepo.findIdByCodeNotDeleted(code);
    }

    public User findUserByCode(String code) {
        return userRepo.findFirstByCode(code);
    }

    public User findActiveUserByCode(String code) {
        List<User> users = userRepo.findByCodeAndDeletedAndDisabled(code, false, false);

        if (users.isEmpty()) {
            throw new UserNotFoundException(code);
        }

        return users.get(0);
    }

    public User findNotDeletedUserByCode(String code) {
        List<User> users = userRepo.findByCodeAndDeleted(code, false);

        if (users.isEmpty()) {
            throw new UserNotFoundException(code);
        }

        if (users.get(0).isDisabled()) {
            throw new UserDisabledException(code);
        }

        return users.get(0);
    }

    public List<User> findByFilter(String filter) {
        // A null or empty filter gives the same list as findActiveUsers.
        if (filter == null || filter.isEmpty()) {
            return userRepo.findNotDeletedAndNotStub();
        }
        return userRepo.findByFilter(filter);
    }

    public List<User> findActiveUsers() {
        return userRepo.findNotDeletedAndNotStub();
    }

    public User createUserLocally(SaveUserRequestDto request, String currentUserName) {
        User user = createUser(request);
        // The acting user is looked up after the new user is saved, so an unknown or inactive
        // currentUserName throws here with the new user already stored; the other local and remote
        // methods follow the same order.
        createEventOnUserCreate(findActiveUserByLogin(currentUserName), user);
        return user;
    }

    public User createUserRemote(SaveUserRequestDto request, String remoteUserInfo, String remoteDeviceInfo,
                                 String currentUserName) {
        User user = createUser(request);
        // The remote event records the acting user found by currentUserName together with the
        // remote user and device strings.
        createEventOnRemoteUserCreate(remoteUserInfo, remoteDeviceInfo, user, findActiveUserByLogin(currentUserName));
        return user;
    }

    public User updateUserLocally(Long id, SaveUserRequestDto request, String currentUserName) {
        User user = updateUser(id, request);
        createEventOnUserUpdate(findActiveUserByLogin(currentUserName), user);
        return user;
    }

    public User updateUserRemote(Long id, SaveUserRequestDto request, String remoteUserInfo, String remoteDeviceInfo,
                                 String currentUserName) {
        User user = updateUser(id, request);
        createEventOnRemoteUserUpdate(remoteUserInfo, remoteDeviceInfo, user, findActiveUserByLogin(currentUserName));
        return user;
    }

    public void deleteUserLocally(Long id, String currentUserName) {
        User user = deleteUser(id);
        createEventOnUserDelete(findActiveUserByLogin(currentUserName), user);
    }

    public void deleteUserRemote(Long id, String remoteUserInfo, String remoteDeviceInfo, String currentUserName) {
        User user = deleteUser(id);
        createEventOnRemoteUserDelete(remoteUserInfo, remoteDeviceInfo, user, findActiveUserByLogin(currentUserName));
    }

    public byte[] compressImage(User user) {
        byte[] imageData = user.getPhoto();
        // Resizing happens only when a photo exists and no resized copy is stored; the result is
        // saved even when null, so a failed resize is retried on the next call and the original
        // bytes are returned meanwhile.
        if (imageData != null && user.getResizedAvatar() == null) {
            byte[] resizedImage = resizeImage(imageData);
            save(user.setResizedAvatar(resizedImage));

            return resizedImage == null ? imageData : resizedImage;
        }

        // Reached when a resized copy already exists or there is no photo; with no photo this is
        // null unless a resized avatar was stored on its own.
        return user.getResizedAvatar();
    }

    private byte[] resizeImage(byte[] imageData) {
        if (imageData == null) {
            return null;
        }

        try {
            BufferedImage originalImage = ImageIO.read(new ByteArrayInputStream(imageData));
            BufferedImage bufferedImage = Scalr.resize(originalImage, Scalr.Method.QUALITY, TARGET_WIDTH, TARGET_HEIGHT);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, PNG, baos);

            return baos.toByteArray();
        } catch (Exception ex) {
            log.error(ex.toString(), ex);
            return null;
        }
    }

    private User createUser(SaveUserRequestDto request) {
        Roles role = Roles.fromString(request.getRoleName());
        // New users always start enabled, and the resized avatar is computed up front so
        // compressImage finds it already stored.
        User user = new User()
                .setDisabled(false)
                .setRoleId(role.getId())
                .setFirstName(request.getFirstName())
                .setLastName(request.getLastName())
                .setPatronymic(request.getPatronymic())
                .setDepartment(request.getDepartment())
                .setPhoto(request.getAvatar())
                .setResizedAvatar(resizeImage(request.getAvatar()));

        switch (role) {
            case CAMERA_USER -> {
                Long cameraId = request.getCameraId();
                if (cameraId != null) {
                    // The camera is attached before the user is saved for the first time.
                    cameraControlService.attachToUser(cameraId, user);
                }
                updateCameraUserFields(user, request);
            }
            // Every role other than CAMERA_USER takes the login and password path, which needs a
            // password in the request because a new user has none.
            default -> updateUserFields(user, request);
        }

        return save(user);
    }

    private User updateUser(Long id, SaveUserRequestDto request) {
        Roles role = Roles.fromString(request.getRoleName());
        // The id must refer to an existing user, since findById returns null otherwise and the
        // chained setters would fail; photo and resized avatar are replaced from the request, so a
        // request without an avatar clears both.
        User user = findById(id)
                .setFirstName(request.getFirstName())
                .setLastName(request.getLastName())
                .setPatronymic(request.getPatronymic())
                .setDepartment(request.getDepartment())
                .setPhoto(request.getAvatar())
                .setResizedAvatar(resizeImage(request.getAvatar()));

        // Only deletable users can have their disabled flag and role changed; the switch below
        // still follows the requested role either way.
        if (user.isDeletable()) {
            user.setDisabled(request.getDisabled());
            user.setRoleId(role.getId());
        }

        switch (role) {
            case CAMERA_USER -> {
                Long cameraId = request.getCameraId();
                Long currentCameraId = user.getCameraId();
                // The camera link changes only when the requested camera differs; the old camera
                // is detached before the new one is attached, and a null requested id only
                // detaches.
                if (!Objects.equals(cameraId, currentCameraId)) {
                    if (currentCameraId != null) {
                        cameraControlService.detachFromUser(currentCameraId, user);
                    }
                    if (cameraId != null) {
                        cameraControlService.attachToUser(cameraId, user);
                    }
                }
                updateCameraUserFields(user, request);
            }
            default -> {
                // Moving to a non-camera role drops any linked camera before the login and
                // password are set.
                Long cameraId = user.getCameraId();
                if (cameraId != null) {
                    cameraControlService.detachFromUser(cameraId, user);
                }
                updateUserFields(user, request);
            }
        }

        return save(user);
    }

    private User deleteUser(Long id) {
        User user = findById(id);
        // A missing id gives a null user; no camera is detached then, but setDeleted is still
        // called with the id and the null user is returned for the event.
        Long cameraId = user != null ? user.getCameraId() : null;
        if (cameraId != null && user != null) {
            cameraControlService.detachFromUser(cameraId, user);
        }
        userRepo.setDeleted(id);
        return user;
    }

    public User getDefaultUser() {
        // The user with id 1 serves as the default, which getUserByCamera returns for cameras
        // without a user.
        return findById(1L);
    }

    /**
     * Returns the user the camera is assigned to,
     * or the default user if the camera has no user.
     *
     * @return {@link User}
     */
    public User getUserByCamera(Camera cam) {
        return null == cam.getUserId() ? getDefaultUser() : findById(cam.getUserId());
    }

    private void updateCameraUserFields(User user, SaveUserRequestDto request) {
        user
                .setCode(request.getCode())
                .setLogin(null)
                .setPassword(null)
                .setCameraId(request.getCameraId());
    }

    private void updateUserFields(User user, SaveUserRequestDto request) {
        String password = request.getPassword();

        // A new user with no password in the request throws EmptyDataException here, while an
        // update without a password keeps the stored value.
        if (user.getPassword() == null && password == null) {
            throw new EmptyDataException();
        }

        if (password == null) {
            password = user.getPassword();
        } else {
            // Only a newly supplied password is encoded; otherwise the stored value is reused
            // unchanged.
            password = passwordEncoder.encode(password);
        }

        user
                .setCode(null)
                .setLogin(request.getLogin())
                .setPassword(password)
                .setCameraId(null);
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

    private Event createEventOnRemoteUserCreate(String remoteUserInfo, String remoteDeviceInfo, User user,
                                                User currentUser) {
        return eventsFactory.createEvent(Events.REMOTE_USER_CREATED, currentUser,
                makeRemoteEventParams(remoteUserInfo, remoteDeviceInfo, user));
    }

    private Event createEventOnRemoteUserUpdate(String remoteUserInfo, String remoteDeviceInfo, User user,
                                                User currentUser) {
        return eventsFactory.createEvent(Events.REMOTE_USER_UPDATED, currentUser,
                makeRemoteEventParams(remoteUserInfo, remoteDeviceInfo, user));
    }

    private Event createEventOnRemoteUserDelete(String remoteUserInfo, String remoteDeviceInfo, User user,
                                                User currentUser) {
        return eventsFactory.createEvent(Events.REMOTE_USER_DELETED, currentUser,
                makeRemoteEventParams(remoteUserInfo, remoteDeviceInfo, user));
    }

    private EventParams makeParams(User user) {
        // The comment is the full name from DefaultUserNameCreator, stamped with the current time.
        return EventParams.builder()
                .comment(defaultUserNameCreator.makeFullUserName(user))
                .ts(new Timestamp(System.currentTimeMillis()))
                .build();
    }

    private EventParams makeRemoteEventParams(String remoteUserInfo, String remoteDeviceInfo, User user) {
        return EventParams.builder()
                .comment(defaultUserNameCreator.makeFullUserName(user))
                .secondComment(remoteUserInfo + "(" + remoteDeviceInfo + ")")
                .ts(new Timestamp(System.currentTimeMillis()))
                .build();
    }

    public UserControlService(final UserRepo userRepo, final EventsFactory eventsFactory,
                              final PasswordEncoder passwordEncoder, final CameraControlService cameraControlService,
                              final DefaultUserNameCreator defaultUserNameCreator) {
        this.userRepo = userRepo;
        this.eventsFactory = eventsFactory;
        this.passwordEncoder = passwordEncoder;
        this.cameraControlService = cameraControlService;
        this.defaultUserNameCreator = defaultUserNameCreator;
    }
}
