package app.dialogs;

/**
 * A picked file bigger than an upload allows; the uploads treat it like ApiClient.readUriBytes'
 * null and tell the user instead of sending.
 */
public final class FileTooLargeException extends RuntimeException {
}
