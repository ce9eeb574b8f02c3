/*
 * Tests IBLogin from vio-beans.xml against one account inserted once for the class; no test
 * changes it. login returns the account's fields, loginSatori exposes unique_identifier as
 * getPhoneIdentifier, and checkAuthorization reads an account by id.
 */
package com.rs.commons.beans.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garvirel.commons.beans.IComponentFactory;
import com.garvirel.commons.beans.TestDb;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BLoginImplTest {

    static IBLogin login;
    static long userId;

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.reset("vio");
        IComponentFactory factory = TestDb.factory("vio-beans.xml");
        // "secret", Base64-encoded as the beans store passwords
        userId = TestDb.exec("vio", "insert into account_usr(login, password, account_type_id, fname, unique_identifier) "
                + "values ('jdoe', 'c2VjcmV0', 1, 'John', 'u-1')");
        login = factory.getLogin();
    }

    @Test
    void logsInWithTheStoredPassword() throws Exception {
        BLoginInfo info = login.login("jdoe", "secret");
        assertEquals(userId, info.getId());
        assertEquals("John", info.getFname());
        assertEquals("administrator", info.getAccountTypeName());
        // loginSatori accepts the same credentials and returns the row's unique_identifier.
        assertEquals("u-1", login.loginSatori("jdoe", "secret").getPhoneIdentifier());
    }

    @Test
    void unknownLoginAndWrongPasswordFail() {
        BLoginException e = assertThrows(BLoginException.class, () -> login.login("nobody", "secret"));
        // Unknown login and wrong password give different message keys, and loginSatori uses the
        // same wrong-password key.
        assertEquals("login.error.no-such-login-found.message", e.getMessageKey());
        e = assertThrows(BLoginException.class, () -> login.login("jdoe", "wrong"));
        assertEquals("login.error.wrong-password.message", e.getMessageKey());
        e = assertThrows(BLoginException.class, () -> login.loginSatori("jdoe", "wrong"));
        assertEquals("login.error.wrong-password.message", e.getMessageKey());
    }

    @Test
    void checkAuthorizationReadsTheAccountById() throws Exception {
        assertEquals("jdoe", login.checkAuthorization(userId).getLogin());
        BLoginException e = assertThrows(BLoginException.class, () -> login.checkAuthorization(userId + 100));
        // A missing id in checkAuthorization fails with the message text No such login, which is
        // checked here instead of a key.
        assertEquals("No such login", e.getMessageText());
    }
}
