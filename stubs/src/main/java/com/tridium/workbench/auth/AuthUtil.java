/* Stand-in of the framework (stubs/): the credentials the workbench saved per realm, for this run. */
package com.tridium.workbench.auth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.security.BICredentials;

public final class AuthUtil
{
  /** The saved credentials of the realm, or null. */
  public static BICredentials getCredentials(String realm) { return saved.get(realm); }

  public static void saveCredentials(String realm, BICredentials c) { saved.put(realm, c); }

  public static void removeSavedUser(String realm) { saved.remove(realm); }

  private static final Map<String, BICredentials> saved = new ConcurrentHashMap<>();
}
