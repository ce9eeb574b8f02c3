package com.garvirel.commons.beans.http;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * HTTP клиент
 */
public class BHttpClientImpl implements IBHttpClient {

    /** Логин */
    private String login = "";

    /** Пароль */
    private String password = "";
    
    /** HTTP клиент */
    private HttpClient httpClient = null;
    
    /**
     * Инициализация
     */
    public void init()
    {
        // The multithreaded manager lets one shared client serve concurrent execute calls.
        httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
        // Allows redirect chains that revisit a URL instead of failing them as circular.
        httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);            
        // The login and password answer any server that asks for authentication.
        httpClient.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(login, password));
    }    

    /**
     * Requires init to have run first; otherwise httpClient is null and this throws.
     */
    public String execute(String url) throws Exception
    {
        // Each call issues a plain GET; the credentials set in init go out when the server asks.
        HttpMethod httpMethod = new GetMethod(url);
        httpClient.executeMethod(httpMethod);
        
        // The body is returned whatever the status code, so error pages come back as normal text.
        return httpMethod.getResponseBodyAsString();
    }

    /**
     * Results keep the order of urls; an empty array gives an empty result without any request.
     */
    public String[] execute(String[] urls) throws Exception
    {
        String[] result = new String[urls.length];
        
        HttpMethod httpMethod = null;
        
        int i = 0;
        
        for(String url : urls)
        {
            httpMethod = new GetMethod(url);        
            // A failure on one URL throws and drops the bodies already fetched.
            httpClient.executeMethod(httpMethod);
            
            result[i++] = httpMethod.getResponseBodyAsString();
        }
        
        return result;
    }

    /**
     * @return the login
     */
    public String getLogin()
    {
        return login;
    }

	/**
	 * @param login the login to set
	 */
	public void setLogin(String login)
	{
		this.login = login;
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}
}
