/*
 * Getters and setters hold the fields; a(DataOutputStream) and a(int, DataInputStream) write and
 * read them in one fixed order, timestamp first, so the two must change together.
 */
package com.alrero.mobile.core.common;

import com.alrero.mobile.backup2.TimestampedBase;
import com.alrero.mobile.core.CloudManager.CloudProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The cloud account backups go to: its provider, its id or name and its quota as the provider
 * reports them, and the bytes this app has uploaded to it.
 */
public class AccountInfo extends TimestampedBase implements com.codename1.g.g {

    /**
     * Written as its key, and as an empty string when null; fromKey turns that empty string back
     * into null.
     */
    private CloudProvider accountType;
    /**
     * Starts empty because writeUTF throws NullPointerException on null; after setAccountId(null),
     * a(DataOutputStream) would throw.
     */
    private String accountId = "";
    /**
     * Quota figures as the provider reports them, kept as doubles.
     */
    private double totalSpace;
    private double usedSpace;
    private long usedBytes;

    public AccountInfo() {
        super(0);
    }

    public CloudProvider getAccountType() {
        return accountType;
    }

    public void setAccountType(CloudProvider accountType) {
        this.accountType = accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public double getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(double totalSpace) {
        this.totalSpace = totalSpace;
    }

    public double getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(double usedSpace) {
        this.usedSpace = usedSpace;
    }

    public long getUsedBytes() {
        return usedBytes;
    }

    public void setUsedBytes(long usedBytes) {
        this.usedBytes = usedBytes;
    }

    @Override
    public int a() {
        return 1;
    }

    @Override
    public void a(DataOutputStream out) throws IOException {
        out.writeLong(getTimestamp());
        out.writeUTF(accountType == null ? "" : accountType.getKey());
        out.writeUTF(accountId);
        out.writeDouble(totalSpace);
        out.writeDouble(usedSpace);
        out.writeLong(usedBytes);
    }

    @Override
    public void a(int version, DataInputStream in) throws IOException {
        // The version argument is not consulted; the fields are read back in the order
        // a(DataOutputStream) wrote them.
        setTimestamp(in.readLong());
        accountType = CloudProvider.fromKey(in.readUTF());
        accountId = in.readUTF();
        totalSpace = in.readDouble();
        usedSpace = in.readDouble();
        usedBytes = in.readLong();
    }

    @Override
    public String b() {
        return "AccountInfo";
    }
}
