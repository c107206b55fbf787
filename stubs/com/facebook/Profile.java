package com.facebook;

/**
 * Stand-in for Facebook's profile of the logged-in user. The stand-in login signs nobody in (see
 * LoginManager), so there is never a current profile; the members are the ones FBManage reads.
 */
public class Profile {
    private Profile() {
    }

    public static Profile getCurrentProfile() {
        return null;
    }

    public String getId() {
        return null;
    }

    public String getName() {
        return null;
    }
}
