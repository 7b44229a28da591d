/*
 * Has no members and cannot be instantiated; only its class name is used.
 */
package extras;

/**
 * Its class name is an intent extra key: ForumNoticeActivity's up button starts the parent
 * activity when the launching intent carries it.
 */
public final class ExtraKeys {

    private ExtraKeys() {
    }
}
