// Stand-in of the product's REST server for local runs and tests: the in-memory state and the
// rules of each endpoint (users, sessions, tokens, keys, access descriptors, mails, folders, files,
// quota, app stages, outbox). Derived from the client's own calls; see StubServer for the routes.
package com.dravanix.stub.server;

import com.dravanix.client.rest.call.UserPutApiCall;
import com.dravanix.client.stages.AppStageConfiguration;
import com.dravanix.dto.rest.AccessDescriptorREST;
import com.dravanix.dto.rest.ConfigProfileREST;
import com.dravanix.dto.rest.ErrorREST;
import com.dravanix.dto.rest.FileREST;
import com.dravanix.dto.rest.FolderChildrenREST;
import com.dravanix.dto.rest.FolderREST;
import com.dravanix.dto.rest.MailREST;
import com.dravanix.dto.rest.PrivateKeyREST;
import com.dravanix.dto.rest.PublicKeyREST;
import com.dravanix.dto.rest.SaltREST;
import com.dravanix.dto.rest.ServerInformationREST;
import com.dravanix.dto.rest.StorageInfoREST;
import com.dravanix.dto.rest.UserREST;
import com.dravanix.dto.rest.ValidationError;
import com.dravanix.dto.rest.wrapper.AccessDescriptorRESTWrapper;
import com.dravanix.dto.rest.wrapper.ConfigRESTWrapper;
import com.dravanix.dto.rest.wrapper.ErrorRESTWrapper;
import com.dravanix.dto.rest.wrapper.FileRESTWrapper;
import com.dravanix.dto.rest.wrapper.FolderChildrenRESTWrapper;
import com.dravanix.dto.rest.wrapper.FolderRESTListWrapper;
import com.dravanix.dto.rest.wrapper.FolderRESTWrapper;
import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.dto.rest.wrapper.PrivateKeyRESTWrapper;
import com.dravanix.dto.rest.wrapper.PublicKeyRESTWrapper;
import com.dravanix.dto.rest.wrapper.SaltRESTWrapper;
import com.dravanix.dto.rest.wrapper.SegmentRESTWrapper;
import com.dravanix.dto.rest.wrapper.StorageInfoRESTWrapper;
import com.dravanix.dto.rest.wrapper.UserListRESTWrapper;
import com.dravanix.dto.rest.wrapper.UserRESTWrapper;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.exception.PublicKeyNotFoundException;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.model.rest.DRAVANIXPrivateKey;
import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.model.rest.DRAVANIXSegment;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.util.HashUtil;
import com.dravanix.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Every public method is one endpoint (or a stand-in-only control) and runs under the store's
 * lock. Methods taking a session read the X-CSRF-TOKEN value and answer 401 without a valid one.
 */
public class Store {

    /** The error names the client compares (AuthorizationFragment, DownloadService, SendMessageFragment). */
    public static final String ACCESS_DENIED = "org.springframework.security.access.AccessDeniedException";
    public static final String QUOTA_EXCEEDED = "com.dravanix.exception.transfer.TransferQuotaExceededException";

    public static final long DEFAULT_QUOTA = 1024L * 1024 * 1024;

    static final ObjectMapper JSON = new ObjectMapper();

    static {
        JSON.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    private static final String LINK_PREFIX = "/secure-e-mail/";
    private static final long MAX_ATTACHMENTS_BYTES = 25L * 1024 * 1024;
    private static final String PASSWORD_POLICY = "(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,}";
    private static final Pattern BCRYPT_SALT = Pattern.compile("\\$2[abxy]?\\$[0-9]{2}\\$[./A-Za-z0-9]{22}");
    private static final Pattern BCRYPT_HASH_PART = Pattern.compile("[./A-Za-z0-9]{31}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s/]+@[^@\\s/]+");

    private static class User {
        String uuid, email, phone, language, firstName, lastName, company;
        int state = IUser.STATE_NEW;
        long createdDate = System.currentTimeMillis();
        String password, passwordGenerationSalt, secuPassGenerationSalt;
        String emailToken, phoneCode;
        PrivateKeyREST privateKey;
        PublicKeyREST publicKey;
    }

    private static class Mail {
        String ownerUuid;
        MailREST rest;
    }

    private static class Folder {
        String uuid, name, ownerUuid, parentUuid, mailUuid;
        long createdDate = System.currentTimeMillis();
        boolean encrypted, published;
        int securityLevel;
    }

    private static class StoredFile {
        final FileREST rest = new FileREST();
        String ownerUuid, folderUuid;
        long createdDate = System.currentTimeMillis();
        boolean committed;
        final Map<Integer, byte[]> segments = new HashMap<>();
        final Set<Integer> committedSegments = new HashSet<>();
    }

    /** A refused request: HTTP status, the error name the body carries, and its metadata. */
    public static class StubException extends RuntimeException {
        final int status;
        final String error;
        final Map<String, String> metadata = new LinkedHashMap<>();

        StubException(int status, String error, String reason) {
            super(reason);
            this.status = status;
            this.error = error;
            metadata.put("reason", reason);
        }

        StubException with(String key, String value) {
            metadata.put(key, value);
            return this;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Mail> mails = new HashMap<>();
    private final Map<String, Folder> folders = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Keyed by accessible uuid, user uuid and public key hash, so a repeated grant replaces the earlier one. */
    private final Map<String, AccessDescriptorREST> descriptors = new LinkedHashMap<>();
    private final Map<AppStageConfiguration.Platform, Map<String, AppStageConfiguration.AppStage>> stages =
            new EnumMap<>(AppStageConfiguration.Platform.class);
    private final List<OutboxMessage> outbox = new ArrayList<>();
    private final ConfigProfileREST config = new ConfigProfileREST();
    private final File outboxFile;
    private final String linkBase;
    private long quota = DEFAULT_QUOTA;

    Store(File outboxFile, String linkBase) {
        this.outboxFile = outboxFile;
        this.linkBase = linkBase;
        config.setPasswordPolicy(PASSWORD_POLICY);
        config.setPhoneVerifyRequired(true);
        config.setMaxMailAttachmentsSizeInBytes(MAX_ATTACHMENTS_BYTES);
        config.setPlanName("Stand-in");
    }

    // ---------------------------------------------------------------- stand-in controls

    public synchronized List<OutboxMessage> getOutbox() {
        return new ArrayList<>(outbox);
    }

    public synchronized void setQuota(long bytes) {
        quota = bytes;
    }

    public synchronized void setAppStage(String platform, String version, String stage) {
        try {
            AppStageConfiguration.Platform p = AppStageConfiguration.Platform.valueOf(platform);
            AppStageConfiguration.AppStage s = AppStageConfiguration.AppStage.valueOf(stage);
            stages.computeIfAbsent(p, k -> new TreeMap<>()).put(version, s);
        } catch (IllegalArgumentException e) {
            throw bad("unknown platform or stage: " + platform + " " + stage);
        }
    }

    public synchronized AppStageConfiguration appStages() {
        Map<AppStageConfiguration.Platform, Map<String, AppStageConfiguration.AppStage>> copy =
                new EnumMap<>(AppStageConfiguration.Platform.class);
        stages.forEach((platform, versions) -> copy.put(platform, new TreeMap<>(versions)));
        AppStageConfiguration configuration = new AppStageConfiguration();
        configuration.setStages(copy);
        return configuration;
    }

    // ---------------------------------------------------------------- public endpoints

    public ServerInformationREST serverInformation() {
        ServerInformationREST info = new ServerInformationREST();
        info.setVersion("stand-in");
        info.setBuildNumber("0");
        info.setApiLevels(new String[] {"2"});
        info.setFeatures(new String[] {"SECUPASS", "SECURE_MAIL"});
        return info;
    }

    public synchronized ConfigRESTWrapper configProfile() {
        return new ConfigRESTWrapper(config);
    }

    public synchronized SaltRESTWrapper salt(String email) {
        User u = userByEmail(email);
        if (u == null || u.password == null) {
            throw notFound("no registered user " + email);
        }
        return new SaltRESTWrapper(new SaltREST(u.passwordGenerationSalt));
    }

    /** Checks "Basic base64(email:hash31)" against the stored hash part; returns a new session token. */
    public synchronized String authenticate(String authorization) {
        User u = null;
        String password = null;
        if (authorization != null && authorization.startsWith("Basic ")) {
            try {
                String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon > 0) {
                    u = userByEmail(pair.substring(0, colon));
                    password = pair.substring(colon + 1);
                }
            } catch (IllegalArgumentException e) {
                // not Base64: refused below
            }
        }
        if (u == null || u.password == null || !same(password, u.password)) {
            throw new StubException(401, SecurityException.class.getName(), "bad credentials");
        }
        return openSession(u);
    }

    public synchronized UserRESTWrapper createUser(UserRESTWrapper request) {
        DRAVANIXUser in = request.getUser();
        String email = in == null ? null : in.getEmail();
        checkEmail(email);
        User u = userByEmail(email);
        if (u != null && u.state >= IUser.STATE_REGISTERED) {
            throw bad("user already exists").with("validation", ValidationError.USER_ALREADY_EXISTS);
        }
        if (u == null) {
            u = newUser(email);
        }
        // A user who never finished registering starts over.
        u.password = null;
        u.passwordGenerationSalt = null;
        u.secuPassGenerationSalt = null;
        u.privateKey = null;
        u.phoneCode = null;
        u.phone = StringUtil.isEmpty(in.getPhone()) ? null : in.getPhone();
        u.language = in.getLanguage();
        u.state = IUser.STATE_EMAIL_CONFIRMATION_SENT;
        u.emailToken = newToken(24);
        send(OutboxMessage.EMAIL_VERIFICATION, u.email, u.uuid, null, u.emailToken, link("user", u.uuid, "verify", u.emailToken));
        return wrap(u);
    }

    /** Uses up the token and returns a new session token (the registration session). */
    public synchronized String verifyEmail(String token) {
        User u = null;
        for (User candidate : users.values()) {
            if (token.equals(candidate.emailToken)) {
                u = candidate;
            }
        }
        if (u == null) {
            throw bad("unknown or used verification token");
        }
        u.emailToken = null;
        if (u.state < IUser.STATE_EMAIL_CONFIRMED) {
            u.state = IUser.STATE_EMAIL_CONFIRMED;
        }
        if (config.isPhoneVerifyRequired() && u.phone != null && u.state < IUser.STATE_TOKEN_CONFIRMED) {
            sendPhoneCode(u);
        }
        return openSession(u);
    }

    /** The user's current e-mail verification (or invite) token, as GET debug/user/token/{uuid} answers it. */
    public synchronized String debugToken(String userUuid) {
        User u = users.get(userUuid);
        if (u == null || u.emailToken == null) {
            throw notFound("no open token for user " + userUuid);
        }
        return u.emailToken;
    }

    /** POST /wizard: the licence check stays in force, so setup is always refused. */
    public ErrorRESTWrapper setupServer() {
        throw new StubException(400, IllegalStateException.class.getName(), "server setup is refused: no licence key is accepted");
    }

    // ---------------------------------------------------------------- user (session)

    public synchronized UserRESTWrapper getUser(String session) {
        return wrap(me(session));
    }

    public synchronized UserRESTWrapper updateUser(String session, UserRESTWrapper request) {
        User me = me(session);
        DRAVANIXUser in = request.getUser();
        if (in == null) {
            throw bad("no user");
        }
        Map<String, String> meta = request.getMeta();
        String oldPassword = meta == null ? null : meta.get(UserPutApiCall.META_OLD_PASSWORD);
        if (oldPassword != null) {
            if (me.password == null || !same(oldPassword, me.password)) {
                throw bad("the old password is wrong");
            }
            String newKey = meta.get(UserPutApiCall.META_NEW_ENCRYPTED_PRIVATE_KEY);
            if (me.privateKey == null || StringUtil.isEmpty(newKey)) {
                throw bad("a password change needs the re-encrypted private key");
            }
            setPassword(me, in);
            me.privateKey.setEncryptedPrivateKey(newKey);
        } else if (in.getPassword() != null && !same(in.getPassword(), me.password)) {
            if (me.state >= IUser.STATE_REGISTERED) {
                throw bad("changing the password needs the old password");
            }
            int verified = config.isPhoneVerifyRequired() ? IUser.STATE_TOKEN_CONFIRMED : IUser.STATE_EMAIL_CONFIRMED;
            if (me.state < verified) {
                throw bad("e-mail address or phone not verified yet");
            }
            setPassword(me, in);
            me.state = IUser.STATE_PASSWORD_SET;
        }
        if (StringUtil.isNotEmpty(in.getPhone()) && !in.getPhone().equals(me.phone)) {
            me.phone = in.getPhone();
            sendPhoneCode(me);
        }
        if (in.getLanguage() != null) {
            me.language = in.getLanguage();
        }
        if (in.getFirstName() != null) {
            me.firstName = in.getFirstName();
        }
        if (in.getLastName() != null) {
            me.lastName = in.getLastName();
        }
        if (in.getCompany() != null) {
            me.company = in.getCompany();
        }
        return wrap(me);
    }

    public synchronized UserRESTWrapper sendPhoneToken(String session) {
        User me = me(session);
        if (me.phone == null) {
            throw bad("no phone number").with("validation", ValidationError.USER_PHONE_EMPTY);
        }
        sendPhoneCode(me);
        return wrap(me);
    }

    public synchronized UserRESTWrapper verifyPhone(String session, String code) {
        User me = me(session);
        if (me.phoneCode == null || !me.phoneCode.equals(code)) {
            throw bad("wrong phone code");
        }
        me.phoneCode = null;
        if (me.state < IUser.STATE_TOKEN_CONFIRMED) {
            me.state = IUser.STATE_TOKEN_CONFIRMED;
        }
        return wrap(me);
    }

    public synchronized UserRESTWrapper invite(String session, UserRESTWrapper request) {
        me(session);
        DRAVANIXUser in = request.getUser();
        String email = in == null ? null : in.getEmail();
        checkEmail(email);
        User u = userByEmail(email);
        if (u != null && u.state >= IUser.STATE_REGISTERED) {
            throw bad("user already exists").with("validation", ValidationError.USER_ALREADY_EXISTS);
        }
        if (u == null) {
            u = newUser(email);
            u.language = in.getLanguage();
            u.state = IUser.STATE_EMAIL_CONFIRMATION_SENT;
        }
        u.emailToken = newToken(24);
        send(OutboxMessage.INVITE, u.email, u.uuid, null, u.emailToken, link("user", u.uuid, "invite", u.emailToken));
        return wrap(u);
    }

    public synchronized StorageInfoRESTWrapper storage(String session) {
        User me = me(session);
        return new StorageInfoRESTWrapper(new StorageInfoREST(quota, used(me, false, Long.MAX_VALUE)));
    }

    /** minAge is taken as milliseconds: files created at least minAge ago. */
    public synchronized StorageInfoRESTWrapper storageOlder(String session, long minAge) {
        User me = me(session);
        StorageInfoREST info = new StorageInfoREST(quota);
        info.setStorageUsedWithMinimumAge(used(me, false, System.currentTimeMillis() - minAge), minAge);
        return new StorageInfoRESTWrapper(info);
    }

    /** Deletes the caller's files (all, or those created at least minAge ms ago) and the grants on them. */
    public synchronized StorageInfoRESTWrapper deleteStorage(String session, Long minAge) {
        User me = me(session);
        long cutoff = minAge == null ? Long.MAX_VALUE : System.currentTimeMillis() - minAge;
        for (StoredFile f : new ArrayList<>(files.values())) {
            if (f.ownerUuid.equals(me.uuid) && f.createdDate <= cutoff) {
                removeFile(f);
            }
        }
        return storage(session);
    }

    // ---------------------------------------------------------------- keys

    public synchronized PrivateKeyRESTWrapper postPrivateKey(String session, PrivateKeyRESTWrapper request) {
        User me = me(session);
        DRAVANIXPrivateKey in = request.getPrivateKey();
        if (me.state < IUser.STATE_PASSWORD_SET) {
            throw bad("set the password first");
        }
        if (me.state >= IUser.STATE_REGISTERED) {
            throw new StubException(400, CannotChangeKeyPairException.class.getName(), "the key pair is already registered");
        }
        if (in == null || StringUtil.isEmpty(in.getEncryptedPrivateKey())) {
            throw bad("no encrypted private key");
        }
        me.privateKey = new PrivateKeyREST();
        me.privateKey.setUuid(newUuid());
        me.privateKey.setUserUuid(me.uuid);
        me.privateKey.setEncryptedPrivateKey(in.getEncryptedPrivateKey());
        return wrap(me.privateKey);
    }

    public synchronized PrivateKeyRESTWrapper getPrivateKey(String session) {
        User me = me(session);
        if (me.privateKey == null) {
            throw notFound("no private key");
        }
        return wrap(me.privateKey);
    }

    public synchronized PublicKeyRESTWrapper postPublicKey(String session, PublicKeyRESTWrapper request) {
        User me = me(session);
        DRAVANIXPublicKey in = request.getPublicKey();
        if (me.state < IUser.STATE_PASSWORD_SET || me.privateKey == null) {
            throw bad("set the password and upload the private key first");
        }
        if (me.state >= IUser.STATE_REGISTERED) {
            throw new StubException(400, CannotChangeKeyPairException.class.getName(), "the key pair is already registered");
        }
        if (in == null || StringUtil.isEmpty(in.getPublicKey())
                || !HashUtil.createSHA512(in.getPublicKey()).equals(in.getPublicKeyHash())) {
            throw bad("the public key hash does not match the key");
        }
        me.publicKey = new PublicKeyREST(newUuid(), me.uuid, in.getPublicKey(), in.getPublicKeyHash());
        me.state = IUser.STATE_REGISTERED;
        return wrap(me.publicKey);
    }

    public synchronized PublicKeyRESTWrapper getPublicKey(String session) {
        return publicKeyOf(me(session), "own");
    }

    public synchronized PublicKeyRESTWrapper publicKeyByEmail(String session, String email) {
        me(session);
        return publicKeyOf(userByEmail(email), email);
    }

    public synchronized PublicKeyRESTWrapper publicKeyByUser(String session, String userUuid) {
        me(session);
        return publicKeyOf(users.get(userUuid), userUuid);
    }

    // ---------------------------------------------------------------- access descriptors

    /** Upsert of the grant of a mail or file to a user; only the owner of the mail or file may grant. */
    public synchronized AccessDescriptorRESTWrapper grantAccess(String session, String accessibleUuid, String userUuid,
            AccessDescriptorRESTWrapper request) {
        User me = me(session);
        if (!me.uuid.equals(ownerOf(accessibleUuid))) {
            throw denied();
        }
        if (!users.containsKey(userUuid)) {
            throw notFound("no user " + userUuid);
        }
        DRAVANIXAccessDescriptor in = request.getAccessDescriptor();
        if (in == null || StringUtil.isEmpty(in.getAccessKey())) {
            throw bad("no access key");
        }
        String key = accessibleUuid + "/" + userUuid + "/" + in.getPublicKeyHash();
        AccessDescriptorREST d = descriptors.get(key);
        if (d == null) {
            d = new AccessDescriptorREST();
            d.setUuid(newUuid());
            d.setAccessibleUuid(accessibleUuid);
            d.setUserUuid(userUuid);
            d.setPublickKeyHash(in.getPublicKeyHash());
            descriptors.put(key, d);
        }
        d.setAccessKey(in.getAccessKey());
        return wrap(d);
    }

    /** Null (an empty answer) for the owner of a file or folder who holds no grant yet; anyone else without one is denied. */
    public synchronized AccessDescriptorRESTWrapper getAccess(String session, String accessibleUuid) {
        User me = me(session);
        String owner = ownerOf(accessibleUuid);
        Mail mail = mails.get(accessibleUuid);
        AccessDescriptorREST d = descriptorFor(accessibleUuid, me.uuid);
        if (d == null && mail == null && me.uuid.equals(owner)) {
            return null;
        }
        if (d == null || (mail != null && !canRead(mail, me))) {
            throw denied();
        }
        return wrap(d);
    }

    /** Null (answered 204) when the user holds no grant. */
    public synchronized AccessDescriptorRESTWrapper findAccess(String session, String accessibleUuid, String userUuid) {
        User me = me(session);
        if (!me.uuid.equals(ownerOf(accessibleUuid)) && !me.uuid.equals(userUuid)) {
            throw denied();
        }
        AccessDescriptorREST d = descriptorFor(accessibleUuid, userUuid);
        return d == null ? null : wrap(d);
    }

    // ---------------------------------------------------------------- mails

    public synchronized MailRESTWrapper createMail(String session, MailRESTWrapper request) {
        User me = me(session);
        DRAVANIXMail in = request.getMail();
        if (in == null) {
            throw bad("no mail");
        }
        if (in.getFrom() != null && !in.getFrom().equalsIgnoreCase(me.email)) {
            throw bad("the sender must be the logged-in user");
        }
        MailREST rest = new MailREST(in.getSubject(), in.getBody(), me.email, recipients(in.getToRecipients()),
                recipients(in.getCcRecipients()), recipients(in.getBccRecipients()), in.isEncrypted());
        rest.setUuid(newUuid());
        rest.setCreatedDate(System.currentTimeMillis());
        rest.setExpirationPeriod(in.getExpirationPeriod());
        Folder folder = newFolder(me.uuid, null, "attachments");
        folder.mailUuid = rest.getUuid();
        rest.setFolderUuid(folder.uuid);
        Mail mail = new Mail();
        mail.ownerUuid = me.uuid;
        mail.rest = rest;
        mails.put(rest.getUuid(), mail);
        return wrap(mail, me);
    }

    public synchronized MailRESTWrapper sendMail(String session, String mailUuid) {
        User me = me(session);
        Mail mail = mail(mailUuid);
        if (!mail.ownerUuid.equals(me.uuid)) {
            throw denied();
        }
        if (mail.rest.getSentDate() != null) {
            throw bad("the mail is already sent");
        }
        Set<String> addresses = new LinkedHashSet<>();
        for (List<String> list : List.of(mail.rest.getToRecipients(), mail.rest.getCcRecipients(), mail.rest.getBccRecipients())) {
            for (String address : list) {
                addresses.add(address.toLowerCase());
            }
        }
        if (addresses.isEmpty()) {
            throw bad("no recipient").with("validation", ValidationError.MAIL_INVALID_RECIPIENT);
        }
        mail.rest.setSentDate(System.currentTimeMillis());
        for (String address : addresses) {
            User recipient = userByEmail(address);
            send(OutboxMessage.NEW_MAIL, address, recipient == null ? null : recipient.uuid, mailUuid, null,
                    link("mail", mailUuid));
        }
        return wrap(mail, me);
    }

    public synchronized MailRESTWrapper getMail(String session, String mailUuid) {
        User me = me(session);
        Mail mail = mail(mailUuid);
        if (!canRead(mail, me)) {
            throw denied();
        }
        return wrap(mail, me);
    }

    /** The sender deletes the mail with its attachments and grants; a recipient only gives up their own access. */
    public synchronized void deleteMail(String session, String mailUuid) {
        User me = me(session);
        Mail mail = mail(mailUuid);
        if (mail.ownerUuid.equals(me.uuid)) {
            mails.remove(mailUuid);
            folders.remove(mail.rest.getFolderUuid());
            for (StoredFile f : new ArrayList<>(files.values())) {
                if (f.folderUuid.equals(mail.rest.getFolderUuid())) {
                    removeFile(f);
                }
            }
            descriptors.values().removeIf(d -> d.getAccessibleUuid().equals(mailUuid));
        } else if (canRead(mail, me)) {
            descriptors.values().removeIf(d -> d.getUserUuid().equals(me.uuid)
                    && (d.getAccessibleUuid().equals(mailUuid) || isInFolder(d.getAccessibleUuid(), mail.rest.getFolderUuid())));
        } else {
            throw denied();
        }
    }

    // ---------------------------------------------------------------- files

    public synchronized FileRESTWrapper registerFile(String session, String folderUuid, FileRESTWrapper request) {
        User me = me(session);
        Folder folder = writableFolder(me, folderUuid);
        DRAVANIXFile in = request.getFile();
        if (in == null || StringUtil.isEmpty(in.getName()) || in.getTransferLength() < 0) {
            throw bad("a file needs a name and a transfer length");
        }
        checkQuota(me, in.getTransferLength());
        StoredFile f = newFile(me.uuid, folder.uuid);
        f.rest.setName(in.getName());
        f.rest.setTransferLength(in.getTransferLength());
        return wrap(f.rest);
    }

    public synchronized void uploadSegment(String session, String fileUuid, int index, byte[] bytes) {
        StoredFile f = uncommittedFile(me(session), fileUuid);
        if (index < 0 || bytes == null) {
            throw bad("a segment needs an index of 0 or more and a part named 'files'");
        }
        f.segments.put(index, bytes);
        f.committedSegments.remove(index);
    }

    public synchronized void commitSegment(String session, String fileUuid, int index, SegmentRESTWrapper request) {
        StoredFile f = uncommittedFile(me(session), fileUuid);
        byte[] bytes = f.segments.get(index);
        DRAVANIXSegment in = request.getSegment();
        if (bytes == null || in == null) {
            throw bad("segment " + index + " was not uploaded");
        }
        if (in.getTransferLength() != bytes.length || !HashUtil.createMD5(bytes).equalsIgnoreCase(in.getTransferHash())) {
            throw bad("segment " + index + " does not match its hash or length");
        }
        f.committedSegments.add(index);
    }

    public synchronized FileRESTWrapper commitFile(String session, String fileUuid) {
        StoredFile f = uncommittedFile(me(session), fileUuid);
        int count = f.segments.size();
        long length = 0;
        for (int i = 0; i < count; i++) {
            if (!f.committedSegments.contains(i)) {
                throw bad("segment " + i + " is missing or not committed");
            }
            length += f.segments.get(i).length;
        }
        if (length != f.rest.getTransferLength()) {
            throw bad("the segments hold " + length + " bytes, not the registered " + f.rest.getTransferLength());
        }
        f.rest.setTotalSegments(count);
        f.committed = true;
        return wrap(f.rest);
    }

    public synchronized byte[] downloadSegment(String session, String fileUuid, int index) {
        User me = me(session);
        StoredFile f = file(fileUuid);
        if (!canRead(f, me)) {
            throw denied();
        }
        if (!f.committed || index < 0 || index >= f.rest.getTotalSegments()) {
            throw notFound("no segment " + index + " of file " + fileUuid);
        }
        return f.segments.get(index);
    }

    /** A committed copy into the caller's folder; the bytes are the same ciphertext. */
    public synchronized FileRESTWrapper copyFile(String session, String fileUuid, String folderUuid) {
        User me = me(session);
        StoredFile source = file(fileUuid);
        Folder folder = writableFolder(me, folderUuid);
        if (!canRead(source, me)) {
            throw denied();
        }
        if (!source.committed) {
            throw bad("the file is not committed");
        }
        checkQuota(me, source.rest.getTransferLength());
        StoredFile copy = newFile(me.uuid, folder.uuid);
        copy.rest.setName(source.rest.getName());
        copy.rest.setTransferLength(source.rest.getTransferLength());
        copy.rest.setTotalSegments(source.rest.getTotalSegments());
        copy.segments.putAll(source.segments);
        copy.committedSegments.addAll(source.committedSegments);
        copy.committed = true;
        return wrap(copy.rest);
    }

    public synchronized FileRESTWrapper getFile(String session, String fileUuid) {
        User me = me(session);
        StoredFile f = file(fileUuid);
        if (!canRead(f, me)) {
            throw denied();
        }
        return wrap(f.rest);
    }

    // ---------------------------------------------------------------- folders

    public synchronized FolderChildrenRESTWrapper folderChildren(String session, String folderUuid) {
        Folder folder = readableFolder(me(session), folderUuid);
        List<FolderREST> children = new ArrayList<>();
        for (Folder f : folders.values()) {
            if (folder.uuid.equals(f.parentUuid)) {
                children.add(toRest(f));
            }
        }
        List<FileREST> content = new ArrayList<>();
        for (StoredFile f : files.values()) {
            if (f.committed && f.folderUuid.equals(folder.uuid)) {
                content.add(f.rest);
            }
        }
        FolderChildrenRESTWrapper wrapper = new FolderChildrenRESTWrapper();
        wrapper.setFolderChildren(new FolderChildrenREST(children, content));
        return wrapper;
    }

    public synchronized FolderRESTListWrapper folderList(String session) {
        User me = me(session);
        List<FolderREST> list = new ArrayList<>();
        for (Folder f : folders.values()) {
            if (f.ownerUuid.equals(me.uuid) && f.parentUuid == null) {
                list.add(toRest(f));
            }
        }
        FolderRESTListWrapper wrapper = new FolderRESTListWrapper();
        wrapper.setFolderList(list);
        return wrapper;
    }

    public synchronized FolderRESTWrapper getFolder(String session, String folderUuid) {
        return wrap(readableFolder(me(session), folderUuid));
    }

    /** The owner and everyone holding a grant on the folder's mail or files. */
    public synchronized UserListRESTWrapper folderMembers(String session, String folderUuid) {
        Folder folder = readableFolder(me(session), folderUuid);
        Set<String> members = new LinkedHashSet<>();
        members.add(folder.ownerUuid);
        for (AccessDescriptorREST d : descriptors.values()) {
            if (d.getAccessibleUuid().equals(folder.mailUuid) || isInFolder(d.getAccessibleUuid(), folder.uuid)) {
                members.add(d.getUserUuid());
            }
        }
        List<UserREST> list = new ArrayList<>();
        for (String uuid : members) {
            list.add(toRest(users.get(uuid)));
        }
        UserListRESTWrapper wrapper = new UserListRESTWrapper();
        wrapper.setUsers(list);
        return wrapper;
    }

    /** A top-level folder, or with parentUuid a child of a folder the caller owns. */
    public synchronized FolderRESTWrapper createFolder(String session, String parentUuid, FolderRESTWrapper request) {
        User me = me(session);
        DRAVANIXFolder in = request.getFolder();
        if (in == null || StringUtil.isEmpty(in.getName())) {
            throw bad("a folder needs a name");
        }
        if (parentUuid != null && !folder(parentUuid).ownerUuid.equals(me.uuid)) {
            throw denied();
        }
        Folder f = newFolder(me.uuid, parentUuid, in.getName());
        f.securityLevel = in.getSecurityLevel();
        f.encrypted = in.isEncrypted();
        f.published = in.isPublished();
        return wrap(f);
    }

    // ---------------------------------------------------------------- errors

    /** The error body of the contract: ErrorREST with error name, "An error occured <uuid>" and metadata. */
    static ErrorRESTWrapper errorBody(String requestUri, String error, Map<String, String> metadata) {
        String uuid = newUuid();
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("uuid", uuid);
        fields.put("requestUri", requestUri);
        fields.put("error", error);
        fields.put("message", "An error occured " + uuid);
        fields.put("metadata", metadata);
        // ErrorREST has no setters; Jackson fills its fields, as on the client.
        ErrorRESTWrapper wrapper = new ErrorRESTWrapper();
        wrapper.setError(JSON.convertValue(fields, ErrorREST.class));
        return wrapper;
    }

    static StubException bad(String reason) {
        return new StubException(400, IllegalArgumentException.class.getName(), reason);
    }

    static StubException notFound(String reason) {
        return new StubException(404, NoSuchElementException.class.getName(), reason);
    }

    private static StubException denied() {
        // Never 401/403: the client would log in again and retry instead of showing "no access".
        return new StubException(400, ACCESS_DENIED, "access denied");
    }

    // ---------------------------------------------------------------- helpers

    private User me(String session) {
        String uuid = session == null ? null : sessions.get(session);
        if (uuid == null || !users.containsKey(uuid)) {
            throw new StubException(401, SecurityException.class.getName(), "no valid session");
        }
        return users.get(uuid);
    }

    private String openSession(User u) {
        String token = newToken(32);
        sessions.put(token, u.uuid);
        return token;
    }

    private User newUser(String email) {
        User u = new User();
        u.uuid = newUuid();
        u.email = email;
        users.put(u.uuid, u);
        return u;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private static void checkEmail(String email) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw bad("invalid e-mail address").with("validation", ValidationError.USER_MAIL_INVALID);
        }
    }

    private static List<String> recipients(List<String> addresses) {
        List<String> list = addresses == null ? new ArrayList<>() : new ArrayList<>(addresses);
        for (String address : list) {
            if (address == null || !EMAIL.matcher(address).matches()) {
                throw bad("invalid recipient " + address).with("validation", ValidationError.MAIL_INVALID_RECIPIENT);
            }
        }
        return list;
    }

    /** Stores the 31-character BCrypt hash part and both salts the client derived. */
    private static void setPassword(User u, DRAVANIXUser in) {
        if (in.getPassword() == null || !BCRYPT_HASH_PART.matcher(in.getPassword()).matches()
                || in.getPasswordGenerationSalt() == null || !BCRYPT_SALT.matcher(in.getPasswordGenerationSalt()).matches()
                || in.getSecuPassGenerationSalt() == null || !BCRYPT_SALT.matcher(in.getSecuPassGenerationSalt()).matches()) {
            throw bad("password hash or salts are not BCrypt values");
        }
        u.password = in.getPassword();
        u.passwordGenerationSalt = in.getPasswordGenerationSalt();
        u.secuPassGenerationSalt = in.getSecuPassGenerationSalt();
    }

    private void sendPhoneCode(User u) {
        u.phoneCode = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        if (u.state < IUser.STATE_PASSWORD_SET) {
            u.state = IUser.STATE_TOKEN_SENT;
        }
        send(OutboxMessage.PHONE_CODE, u.phone, u.uuid, null, u.phoneCode, null);
    }

    private void send(String type, String to, String userUuid, String mailUuid, String token, String link) {
        OutboxMessage message = new OutboxMessage(type, to, userUuid, mailUuid, token, link);
        outbox.add(message);
        if (outboxFile != null) {
            try {
                Files.write(outboxFile.toPath(), (JSON.writeValueAsString(message) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** A deep link of the forms MainActivity.handleDeepLink parses: /<prefix>/user/<uuid>/<action>/<token>, /<prefix>/<section>/<mailUuid>. */
    private String link(String... segments) {
        return linkBase + LINK_PREFIX + String.join("/", segments);
    }

    private PublicKeyRESTWrapper publicKeyOf(User u, String who) {
        if (u == null || u.publicKey == null) {
            throw new StubException(404, PublicKeyNotFoundException.class.getName(), "no public key for " + who);
        }
        return wrap(u.publicKey);
    }

    /** The owner of a mail or file; 404 for anything else. */
    private String ownerOf(String accessibleUuid) {
        if (mails.containsKey(accessibleUuid)) {
            return mails.get(accessibleUuid).ownerUuid;
        }
        if (folders.containsKey(accessibleUuid)) {
            return folders.get(accessibleUuid).ownerUuid;
        }
        return file(accessibleUuid).ownerUuid;
    }

    /** The user's grant, preferring the one made for the user's current public key. */
    private AccessDescriptorREST descriptorFor(String accessibleUuid, String userUuid) {
        User u = users.get(userUuid);
        String hash = u == null || u.publicKey == null ? null : u.publicKey.getPublicKeyHash();
        AccessDescriptorREST found = null;
        for (AccessDescriptorREST d : descriptors.values()) {
            if (d.getAccessibleUuid().equals(accessibleUuid) && d.getUserUuid().equals(userUuid)
                    && (found == null || d.getPublicKeyHash() != null && d.getPublicKeyHash().equals(hash))) {
                found = d;
            }
        }
        return found;
    }

    private boolean canRead(Mail mail, User u) {
        return mail.ownerUuid.equals(u.uuid)
                || (mail.rest.getSentDate() != null && descriptorFor(mail.rest.getUuid(), u.uuid) != null);
    }

    private boolean canRead(StoredFile f, User u) {
        return f.ownerUuid.equals(u.uuid) || (f.committed && descriptorFor(f.rest.getUuid(), u.uuid) != null);
    }

    private boolean isInFolder(String fileUuid, String folderUuid) {
        StoredFile f = files.get(fileUuid);
        return f != null && f.folderUuid.equals(folderUuid);
    }

    private Mail mail(String uuid) {
        Mail mail = mails.get(uuid);
        if (mail == null) {
            throw notFound("no mail " + uuid);
        }
        return mail;
    }

    private StoredFile file(String uuid) {
        StoredFile f = files.get(uuid);
        if (f == null) {
            throw notFound("no file or mail " + uuid);
        }
        return f;
    }

    private StoredFile uncommittedFile(User me, String uuid) {
        StoredFile f = file(uuid);
        if (!f.ownerUuid.equals(me.uuid)) {
            throw denied();
        }
        if (f.committed) {
            throw bad("the file is already committed");
        }
        return f;
    }

    private Folder folder(String uuid) {
        Folder f = folders.get(uuid);
        if (f == null) {
            throw notFound("no folder " + uuid);
        }
        return f;
    }

    private Folder readableFolder(User me, String uuid) {
        Folder f = folder(uuid);
        if (!f.ownerUuid.equals(me.uuid) && (f.mailUuid == null || !canRead(mails.get(f.mailUuid), me))) {
            throw denied();
        }
        return f;
    }

    /** A folder the caller owns, and not the attachment folder of a mail already sent. */
    private Folder writableFolder(User me, String uuid) {
        Folder f = folder(uuid);
        if (!f.ownerUuid.equals(me.uuid)) {
            throw denied();
        }
        if (f.mailUuid != null && mails.get(f.mailUuid).rest.getSentDate() != null) {
            throw bad("the mail is already sent");
        }
        return f;
    }

    private Folder newFolder(String ownerUuid, String parentUuid, String name) {
        Folder f = new Folder();
        f.uuid = newUuid();
        f.ownerUuid = ownerUuid;
        f.parentUuid = parentUuid;
        f.name = name;
        folders.put(f.uuid, f);
        return f;
    }

    private StoredFile newFile(String ownerUuid, String folderUuid) {
        StoredFile f = new StoredFile();
        f.rest.setUuid(newUuid());
        f.ownerUuid = ownerUuid;
        f.folderUuid = folderUuid;
        files.put(f.rest.getUuid(), f);
        return f;
    }

    private void removeFile(StoredFile f) {
        files.remove(f.rest.getUuid());
        descriptors.values().removeIf(d -> d.getAccessibleUuid().equals(f.rest.getUuid()));
    }

    /** Bytes of the user's files created up to the cutoff: committed only, or with pending uploads too. */
    private long used(User u, boolean withPending, long cutoff) {
        long sum = 0;
        for (StoredFile f : files.values()) {
            if (f.ownerUuid.equals(u.uuid) && (f.committed || withPending) && f.createdDate <= cutoff) {
                sum += f.rest.getTransferLength();
            }
        }
        return sum;
    }

    private void checkQuota(User u, long required) {
        long used = used(u, true, Long.MAX_VALUE);
        if (used + required > quota) {
            throw new StubException(400, QUOTA_EXCEEDED, "storage quota exceeded")
                    .with("allowedQuotaBytes", String.valueOf(Math.max(0, quota - used)))
                    .with("requiredTransferBytes", String.valueOf(required));
        }
    }

    private static boolean same(String given, String stored) {
        return given != null && stored != null
                && MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8), stored.getBytes(StandardCharsets.UTF_8));
    }

    private static String newUuid() {
        return UUID.randomUUID().toString();
    }

    private String newToken(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        return HashUtil.toString(raw);
    }

    // ---------------------------------------------------------------- DTOs

    private UserREST toRest(User u) {
        UserREST rest = new UserREST();
        rest.setUuid(u.uuid);
        rest.setUsername(u.email);
        rest.setEmail(u.email);
        rest.setPhone(u.phone);
        rest.setLanguage(u.language);
        rest.setFirstName(u.firstName);
        rest.setLastName(u.lastName);
        rest.setCompany(u.company);
        rest.setState(u.state);
        rest.setEnabled(true);
        rest.setCreatedDate(u.createdDate);
        rest.setPasswordGenerationSalt(u.passwordGenerationSalt);
        rest.setSecuPassGenerationSalt(u.secuPassGenerationSalt);
        rest.setE2eEnabled(u.publicKey != null);
        return rest;
    }

    private UserRESTWrapper wrap(User u) {
        return new UserRESTWrapper(toRest(u));
    }

    private FolderREST toRest(Folder f) {
        FolderREST rest = new FolderREST();
        rest.setUuid(f.uuid);
        rest.setName(f.name);
        rest.setCreatedDate(f.createdDate);
        rest.setEncrypted(f.encrypted);
        rest.setSecurityLevel(f.securityLevel);
        rest.setPublished(f.published);
        rest.setOwner(toRest(users.get(f.ownerUuid)));
        return rest;
    }

    private FolderRESTWrapper wrap(Folder f) {
        FolderRESTWrapper wrapper = new FolderRESTWrapper();
        wrapper.setFolder(toRest(f));
        return wrapper;
    }

    /** Bcc recipients are shown to the sender only. */
    private static MailRESTWrapper wrap(Mail mail, User viewer) {
        MailREST rest = mail.rest;
        if (!mail.ownerUuid.equals(viewer.uuid)) {
            rest = new MailREST(rest.getSubject(), rest.getBody(), rest.getFrom(), rest.getToRecipients(),
                    rest.getCcRecipients(), new ArrayList<>(), rest.isEncrypted());
            rest.setUuid(mail.rest.getUuid());
            rest.setCreatedDate(mail.rest.getCreatedDate());
            rest.setSentDate(mail.rest.getSentDate());
            rest.setFolderUuid(mail.rest.getFolderUuid());
            rest.setExpirationPeriod(mail.rest.getExpirationPeriod());
        }
        MailRESTWrapper wrapper = new MailRESTWrapper();
        wrapper.setMail(rest);
        return wrapper;
    }

    private static FileRESTWrapper wrap(FileREST rest) {
        FileRESTWrapper wrapper = new FileRESTWrapper();
        wrapper.setFile(rest);
        return wrapper;
    }

    private static PrivateKeyRESTWrapper wrap(PrivateKeyREST key) {
        PrivateKeyRESTWrapper wrapper = new PrivateKeyRESTWrapper();
        wrapper.setPrivateKey(key);
        return wrapper;
    }

    private static PublicKeyRESTWrapper wrap(PublicKeyREST key) {
        PublicKeyRESTWrapper wrapper = new PublicKeyRESTWrapper();
        wrapper.setPublicKey(key);
        return wrapper;
    }

    private static AccessDescriptorRESTWrapper wrap(AccessDescriptorREST descriptor) {
        AccessDescriptorRESTWrapper wrapper = new AccessDescriptorRESTWrapper();
        wrapper.setAccessDescriptor(descriptor);
        return wrapper;
    }
}
