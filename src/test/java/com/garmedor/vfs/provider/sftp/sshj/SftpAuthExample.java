/*
 * Connects to a host with sshj, logs in by password or key file, and prints either success or the
 * failure kind and message from SftpAuthException. The mode comes from the fourth argument through
 * enum valueOf. A missing password is reported before any connection is attempted. Any IOException
 * from connecting or authenticating is classified using the mode and whether a credential was
 * given.
 */
package com.garmedor.vfs.provider.sftp.sshj;

import java.io.IOException;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;

/**
 * Logs in with sshj and reports a failure through {@link SftpAuthException}.
 * Arguments: host port user PASSWORD|EXPLICIT_KEY [password|keyfile].
 */
public final class SftpAuthExample {

    public static void main(String[] args) throws IOException {
        String host = args[0];
        SshjAuthMode mode = SshjAuthMode.valueOf(args[3]);
        String credential = args.length > 4 ? args[4] : null;
        try (SSHClient ssh = new SSHClient()) {
            if (mode == SshjAuthMode.PASSWORD && credential == null) {
                // This throw sits outside the inner try, so it goes straight to the outer handler
                // and is never classified a second time.
                throw new SftpAuthException(SftpAuthException.classify(mode, false, null),
                        mode, host, null);
            }
            // Accepts any host key, so no known-hosts check happens.
            ssh.addHostKeyVerifier(new PromiscuousVerifier());
            try {
                ssh.connect(host, Integer.parseInt(args[1]));
                if (mode == SshjAuthMode.PASSWORD) {
                    ssh.authPassword(args[2], credential);
                } else {
                    ssh.authPublickey(args[2], credential);
                }
            } catch (IOException e) {
                throw new SftpAuthException(
                        SftpAuthException.classify(mode, credential != null, e), mode, host, e);
            }
            System.out.println("Authenticated to " + host);
        } catch (SftpAuthException e) {
            // Prints the kind first, for example "MISSING_PASSWORD: ", followed by the localized
            // message.
            System.out.println(e.getKind() + ": " + e.getMessage());
        }
    }
}
