package androidx.profileinstaller;

/**
 * Stand-in for AndroidX's profile installer start-up hook; this host installs no profiles, so it
 * holds nothing.
 */
public class ProfileInstallerInitializer {
}
