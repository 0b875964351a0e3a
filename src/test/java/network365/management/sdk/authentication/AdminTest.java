package network365.management.sdk.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import network365.management.N365ManagementException;

import org.junit.Test;

/**
 * Job 17: Admin keeps the users of conf/users.xml through UserInfo.
 */
public class AdminTest {

    @Test
    public void addsRemovesUsersAndChangesTheAdminPassword() throws Exception {
        // Work on a copy of conf/users.xml in a temporary home, and point slee.home at it, so
        // Admin reads and writes the copy.
        File home = Files.createTempDirectory("users").toFile();
        File users = new File(home, "conf/users.xml");
        users.getParentFile().mkdirs();
        Files.copy(new File("conf/users.xml").toPath(), users.toPath());
        System.setProperty("slee.home", home.getAbsolutePath());

        Admin admin = new Admin();
        // The admin account itself is not listed as a child.
        assertFalse(admin.getChildren().hasNext());

        User user = admin.addNewUser("operator1", "secret");
        assertEquals("operator1", user.getName());
        assertEquals("User", user.getType());
        // Adding a user writes its entry to the file straight away.
        assertTrue(read(users).matches("(?s).*<user name=\"operator1\" password=\"secret\"\\s*/>.*"));
        Iterator children = admin.getChildren();
        assertSame(user, children.next());
        assertFalse(children.hasNext());
        // A fresh Admin reads the file again, so this shows the user was saved and not only kept
        // in memory.
        assertEquals("operator1", new Admin().getUser("operator1").getName());

        // A name that is not alphanumeric, or one already present, is refused with
        // N365ManagementException and leaves the file as it was.
        try {
            admin.addNewUser("oper-ator", "secret");
            fail("a name that is not alphanumeric was accepted");
        } catch (N365ManagementException expected) {
        }
        try {
            admin.addNewUser("operator1", "other");
            fail("a user was added twice");
        } catch (N365ManagementException expected) {
        }
        assertFalse(read(users).contains("oper-ator"));

        admin.removeUser("operator1");
        assertFalse(read(users).contains("operator1"));
        assertFalse(admin.getChildren().hasNext());
        try {
            admin.getUser("operator1");
            fail("a removed user was found");
        } catch (N365ManagementException expected) {
        }

        // The password is masked with one asterisk per character: "admin" gives 5, "changed" gives
        // 7.
        assertEquals("*****", admin.getPassword());
        // Setting the masked value back leaves the stored password unchanged.
        admin.setPassword("*****");
        assertTrue(read(users).contains("password=\"admin\""));
        admin.setPassword("changed");
        assertEquals("*******", admin.getPassword());
        assertTrue(read(users).contains("<user name=\"admin\" password=\"changed\""));
        // The admin is not returned as a user: getUser gives null here, while a removed user makes
        // it throw.
        assertNull(new Admin().getUser("admin"));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }
}
