package com.dravanix.client;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.rest.composite.internal.IRestApiComposite;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.crypto.ICryptoFactory;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.security.ICredentials;
import com.dravanix.service.http.IHttpClient;

import java.net.URL;

/**
 * Also inherits the REST execution methods of IRestApiExecutor, so an implementation serves as
 * both client core and executor.
 */
public interface IClientContextCore  extends IRestApiExecutor {

  /**
   * Logs into the server and sets the logged in user and authentication credentials.
   * @param authenticationToken the credentials for authentication.
   */
  void loginToServer(ICredentials authenticationToken);
  /**
   * Logs into the server and sets the logged in user and authentication credentials.
   * @param username the username of the user to log in.
   * @param authenticationToken the credentials for authentication.
   */
  void loginToServer(String username, ICredentials authenticationToken);
  /**
   * Logs out from the server, clearing the log in information.
   */
  void logoutFromServer();

  /**
   * Enables SecuPass using the provided session key.
   * @param sessionKey the session key to use for the SecuPass.
   * @throws SecuPassException if the SecuPass operation failed.
   */
  void enableSecuPass(String sessionKey) throws SecuPassException;
  
  /**
   * Executes a REST API composite synchronously.
   * @param composite the composite to execute.
   * @param callback the event scope of the execution.
   * @return the final result of the composite execution.
   * @throws Exception if the composite execution fails.
   */
  <T> T executeCompositeSynchronous(IRestApiComposite<T> composite, ClientEventScope callback) throws Exception;
  
  /**
   * @return the currently logged in user or null if no logged in user is active.
   */
  DRAVANIXUser getUser();
  
  /**
   * @return the base URL of the server this client is associated with.
   */
  URL getBaseURL();
    
  /**
   * @return the crypto factory associated with this client.
   */
  ICryptoFactory getCryptoFactory();
    
  /**
   * Creates a {@link IHttpClient} for HTTP/S communication to the server.
   * @param serverUrl the URL of the server.
   * @return the created HTTP client.
   */
  IHttpClient createHttpClient(URL serverUrl) throws Exception;
  
  
  /**
   * Creates a {@link IHttpClient} for HTTP/S communication to the server using the specified credentials.
   * @param serverUrl the URL of the server.
   * @param credentials the credentials to use with the REST API.
   * @return the created HTTP client.
   */
  IHttpClient createHttpClient(URL serverUrl, ICredentials credentials) throws Exception;
  
  /**
   * @return an HTTP client to send requests to the server.
   */
  IHttpClient getHttpClient() throws Exception;

}
