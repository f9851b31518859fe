/*
 * Stand-in for the sign-in service's SDK (not served; the service is not rebuilt). Nobody is
 * signed in until a caller signs someone in: that call stands for the user's own sign-in.
 */
package co.ravesocial.sdk;

import java.util.ArrayList;
import java.util.List;

public class RaveSocial {
    public interface CurrentUserObserver {
        void userChanged(RaveUser previous, RaveUser current);
    }

    private static RaveUser sCurrentUser;
    private static final List<CurrentUserObserver> sObservers = new ArrayList<CurrentUserObserver>();

    public static void addCurrentUserObserver(CurrentUserObserver observer) {
        sObservers.add(observer);
    }

    /** The user's sign-in (null signs out); the observers hear the change. */
    public static void signIn(RaveUser user) {
        RaveUser previous = sCurrentUser;
        sCurrentUser = user;
        for (CurrentUserObserver observer : new ArrayList<CurrentUserObserver>(sObservers)) {
            observer.userChanged(previous, user);
        }
    }

    public static boolean isLoggedIn() {
        return sCurrentUser != null;
    }

    /**
     * Always false in this stub; the real SDK answers from the current user.
     */
    public static boolean isPersonalized() {
        return false;
    }

    public static RaveUser getCurrentUser() {
        return sCurrentUser;
    }
}
