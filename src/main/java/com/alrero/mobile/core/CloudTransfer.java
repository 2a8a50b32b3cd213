package com.alrero.mobile.core;

import com.codename1.q.b.b_2;

import java.io.IOException;

/**
 * An upload running on the network thread, as the writing side sees it.
 */
public interface CloudTransfer {

    void setError(IOException error);

    Exception getException();

    b_2 getListener();

    long getLength();

    /** Releases the writers waiting on the transfer. */
    void start() throws IOException;

    boolean isFinished();
}
