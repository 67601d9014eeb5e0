/* Stand-in for outside code that can't be had: the shared-services sign-in of another vendor's suite. It signs in
 * only the accounts listed as user=password in css-users.properties in the suite's home folder it is given (none
 * ship, so without that file every sign-in is refused) and knows each token it gave while this server runs. */
package com.hyperion.css;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.hyperion.css.common.CSSUserIF;

public class CSSSystem {
    private static final Map<String, CSSUserIF> TOKENS = new ConcurrentHashMap<String, CSSUserIF>();
    private final Properties accounts = new Properties();

    private CSSSystem() {
    }

    public static CSSSystem getInstance(Map context, String home) throws CSSException {
        File file = new File(home, "css-users.properties");
        if (home == null || !file.isFile())
            throw new CSSException("The shared sign-in service is not available on this server (no " + file + ")");
        CSSSystem system = new CSSSystem();
        try (InputStream in = new FileInputStream(file)) {
            system.accounts.load(in);
        } catch (IOException e) {
            throw new CSSException("Can't read " + file + ": " + e.getMessage());
        }
        return system;
    }

    public CSSAPIIF getCSSAPI() throws CSSException {
        return context -> {
            String token = (String) context.get("hyperion.token");
            if (token != null && TOKENS.containsKey(token))
                return TOKENS.get(token);
            String name = (String) context.get("hyperion.loginName");
            String password = (String) context.get("hyperion.password");
            if (token != null || name == null || password == null || !password.equals(accounts.getProperty(name)))
                throw new CSSException("Sign-in refused");
            String newToken = UUID.randomUUID().toString();
            CSSUserIF user = new CSSUserIF() {
                public String getToken() { return newToken; }
                public String getLoginName() { return name; }
            };
            TOKENS.put(newToken, user);
            return user;
        };
    }
}
