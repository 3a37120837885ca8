// Stand-in for xmpp.iq.error.IqMessageException from a non-served XMPP helper library: the exception
// raised when an IQ message can't be built. Callers only test for the type (ExceptionMessageUtil).
package xmpp.iq.error;

public class IqMessageException extends Exception {

    public IqMessageException(String message) {
        super(message);
    }

    public IqMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
