package qsbk.app.werewolf.utils;

import qsbk.app.core.net.NetworkCallback;

/**
 * The callback the game's requests pass to NetRequest; each caller overrides the hooks it needs.
 * <p>
 * Errors -103 and -104 (the token is no longer valid) are not handled here: the callers that
 * meet them act themselves (AppUtils opens the login through the user-info provider after calling
 * super.onFailed, SplashActivity logs out and shows its login panel), so doing it here would do it
 * twice.
 */
public class ApiCallback extends NetworkCallback {
}
