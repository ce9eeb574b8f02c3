/*
 * Authentication contract: two name-and-password logins and an account lookup by id, each
 * returning BLoginInfo.
 */
package com.rs.commons.beans.login;

public interface IBLogin {
	BLoginInfo login(String login, String password) throws BLoginException;
	BLoginInfo loginSatori(String login, String password) throws BLoginException;
	BLoginInfo checkAuthorization(long id) throws BLoginException;
}
