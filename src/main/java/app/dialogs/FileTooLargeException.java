package app.dialogs;

/**
 * Thrown by ApiClient.readUriBytes when a picked file is bigger than the upload allows; the
 * uploads catch it and tell the user instead of sending.
 */
public final class FileTooLargeException extends RuntimeException {

    public FileTooLargeException(long limit) {
        super("File is larger than " + limit + " bytes");
    }
}
