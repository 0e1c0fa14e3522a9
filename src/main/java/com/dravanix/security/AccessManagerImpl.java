package com.dravanix.security;

import com.dravanix.client.IClientContextCore;
import com.dravanix.client.rest.call.KeyAccessGetApiCall;
import com.dravanix.client.rest.call.KeyAccessUserGetApiCall;
import com.dravanix.client.rest.call.KeyAccessUserPostApiCall;
import com.dravanix.client.rest.call.KeyPublicGetApiCall;
import com.dravanix.crypto.ICryptoEngine;
import com.dravanix.crypto.ICryptoFactory;
import com.dravanix.crypto.rsa.DefaultRSAEngine;
import com.dravanix.dto.AccessDescriptorDTO;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IAccessible;
import com.dravanix.model.IRecipient;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;
import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.util.Assert;
import com.dravanix.util.CryptoUtil;
import com.dravanix.util.HashUtil;
import com.dravanix.util.ReflectionUtil;
import com.dravanix.util.StringUtil;

import java.security.Key;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

/**
 * A user instance is needed to give the {@link AccessManagerImpl} the ability to grant access for private files.
 * 
 */
public class AccessManagerImpl implements IAccessManager {

	/**
	 * AES key size in bits for both submit-box keys and access keys, so 256 gives a 32-byte key.
	 */
	private static final int KEY_LENGTH = 256;

	private Logger log = Logger.getLogger(IAccessManager.class.getCanonicalName());
	private ICryptoFactory cryptoFactory;
	private final IClientContextCore clientContext;
	private DRAVANIXUser loggedInUser;

	private ICryptoEngine publicKeyRSAEngine;
	private DRAVANIXPublicKey loggedInUserPublicKey;

	/**
	 * Maps an access descriptor to its plaintext secret key.
	 */
	// TODO This map can grow infinitely over time. Perhaps we should implement a cache that can guarantee that it will
	// not exceed a certain amount of entries.
	private Map<DRAVANIXAccessDescriptor, Key> descriptorToAccessKeyMap = new ConcurrentHashMap<DRAVANIXAccessDescriptor, Key>();

	/** Maps a submitBox accessible to the symmetric access key associated to it */
	private Map<IAccessible, Key> submitBoxKeyCache = new HashMap<IAccessible, Key>();
	/**
	 * When false, getLoggedInUserPublicKey asserts that a key exists. The two-argument constructor
	 * sets this to true.
	 */
	private boolean skipOwnerPublicKeyCheck;

	/**
	 * Creates a new Access Manager with the given crypto factory and owner
	 * 
	 * @param cryptoFactory
	 * @param clientContext
	 * @param skipOwnerPublicKeyCheck Do not check whether the owner has a valid public key assigned. Use this when clients should have access points without a public key.
	 */
	public AccessManagerImpl(ICryptoFactory cryptoFactory, IClientContextCore clientContext,
			boolean skipOwnerPublicKeyCheck) {

		// clientContext must be non-null because it is dereferenced before any assertion runs.
		DRAVANIXUser owner = clientContext.getUser();
		Assert.notNull(owner, "Owner may not be null!");
		Assert.notNull(cryptoFactory, "Crypto factory may not be null!");
		this.clientContext = clientContext;

		this.loggedInUser = owner;
		this.cryptoFactory = cryptoFactory;
		this.skipOwnerPublicKeyCheck = skipOwnerPublicKeyCheck;

		// The owner's public key is fetched eagerly with a synchronous call. A null result is
		// tolerated here and the fetch is retried on first use.
		requestLoggedInUserPublicKey();
	}

	public AccessManagerImpl(ICryptoFactory cryptoFactory, IClientContextCore clientContext) {
		// Defaults to skipping the owner public key check.
		this(cryptoFactory, clientContext, true);
	}

	/**
	 * Get the public key of the owner. If there is no public key assigned and the owner check is not skipped an
	 * exception is thrown
	 * 
	 * @return
	 */
	private DRAVANIXPublicKey getLoggedInUserPublicKey() {

		DRAVANIXPublicKey pbk = loggedInUserPublicKey;

		// A missing key triggers a fresh server request on every call until one is returned.
		if (pbk == null) {
			// TODO make this synchronized
			requestLoggedInUserPublicKey();
			pbk = loggedInUserPublicKey;
		}

		// With the check skipped, this returns null when no key is assigned, and callers must
		// handle that.
		if (!skipOwnerPublicKeyCheck) {
			Assert.notNull(pbk, "Owner must have an public key assigned!");
		}
		return pbk;
	}

	/**
	 * Request the public key of the owner and assign it to the corresponding field
	 */
	private void requestLoggedInUserPublicKey() {

		// TODO Do not query for this every time, also can't count on login being called
		KeyPublicGetApiCall call = new KeyPublicGetApiCall();
		// Replaces the cached key with whatever the call returns, including null.
		this.loggedInUserPublicKey = clientContext.executeApiCallSynchronous(call);
	}

	/**
	 * Generate a new symmetric key for the submit box.
	 * 
	 * @return
	 */
	@Override
	public SecretKey generateSubmitBoxAccessKey() {

		return CryptoUtil.getInstance().generateRandomAESKey(KEY_LENGTH);

	}

	/**
	 * If the {@link IAccessible} deliverables have no {@link IAccessDescriptor} generated yet then this method will
	 * generate descriptors for the given deliverables. To generate the new access descriptor for the recipient the
	 * public key of the recipient is used. If the user already has an access descriptor assigned it will be reused.
	 * 
	 * @param deliverables
	 *            A list of deliverables (Files, Folder)
	 * @param recipients
	 *            A list of recipients of the deliverables
	 * @param userPassword
	 *            The password that was provided by the user
	 */
	@Override
	public void grantAccess(Collection<IAccessible> deliverables, Collection<IRecipient> recipients, String userPassword) {

		// Each plaintext key is decrypted from the logged-in user's descriptor using userPassword.
		// This may create a descriptor with a freshly generated key.
		Map<IAccessible, Key> deliverableToKeyMap = new HashMap<IAccessible, Key>();
		for (IAccessible accessible : deliverables) {
			deliverableToKeyMap.put(accessible, this.extractAccessKey(accessible, userPassword));
		}

		grantAccess(deliverables, recipients, deliverableToKeyMap);
	}

	/**
	 * If the {@link IAccessible} deliverables have no {@link IAccessDescriptor} generated yet then this method will
	 * generate descriptors for the given deliverables. To generate the new access descriptor for the recipient the
	 * public key of the recipient is used.
	 * 
	 * @param deliverables
	 *            A list of deliverables (Files, Folder)
	 * @param recipients
	 *            A list of recipients of the deliverables
	 */
	public void grantAccess(Collection<IAccessible> deliverables, Collection<IRecipient> recipients,
			Map<IAccessible, Key> deliverableToKeyMap) {

		Assert.notNull(deliverables, "File nodes may not be null!");
		Assert.notNull(recipients, "Recipients may not be null!");

		// Empty input returns before any server call, so the logged-in user is not granted access
		// either.
		if (deliverables.size() == 0) {
			return;
		}
		// Held for the whole loop, so grants and cache updates from the other locked methods in
		// this class don't interleave.
		synchronized (descriptorToAccessKeyMap) {
			// Becomes true once any recipient with a public key has been processed. It decides
			// whether the logged-in user is granted access at the end.
			boolean encryptedLockForRecipientAlreadyExists = false;

			// Built from the first non-empty lock public key seen, then reused for every later
			// recipient in this call.
			DefaultRSAEngine rsaLockEngine = null;

			for (IRecipient recipient : recipients) {

				// Recipients without a public key get no descriptor and do not set the flag.
				if (StringUtil.isEmpty(recipient.getPublicKey())) {
					// recipient has no public key assigned, therefore
					// skip that recipient
					continue;
				}

				// rsa engine with this recipient's public key, initialized on first use
				DefaultRSAEngine rsaEngine = null;

				for (IAccessible file : deliverables) {

					// The map must hold a key for every deliverable; otherwise secretKey is null
					// and getEncoded throws.
					Key secretKey = deliverableToKeyMap.get(file);

					// Encrypt the secret key to create an access token and
					// assign it to the recipient
					String recipientUuid = recipient.getUuid();

					// Throws partway through, so grants already posted for earlier recipients or
					// deliverables remain on the server.
					if (recipientUuid == null) {
						throw new IllegalArgumentException("Recipient [" + recipient.getAddress()
								+ "] is not registered as DRAVANIX account (uuid == null) -> Cannot create access descriptor for!");
					}

					String accessibleUuid = file.getUuid();

					// check whether there is already a descriptor for this user
					// and file
					KeyAccessUserGetApiCall existsCall = new KeyAccessUserGetApiCall(accessibleUuid, recipientUuid);
					// One server round trip per recipient and deliverable pair. An existing
					// descriptor skips both the normal grant and the lock grant.
					if (clientContext.executeApiCallSynchronous(existsCall)) {
						// there is already an access descriptor -> do not
						// create a second descriptor
						continue;
					}

					// initialize rsa engine with recipients public
					// if not already done
					if (rsaEngine == null) {
						// Parsed lazily, so a recipient whose descriptors all exist needs no key
						// parsing.
						PublicKey pb = CryptoUtil.getInstance().deserializePublicKeyFromPEM(recipient.getPublicKey());
						rsaEngine = new DefaultRSAEngine(pb);
					}

					// RSA-encrypts the raw encoded symmetric key bytes with the recipient's public
					// key.
					byte[] encryptedSecretKeyRaw = rsaEngine.encryptBytes(secretKey.getEncoded());

					// We convert the binary access token to Hex, so that it's
					// safe to use it in JSON or REST
					String accessTokenEnc = CryptoUtil.getInstance().encodeToHex(encryptedSecretKeyRaw);
					KeyAccessUserPostApiCall grantAccessCall = new KeyAccessUserPostApiCall(recipientUuid,
							accessTokenEnc, recipient.getPublicKeyHash(), accessibleUuid);
					DRAVANIXAccessDescriptor recipientDescriptor = clientContext.executeApiCallSynchronous(grantAccessCall);
					// The plaintext key is cached under the descriptor the server returned.
					descriptorToAccessKeyMap.put(recipientDescriptor, secretKey);

					String lockPublicKey = recipient.getPublicKeyLock();

					// Adds a second descriptor for the same recipient and deliverable. It is
					// encrypted to the lock key and tagged with the SHA-512 hash of the lock key
					// PEM string.
					if (StringUtil.isNotEmpty(lockPublicKey)) {
						// initialize rsa engine with the lock public key
						// if not already done
						if (rsaLockEngine == null) {
							PublicKey pb = CryptoUtil.getInstance().deserializePublicKeyFromPEM(lockPublicKey);
							rsaLockEngine = new DefaultRSAEngine(pb);
						}
						byte[] encryptedLockKeyRaw = rsaLockEngine.encryptBytes(secretKey.getEncoded());
						String encryptedLockKey = CryptoUtil.getInstance().encodeToHex(encryptedLockKeyRaw);
						KeyAccessUserPostApiCall grantLockAccessCall = new KeyAccessUserPostApiCall(recipientUuid,
								encryptedLockKey, HashUtil.createSHA512(lockPublicKey), accessibleUuid);
						DRAVANIXAccessDescriptor descriptor = clientContext.executeApiCallSynchronous(grantLockAccessCall);
						descriptorToAccessKeyMap.put(descriptor, secretKey);

					}
				}
				encryptedLockForRecipientAlreadyExists = true;

			}

			// The logged-in user gets descriptors only when no recipients were given or none had a
			// public key. grantLoggedInUserAccess reuses any descriptor that already exists.
			if (recipients.size() == 0 || !encryptedLockForRecipientAlreadyExists) {
				// grant the logged user access
				grantLoggedInUserAccess(new ArrayList<IAccessible>(deliverables));
			}
		}
	}

	/**
	 * Grant access for the given recipient to the given deliverable.
	 * 
	 * @param deliverable
	 * @param recipient
	 * @param userPassword
	 */
	@Override
	public void grantAccess(IAccessible deliverable, IRecipient recipient, String userPassword) {

		Collection<IAccessible> deliverables = new ArrayList<IAccessible>();
		deliverables.add(deliverable);
		Set<IRecipient> recipients = new HashSet<IRecipient>();
		recipients.add(recipient);
		grantAccess(deliverables, recipients, userPassword);

	}

	@Override
	public void grantAccess(IAccessible deliverable, Collection<IRecipient> recipients, String encryptionPassword) {

		Collection<IAccessible> deliverables = new ArrayList<IAccessible>();
		deliverables.add(deliverable);
		grantAccess(deliverables, recipients, encryptionPassword);

	}

	@Override
	public void grantAccess(IAccessible deliverable, Collection<IRecipient> recipients, Key secretKey) {

		Collection<IAccessible> deliverables = new ArrayList<IAccessible>();
		deliverables.add(deliverable);
		Map<IAccessible, Key> deliverableToKeyMap = new HashMap<IAccessible, Key>();
		// The same key is used for every recipient.
		deliverableToKeyMap.put(deliverable, secretKey);
		grantAccess(deliverables, recipients, deliverableToKeyMap);

	}

	@Override
	public void grantAccess(Collection<IAccessible> deliverables, IRecipient recipient, String userPassword) {

		Set<IRecipient> recipients = new HashSet<IRecipient>();
		recipients.add(recipient);
		grantAccess(deliverables, recipients, userPassword);

	}

	/**
	 * Returns the plaintext access key for the folder or file. The method retrieves the associated access descriptor
	 * and checks whether an access descriptor is assigned to the logged in user. If no descriptor was assigned to the
	 * logged in user then a new one is created.
	 * 
	 * @param accessible
	 * @param password
	 * @return the access key in plaintext
	 */
	private Key extractAccessKey(IAccessible accessible, String password) {

		// TODO what happens when the access key that is used to decrypt a file
		// key has changed? the stored file keys will become invalid since they
		// were encrypted using an invalid key!

		IAccessDescriptor accessDescriptor = this.findAccessDescriptorForLoggedInUser(accessible);
		// With no descriptor yet, one is created with a freshly generated key, and that key is
		// what gets decrypted and returned.
		if (accessDescriptor == null) {
			accessDescriptor = grantLoggedInUserAccess(accessible);
		}

		// The access key is encrypted with the users symmetric access password, decrypt it using the provided password.
		return CryptoUtil.getInstance().decryptAccessKey(accessDescriptor.getAccessKey(), password);
	}

	/**
	 * Returns the {@link IAccessDescriptor} which is associated with the {@link IAccessible} and the logged in user.
	 * 
	 * @param accessible
	 * @return
	 */
	@Override
	public IAccessDescriptor findAccessDescriptorForLoggedInUser(IAccessible accessible) {

		Assert.notNull(accessible, "Accessible may not be null!");
		return findAccessDescriptorForLoggedInUser(accessible.getUuid());
	}

	@Override
	public IAccessDescriptor findAccessDescriptorForLoggedInUser(String accessibleUuid) {

		Assert.notNull(accessibleUuid, "AccessibleUuid may not be null");
		AccessDescriptorDTO descriptor = null;

		KeyAccessGetApiCall call = new KeyAccessGetApiCall(accessibleUuid);
		// No user uuid is passed; the descriptor belongs to the user of the client context.
		DRAVANIXAccessDescriptor innerDescriptor = clientContext.executeApiCallSynchronous(call);

		if (innerDescriptor != null) {

			descriptor = new AccessDescriptorDTO(innerDescriptor.getUserUuid(), innerDescriptor.getAccessKey(), innerDescriptor
					.getPublicKeyHash(), innerDescriptor.getAccessibleUuid());

			// The uuid is set by reflection because this DTO constructor takes no uuid.
			ReflectionUtil.setFieldValue(descriptor, "uuid", innerDescriptor.getUuid());

		}
		// Null when the server returned no descriptor.
		return descriptor;

	}

	@Override
	public DRAVANIXAccessDescriptor createAccessDescriptorSynchronous(String userUuid, String encryptedAccessKey,
			String publicKeyHashOfOwner, String accessibleUuid) {

		Assert.notNull(userUuid, "The UserUuid may not be null");
		Assert.notNull(accessibleUuid, "The accessibleUuid may not be null");
		Assert.notNull(encryptedAccessKey, "The accessKey may not be null");
		Assert.notNull(publicKeyHashOfOwner, "The publicKeyHash may not be null");

		final List<DRAVANIXAccessDescriptor> descriptors = new ArrayList<DRAVANIXAccessDescriptor>();
		final AtomicBoolean success = new AtomicBoolean(true);
		final String[] error = {""};
		KeyAccessUserPostApiCall call = new KeyAccessUserPostApiCall(userUuid, encryptedAccessKey, publicKeyHashOfOwner,
				accessibleUuid);
		DRAVANIXAccessDescriptor descriptor = clientContext.executeApiCallSynchronous(call);
		descriptors.add(descriptor);
		if (!success.get()) {
			throw new RuntimeException(error[0]);
		}
		return descriptors.get(0);

	}

	/**
	 * Grants the logged in user access to the list of the given {@link IAccessible}. The server is queried for an
	 * {@link IAccessDescriptor} for every accessible and a new descriptor will be created if the logged in user has no
	 * access assigned. This method use a newly generated access key if there isn't already an access key assigned to an
	 * {@link IAccessible}.
	 * 
	 * @param accessibles
	 *            list of {@link IAccessible}
	 */
	@Override
	public void grantLoggedInUserAccess(List<IAccessible> accessibles) {

		Assert.notNull(accessibles, "Deliverables may not be null!");

		// Each accessible costs at least one lookup call, plus a create call when no descriptor is
		// found.
		for (IAccessible foldable : accessibles) {
			this.grantLoggedInUserAccess(foldable);
		}
	}

	/**
	 * Grants the logged in user access to the given {@link IAccessible}. The server is queried for an
	 * {@link IAccessDescriptor} for the {@link IAccessible} and a new descriptor will be created if the logged in user
	 * has no access assigned. This method use a newly generated access key if there isn't already an access key assigned
	 * to an {@link IAccessible}.
	 * 
	 * @param accessible
	 *            {@link IAccessible}
	 */
	@Override
	public IAccessDescriptor grantLoggedInUserAccess(IAccessible accessible) {

		Assert.notNull(accessible, "Accessible may not be null!");

		// An existing descriptor is reused, so the accessible keeps its current key.
		IAccessDescriptor descriptor = this.findAccessDescriptorForLoggedInUser(accessible);
		if (descriptor == null) {
			// The fresh key is encrypted to the owner's public key.
			descriptor = grantLoggedInUserAccess(accessible, generateAndEncryptRandomAccessKeys());
		}
		return descriptor;
	}

	/**
	 * Creates a new {@link IAccessDescriptor} for the logged in user and the given {@link IAccessible}. This method
	 * uses the given access key cache for the encrypted and the plaintext access key.
	 * 
	 * @param accessible
	 *            {@link IAccessible}
	 */
	@Override
	public IAccessDescriptor grantLoggedInUserAccess(IAccessible accessible, TemporarySecretKeyCache keyCache) {
		Assert.notNull(accessible, "Accessible may not be null!");
		// Both null and empty uuids are rejected.
		Assert.notNullOrEmpty(accessible.getUuid(), "Accessible Uuid may not be null!");

		String publicKeyHashOfOwner = null;
		// The hash stays null when the owner has no public key and the check is skipped.
		// createAccessDescriptorSynchronous then fails its notNull assertion.
		if (this.getLoggedInUserPublicKey() != null) {
			publicKeyHashOfOwner = this.getLoggedInUserPublicKey().getPublicKeyHash();
		}

		// Server creation and the cache insert run under the lock shared with the grant and lookup
		// paths.
		synchronized (descriptorToAccessKeyMap) {
			DRAVANIXAccessDescriptor descriptor = createAccessDescriptorSynchronous(loggedInUser.getUuid(),
					keyCache.getEncryptedSecretKey(), publicKeyHashOfOwner, accessible.getUuid());

			// The plaintext key is cached under the server-returned descriptor object.
			descriptorToAccessKeyMap.put(descriptor, keyCache.getSecretKey());

			AccessDescriptorDTO descriptorDTO = new AccessDescriptorDTO(descriptor.getUserUuid(), descriptor
					.getAccessKey(), descriptor.getPublicKeyHash(), descriptor.getAccessibleUuid());

			ReflectionUtil.setFieldValue(descriptorDTO, "uuid", descriptor.getUuid());

			// Returns a DTO copy, not the object used as the cache key.
			return descriptorDTO;
		}
	}

	/**
	 * Returns an cache object which contains an secret key and an encrypted secret key. The method uses the owners
	 * public key for encryption and therefore the encrypted data can only be read by the owner.
	 * 
	 * @return
	 */
	@Override
	public TemporarySecretKeyCache generateAndEncryptRandomAccessKeys() {
		SecretKey secretKey = this.generateRandomAccessKey();
		// TODO This always used the logged in user, could cause problems
		byte[] encryptedAccessKeyRaw = this.getPublicKeyRSAEngine().encryptBytes(secretKey.getEncoded());
		// We convert the binary access token to Hex, so that it's safe to use
		// it in JSON or REST
		String encryptedAccessKey = CryptoUtil.getInstance().encodeToHex(encryptedAccessKeyRaw);
		// Holds both forms, so the caller can post the hex ciphertext and keep the plaintext key.
		return new TemporarySecretKeyCache(encryptedAccessKey, secretKey);
	}

	/**
	 * Generate a new secret access key.
	 * 
	 * @return
	 */
	protected SecretKey generateRandomAccessKey() {

		return CryptoUtil.getInstance().generateRandomAESKey(KEY_LENGTH);
	}

	/**
	 * Lazy initialization of the RSA crypto engine which is initialized with the owners public key.
	 * 
	 * @return
	 */
	private ICryptoEngine getPublicKeyRSAEngine() {
		// Built once and reused until clearSecretKeyCaches resets it. A changed owner key is not
		// picked up before that.
		if (publicKeyRSAEngine == null) {
			// Stays null when the owner has no public key, and that null is passed straight to
			// deserializePublicKeyFromPEM.
			String pbkString = null;
			if (this.getLoggedInUserPublicKey() != null) {
				pbkString = this.getLoggedInUserPublicKey().getPublicKey();
			}
			PublicKey deserializePublicKeyFromPEM = CryptoUtil.getInstance().deserializePublicKeyFromPEM(pbkString);
			publicKeyRSAEngine = cryptoFactory.createCryptoEngine("RSA",
					deserializePublicKeyFromPEM);
		}
		return publicKeyRSAEngine;
	}

	/**
	 * Returns the cached secret key for the assigned {@link IAccessible}. If no access key is cached for the
	 * {@link IAccessible} it is extracted from the logged in user's access descriptor.
	 * 
	 * @param accessible
	 * @return
	 */
	@Override
	public Key findCachedAccessKey(IAccessible accessible, String pwKey) {

		// Every call asks the server for the descriptor before the cache is consulted.
		synchronized (descriptorToAccessKeyMap) {

			IAccessDescriptor descriptor = this.findAccessDescriptorForLoggedInUser(accessible);
			Key secretKey = descriptor == null ? null : descriptorToAccessKeyMap.get(descriptor);

			// A key decrypted with pwKey on this path is returned but not added to the map. The
			// map is only filled when a new descriptor has to be created.
			if (secretKey == null) {
				secretKey = extractAccessKey(accessible, pwKey);
			}

			return secretKey;
		}
	}

	/**
	 * Grants the recipient access to the list of deliverables. To grant access the access key of every deliverable is
	 * needed. The access key will be determine by decrypting the access descriptor which is available to the logged in
	 * user. Actually the user has to know the user password to decrypt the access key. So you have to provide the users
	 * password to decrypt the access key.
	 * 
	 * @param deliverables
	 * @param recipient
	 * @param userPassword
	 */
	@Override
	public void grantAdditionalAccess(List<IAccessible> deliverables, IRecipient recipient, String userPassword, String pwKey) {

		// Keys are decrypted with userPassword; pwKey is only passed through.
		Map<IAccessible, Key> deliverableToKeyMap = new HashMap<IAccessible, Key>();
		for (IAccessible accessible : deliverables) {
			deliverableToKeyMap.put(accessible, this.extractAccessKey(accessible, userPassword));
		}

		grantAdditionalAccess(deliverables, recipient, deliverableToKeyMap, pwKey);
	}

	/**
	 * Grant the additionally added recipient access to all the previously new sent deliverables. All of the previously
	 * new sent deliverables are stored in the {@link #submitBoxKeyCache}, which is needed to grant access.
	 * 
	 * @param recipient
	 *            the newly added recipient
	 * @param userPassword
	 *            passed on as password key
	 */
	@Override
	public void grantAdditionalAccessToSubmitBoxDeliveries(List<IAccessible> deliveries, IRecipient recipient, String userPassword) {

		// Keys come from submitBoxKeyCache, which addCachedSubmitBoxKey fills. A delivery missing
		// from it makes getEncoded throw.
		grantAdditionalAccess(deliveries, recipient, this.submitBoxKeyCache, userPassword);
	}

	/**
	 * Grants the recipient access to the list of deliverables.
	 * 
	 * @param deliverables
	 * @param recipient
	 * @param deliverableToKeyMap
	 */
	@Override
	public void grantAdditionalAccess(List<IAccessible> deliverables, IRecipient recipient, Map<IAccessible, Key> deliverableToKeyMap,
			String pwKey) {

		Assert.notNull(deliverables, "File nodes may not be null!");
		Assert.notNull(recipient, "Recipient may not be null!");

		// Empty input returns before any server call.
		if (deliverables.size() == 0) {
			return;
		}

		synchronized (descriptorToAccessKeyMap) {

			// There is only one recipient, so a single engine serves every deliverable.
			DefaultRSAEngine rsaEngine = null;

			for (IAccessible file : deliverables) {

				Key secretKey = deliverableToKeyMap.get(file);

				// Encrypt the secret key to create an access token and
				// assign it to the recipient

				if (recipient.getUuid() == null) {
					throw new IllegalArgumentException("Recipient [" + recipient.getAddress()
							+ "] is not registered as DRAVANIX account (uuid == null) -> Cannot create access descriptor for!");
				}

				// initialize rsa engine with recipients public
				// if not already done
				if (rsaEngine == null) {
					// Unlike grantAccess, this does not check for an empty key, so the recipient
					// must have a public key.
					PublicKey pb = CryptoUtil.getInstance().deserializePublicKeyFromPEM(recipient.getPublicKey());
					rsaEngine = new DefaultRSAEngine(pb);
				}

				byte[] encryptedSecretKey = rsaEngine.encryptBytes(secretKey.getEncoded());

				// We convert the binary access token to Hex, so that it's
				// safe to use it in JSON or REST
				String encryptedSecretKeyHex = CryptoUtil.getInstance().encodeToHex(encryptedSecretKey);

				KeyAccessUserPostApiCall call = new KeyAccessUserPostApiCall(recipient.getUuid(), encryptedSecretKeyHex,
						recipient.getPublicKeyHash(), file.getUuid());
				// Posted without the existence check that grantAccess performs.
				DRAVANIXAccessDescriptor descriptorDTO = clientContext.executeApiCallSynchronous(call);

				// TODO: was wäre, wenn es bereits einen AccessDescriptor für den user gäbe?
				descriptorToAccessKeyMap.put(descriptorDTO, secretKey);

			}
		}
	}

	/**
	 * If you clear the cache, then on future requests it may have to request more data fromt he server, which can
	 * result in loading the next page slowly. Keep that in mind!
	 * 
	 */
	@Override
	public void clearSecretKeyCaches() {

		// Dropping the engine makes it be rebuilt from the cached owner public key, which this
		// method does not clear.
		synchronized (descriptorToAccessKeyMap) {
			this.descriptorToAccessKeyMap.clear();
			this.publicKeyRSAEngine = null;
		}

	}

	/**
	 * Updates the {@link AccessManagerImpl} with the current logged in user.
	 * You need to call this method whenever the logged in user changes.
	 */
	@Override
	public void updateUser() {

		// Only the user reference changes. The cached public key, RSA engine and key map are left
		// as they are.
		loggedInUser = clientContext.getUser();
	}

	/**
	 * Put an association between the accessible and the key to the cache.
	 * 
	 * @param accessible
	 *            what accessible to associate the key with
	 * @param key
	 *            what key to use in the association
	 */
	@Override
	public void addCachedSubmitBoxKey(IAccessible accessible, Key key) {
		// This map is not synchronized and is not emptied by clearSecretKeyCaches.
		this.submitBoxKeyCache.put(accessible, key);
	}

	/**
	 * Get the associated key for this accessible from the cache.
	 * 
	 * @param accessible
	 *            what accessible to get the associated key for
	 * @return if a key is associated with this accessible then this key is returned. null otherwise
	 */
	@Override
	public Key findCachedSubmitBoxKey(IAccessible accessible) {

		// Returns null when no key was added for this accessible.
		return this.submitBoxKeyCache.get(accessible);
	}

	/**
	 * Clear the {@link #submitBoxKeyCache} of all entries.
	 */
	@Override
	public void clearSubmitBoxKeyCache() {
		this.submitBoxKeyCache.clear();
	}
}
