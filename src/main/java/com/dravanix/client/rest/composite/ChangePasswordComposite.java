package com.dravanix.client.rest.composite;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.rest.call.UserPutApiCall;
import com.dravanix.client.rest.composite.internal.IRestApiComposite;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.dto.rest.UserREST;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;
import com.dravanix.util.SecuPassUtil;

public class ChangePasswordComposite implements IRestApiComposite<Boolean> {

	private final UserREST user;
	private final String newPassword;
	private final String oldPassword;

	public ChangePasswordComposite(DRAVANIXUser user, String newPassword, String oldPassword) {
		// Only UserREST has the setters used below, so other DRAVANIXUser types are rejected here. A
		// null user throws on getClass().
		Assert.isTrue(UserREST.class.isAssignableFrom(user.getClass()), "user must of implementation UserREST!");
		this.user = (UserREST) user;
		this.newPassword = newPassword;
		this.oldPassword = oldPassword;
	}

	@Override
	public Boolean execute(IRestApiExecutor executor, IClientEventPublisher eventPublisher) throws Exception {
		/*
		 * At first we want to make sure the old password is
		 * correct, we are doing this by loading the
		 * plain text private key of the user with the old
		 * password
		 */
		String pemFormatedPrivateKey = executor.executeCompositeSynchronous(new PrivateKeyDecryptingAndLoadingComposite(this.oldPassword, this.user.getSecuPassGenerationSalt()));
		// Loading the private key with the old password proves that password is correct before
		// anything changes.
		Assert.isTrue(pemFormatedPrivateKey != null, "Private key cannot be null!");

		/*
		 * Now we generate two new salts that will be used to
		 * generate the login hash and the SecuPass hash.
		 */
		String newPasswordGenerationSalt = HashUtil.generateBCryptSalt();
		String newSecuPassGenerationSalt = HashUtil.generateBCryptSalt();
		// Fails only if the two random salts collide, so the login hash and the SecuPass key never
		// share a salt.
		Assert.isTrue(!newPasswordGenerationSalt.equals(newSecuPassGenerationSalt), "Generation salts may not be the same!");

		/*
		 * We now hash the passwords: the old password with
		 * its stored salt, the new password with the newly
		 * created salt.
		 */
		String oldPasswordBcryptHash = HashUtil.createBCryptHash(this.oldPassword, this.user.getPasswordGenerationSalt());
		// The old hash uses the stored salt so it matches what the server holds. It goes with the
		// PUT below.
		String newPasswordBcryptHash = HashUtil.createBCryptHash(this.newPassword, newPasswordGenerationSalt);

		Assert.isTrue(HashUtil.isBCryptHash(oldPasswordBcryptHash), "Old Password must generate BCrypt hash!");
		Assert.isTrue(HashUtil.isBCryptHash(newPasswordBcryptHash), "New Password must generate BCrypt hash!");

		String oldPasswordHash = HashUtil.extractActualHashValueFromBCryptHash(oldPasswordBcryptHash);
		String newPasswordHash = HashUtil.extractActualHashValueFromBCryptHash(newPasswordBcryptHash);

		/*
		 * Now that we have the hashes and newly generated
		 * salts we store them on the user and encrypt the
		 * plain-text private key with the new password and
		 * the new SecuPass salt
		 */
		this.user.setPassword(newPasswordHash);
		// The user object changes before the PUT. If the PUT throws, this object already holds the
		// new hash and salts.
		this.user.setPasswordGenerationSalt(newPasswordGenerationSalt);
		this.user.setSecuPassGenerationSalt(newSecuPassGenerationSalt);

		// The key is encrypted with the same salt that is stored on the user. Later loads derive
		// from that salt, so both must match.
		String encryptedPrivateKey = SecuPassUtil.encryptPEMFormattedPrivateKeyWithSecuPass(pemFormatedPrivateKey, this.newPassword, newSecuPassGenerationSalt);

		/*
		 * After all crypto operations are done we finally
		 * change the password on the server
		 */
		executor.executeApiCallSynchronous(new UserPutApiCall(this.user, oldPasswordHash, encryptedPrivateKey));

		// Always true; any failure surfaces as an exception instead.
		return true;
	}

}
