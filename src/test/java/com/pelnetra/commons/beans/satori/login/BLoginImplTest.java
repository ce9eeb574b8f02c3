/*
 * Tests the satori IBLogin bean against a reset database with one account of type 1. A correct
 * login returns the account's id, unique identifier and account type name. A wrong password and an
 * unknown login each throw BLoginException, and the two cases are told apart by message key.
 */
package com.pelnetra.commons.beans.satori.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garvirel.commons.beans.TestDb;

import org.junit.jupiter.api.Test;

class BLoginImplTest {

    @Test
    void logsInAndRefusesWrongPasswordAndUnknownLogin() throws Exception {
        TestDb.reset("satori");
        IBLogin login = TestDb.factory("satori-beans.xml").getSatoriLogin();
        long id = TestDb.exec("satori", "insert into account_usr(login, password, account_type_id, unique_identifier) "
                + "values ('admin', 'c2VjcmV0', 1, 'u-7')");

        BLoginInfo info = login.login("admin", "secret");
        assertEquals(id, info.getId());
        assertEquals("u-7", info.getUniqueIdentifier());
        // Account type 1 is named administrator in the reset data.
        assertEquals("administrator", info.getAccountTypeName());
        assertEquals("login.error.wrong-password.message",
                assertThrows(BLoginException.class, () -> login.login("admin", "nope")).getMessageKey());
        assertEquals("login.error.no-such-login-found.message",
                assertThrows(BLoginException.class, () -> login.login("nobody", "secret")).getMessageKey());
    }
}
