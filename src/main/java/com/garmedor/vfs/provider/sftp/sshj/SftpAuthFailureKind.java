package com.garmedor.vfs.provider.sftp.sshj;

/**
 * Why an SFTP login failed, as chosen by {@link SftpAuthException#classify}.
 */
public enum SftpAuthFailureKind {
    MISSING_PASSWORD,
    PASSWORD_REJECTED,
    KEY_REJECTED,
    TOO_MANY_FAILURES,
    NO_COMPATIBLE_METHOD,
    TRANSPORT_ERROR,
    UNKNOWN
}
