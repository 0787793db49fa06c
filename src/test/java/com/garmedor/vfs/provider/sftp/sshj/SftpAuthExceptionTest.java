/*
 * Unit tests that pin the precedence used by SftpAuthException.classify. A missing password in
 * PASSWORD mode wins over everything else. Marker text nested in the cause chain beats a
 * UserAuthException. Transport and socket exceptions map to TRANSPORT_ERROR. Anything unrecognized
 * falls back to a result that depends on the mode. The tests also cover the cause-chain search of
 * isTooManyAuthFailures and the content of built messages.
 */
package com.garmedor.vfs.provider.sftp.sshj;

import static com.garmedor.vfs.provider.sftp.sshj.SftpAuthFailureKind.*;
import static com.garmedor.vfs.provider.sftp.sshj.SshjAuthMode.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.userauth.UserAuthException;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class SftpAuthExceptionTest {

    /**
     * Puts the marker one cause deep and behind a prefix, so a match needs both a walk through
     * causes and a substring search, not just the top-level message.
     */
    private static IOException wrap(String marker) {
        return new IOException("outer", new IOException("server said: " + marker));
    }

    @Nested
    class Classify {
        @Test
        void missingPasswordComesFirst() {
            assertEquals(MISSING_PASSWORD, SftpAuthException.classify(PASSWORD, false, null));
            // Even with a transport failure present, a missing password in PASSWORD mode is still
            // reported as MISSING_PASSWORD.
            assertEquals(MISSING_PASSWORD, SftpAuthException.classify(PASSWORD, false,
                    new TransportException("refused")));
            // With a password given and no exception, nothing matches, which gives UNKNOWN.
            assertEquals(UNKNOWN, SftpAuthException.classify(PASSWORD, true, null));
        }

        @Test
        void nestedMarkersWinOverUserAuthException() {
            // A bare UserAuthException would mean rejected credentials, but the nested marker text
            // takes priority.
            assertEquals(TOO_MANY_FAILURES, SftpAuthException.classify(PASSWORD, true,
                    new UserAuthException(wrap(SftpAuthException.TOO_MANY_MARKER))));
            assertEquals(NO_COMPATIBLE_METHOD, SftpAuthException.classify(EXPLICIT_KEY, true,
                    new UserAuthException(wrap(SftpAuthException.NO_COMPATIBLE_MARKER))));
        }

        @Test
        void rejectionDependsOnMode() {
            assertEquals(KEY_REJECTED, SftpAuthException.classify(EXPLICIT_KEY, true,
                    new UserAuthException("denied")));
            assertEquals(PASSWORD_REJECTED, SftpAuthException.classify(PASSWORD, true,
                    new UserAuthException("denied")));
            // A plain IOException carrying the exhausted marker still counts as a password
            // rejection in PASSWORD mode.
            assertEquals(PASSWORD_REJECTED, SftpAuthException.classify(PASSWORD, true,
                    wrap(SftpAuthException.EXHAUSTED_MARKER)));
        }

        @Test
        void transportFailures() {
            // TransportException and the socket exceptions, timeout included, all give
            // TRANSPORT_ERROR in either mode.
            assertEquals(TRANSPORT_ERROR, SftpAuthException.classify(PASSWORD, true,
                    new TransportException("reset")));
            assertEquals(TRANSPORT_ERROR, SftpAuthException.classify(PASSWORD, true,
                    new SocketException("closed")));
            assertEquals(TRANSPORT_ERROR, SftpAuthException.classify(EXPLICIT_KEY, true,
                    new SocketTimeoutException("timeout")));
        }

        @Test
        void unrecognizedFailureDependsOnMode() {
            // An unrecognized IOException counts as a key rejection in key mode but stays UNKNOWN
            // for passwords.
            assertEquals(KEY_REJECTED, SftpAuthException.classify(EXPLICIT_KEY, true,
                    new IOException("odd")));
            assertEquals(UNKNOWN, SftpAuthException.classify(PASSWORD, true,
                    new IOException("odd")));
        }
    }

    @Test
    void isTooManyAuthFailuresSearchesTheWholeChain() {
        assertTrue(SftpAuthException.isTooManyAuthFailures(
                new IOException(SftpAuthException.TOO_MANY_MARKER)));
        assertTrue(SftpAuthException.isTooManyAuthFailures(
                wrap(SftpAuthException.TOO_MANY_MARKER)));
        // Null input returns false rather than throwing, and an ordinary denial message anywhere
        // in the chain does not match.
        assertFalse(SftpAuthException.isTooManyAuthFailures(null));
        assertFalse(SftpAuthException.isTooManyAuthFailures(wrap("Permission denied")));
    }

    @Test
    void messageNamesHostAndForTwoKindsTheMode() {
        // Every kind's message must include the host. TOO_MANY_FAILURES and NO_COMPATIBLE_METHOD
        // must also name the mode, as "private key" for EXPLICIT_KEY and "password" for PASSWORD.
        for (SftpAuthFailureKind kind : SftpAuthFailureKind.values()) {
            SftpAuthException e = new SftpAuthException(kind, EXPLICIT_KEY, "sftp.example", null);
            assertTrue(e.getMessage().contains("sftp.example"), e.getMessage());
            if (kind == TOO_MANY_FAILURES || kind == NO_COMPATIBLE_METHOD) {
                assertTrue(e.getMessage().contains("private key"), e.getMessage());
                assertTrue(new SftpAuthException(kind, PASSWORD, "h", null).getMessage()
                        .contains("password"));
            }
        }
    }
}
