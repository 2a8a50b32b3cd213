package com.alrero.mobile.core.common;

import com.codename1.q.b.b_2;
import com.codename1.q.j.f;

/**
 * A cloud that signs the user in: the callback gets an event whose source is the token, or an error.
 */
public interface RequestSender {

    void send(f ui, b_2 callback);
}
