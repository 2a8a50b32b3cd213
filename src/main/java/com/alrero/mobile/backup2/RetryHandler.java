/*
 * For an event whose source is an e_2, unless R() is true or n() returns 308, lowers the Q() value
 * through b() and calls r() while it is positive, and otherwise calls g().
 */
package com.alrero.mobile.backup2;

import com.codename1.g.e_2;
import com.codename1.g.n;
import com.codename1.q.b.a_2;

public class RetryHandler implements com.codename1.q.b.b_2 {

	@Override
	public void a(a_2 event) {
		if (com.codename1.g.e_2.class.isAssignableFrom(event.g().getClass())) {
			e_2 request = ((n)event).a();
			if (!request.R() && request.n() != 308)  {

				int remain = request.Q();
				if (remain> 0) {
					remain--;
					request.b(remain);
					request.r();
				}
				else {
					request.g();
				}
			}
		}
	}

}
