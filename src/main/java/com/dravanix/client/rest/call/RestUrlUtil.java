package com.dravanix.client.rest.call;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the URL templates, the base URL and the API versions the server reported. Call classes
 * reach the shared instance through getRestUrlUtil.
 */
public class RestUrlUtil
{
	/**
	 * Shared instance returned by getRestUrlUtil. The constructor is public, so any other instance
	 * keeps its own separate state.
	 */
	private static RestUrlUtil urlUtil = new RestUrlUtil();

	/**
	 * Templates hold placeholders such as {VERSION} and {UUID}. Callers fill them with literal
	 * String.replace, so each placeholder must match a VAR_ constant exactly.
	 */
	public static final String URL_USER = "/api/{VERSION}/user";
	public static final String URL_USER_SALT = "/api/{VERSION}/user/salt";
	public static final String URL_USER_STORAGE = "/api/{VERSION}/user/storage";
	public static final String URL_USER_STORAGE_OLDER = "/api/{VERSION}/user/storage/older/{MIN_AGE}";
	public static final String URL_USER_SALT_EMAIL = "/api/{VERSION}/user/salt/email/{EMAIL}";
	public static final String URL_USER_EMAIL_VERIFY = "/api/{VERSION}/user/email/verify/{TOKEN}";
	public static final String URL_USER_UUID = "/api/{VERSION}/user/{UUID}";
	public static final String URL_USER_INVITATION = "/api/{VERSION}/user/invite";
	public static final String URL_USER_PHONE_TOKEN = "/api/{VERSION}/user/phone/token";
	public static final String URL_USER_PHONE_TOKEN_SEND = "/api/{VERSION}/user/phone/token/send";
	public static final String URL_USER_PHONE = "/api/{VERSION}/user/phone";
	public static final String URL_USER_PHONE_VERIFY = "/api/{VERSION}/user/phone/verify/{TOKEN}";
	public static final String URL_CONFIG = "/api/{VERSION}/config/";
	public static final String URL_CONFIG_PROFILE = "/api/{VERSION}/config/profile";

	/**
	 * Delivery's
	 */
	public static final String URL_DELIVERY_CREATE = "/api/{VERSION}/delivery";
	public static final String URL_DELIVERY = "/api/{VERSION}/delivery/{UUID}";
	public static final String URL_DELIVERY_COMMIT = "/api/{VERSION}/delivery/{UUID}/commit";

	/**
	 * Files
	 */
	public static final String URL_FILE = "/api/{VERSION}/file/{UUID}";
	public static final String URL_FILE_DOWNLOAD = "/api/{VERSION}/file/{UUID}/download";
	public static final String URL_FILE_COPY = "/api/{VERSION}/file/{UUID}/copy/{FOLDERUUID}";

	public static final String URL_FILE_UPLOAD = "/api/{VERSION}/file/{UUID}/upload";
	public static final String URL_FILE_UPLOAD_COMMIT = "/api/{VERSION}/file/{UUID}/upload/commit";
	public static final String URL_FILE_SEGMENT_UPLOAD = "/api/{VERSION}/file/{UUID}/upload/{SEGMENT_INDEX}";
	public static final String URL_FILE_SEGMENT_COMMIT = "/api/{VERSION}/file/{UUID}/upload/{SEGMENT_INDEX}/commit";
	
	public static final String URL_FOLDER = "/api/{VERSION}/folder/{UUID}";
	public static final String URL_FOLDER_CHILDREN = "/api/{VERSION}/folder/{UUID}/children";
	public static final String URL_FOLDER_LIST = "/api/{VERSION}/folder";
	public static final String URL_FOLDER_MEMBERS_LIST = "/api/{VERSION}/folder/{UUID}/member";

	// V1 only 
	public static final String V1_URL_FOLDER_REGISTER_AND_UPLOAD_FILE = "/api/{VERSION}/folder/{UUID}/addFile";	
	// V2
	public static final String V2_URL_FOLDER_REGISTER_FILE = "/api/{VERSION}/folder/{UUID}/file";	
	
	public static final String URL_KEY_SALT = "/api/{VERSION}/key/salt";
	public static final String URL_KEY_PRIVATE = "/api/{VERSION}/key/private";
	public static final String URL_KEY_PUBLIC = "/api/{VERSION}/key/public";
	public static final String URL_KEY_PUBLIC_UUID = "/api/{VERSION}/key/public/uuid/{UUID}";
	public static final String URL_KEY_PUBLIC_EMAIL = "/api/{VERSION}/key/public/email/{EMAIL}";
	public static final String URL_KEY_PUBLIC_USERNAME = "/api/{VERSION}/key/public/username/{USERNAME}";
	public static final String URL_KEY = "/api/{VERSION}/key";
	public static final String URL_KEY_ACCESS = "/api/{VERSION}/key/access/{UUID}";
	public static final String URL_KEY_ACCESS_CREATE = "/api/{VERSION}/key/access/{UUID}/{USERUUID}";

	public static final String URL_MAIL = "/api/{VERSION}/mail";
	public static final String URL_MAIL_GET = "/api/{VERSION}/mail/{UUID}";
	public static final String URL_MAIL_SEND = "/api/{VERSION}/mail/{UUID}/send";

	public static final String URL_AUTHENTICATION = "/api/{VERSION}/authenticate";
	public static final String URL_WIZARD = "/api/{VERSION}/wizard";
	/**
	 * Has no {VERSION}, so replaceVersionNumber only puts baseUrl in front of it.
	 */
	public static final String URL_INFORMATION = "/api/";

	/**
	 * Replacement is literal text, not a pattern. A misspelt placeholder stays in the URL
	 * unchanged and raises no error.
	 */
	public static final String VAR_API_VERSION = "{VERSION}";
	public static final String VAR_UUID = "{UUID}";
	public static final String VAR_USER_UUID = "{USERUUID}";
	public static final String VAR_FOLDER_UUID = "{FOLDERUUID}";
	public static final String VAR_EMAIL = "{EMAIL}";
	public static final String VAR_MIN_AGE = "{MIN_AGE}";
	public static final String VAR_USERNAME = "{USERNAME}";
	public static final String VAR_TOKEN = "{TOKEN}";
	public static final String VAR_SEGMENT_INDEX = "{SEGMENT_INDEX}";

	private String baseUrl;
	private List<RestApiVersion> supportedApiVersions = null;
	/**
	 * Stays NO until setSupportedRESTAPIVersion runs. Until then, replaceVersionNumber(url)
	 * inserts NO's value.
	 */
	private RestApiVersion highestApiVersion = RestApiVersion.NO;

	public enum Method
	{
		GET,
		PUT,
		POST,
		DELETE,
	}

	/**
	 * HTTP Status-Codes
	 */
	public static final int SC_OK = 200;
	public static final int SC_ERROR = 400;
	public static final int SC_UNAUTHORIZED = 401;
	public static final int SC_FORBIDDEN = 403;
	public static final int SC_PROXY_AUTHENTICATION_REQUIRED = 407;
	public static final int SC_REDIRECT = 302;

	public static final String HEADER_ACCEPT = "Accept";

	/**
	 * Session-Cookie name
	 */
	public static final String COOKIE_SESSION = "JSESSIONID";

	public static final String API_BASE = "/api/";

	/**
	 * authenticate parameter names
	 */
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";

	public RestUrlUtil()
	{
		// The list must exist before reset(), because reset() clears it.
		supportedApiVersions = new ArrayList<RestApiVersion>();
		reset();
	}

	/**
	 * Leaves NO as the only supported version and clears baseUrl. A URL built after this starts
	 * with "null".
	 */
	public void reset()
	{
		supportedApiVersions.clear();
		// NO is always in the list after a reset.
		supportedApiVersions.add(RestApiVersion.NO);

		highestApiVersion = RestApiVersion.NO;
		baseUrl = null;
	}

	/**
	 * Adds the given versions to the list and never removes any; duplicates are skipped. The
	 * highest version is worked out from this array alone, so a later call can lower it. An empty
	 * array sets it to NO.
	 */
	private void setSupportedRESTAPIVersionLevel(String[] supportedVersions)
	{
		if (supportedApiVersions == null)
		{
			supportedApiVersions = new ArrayList<RestApiVersion>();
		}

		RestApiVersion highRestApiVersion = RestApiVersion.NO;

		for (int i = 0; i < supportedVersions.length; i++)
		{
			RestApiVersion version = RestApiVersion.forValue(supportedVersions[i]);
			if (version == null)
			{
				continue;
			}
			// Strictly greater, so when two versions share a value the first one seen stays.
			if (version.getValue() > highRestApiVersion.getValue())
			{
				highRestApiVersion = version;
			}
			if (supportedApiVersions.contains(version) == false)
			{
				supportedApiVersions.add(version);
			}
		}

		highestApiVersion = highRestApiVersion;
	}

	/**
	 * Get REST URL Util
	 * 
	 * @return REST URL Util
	 */
	public static RestUrlUtil getRestUrlUtil()
	{
		return urlUtil;
	}

	/**
	 * @return the baseUrl
	 */
	public String getBaseUrl()
	{
		return baseUrl;
	}

	/**
	 * @param baseUrl
	 *            the baseUrl to set
	 */
	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	/**
	 * the REST API highest version which is supported by the server.
	 * 
	 * @return the highestAPIVersion if not set {@link RestApiVersion#NO}
	 */
	public RestApiVersion getHighestRESTAPIVersionVersion()
	{
		return highestApiVersion;
	}

	/**
	 * check if REST API version is supported by the server.
	 * 
	 * @param supportedVersion
	 *            the REST API version to check
	 * @return <code>true</code> server supports this REST API version, <code>false</code> otherwise
	 */
	public boolean isRESTAPIVersionSupported(RestApiVersion supportedVersion)
	{
		// NO version is always supported
		if (supportedVersion == RestApiVersion.NO)
		{
			return true;
		}

		// Any version other than NO must have been reported by the server.
		return supportedApiVersions != null ? supportedApiVersions.contains(supportedVersion) : false;
	}

	/**
	 * True if the server supports at least one of the given versions. An empty array gives false,
	 * and an array holding NO gives true.
	 */
	public boolean isRESTAPIVersionSupported(RestApiVersion[] supportedVersions)
	{
		boolean versionFound = false;

		if (supportedApiVersions != null)
		{
			for (RestApiVersion requiredVersion : supportedVersions)
			{
				if (isRESTAPIVersionSupported(requiredVersion))
				{
					versionFound = true;
					break;
				}
			}
		}

		return versionFound;
	}

	/**
	 * set the REST API versions which are supported the server.
	 * 
	 * @param supportedVersions
	 *            version numbers which are supported
	 */
	public void setSupportedRESTAPIVersion(String[] supportedVersions)
	{
		setSupportedRESTAPIVersionLevel(supportedVersions);
	}

	/**
	 * replace the versionable REST URI Path with the Version of the REST API
	 * 
	 * @param url
	 *            the url path to replace with
	 * @return full url with replaced {@link #VAR_API_VERSION} with version
	 */
	public String replaceVersionNumber(final String url)
	{
		return replaceVersionNumber(url, highestApiVersion);
	}

	/**
	 * replace the versionable REST URI Path with the Version of the REST API
	 * 
	 * @param url
	 *            the url path to replace with
	 * @param apiVersion
	 *            the version to insert
	 * @return full url with replaced {@link #VAR_API_VERSION} with version
	 */
	public String replaceVersionNumber(final String url, final RestApiVersion apiVersion)
	{
		// Replaces every {VERSION}. For example, "/api/{VERSION}/user" with a version whose
		// getValue() is 2 becomes "/api/2/user".
		String newUrl = url.replace(VAR_API_VERSION, String.valueOf(apiVersion.getValue()));

		// baseUrl goes in front as it is, with no slash handling, so it must not end in "/".
		return baseUrl + newUrl;
	}

}
