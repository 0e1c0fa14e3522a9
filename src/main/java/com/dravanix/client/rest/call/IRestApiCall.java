package com.dravanix.client.rest.call;

import com.dravanix.service.http.IHttpClient;
import com.dravanix.service.http.IHttpMethod;

/**
 * T is the kind of http method the call runs with and E the type of its result. The calls in this
 * package build their path from a {VERSION} template, fill in UUIDs by plain string replacement,
 * and declare support for V2 only.
 */
public interface IRestApiCall<T extends IHttpMethod, E> {
	
	/**
	 * Executes the RestApiCall.
	 * @param client the httpClient to be used to execute the call.
	 * @throws Exception in case any exception occurred while executing the 
	 * API call
	 */
	public void execute (IHttpClient client) throws Exception;
	
	/**
	 * returns the API call to be executed. This is to be used by the 
	 * http client implementation
	 * @return the string representation of the REST-API. May not contain 
	 * the host prefix. E.g: "/api/{VERSION}/{param1}/{param2}, value_param1, value_param2";
	 */
	public String getApiCall();
	
	/**
	 * returns the result of the API call. To be used if the caller is
	 * only interested in the result, but not the entire process of
	 * {@link #execute(IHttpClient)} call.
	 * @return the result of the API call, which is often an object (a map
	 * of values,} which are converted from a JSON object.
	 */
	public E getApiResult(); 
	
	/**
	 * Determines what kind of http method is used for the API call. 
	 * Allowed values are for example GET,PUT,POST,SET etc. Typically
	 * this information is required from the http client to determine
	 * what type response.
	 * @return the type of the response expected
	 */
	public Class<T> getHttpMethodType();
	
	/**
	 * Each API call must support a set of REST-API versions. This method
	 * provides the API for returning the supported REST-API versions of 
	 * an API call in order to determine if this API call is compliant
	 * when using certain version of the REST-API.
	 * @return an array of REST-API versions which are supported by
	 * this API call.
	 */
	public RestApiVersion[] getSupportedRESTAPIVersions();
}
