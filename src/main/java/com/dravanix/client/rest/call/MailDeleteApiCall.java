/*
 * Deletes a stored mail by its UUID with an HTTP DELETE. No body is sent or read, and any status
 * other than 204 is turned into a DRAVANIXErrorException.
 */
package com.dravanix.client.rest.call;

import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.dto.rest.ErrorREST;
import com.dravanix.service.http.IHttpMethodDELETE;

/**
 * API Call to delete Mail from Server
 **/
public class MailDeleteApiCall extends AbstractRestApiCall<IHttpMethodDELETE, String, String> {

    private final String uuid;

    public MailDeleteApiCall(String uuid) {
        super(IHttpMethodDELETE.class);
        this.uuid = uuid;
    }

    @Override
    public RestApiVersion[] getSupportedRESTAPIVersions() {
        return new RestApiVersion[]{RestApiVersion.V2};
    }

    @Override
    public String getApiCall() {
        return this.getRestUrlUtil().replaceVersionNumber("/api/{VERSION}/mail/{UUID}").replace("{UUID}", uuid);
    }

    @Override
    protected String response(IHttpMethodDELETE method) throws Exception {
        // 204 No Content signals a successful deletion
        if (method.getStatusCode() != 204) {
            // For example, a 200 or a 404 both end here; the error carries the mail UUID and the
            // request path rebuilt by getApiCall.
            ErrorREST error = new ErrorREST(uuid, getApiCall(), new RuntimeException(
                    "Could not delete mail on Server!"));
            throw new DRAVANIXErrorException(error);
        }
        // The empty string is the only success value, so callers learn of success from the absence
        // of an exception.
        return "";
    }
}
