package com.dravanix.client.rest.composite;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.call.KeyPrivatePostApiCall;
import com.dravanix.client.rest.call.KeyPublicPostApiCall;
import com.dravanix.client.rest.call.UserPutApiCall;
import com.dravanix.client.rest.composite.internal.IRestApiComposite;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.dto.KeyPairDTO;
import com.dravanix.dto.rest.UserREST;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.util.HashUtil;
import com.dravanix.util.SecuPassUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * The cast below is unchecked, so a user that is not a UserREST throws ClassCastException.
 */
public class RegisterUserLoginPasswordAndSecuPassComposite implements IRestApiComposite<DRAVANIXUser> {

	private final UserREST user;
	private final String password;

	public RegisterUserLoginPasswordAndSecuPassComposite(DRAVANIXUser user, String password) {
		this.user = (UserREST) user;
		this.password = password;
	}

	@Override
	public DRAVANIXUser execute(IRestApiExecutor executor, IClientEventPublisher eventPublisher) throws Exception {
		//Generate hashes, salts and keys for email and file encryption on the client

		//As First we generate the Hash for the client, we must send the hash over and not the "plain" password
		this.generateAndSetLoginPasswordOnUser(this.user, this.password);
		//Now we generate the keys and the SecuPass salt, the user is then sent via PUT call

		KeyPairDTO builtKeyPair = this.generateAndSetSecuPassOnUser(this.user, this.password);

		// The hash and both salts are set before this PUT, so they are stored together. The keys
		// are posted only after it succeeds. If key posting fails, the user already carries the
		// SecuPass salt.
		DRAVANIXUser persistedUser = this.updateUser(this.user, executor);

		this.registerSecuPassForUser(builtKeyPair, executor);

		return persistedUser;
	}

	private void generateAndSetLoginPasswordOnUser(UserREST user, String password) {

		String bcryptHashedPassword = this.createBCryptHash(password);

		String plainHash = this.extractActualHashValueFromBCryptHash(bcryptHashedPassword);
		// The cost and salt prefix is stored as the password generation salt.
		// BCryptPasswordHashComposite later rehashes with it to match the stored hash.
		String bcryptSaltAndCost = this.extractCostAndSaltFromBCryptHash(bcryptHashedPassword);

		//Save all of that to the user
		user.setPassword(plainHash);
		user.setPasswordGenerationSalt(bcryptSaltAndCost);
	}

	private KeyPairDTO generateAndSetSecuPassOnUser(UserREST user, String password) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		KeyPairDTO builtKeyPair = this.generateKeyPair(password);
		// The SecuPass salt is a fresh BCrypt salt, separate from the login salt.
		user.setSecuPassGenerationSalt(builtKeyPair.getSecuPassGenerationSalt());
		return builtKeyPair;
	}

	private void registerSecuPassForUser(KeyPairDTO keyPair, IRestApiExecutor executor) {
		//Now save keys to server
		this.registerPrivateKeyForUser(keyPair, executor);

		// The private key is posted before the public key. A failure in between leaves only the
		// private key on the server.
		this.registerPublicKeyForUser(keyPair, executor);
	}

	private void registerPublicKeyForUser(KeyPairDTO keyPair, IRestApiExecutor executor) {
		String publicKey = keyPair.getPublicKey();
		String publicKeyHash = this.generatePublicKeyHash(publicKey);

		//Save both in correct rest call
		KeyPublicPostApiCall keyPublicPostApiCall = new KeyPublicPostApiCall(publicKey, publicKeyHash);
		executor.executeApiCallSynchronous(keyPublicPostApiCall);
	}

	private void registerPrivateKeyForUser(KeyPairDTO keyPair, IRestApiExecutor executor) {
		//Then encrypted private key, so it may later be decrypted again
		String encryptedPrivateKey = keyPair.getEncryptedPrivateKey();

		//Save private key in correct rest call
		KeyPrivatePostApiCall keyPrivatePostApiCall = new KeyPrivatePostApiCall(encryptedPrivateKey);
		executor.executeApiCallSynchronous(keyPrivatePostApiCall);
	}

	/**
	 * These steps are protected so a subclass can override the crypto steps.
	 */
	protected KeyPairDTO generateKeyPair(String password) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
		return SecuPassUtil.generateKeyPairDTO(password, HashUtil.generateBCryptSalt());
	}

	protected String generatePublicKeyHash(String publicKey) {
		return SecuPassUtil.generatePublicKeyHash(publicKey);
	}

	protected String createBCryptHash(String password) {
		return HashUtil.createBCryptHash(password);
	}

	protected String extractActualHashValueFromBCryptHash(String bcryptHashedPassword) {
		return HashUtil.extractActualHashValueFromBCryptHash(bcryptHashedPassword);
	}

	protected String extractCostAndSaltFromBCryptHash(String bcryptHashedPassword) {
		return HashUtil.extractCostAndSaltFromBCryptHash(bcryptHashedPassword);
	}

	private DRAVANIXUser updateUser(DRAVANIXUser user, IRestApiExecutor executor) {
		return executor.executeApiCallSynchronous(new UserPutApiCall(user));
	}

}
