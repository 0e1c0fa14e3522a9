/*
 * Loads one mail by its UUID with GET and returns it parsed from the reply. The reply is read as a
 * MailRESTWrapper but used through the DRAVANIXMailWrapper type, so the caller gets a
 * DRAVANIXMail.
 */
package com.dravanix.client.rest.call;

import com.dravanix.dto.rest.MailREST;
import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.model.rest.wrapper.DRAVANIXMailWrapper;
import com.dravanix.service.http.IHttpMethodGET;

/**
 * API Call to get Mail from Server
 **/
public class MailGetApiCall extends AbstractRestApiCall<IHttpMethodGET, DRAVANIXMail, MailREST> {

    private final String uuid;

    public MailGetApiCall(String uuid) {
        super(IHttpMethodGET.class);
        this.uuid = uuid;
    }

    @Override
    public RestApiVersion[] getSupportedRESTAPIVersions() {
        return new RestApiVersion[]{RestApiVersion.V2};
    }

    @Override
    public String getApiCall() {
        // The UUID replaces {UUID} unescaped after the version is substituted, and a null UUID
        // throws NullPointerException.
        return this.getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/mail/{UUID}").replace("{UUID}", uuid);
    }

    @Override
    protected DRAVANIXMail response(IHttpMethodGET method) throws Exception {
        String responseBodyAsString = method.getResponseBodyAsString();
        // The assignment compiles only because MailRESTWrapper is a DRAVANIXMailWrapper, so
        // getMail hands back the model type.
        DRAVANIXMailWrapper wrapper = this.getJsonParser().readValue(responseBodyAsString, MailRESTWrapper.class);
        return wrapper.getMail();
    }
}
