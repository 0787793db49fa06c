package com.garmedor.vfs.provider.sftp.sshj;

/**
 * How an SFTP login through sshj authenticates.
 */
public enum SshjAuthMode {
    PASSWORD,
    EXPLICIT_KEY
}
