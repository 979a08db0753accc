// Stand-in for com.braze.BrazeUser (Braze's current user): keeps the aliases it is given, by label.
package com.braze;

import java.util.HashMap;
import java.util.Map;

public class BrazeUser {
    public final Map<String, String> aliases = new HashMap<>();

    public boolean addAlias(String alias, String label) {
        aliases.put(label, alias);
        return true;
    }
}
