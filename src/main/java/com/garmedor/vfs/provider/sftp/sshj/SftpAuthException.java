/*
 * Turns an SSH connect failure into a failure kind and wraps it in an IOException whose localized
 * message names the host and, for two kinds, the attempted mode. classify picks the kind from the
 * mode, whether a credential was supplied, the top-level exception type, and marker text found
 * anywhere in the cause chain. The constructor does no classifying of its own: it takes the kind
 * as given and builds its message through buildMessage.
 */
package com.garmedor.vfs.provider.sftp.sshj;

import com.garmedor.vfs.internal.Msg;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.userauth.UserAuthException;

import org.eclipse.osgi.util.NLS;

/**
 * Authentication failure carrying a {@link SftpAuthFailureKind} and the
 * attempted {@link SshjAuthMode}.
 */
public final class SftpAuthException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Each marker is matched with contains against every message in the cause chain, so it may sit
     * anywhere inside a wrapped exception's text.
     */
    static final String TOO_MANY_MARKER = "Too many authentication failures"; //$NON-NLS-1$
    static final String EXHAUSTED_MARKER = "Exhausted available authentication methods"; //$NON-NLS-1$
    static final String NO_COMPATIBLE_MARKER = "No acceptable authentication"; //$NON-NLS-1$

    private final SftpAuthFailureKind kind;
    private final SshjAuthMode authMode;

    SftpAuthException(SftpAuthFailureKind kind, SshjAuthMode mode,
            String host, Throwable cause) {
        super(buildMessage(kind, mode, host), cause);
        this.kind = kind;
        this.authMode = mode;
    }

    public SftpAuthFailureKind getKind() {
        return kind;
    }

    public SshjAuthMode getAuthMode() {
        return authMode;
    }

    /**
     * Classify a connect failure. Walks the cause chain looking for known
     * authentication failure messages.
     */
    public static SftpAuthFailureKind classify(SshjAuthMode mode, boolean credentialPresent,
            Throwable cause) {
        // Tested before the cause so that a password attempt with no credential is reported as
        // missing even when cause is null or is a transport error.
        if (mode == SshjAuthMode.PASSWORD && !credentialPresent) {
            return SftpAuthFailureKind.MISSING_PASSWORD;
        }
        if (cause == null) {
            return SftpAuthFailureKind.UNKNOWN;
        }
        // Order matters here: the too-many and no-compatible markers are checked before the
        // UserAuthException test, so a UserAuthException carrying either text gets the more
        // specific kind rather than a rejection.
        if (isTooManyAuthFailures(cause)) {
            return SftpAuthFailureKind.TOO_MANY_FAILURES;
        }
        if (isNoCompatibleMethod(cause)) {
            return SftpAuthFailureKind.NO_COMPATIBLE_METHOD;
        }
        // Only the top-level cause's type is tested, while the marker is searched for through the
        // whole chain. For example, a UserAuthException in EXPLICIT_KEY mode gives KEY_REJECTED,
        // and in any other mode gives PASSWORD_REJECTED.
        if (cause instanceof UserAuthException || isExhausted(cause)) {
            return mode == SshjAuthMode.EXPLICIT_KEY
                    ? SftpAuthFailureKind.KEY_REJECTED
                    : SftpAuthFailureKind.PASSWORD_REJECTED;
        }
        if (cause instanceof TransportException
                || cause instanceof SocketException
                || cause instanceof SocketTimeoutException) {
            return SftpAuthFailureKind.TRANSPORT_ERROR;
        }
        // An otherwise unrecognized failure in key mode is still reported as a key rejection,
        // while other modes fall through to UNKNOWN.
        if (mode == SshjAuthMode.EXPLICIT_KEY) {
            return SftpAuthFailureKind.KEY_REJECTED;
        }
        return SftpAuthFailureKind.UNKNOWN;
    }

    public static boolean isTooManyAuthFailures(Throwable t) {
        // Starts at t itself, so a marker in the top-level message also counts; a null t returns
        // false.
        for (Throwable c = t; c != null; c = c.getCause()) {
            String msg = c.getMessage();
            if (msg != null && msg.contains(TOO_MANY_MARKER)) {
                return true;
            }
        }
        return false;
    }

    static boolean isExhausted(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            String msg = c.getMessage();
            if (msg != null && msg.contains(EXHAUSTED_MARKER)) {
                return true;
            }
        }
        return false;
    }

    static boolean isNoCompatibleMethod(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            String msg = c.getMessage();
            if (msg != null && msg.contains(NO_COMPATIBLE_MARKER)) {
                return true;
            }
        }
        return false;
    }

    private static String buildMessage(SftpAuthFailureKind kind, SshjAuthMode mode,
            String host) {
        // The default branch covers UNKNOWN and any kind not listed above.
        switch (kind) {
            case MISSING_PASSWORD:
                return NLS.bind(Msg.SftpAuthException_missingPassword, host);
            case PASSWORD_REJECTED:
                return NLS.bind(Msg.SftpAuthException_passwordRejected, host);
            case KEY_REJECTED:
                return NLS.bind(Msg.SftpAuthException_keyRejected, host);
            case TOO_MANY_FAILURES:
                // Only this kind and NO_COMPATIBLE_METHOD bind the mode label as a second argument
                // next to the host.
                return NLS.bind(Msg.SftpAuthException_tooManyFailures,
                        host, modeLabel(mode));
            case NO_COMPATIBLE_METHOD:
                return NLS.bind(Msg.SftpAuthException_noCompatibleMethod,
                        host, modeLabel(mode));
            case TRANSPORT_ERROR:
                return NLS.bind(Msg.SftpAuthException_transportError, host);
            default:
                return NLS.bind(Msg.SftpAuthException_unknown, host);
        }
    }

    private static String modeLabel(SshjAuthMode mode) {
        // Any mode other than EXPLICIT_KEY, PASSWORD included, gets the password label.
        switch (mode) {
            case EXPLICIT_KEY:
                return Msg.SftpAuthException_modeExplicitKey;
            case PASSWORD:
            default:
                return Msg.SftpAuthException_modePassword;
        }
    }
}
