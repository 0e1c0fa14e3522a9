package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.SaltREST;
import com.dravanix.model.rest.DRAVANIXSalt;
import com.dravanix.model.rest.wrapper.DRAVANIXSaltWrapper;

public class SaltRESTWrapper extends ErrorRESTWrapper implements DRAVANIXSaltWrapper {

	/**
	 * Held as the concrete SaltREST; getSalt widens it to DRAVANIXSalt. Null when built without an
	 * argument.
	 */
	private SaltREST dravanixSalt;

	public SaltRESTWrapper(SaltREST dravanixSalt) {
		this.dravanixSalt = dravanixSalt;
	}

	public SaltRESTWrapper() {
	}

	public void setSalt(SaltREST dravanixSalt) {
		this.dravanixSalt= dravanixSalt;
		
	}


	@Override
	public DRAVANIXSalt getSalt() {
		return dravanixSalt;
	}



}
