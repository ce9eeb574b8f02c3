package com.pelnetra.commons.beans.satori.login;

/**
 * Interface describes business logic which relates to user logging in and
 * logging out
 * 
 * 
 */
public interface IBLogin {

  /**
   * Tries to log in a user with specified login and password
   */
  abstract public BLoginInfo login(String login, String password) throws BLoginException;

};
