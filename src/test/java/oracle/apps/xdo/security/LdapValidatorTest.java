/*
 * Starts an in-memory LDAP server for each test, loaded from the directory.ldif resource beside
 * this class, and points LdapValidator at it through the same properties the application sets.
 * Each test validates a user with the admin credentials and the user's own password, then reads
 * that user's groups as roles, which print as name(description). The static search cache is
 * cleared at start, between settings and after shutdown, so cached results from an earlier server
 * or setting are not reused.
 */
package oracle.apps.xdo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.Vector;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LdapValidatorTest {

    private InMemoryDirectoryServer server;
    private Properties props = new Properties();

    @Before
    public void startServer() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the system pick a free port, read back below with getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        // With no schema the server accepts whatever object classes and attributes the LDIF holds.
        config.setSchema(null);
        server = new InMemoryDirectoryServer(config);
        // true clears the directory before the import.
        server.importFromLDIF(true, new LDIFReader(getClass().getResourceAsStream("directory.ldif")));
        server.startListening();
        LdapValidator.clearLDAPSearchCache();

        // as SecurityManagerImpl.getLDAPPrincipal sets them from the LDAP_PROVIDER_* settings
        props.put("xdo.xmlponline.ldap-url", "ldap://localhost:" + server.getListenPort() + "/");
        // User entries are looked up under this suffix, and groups under the search root below.
        props.put("xdo.xmlponline.dn-user-surfix", "cn=Users,dc=example,dc=com");
        props.put("xdo.xmlponline.group-search-root", "ou=Groups,dc=example,dc=com");
    }

    @After
    public void stopServer() {
        server.shutDown(true);
        LdapValidator.clearLDAPSearchCache();
    }

    @Test
    public void userSignsInWithGroupsAsRoles() {
        LdapValidator v = new LdapValidator(props);
        assertTrue(v.validate("admin", "adminpw", "alice", "alicepw"));
        Vector roles = v.getRoles("admin", "adminpw", "alice");
        v.close();
        // her group, the group holding it, and not XMLP_ADMIN, which she is not in
        assertEquals("[Sales(Sales staff), XMLP_SCHEDULER()]", roles.toString());

        // A fresh validator with a wrong password must fail validation.
        assertFalse(new LdapValidator(props).validate("admin", "adminpw", "alice", "wrong"));

        // the same groups read one page at a time
        LdapValidator.clearLDAPSearchCache();
        // Page size 1 makes the group search return one entry per page, so reading across several
        // pages must still give the same two roles.
        props.put("xdo.xmlponline.group-retrieval-page-size", "1");
        v = new LdapValidator(props);
        assertTrue(v.validate("admin", "adminpw", "alice", "alicepw"));
        roles = v.getRoles("admin", "adminpw", "alice");
        v.close();
        assertEquals("[Sales(Sales staff), XMLP_SCHEDULER()]", roles.toString());
    }

    @Test
    public void groupFilterNamingTheUserFindsEachUsersOwnGroups() {
        // The filter names the user through %u, so only groups listing alice as a uniquemember are
        // found, and XMLP_SCHEDULER no longer appears for her.
        props.put("xdo.xmlponline.group-search-filter", "(&(objectclass=groupofuniquenames)(uniquemember=%u))");
        LdapValidator v = new LdapValidator(props);
        assertTrue(v.validate("admin", "adminpw", "alice", "alicepw"));
        assertEquals("[Sales(Sales staff)]", v.getRoles("admin", "adminpw", "alice").toString());
        v.close();

        v = new LdapValidator(props);
        assertTrue(v.validate("admin", "adminpw", "admin", "adminpw"));
        // his group first, then the built-in roles it includes
        assertEquals("XMLP_ADMIN()", v.getRoles("admin", "adminpw", "admin").get(0).toString());
        v.close();
    }
}
