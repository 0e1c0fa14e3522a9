/*
 * Grants every listed email address access to one item by running one
 * AccessKeyForUserEmailCreationComposite per address and collecting the resulting descriptors in
 * list order. After each grant it publishes an access-added event naming the uuid and the address,
 * so listeners see progress one address at a time. A failure on any address propagates and stops
 * the loop, leaving earlier grants in place. An empty list returns an empty list.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.events.impl.mail.ClientEventMailAccessDescriptorAdded;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

public class AccessKeyForAllEmailAddressesCreationComposite implements IRestApiComposite<List<DRAVANIXAccessDescriptor>> {

	private Key accessKey;
	private String accessibleUuid;
	private List<String> grantAccessToEmailAdresses;

	public AccessKeyForAllEmailAddressesCreationComposite(Key accessKey, String accessibleUuid, List<String> grantAccessToEmailAdresses) {
		this.accessKey = accessKey;
		this.accessibleUuid = accessibleUuid;
		this.grantAccessToEmailAdresses = grantAccessToEmailAdresses;
	}

	@Override
	public List<DRAVANIXAccessDescriptor> execute(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception {
		List<DRAVANIXAccessDescriptor> allAccessDescriptors = new ArrayList<DRAVANIXAccessDescriptor>();
		for (String emailAddress : grantAccessToEmailAdresses) {
			AccessKeyForUserEmailCreationComposite accessKeyFileAtEmailRegistrationComposite = new AccessKeyForUserEmailCreationComposite(accessibleUuid,
					emailAddress, accessKey);
			DRAVANIXAccessDescriptor accessDescriptor = executor.executeCompositeSynchronous(accessKeyFileAtEmailRegistrationComposite);
			allAccessDescriptors.add(accessDescriptor);
			// Published only after the descriptor has been returned, so the event never comes
			// before its grant.
			publisher.publish(new ClientEventMailAccessDescriptorAdded(accessibleUuid, emailAddress));
		}
		return allAccessDescriptors;
	}
}
