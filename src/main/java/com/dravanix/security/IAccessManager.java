package com.dravanix.security;

import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IAccessible;
import com.dravanix.model.IRecipient;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;

import java.security.Key;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * Creates and looks up access keys for accessibles, either per recipient or for the logged-in
 * user, and manages the key caches.
 */
public interface IAccessManager {

	/**
	 * Generate access key for given recipient and encrypt it with given recipient's public key.
	 */
	void grantAccess(IAccessible accessible, IRecipient recipient, String recipientsPublicKey);

	/**
	 * Generate access key for each given recipient and encrypt it with given recipient's public key.
	 */
	void grantAccess(IAccessible accessible, Collection<IRecipient> recipients, String recipientsPublicKey);

	/**
	 * Grant given recipient access to the given accessibles and encrypt the access keys with recipient's public key.
	 */
	void grantAccess(Collection<IAccessible> accessibles, IRecipient recipient, String recipientsPublicKey);

	/**
	 * Generate access key for each given recipient and add them to given accessible. Encrypt them with given recipient's public key.
	 */
	void grantAccess(Collection<IAccessible> accessibles, Collection<IRecipient> recipients, String recipientsPublicKey);

	/**
	 * Grants the logged-in user access, for each accessible or a single one. The variant with a
	 * TemporarySecretKeyCache takes the type that generateAndEncryptRandomAccessKeys returns.
	 */
	void grantLoggedInUserAccess(List<IAccessible> accessibles);
	IAccessDescriptor grantLoggedInUserAccess(IAccessible accessible);
	IAccessDescriptor grantLoggedInUserAccess(IAccessible accessible, TemporarySecretKeyCache temporarySecretKeyCache);

	/**
	 * @param existingAccessDescription  existing access key of the accessible.
	 */
	void grantAccess(IAccessible accessible, Collection<IRecipient> recipients, Key existingAccessDescription);

	/**
	 * Grant (new) recipients access to (existing) accessibles and encrypt access descriptions with public key.
	 * @param existingAccessDescriptionsMap  existing access descriptions to get current access keys from.
	 */
	void grantAdditionalAccess(List<IAccessible> accessibles, IRecipient recipient, Map<IAccessible, Key> existingAccessDescriptionsMap, String recipientsPublicKey);

	/**
	 * Grant (new) recipients access to (existing) accessibles and encrypt access descriptions with password.
	 */
	void grantAdditionalAccess(List<IAccessible> accessibles, IRecipient recipient, String recipientsCredentialPassword, String recipientsCredentialPrivateKeyEncryptionSalt);

	/** Create SecretKey for submitbox delivery. */
	SecretKey generateSubmitBoxAccessKey();

	/**
	 * Grant recipient access to the given submit box deliveries and encrypt the access keys with recipient's public key.
	 */
	void grantAdditionalAccessToSubmitBoxDeliveries(List<IAccessible> accessibles, IRecipient recipient, String recipientsPublicKey);

	/**
	 * Submit box keys are cached per accessible. clearSubmitBoxKeyCache empties that cache.
	 * findCachedAccessKey looks a key up by accessible and email.
	 */
	void addCachedSubmitBoxKey(IAccessible accessible, Key secretKey);
	Key findCachedSubmitBoxKey(IAccessible accessible);
	Key findCachedAccessKey(IAccessible accessible, String email);
	void clearSubmitBoxKeyCache();

	/**
	 * Takes the password, authentication salt and SecuPass salt together and returns once the
	 * descriptor exists.
	 */
	DRAVANIXAccessDescriptor createAccessDescriptorSynchronous(String email, String password, String authenticationSalt, String secuPassSalt);

	/**
	 * Same lookup, by accessible or by its id.
	 */
	IAccessDescriptor findAccessDescriptorForLoggedInUser(IAccessible accessible);
	IAccessDescriptor findAccessDescriptorForLoggedInUser(String accessibleId);

	void updateUser();

	/**
	 * Clears the secret key caches in one call.
	 */
	void clearSecretKeyCaches();

	TemporarySecretKeyCache generateAndEncryptRandomAccessKeys();

}
